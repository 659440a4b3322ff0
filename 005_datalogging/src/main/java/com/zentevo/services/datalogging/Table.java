package com.zentevo.services.datalogging;

import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.Topic;
import com.zentevo.util.Jni;

import ftp.FtpBean;
import ftp.FtpException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;

import org.apache.log4j.Category;

/**
 * Holds one logging table as a ring buffer of rows in RAM, writes it to a rotating set of CSV
 * files under MEDIA_PATH, uploads those files by FTP, and reports a numeric status to an optional
 * control and to the error listener.
 */
public class Table {

	//for the logs
	private static final Category cat = Category.getInstance(Table.class.getName());
	//path of the file
	public static String ROOT_PATH = "/FLASH1/";
	public static String MEDIA_PATH = "/FLASH1/USERDATA/";
	/**
	 * Static, so every constructor overwrites it for all tables; purgeHomeDirectory uses it as
	 * well.
	 */
	private static int MAX_CSV_FILES = 11;

	public int TableHandle;
	IService plcObject;

	String tableName; //name of the table

	/*
	plcValues[x][y]:	y = 0 : column headers
						y > 0 : rows

					x = 0 : Time
					x > 0 : values
	*/
	String[][] plcValues;

	//pointer on the row where to write data
	int currentRow = 1;
	int MaxRow = 0;
	int FilledRowNb = 1;
	File currentFile;

	int status = 0;

	/**
	 * Configuration of the table
	 */
	boolean useOfATrigger;
	String trigger;
	String triggerType;
	//when to save the table
	boolean useOfATimer;
	String timerValue;
	String timerType;
	boolean erase;
	boolean timestamp;
	boolean optimizedLogFormat;
	//FTP trigger
	String ftpTrigger;
	//maximum number of rows
	String maxRecords;
	//control receiving the status of the table
	String tableStatus;
	boolean useOfFtpTrigger;
	String ftpTriggerType;
	String ftpURL;
	String ftpLogin;
	String ftpPassword;

	ErrorListener errorListener;

	/**
	 * Builds the table and its RAM storage
	 */

	public Table( String name,
						boolean useOfATrigger, String trigger, String triggerType,
						boolean useOfATimer,String timerValue, String timerType,
						boolean erase, boolean timestamp, boolean optimizedLogFormat,
						String ftpTrigger,String newNumberOfRows, String tableStatus, boolean useOfFtpTrigger, String ftpTriggerType,
						String ftpURL, String ftpLogin, String ftpPassword, String[] values, int TableHandle, ErrorListener errorListener)
	{
		this.errorListener = errorListener;
		this.TableHandle = TableHandle;
		this.status =0;
		tableName = name;
		this.useOfATrigger = useOfATrigger;
		this.trigger = trigger;
		this.triggerType = triggerType;
		this.useOfATimer = useOfATimer;
		this.timerValue = timerValue;
		this.timerType = timerType;
		this.erase = erase;
		this.timestamp = timestamp;
		this.optimizedLogFormat = optimizedLogFormat;
		this.ftpTrigger = ftpTrigger;
		maxRecords = newNumberOfRows;
		this.tableStatus = tableStatus;
		this.useOfFtpTrigger = useOfFtpTrigger;
		this.ftpTriggerType = ftpTriggerType;
		this.ftpURL = ftpURL;
		// An empty login becomes "Anonymous"; a null login throws NullPointerException here.
		if( ftpLogin.equals( ""))
			this.ftpLogin = "Anonymous"; 
		else
			this.ftpLogin = ftpLogin;
		this.ftpPassword = ftpPassword;
		

		try
		{
			// Falls back to 10 when the message is missing or not a number.
			MAX_CSV_FILES = Integer.parseInt( Messages.getInstance().getString( "datalogging.MAX_CSV_FILES"));
		}
		catch( Exception ex)
		{
			//default value
			MAX_CSV_FILES = 10;
		}

		setTableStatus( ErrorListener.NO_ERROR, "");

		//erase or not the old files on startup of the service
		if( erase)
			this.erase();

		// A non-numeric maxRecords throws NumberFormatException out of the constructor.
		MaxRow = Integer.parseInt( maxRecords);
		
		try
		{
			// initialize number of rows
			if( values != null) {
				// One column per value plus the time column, and MaxRow data rows plus header row
				// 0; e.g. 3 values and 100 records give a 4 x 101 array.
				plcValues = new String[values.length+1][MaxRow+1];
			}
			else {
				plcValues = new String[ 1 ][MaxRow+1];
			}

		}
		catch( Exception ex)
		{
			//"RAM FULL"
			setTableStatus( ErrorListener.RAM_FULL, "RAM FULL" + ex );
		}
		plcValues[0][0] = "Date";
		if( values != null)
			for(int i=0;i<values.length;i++)
				plcValues[i+1][0] = values[i];
	}

