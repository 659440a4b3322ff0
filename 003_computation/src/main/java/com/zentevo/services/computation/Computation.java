package com.zentevo.services.computation;

import com.zentevo.data.IData;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.IChannel;
import com.zentevo.template.AbstractService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;

public class Computation
  extends AbstractService
{
	private IChannel channel;
  private final static long serialVersionUID = 8460750423186385331L;
  private final Category logger = Category.getInstance(Computation.class.getName());

  /**
   * Instance of spreadSheet.
   */
  private ISpreadSheetRuntime sp;

  /**
   * Interval rate. Each rate ms, we read the inputs of the spreadsheet.
   */
  private int rate;
  
  public static final String STATISTIC_RECEIVED_MESSAGES_NAME="Messages received";
  public static final int STATISTIC_RECEIVED_MESSAGES_NB=3;
  public static final String STATISTIC_SENDED_MESSAGES_NAME="Messages sended";
  public static final int STATISTIC_SENDED_MESSAGES_NB=4;
  public static final String STATISTIC_WRITING_MESSAGES_NAME="Messages writed";
  public static final int STATISTIC_WRITED_MESSAGES_NB=5;

  /**
   * Default constructor.
   */
  public Computation()
  {
  	super();
  }


  /**
   * Initializes all needed resources before the instance can be used
   * according to the supplied configuration parameters.
   *
   * @exception OperatingModeException A fatal error occurred during operation.
   * @exception TechnicalException An unrecoverable technical failure occurred.
   */
  public void init()
    throws OperatingModeException, TechnicalException
  {
    super.init();
    channel=ServerProcess.getServerProcess().getChannel();  
  	try
    {
  		rate=config.getInt("RATE");
  		if (rate == 0){
  			rate = 1000;
  		}
  			logger.info("spreadsheet rate: "+rate);

  		byte binary[]=(byte[])config.getObject("binary");
  		if(binary ==null)return;
  		ByteArrayInputStream fin= new ByteArrayInputStream(binary);
  		ZipInputStream zin=new ZipInputStream(fin);
  		ZipEntry e= zin.getNextEntry();
  		if (!e.getName().equals("SpreadSheet")){
  			throw (new SpreadsheetException("SpreadSheet entry not found in serialied spread sheet"));
  		}
			InputStream in=new BufferedInputStream(zin);
    	ObjectInputStream ois=new ObjectInputStream(in);
    	sp= (ISpreadSheetRuntime) ois.readObject();
  		sp.setComputation(this);
  		((ISpreadSheetConfig)sp).setInstance(this.getData("NAME").getString());
		logger.info(((SpreadSheet)sp).toString(true));

	    try
	    {
			ois.close();
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}

		this.addStatistic(STATISTIC_RECEIVED_MESSAGES_NB,STATISTIC_RECEIVED_MESSAGES_NAME,"0");
		this.addStatistic(STATISTIC_SENDED_MESSAGES_NB,STATISTIC_SENDED_MESSAGES_NAME,"0");
		
		
  	}	
	catch(Exception e)
	{
		logger.error(e.getMessage(), e);
	}
  
    logger.debug("Ending Computation.init()");
  }


  /**
   * Starts all processes and algorithms that ensure that the instance is able
   * to fulfil all it's duties.
   *
   * @exception OperatingModeException A fatal error occurred during operation.
   * @exception TechnicalException An unrecoverable technical failure occurred.
   */
  public void start()
    throws OperatingModeException, TechnicalException
  {
    if (sp == null)
    {
      return;
    }
    try
    {
      sp.start(channel);
    }
    catch (RuntimeException e)
    {
      logger.error("Error in start()", e);

      throw e;
    }

    super.start();

    logger.debug("Ending Computation.start()");
  }


  /**
   * Stops all processes and algorithms that were needed to fulfil the
   * instance's tasks.
   *
   * @exception OperatingModeException A fatal error occurred during operation.
   * @exception TechnicalException An unrecoverable technical failure occurred.
   */
  public void stop()
    throws OperatingModeException, TechnicalException
  {
    super.stop();
    if (sp != null)
    {
      sp.stop(channel);
    }

    logger.debug("Ending Computation.stop()");
  }

  /**
   * Get value of published cell.
   *
   * @param cellName name of the cell
   * @return a value
   */
  public IData getDataValue(String cellName)
  {
    IData result=null;
    try
    {
	      result = sp.getValue(cellName);
    }
    catch (SpreadsheetException e)
    {
    	// unknown cell: no value
    }
    catch (Exception e)
    {
      logger.error("Error getting data value", e);
      result=null;
    }
    return result;
  }

  /**
   * Get value of published cell.
   *
   * @param cellName name of the cell
   * @return a value
   */
  public String getStringValue(String cellName)
  {
    String result= "";
    try
    {
    	if (sp.getValue(cellName)==null)
    		return "";
      result = sp.getValue(cellName).getString();
    }
    catch (SpreadsheetException e)
    {
      // unknown cell: empty value
    }
    catch (Exception e)
    {
      logger.error("Error getting value", e);
      result = "";
    }
    return result;
  }
  
  /**
   * Gets the list of all cells name of all spreadsheet.
   *
   * @return cell names
   */
  public String[] getNamedValues()
  {
    return (String[]) sp.getCellNames().toArray(new String[0]);
  }
  
  /**
   * implentation of runable.
   * each rate ms, we sample the spreadsheet, compute it and
   * publish the results.
   */
  public void run()
  {
    try
    {
      while (true)
      {
        Thread.sleep(rate);
        if (stopThread)
        {
          return;
        }
        sp.sample();

        try
        {
          sp.compute();
          sp.publish(ServerProcess.getServerProcess().getChannel());
        }
        catch (SpreadsheetException e)
        {
          logger.error(e.getMessage(), e);
        }
      }
    }
    catch (InterruptedException e)
    {
      logger.debug("Computation thread task stopped " + e.getMessage());
    }
  }
  
}
