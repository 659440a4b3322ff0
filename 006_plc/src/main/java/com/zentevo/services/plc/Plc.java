package com.zentevo.services.plc;

import com.schneiderautomation.util.control.ControlException;
import com.schneiderautomation.util.control.IControl;
import com.schneiderautomation.util.control.ProtocolException;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.INameSpace;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.template.AbstractService;
import com.zentevo.template.IPlc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Category;

/**
 * Classe gérant l'accès au PLC. C'est ici que l'on pourrait mémoriser les données
 * lues (le client pourrait récupèrer les données à tout moment.)
 */
public class Plc
		extends AbstractService
		implements IPlc {

	// PRIVATE MEMBERS
	private transient FchmiDevice mDevice;
  private boolean reloadInProgress = false;

  private static final Category cat = Category.getInstance(Plc.class.getName());

  /**
   * Indique que le PLC a une signature inconnue
   */
  public static final int SIGNATURE_ERROR = 2;


  /**
   * Time out for plc send receive.
   */
  public static final String timeout_plc_send_receive = "timeout.plc.sndrcv";

  public static final String timeout_plc_remote_send_receive = "timeout.remoteplc.sndrcv";


  //Connection timeout for PLC
  public static final String timeout_plc_connect = "timeout.plc.connect";

  /** Tag de la configuration Device*/
  public static final String DEVICE_TAG = "Device";

  // PUBLIC METHODS

  public void init()
			throws OperatingModeException, TechnicalException {
	  // CONNECT_PARAM falls back to the timeout.plc.connect property when the device config lacks
	  // it. It stays null if that property is missing too.
	  String timeout = FCHMIConfig.getProperty(timeout_plc_connect , null);
    MultiData config = getConfig();

    String param = ((MultiData)config.getData(DEVICE_TAG)).getString("CONNECT_PARAM");
    if(param == null)
      ((MultiData)config.getData(DEVICE_TAG)).setString("CONNECT_PARAM", timeout);

    // Automatic subscription is off unless fchmi.autosubscribe is "true".
    mDevice=new FchmiDevice(this,getConfig(),Boolean.parseBoolean(FCHMIConfig.getProperty("fchmi.autosubscribe", "false")));
    mDevice.setPublisher(this);

    String protocol = ((MultiData)getConfig().getData(DEVICE_TAG)).getString("PROTOCOL");
    String address = ((MultiData)getConfig().getData(DEVICE_TAG)).getString("ADDRESS");
    // UNITE family protocols get 5000 by default on localhost and 10000 otherwise. All other
    // protocols use timeout.plc.nwm, default 10000.
    if(protocol.equals("UNITE_SIMULATION") || protocol.equals("UMAS") || protocol.equals("UNITE")){
      if(address.equals("localhost"))
        mDevice.setTimeOut(Integer.parseInt(FCHMIConfig.getProperty("timeout.plc.wmy", "5000")));
      else
        mDevice.setTimeOut(Integer.parseInt(FCHMIConfig.getProperty("timeout.plc.wmy_remote", "10000")));
    }
    else{
      if(protocol.equals("UMASMB"))
        mDevice.setTimeOut(Integer.parseInt(FCHMIConfig.getProperty("timeout.plc.nwm", "10000")));
      else
        mDevice.setTimeOut(Integer.parseInt(FCHMIConfig.getProperty("timeout.plc.nwm", "10000")));
    }
    super.init();
    mDevice.setCtrlList((IMultiData)getData("CONTROLS"));

	}

  public void start()
			throws OperatingModeException, TechnicalException {
	  cat.info("start()");
    // Device before service on start; service before device on stop.
    mDevice.start();
    super.start();
  }

  public void stop()
			throws OperatingModeException, TechnicalException {
    super.stop();
    mDevice.stop();

    cat.info("stop()");
  }


  /**
   * Synchronized so that subscribe and unsubscribe calls on this Plc run one at a time.
   */
  public synchronized void subscribe(String name, int update, ISubscriber aSubscriber)
      throws ControlException {
    if (cat.isDebugEnabled()) {
      cat.debug("subcribe() called with address : "+name);
    }
    if (name == null)
      throw new IllegalArgumentException("PLC class, subscribe method, name == null");
    mDevice.subscribe(name, aSubscriber, update);
  }

  public synchronized void subscribe(
			String[] names,
			int update,
			ISubscriber aSubscriber)
      throws ControlException {
    if (cat.isDebugEnabled()) {
      for(int i=0; i<names.length; i++){
        cat.debug("subcribe() called with addresses list : ");
        cat.debug(names[i]);
      }
    }

    if (names == null)
      throw new IllegalArgumentException("PLC class, subscribe method, name == null");
    mDevice.subscribe(names, aSubscriber, update);
  }

  public synchronized void unSubscribe(ISubscriber aSubscriber, String[] nameTab)
      throws ControlException {
    if (cat.isDebugEnabled()) {
      for(int i=0; i<nameTab.length; i++){
        cat.debug("unSubcribe() called with addresses list : ");
        cat.debug(nameTab[i]);
      }
    }
    if (aSubscriber == null)
      throw new IllegalArgumentException("PLC class, unSubscribe method, aSubscriber == null");
    mDevice.unSubscribe(nameTab, aSubscriber);
  }


  /**
   * @param pName nom du controle dont les données doivent être retournées.
   * @return null si le controle n'est pas initialisé.
   */
  public IControl getControl(String pName) {
    // mDevice is null until init(), so any name gives null before then.
    if (mDevice != null)
      return mDevice.getControl(pName);
    else
      return null;
  }

  /**
   * Valeur au format String
   */
  public String getStringValue(String pName) {
    IControl ctrl = getControl(pName);
    return ctrl.getStringValue();
  }

  /**
   * Surcharge même emplacement que dans AbstractService.getConfig()
   * avec ajout des statistiques
   */
  public Configurator getConfig(){


  //ajout des statistiques
  if ((! getContext().isDesignTime()) && (mDevice != null)) {
       String[][] stats = mDevice.getStatistics();
       // Device statistics fill slots from index 3 up: two entries land in 3 and 4. Nothing is
       // added at design time or before init().
       for (int loop=0;loop<stats[0].length;loop++)
            addStatistic(3+loop, stats[0][loop], stats[1][loop]);
  }
  return super.getConfig();
  }


  /**
   * @param pName nom du controle dont les données doivent être retournées.
   * @return null si le controle n'est pas initialisé.
   */
  public IData getDataValue(String pName) {
    IControl ctrl = getControl(pName);
    return ctrl != null ? ctrl.getDataValue() : null;
  }

  public IMultiData getConfData(String aVariableName) {
    return (IMultiData) ( (IMultiData) mDevice.getConfParam().getData(
        "CONTROLS")).getData(aVariableName);
  }

  /**
   * Retourne le controle demandé
   */
  IControl getControl(IMultiData pControl) {
    return pControl == null ? null : (IControl) pControl.getCorrespondance();
  }

  /**
   * Modifie la valeur distante de la variable spécifiée.
   *
   */
  public void setStringValue(String pName, String pVal) {
    // Resolves the control through the CONTROLS configuration entry and its correspondance. Write
    // failures are logged, not thrown.
    IControl ctrl = getControl(getConfData(pName));
    if (ctrl == null)
      throw new NoSuchElementException("Control object " + pName + "not found");
    try {
      ctrl.setStringValue(pVal);
    }
    catch (Exception ne) {
      cat.error(ne.getMessage());
    }
  }

  /**
   * Écriture d'une donnée dans la table de données.
   * @throws NoSuchElementException
   */
  public void setDataValue(String pName, IData pData) {
    IControl ctrl = getControl(pName);
    if (ctrl == null)
      throw new NoSuchElementException("Control object " + pName + "not found");
    ctrl.setDataValue(pData);
  }

  /**
   * Rend la liste des controles
   * @return String[]
   */
  public String[] getNamedValues() {
    // Before init() the names come from the configured CONTROLS keys, or an empty array when there
    // are none.
    if (mDevice == null) {
      Map map = config.getMap("CONTROLS");
      if (map != null) {
        return (String[]) map.keySet().toArray(new String[0]);
      }
      return new String[0];
    }
    return mDevice.getVariables();
  }


  /**
   * Publication d'une valeur
   */
  public void publishValue(IControl pControl) {
    // Topic is the context topic, a dot, then the control name: "area.plc" and "Speed" give
    // "area.plc.Speed".
    StringBuffer topic = new StringBuffer(((INameSpace) getContext()).getTopic());
    topic.append('.');
    topic.append((pControl.getName()));

    if (cat.isDebugEnabled()) {
      cat.debug("Publish value " +pControl.getDataValue().clone()+" for "+topic.toString());
    }
    // Publishes the result of clone(), not the control's own data object.
    TFProcess.getProcess().getChannel().publish(pControl.getDataValue().clone(), topic.toString());
  }

  public void flush() {
  }

  public void run() {
  }

  /**
   * Mise en erreur du service.
   * On arrête le service et on lance sa reconfiguration
   */
  public void signatureError(String s){

    try {
      // Stops the service and then the device. doReconfigure() later calls start(), which starts
      // them in the reverse order.
      stop();
      //Reloading embedded server
      execReconfigure();
    } catch (OperatingModeException ex) {
      cat.error("Can't reconfigure PLC device after signature error", ex);
      // Only a failed stop is turned into a BAD_SIGNATURE ProtocolException. A TechnicalException
      // is only logged.
      throw new ProtocolException("SIGNATURE ERROR", ProtocolException.BAD_SIGNATURE);
    } catch (TechnicalException ex) {
      cat.error("Can't reconfigure PLC device after signature error", ex);
    }

  }


  /**
  * Send& exec of the command.
  */
 public synchronized void execReconfigure()
     {
   // Only one reconfiguration runs at a time. The flag is cleared at the end of doReload(), before
   // start() runs, so a new request can begin while the previous restart is still running.
   if(!reloadInProgress){
     reloadInProgress = true;
     // Runs on its own thread, so signatureError() returns without waiting for the HTTP reload and
     // the restart.
     new Thread(new ReconfigureThread()).start();
   }
 }

 /**
  * Do real reconfigure of the embedded server and its services
  */
 private void doReconfigure()
         throws TechnicalException {

   doReload();
   doRebuildConfigurator();
   //redémarrer le driver
   start();
}

/**
 * Do reload of the embedded server
 */
private void doReload(){

String host = "localhost";
// Reload is a plain HTTP GET to the local embedded server. The body is read to the end and
// discarded. Errors are only logged, and reloadInProgress is reset in every case.
String url="http://" + host + "/unsecure/embedded/getReload";
  URLConnection cnx=null;
  try {
      URL pUrl=new URL(url);
      cnx=pUrl.openConnection();

      cnx.setUseCaches(false);
     cnx.connect();
     BufferedReader lecteur=new BufferedReader(new InputStreamReader(cnx.
                                                getInputStream()));
     String line = null;
     try {
       // la réponse est lue entièrement puis ignorée
       while ( (line = lecteur.readLine()) != null) {
       }
     }
     catch (IOException e1) {
       cat.error("Error reading " + url );
     }
     lecteur.close();

  }
  catch (Exception e) {
   cat.error("Error opening " + url );
  }
  //on remet à false le flag de reconfiguration
  this.reloadInProgress = false;

}


    private void doRebuildConfigurator(){

    }


    //--------------------------------
    //Classe interne
    //--------------------------------
    private class ReconfigureThread
    implements Runnable {
/**
 * Any failure ends the thread after logging, with no retry.
 */
public void run() {

        cat.info("Do reload");
  try {
    doReconfigure();
    cat.info("done");
  }
  catch (Exception e) {

    cat.error(e);
  }
}
}

}

// END