	/**
	*	@return	current date and time given by the NTP service
	*/

	private String getDate()
	{
		String date = "";
		date = Jni.getInstance().ntpGetDateTime();

		return date;
	}

	/**
	*	fill the RAM with the values of the objet and cycle on the array
	*/
	protected synchronized void writeToRam( String values[])
	{
		info("TABLE: WRITETORAM, NAME,ROW,MAXRECORDS = "+tableName+","+currentRow+"//"+MaxRow);
		if(values != null && (values.length == plcValues.length-1) )
		{

			//cycle on the array
			if(currentRow > MaxRow)
				currentRow = 1;

			//replace value from current row to the end
			boolean setin = false;
			for(int j=0;j<values.length;j++)
			{
				// A null element throws NullPointerException here. A row whose values are all
				// "none" gets a null date and currentRow does not advance, so the next call
				// overwrites that slot.
				if( !values[j].equals( "none"))
					setin=true;

				plcValues[j+1][currentRow] = values[j];
			}

			if( setin)
			{
				plcValues[0][currentRow] = getDate();

				currentRow++;

				// Stops at MaxRow+1, which is the loop bound writeToMedia uses once the buffer has
				// wrapped.
				if( FilledRowNb < MaxRow+1)
					FilledRowNb++;
			}
			else
				plcValues[0][currentRow] = null;

			// A successful write clears RAM FULL (14).
			if( status == ErrorListener.RAM_FULL)
				// tableStatus = OK(0)
				setTableStatus( ErrorListener.NO_ERROR, "");

		}
		else
			debug("Table::writeToRam(String [] values) numbers of values to write are not the same as the table length, or values subscribed are 0");
		info("TABLE: WRITETORAM FINISHED, NAME,ROW,MAXRECORDS = "+tableName+","+currentRow+"//"+MaxRow);
	}

	/**
	 * fill the csv file on the media with the values of the RAM
	 */
	protected synchronized void writeToMedia()
	{
		info("TABLE: WRITETOMEDIA, NAME = "+tableName+"STARTED...");

 		try
		{

			FileWriter fstream = null;
			BufferedWriter	out = null;
			currentFile=null;
			long BufferSize = 0;
			int indexCSV = 0;
			//if the RAM table is not empty
			if( plcValues.length > 1 && plcValues[1].length > 0)
			{
				File f = new File(ROOT_PATH);
				if (!f.exists())
					Jni.getInstance().createDir(f);

				f = new File(MEDIA_PATH);
				if (!f.exists())
					Jni.getInstance().createDir(f);

				//check for oldest existing file and remove it
				if(MAX_CSV_FILES-2 >= 0)
				{
					indexCSV = MAX_CSV_FILES-2;
					File test = new File(MEDIA_PATH+tableName+".cs"+indexCSV);
					if( test.exists())
					{
						Jni.getInstance().removeFileDir(test);
					}
				}
				else
				{
					File test = new File(MEDIA_PATH+tableName+".csv");
					if( test.exists())
					{
						Jni.getInstance().removeFileDir(test);
					}

				}
				//shift the old files
				if( (MAX_CSV_FILES-3) >= 0)
					for( indexCSV=MAX_CSV_FILES-3 ;indexCSV >=0 ; indexCSV--)
					{
						File test = new File( MEDIA_PATH + tableName+".cs"+indexCSV);

						if( test.exists())
						{
							test.renameTo( new File( MEDIA_PATH + tableName+".cs"+ (indexCSV+1)));
							debug( "file " + tableName+".cs"+ indexCSV + " renamed to " + tableName+".cs"+ (indexCSV+1));
						}
					}

				//rename into the previous csv file
				if( MAX_CSV_FILES > 0)
				{
					File test = new File( MEDIA_PATH+tableName+".csv");

					if( test.exists())
					{
						// Status 2 is raised while an existing .csv is rotated. It is reset to 0
						// only from 2, so higher error statuses survive.
						setTableStatus( ErrorListener.OLD_LOG_PRESENT, "");

						test.renameTo( new File( MEDIA_PATH + tableName+".cs0"));
						debug( "file " + tableName + ".csv renamed to " + tableName+".cs0");
					}
					else
					{
						if( status == ErrorListener.OLD_LOG_PRESENT )
							//table not ready but otherwise tableStatus = OK
							setTableStatus( ErrorListener.NO_ERROR, "");
					}


				}

				currentFile = new File(MEDIA_PATH+tableName+".csv");

				/* write to the file from the RAM table */
				try
				{
					debug( "beginning to convert the RAM table to a StringBuffer...");
					fstream = new FileWriter(new FileDescriptor());
					out = new BufferedWriter(fstream);
					//initialize the size of the StringBuffer
					if( !optimizedLogFormat )
					{
						//Square Matrix
						BufferSize = plcValues.length * plcValues[1].length * getDate().length() * 2;
					}
					else
					{
						//data are not repeated
						BufferSize = ( ( plcValues.length * plcValues[1].length + 1 - 1 ) * getDate().length());
					}

					StringBuffer sb = new StringBuffer( (int)BufferSize );

					try
					{
						fstream = new FileWriter(currentFile);
						out = new BufferedWriter(fstream);
						//for each row
						if( optimizedLogFormat )
						{
							// Starts at row 0, so the header line is written first. Rows go out in
							// slot order, so after a wrap the oldest row is not first.
							for(int currentLine = 0; currentLine < FilledRowNb; currentLine++)
							{
								if( plcValues[0][currentLine] != null)
								{
									for(int currentColumn=0; currentColumn < plcValues.length; currentColumn++)
									{
										// Without timestamp the date column is skipped; in this
										// format that includes the "Date" header.
										if( ! timestamp && currentColumn == 0 )
										{
											currentColumn = 1;
										}

										sb.append(plcValues[currentColumn][currentLine]);
										sb.append(";");
									}
									sb.append("\n");
								}
							}
						}
						else
						{

							//for each row
							for(int currentLine = 1; currentLine < FilledRowNb; currentLine++)
							{
								if( plcValues[0][currentLine] != null)
								{
									//for each colum
									for(int currentColumn=0; currentColumn < plcValues.length; currentColumn++)
									{
										if( ! timestamp && currentColumn == 0 )
										{
											currentColumn = 1;
										}
										if( currentColumn != 0 )
										{
											sb.append(plcValues[currentColumn][0]);
											sb.append(";");
										}
										sb.append(plcValues[currentColumn][currentLine]);
										sb.append(";");
									}
									sb.append("\n");

								}
							}
						}

						debug( "conversion of the RAM table to a StringBuffer one completed...");
						debug("line length : "+sb.toString().length());
						out.write( sb.toString());
						debug("line written");

						out.write( "");
						out.flush();
						out.close();
						debug("line closed");
						// Space is checked after writing, so the new file counts against the
						// budget.
						checkSpace();
						debug("line checkspace ok");
						if( status==ErrorListener.MEDIA_FULL)
						{
							setTableStatus( ErrorListener.NO_ERROR, "");
						}
					}
					catch( OOMException oomex)
					{
						info("WRITETOMEDIA : not enough space, deleting some logs...");
						//delete old logs of this table until there is enough space
						for( int i = MAX_CSV_FILES; i >= 0; i--)
						{
							File test = new File( MEDIA_PATH + tableName+".cs"+i);

							if( test.exists() && test.isFile())
							{
								info("File "+test.getName()+" deleted");
								Jni.getInstance().removeFileDir( test);
								try
								{
									checkSpace();
									i = -1;
								}
								catch( Exception oomex2)
								{
									//Do nothing
								}
							}
						}

						try
						{
							checkSpace();
						}
						catch( OOMException oomex3)
						{
							Jni.getInstance().removeFileDir( currentFile);
	//						"MEDIAFULL"
							setTableStatus( ErrorListener.MEDIA_FULL, "MEDIA FULL" + oomex3);
						}
					}
					catch(IOException e)
					{
	//					"ERROR FILE SYSTEM"
						setTableStatus( ErrorListener.ERROR_FILE_SYSTEM, "ERROR FILE SYSTEM" + e);
						try
						{
							if( out != null)
							{
								out.flush();
								out.close();
							}
						}
						catch(Exception ex)
						{
						}
					}
				}
				catch(Exception ex)
				{
//					"ERROR FILE SYSTEM"
					setTableStatus( ErrorListener.ERROR_FILE_SYSTEM, "ERROR FILE SYSTEM" + ex);
				}
			}
			else
				cat.warn("Table::writeToMedia() empty ram table, no file written");
		}
		catch( java.lang.Exception e)
		{
//			"ERROR FILE SYSTEM"
			setTableStatus( ErrorListener.ERROR_FILE_SYSTEM, "ERROR FILE SYSTEM" + e);
		}
		info("TABLE: WRITETOMEDIA, NAME = "+tableName+"FINISHED...");
	}

	/**
	 *	send the media table to an FTP server
	 */
	protected synchronized void writeToFtp()
	{
		info( "writeToFtp() entering ftp transfer for table : "+tableName);

		//fields for the ftp file transfer

		FtpBean myFtp = null;
		String ftpurl = this.ftpURL;
		String ftplogin = this.ftpLogin;
		String ftppassword = this.ftpPassword;

		try
		{
			myFtp = new FtpBean();

			/**
			 * test if the user data directory is a directory and not a file !!
			 * should be a rare case
			 */

			File f = new File( MEDIA_PATH);
			if( f.exists() && f.isFile())
			{
				cat.error("Can't write to directory path, "+MEDIA_PATH+" is a file");
//				"URL NOT ACCESSIBLE"
				setTableStatus( ErrorListener.URL_NOT_ACCESSIBLE, "URL_NOT_ACCESSIBLE " + MEDIA_PATH);
				return;
			}
			else
			{
				if( !f.exists() && f.isDirectory())
				{
					Jni.getInstance().createDir(f);
				}

				if( f.exists() && f.isDirectory())
				{
					//select the csv files of this table
					String[] listOfFiles = null;
					// At most MAX_CSV_FILES files are uploaded. The prefix ".cs" matches the
					// current .csv as well as the rotated files, in whatever order File.list
					// returns them.
					File[] selectedFiles = new File[MAX_CSV_FILES];
					listOfFiles = f.list();

					int compt = 0;
					for(int i = 0; i < listOfFiles.length && compt < selectedFiles.length; i++)
					{
						if( listOfFiles[i].startsWith( tableName+".cs"))
						{
							selectedFiles[compt] = new File( MEDIA_PATH + listOfFiles[i]);
							compt++;
						}
					}

					//do put with list
					myFtp.setSocketTimeout( Datalogging.FTP_TIMEOUT);
					myFtp.ftpConnect( ftpurl, ftplogin, ftppassword);

					for( int i = 0; i < selectedFiles.length; i++)
						if( selectedFiles[i] != null && selectedFiles[i].exists() && selectedFiles[i].isFile())
							myFtp.putBinaryFile( selectedFiles[i].getAbsolutePath(), selectedFiles[i].getName());

					// A successful upload clears only the communication statuses 11 and 12.
					if( status == ErrorListener.COMERROR || status == ErrorListener.URL_NOT_ACCESSIBLE )
					{
						//ok
						setTableStatus( ErrorListener.NO_ERROR, "");
					}
				}
			}
		}
		catch( SocketException ex_socket)
		{
//			"COM ERROR"
			setTableStatus( ErrorListener.COMERROR, "COMERROR" + ex_socket );
		}
		catch( IOException ex_io)
		{
//			"URL NOT ACCESSIBLE"
			setTableStatus( ErrorListener.URL_NOT_ACCESSIBLE, "URL_NOT_ACCESSIBLE" + ex_io );
		}
		catch( FtpException ex_ftp)
		{
//			"COM ERROR"
			setTableStatus( ErrorListener.COMERROR, "COMERROR" + ex_ftp );
		}
		catch( java.lang.Exception ex)
		{
//			"ERROR"
			setTableStatus( ErrorListener.ERROR_FILE_SYSTEM, "ERROR " + ex);
		}
		finally
		{
			try
			{
				if( myFtp != null)
					myFtp.close();
			}
			catch( Exception ex)
			{
			}
		}

		info( "writeToFtp() end of ftp transfer for table : "+tableName);

	}

	/**
	 * @return the columns names of the table
	 */
	public String[] getVariablesNames()
	{
		String[] toReturn = null;
		if( plcValues.length < 1)
			toReturn = new String[ 0];
		else
		{
			// Excludes the time column 0.
			toReturn = new String[ plcValues.length - 1];
			if( plcValues == null) return toReturn;
			for( int i = 1; i < plcValues.length; i++)
			{
				toReturn[i-1] = plcValues[i][0];
			}
		}

		return toReturn;
	}

	/**
	 * purge ALL the data contained in the datalogging
	 */
	public synchronized void purgeTable()
	{

		info( "purgeTable() entering purge for table : "+ tableName);

		//purge the RAM table
		for( int i = 0; i < plcValues.length; i++)
			//avoid loss of headers, begin to 1
		{
			// Row 0 holds the headers and is kept. FilledRowNb is not reset; the cleared rows have
			// null dates, so writeToMedia skips them.
			for( int j = 1; j < plcValues[0].length; j++)
				plcValues[i][j] = null;
		}

		//no more values
		currentRow = 1;

		//get all files on the media directory
		File f = new File( MEDIA_PATH);
		if( f.exists() && f.isDirectory())
		{
			String[] listOfFiles = null;
			File[] selectedFiles = null;
			listOfFiles = f.list();
			selectedFiles = new File[listOfFiles.length];
			for(int i = 0; i < listOfFiles.length; i++)
			{
				selectedFiles[i] = new File( MEDIA_PATH + listOfFiles[i]);
			}

			//delete all the files created by THIS table
			for( int i = 0; i < selectedFiles.length; i++)
				if( selectedFiles[i].getName().startsWith( tableName+"."))
				{
					Jni.getInstance().removeFileDir( selectedFiles[i]);
				}
		}

		info("purgeTable() end of purge for table : " + tableName);

	}

	/**
	 * Recursive. path must end with "/" and be an existing directory. Removes every file whose
	 * name contains ".csv" or ".cs0" to ".cs(MAX_CSV_FILES-1)", for any table.
	 */
	public static void purgeHomeDirectory( String path)
	{
		String[] listOfFiles = null;
		File[] selectedFiles = null;
		File f = new File( path);
		listOfFiles = f.list();
		selectedFiles = new File[listOfFiles.length];

		for(int i = 0; i < listOfFiles.length; i++)
		{
			selectedFiles[i] = new File( path + listOfFiles[i]);
		}

		//delete all the files created by datalogging
		for( int i = 0; i < selectedFiles.length; i++)
		{
			if( selectedFiles[i].isDirectory())
			{
				purgeHomeDirectory( path + selectedFiles[i].getName() + "/");
			}

			if( selectedFiles[i].getName().indexOf( ".csv") > -1)
			{
				Jni.getInstance().removeFileDir( selectedFiles[i]);
			}
			else
			for( int j = 0; j < MAX_CSV_FILES; j++)
			{
				if( selectedFiles[i].getName().indexOf( ".cs" + j) > -1)
				{
					Jni.getInstance().removeFileDir( selectedFiles[i]);
					//force exit
					j = MAX_CSV_FILES;
				}
			}
		}
	}

	/**
	 * erase ALL old logs
	 */
	public synchronized void erase()
	{
		info("erase() entering erase for table : "+tableName);
		//delete the listed files belonging to this table
		if( Datalogging.filesList != null)
		{
			if( Datalogging.filesList.length > 0)
			{
				File currentFile = null;
				for(int i=0;i<Datalogging.filesList.length;i++)
				{
					currentFile = new File(MEDIA_PATH+Datalogging.filesList[i]);
					if( currentFile.getName().startsWith(tableName+"."))
						//remove the data file
						currentFile.delete();
				}
			}
		}
		info("erase() end of erase for table : "+tableName);
	}



	//number of pending RAM jobs
	static int count=0;
	//number of pending media jobs
	static int countF = 0;

	/**
	 * schedule a job for writing the values to the RAM table
	 * @param values : the values to write
	 */
	public void createAWriteToRamJob( final String values[])
	{
		count++;
		Datalogging.jobListRAM.addJob(
					new Job() {
						public void doJob()
						{
							writeToRam( values);
							count--;
							if (count>10){
								debug("Pending ram jobs : "+count);
							}
						}
					}
		);
	}

	/**
	 * schedule a job for writing the values to the ftp server
	 */
	public void createAWriteToFtpJob()
	{
		Datalogging.jobListFtp.addJob(
					new Job() {
						public void doJob()
						{
							writeToFtp();
						}
					}
		);
	}

	/**
	 * schedule a job for writing the values to the file system
	 */
	public void createAWriteToMediaJob()
	{
		countF++;
		Datalogging.jobListRAMAndMedia.addJob(
					new Job() {
						public void doJob()
						{
							writeToMedia();
							countF--;

							debug("Pending flash jobs : "+countF);
						}
					}
		);
	}

	public void createAPurgeJob()
	{
		Datalogging.jobListRAMAndMedia.addJob(
					new Job() {
						public void doJob()
						{
							purgeTable();
						}
					}
		);
	}

	public void setErrorListener( ErrorListener errorListener)
	{
		this.errorListener = errorListener;
	}

	/**
	 *	SETTER FUNCTION
	 */
	public void setTableStatus( int status, String description)
	{
		try
		{
			//only a higher status or a reset to OK is applied
			if( status > this.status || status == ErrorListener.NO_ERROR)
			{
				if( tableStatus != null && tableStatus.length() > 0)
				{
					IService component = TFProcess.getProcess().getFinder().getObject(Topic.serviceTopicOfControl( tableStatus));
					String controlName = Topic.controlNameOfControl( tableStatus);
					if( component != null && controlName != null)
					{
						debug("setTableStatus : "+tableName+", " + status);
						component.setStringValue( controlName, Integer.toString( status ));
					}
				}
				this.status = status;

				errorListener.errorOccured( this.status, description, this.TableHandle);
			}
		}
		catch( java.lang.Exception e)
		{
			//"VAR NOT ACCESSIBLE"
			errorListener.errorOccured( ErrorListener.VAR_NOT_ACCESSIBLE, "VAR NOT ACCESSIBLE" + e, this.TableHandle);
		}
	}

	static class OOMException extends java.lang.Exception
	{
		private final Table owner;

		public OOMException(Table owner)
		{
			this.owner = owner;
		}
	}

	public void checkSpace() throws OOMException
	{

		info("checkSpace() checking space...");

		// The budget covers all files in MEDIA_PATH, whatever table they belong to; e.g. 1000
		// bytes against files of 600 and 500 leaves -100 and throws. The loop stops as soon as the
		// budget goes negative.
		long space = Datalogging.MEDIA_SPACE;

		//get all files on the media directory
		File f = new File( MEDIA_PATH);
		if( f.exists() && f.isDirectory())
		{
			String[] listOfFiles = null;
			File file = null;
			listOfFiles = f.list();

			//subtract the size of each file from the available space
			for( int i = 0; i < listOfFiles.length && space >= 0; i++)
			{
				file = new File( MEDIA_PATH + listOfFiles[i]);
				space = space - file.length();
			}

		info("checkSpace() end of checking space, " + space + " bytes left...");

			if( space < 0)
			{
				throw new OOMException(this);
			}
		}
	}

	public void debug( String msg)
	{
		if (cat.isDebugEnabled()) {
			cat.debug("Table::"+msg);
		}
	}

	public void info( String msg)
	{
		if (cat.isInfoEnabled()) {
			cat.info("Table::"+msg);
		}
	}

}
