/*
 * Runs a data-logging service configured by framework parameters. init reads service-wide settings
 * into static fields and instance flags. start then builds one Table per entry of the ACTIONS data
 * and attaches recorders to it: triggered RAM, periodic RAM on the shared Timer, and FTP per
 * table, plus media backup and purge objects spanning all tables. Recorders get this as error
 * listener, and errorOccured keeps the highest code and the index that raised it. stop cancels the
 * timer and job pools, unsubscribes the collected subscribers and notifies run, which blocks until
 * then.
 */
package com.zentevo.services.datalogging;

import com.zentevo.data.IMultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.template.AbstractService;

import java.io.File;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Cette classe est le point d'entrée du service.
 * Elle est implémentée de manière à ce qu'elle agisse en service représenté
 * par une entrée dans la base de données et non en service créé par une autre
 * classe services.
 * de plus, elle gère un seuil d'erreur 'global' via la classe 'errorListener'.
 * 
 * @see ErrorListener
 */

public class Datalogging extends AbstractService implements ErrorListener
{

	/*********************************************************************/
	/* Default constants and Parameters : parameter names                */
	/*********************************************************************/

	public static final String DL_ACTIONS = "ACTIONS";
	
	// Database action parameter : general parameters
	public static final String ACTION_BACKUP_CRITERION="ACTION_BACKUP_CRITERION";
	/**
	 * These ACTION_ keys name service parameters that init reads through getObject; with criterion
	 * "triggered" the trigger and its type are kept, with "periodic" the interval and its unit.
	 */
	public static final String ACTION_BACKUP_TRIGGER_TYPE="ACTION_BACKUP_TRIGGER_TYPE";
	public static final String ACTION_BACKUP_TRIGGER="ACTION_BACKUP_TRIGGER";
	public static final String ACTION_BACKUP_INTERVAL="ACTION_BACKUP_INTERVAL";
	public static final String ACTION_BACKUP_INTERVAL_UNIT="ACTION_BACKUP_INTERVAL_UNIT";

	public static final String ACTION_IS_PURGE="ACTION_IS_PURGE";
	public static final String ACTION_PURGE_TRIGGER="ACTION_PURGE_TRIGGER";
	public static final String ACTION_PURGE_TRIGGER_TYPE="ACTION_PURGE_TRIGGER_TYPE";

	// Database action parameter : Service parameter in "Default configuration"
	public static final String ACTION_SERVICE_STATUS_VARIABLE="ACTION_SERVICE_STATUS_VARIABLE";
	public static final String ACTION_SERVICE_MEDIA_TARGET_TYPE="ACTION_SERVICE_MEDIA_TARGET_TYPE";
	public static final String ACTION_SERVICE_MEDIA_TARGET_BASE_PATH="ACTION_SERVICE_MEDIA_TARGET_BASE_PATH";
	public static final String ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH="ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH";
	public static final String ACTION_SERVICE_MEDIA_LOG_MAXIMUM_SIZE="ACTION_SERVICE_MEDIA_LOG_MAXIMUM_SIZE";


	// Database action parameter : Service parameter in "table configuration"
	public static final String TABLE_IS_TRIGGERED="TABLE_IS_TRIGGERED";
	/**
	 * These TABLE_ keys are looked up in each action's Configurator inside start's table loop and
	 * passed on to the Table constructor.
	 */
	public static final String TABLE_TRIGGER="TABLE_TRIGGER";
	public static final String TABLE_TRIGGER_TYPE="TABLE_TRIGGER_TYPE";
	public static final String TABLE_IS_PERIODIC="TABLE_IS_PERIODIC";
	public static final String TABLE_TIMER_INTERVAL="TABLE_TIMER_INTERVAL";
	public static final String TABLE_TIMER_UNIT="TABLE_TIMER_UNIT";
	
	public static final String TABLE_ERASE="TABLE_ERASE";
	public static final String TABLE_TIMESTAMP="TABLE_TIMESTAMP";
	public static final String TABLE_OPTIMIZED_LOG_FORMAT="TABLE_OPTIMIZED_LOG_FORMAT";
	public static final String TABLE_MAX_RECORDS="TABLE_MAX_RECORDS";
	public static final String TABLE_STATUS_VARIABLE="TABLE_STATUS_VARIABLE";
	public static final String TABLE_IS_FTP_TRIGGERED="TABLE_IS_FTP_TRIGGERED";
	public static final String TABLE_FTP_TRIGGER="TABLE_FTP_TRIGGER";
	public static final String TABLE_FTP_TRIGGER_TYPE="TABLE_FTP_TRIGGER_TYPE";

	public static final String TABLE_FTP_URL="TABLE_FTP_URL";
	public static final String TABLE_FTP_LOGIN="TABLE_FTP_LOGIN";
	public static final String TABLE_FTP_PASSWORD="TABLE_FTP_PASSWORD";
	public static final String TABLE_VARIABLE_LIST="TABLE_VARIABLE_LIST";

	public static final String ACTION_STRUCTURE_CHANGED="ACTION_STRUCTURE_CHANGED";
	
	// Unités de temps
	public static final String SEMI_SECOND = "0";
	/**
	 * Unit codes are strings that start parses to an int and uses as an index into UNIT: for a
	 * table, interval "5" with unit "2" gives 5 * 60000 = 300000 ms.
	 */
	public static final String SECONDS = "1";
	public final static String MINUTES = "2";
	public final static String HOURS = "3";
	public final static String DAYS = "4";
	// multiplicateurs correspondants pour chacun des types
	public final static long[] UNIT = {500L, 1000L, 60000L,
	                            3600000L, 86400000L};

    // types de déclenchement
    public final static int NOTIFICATION = 0;
    public final static int RAISING_EDGE = 1;
    public final static int FALLING_EDGE = 2;
    public final static int BAD_QUALITY = 3;

    /**
     * Static defaults shared by every instance; init replaces MAX_TABLES, MAX_VARS_IN_TABLES and
     * FTP_TIMEOUT from the Messages bundle, restoring these same values when parsing fails, and
     * MEDIA_SPACE from the service parameter when one is set.
     */
    public static int MAX_TABLES = 10;
    public static int MAX_VARS_IN_TABLES = 100;
	public static int MEDIA_SPACE=500000;
    public static int FTP_TIMEOUT=5000;

	// For STATISTICS...
	public final int    LAST_ERROR_STAT                      = 3;
	// nombre de backup effectues (séquence de déclenchement terminée)
	public final int    TOTAL_BACKUP_NUMBER_STAT         	  = 4;
	/**
	 * Indices passed to addStatistic; errorOccured stores the last error message under
	 * LAST_ERROR_STAT and the running count under TOTAL_ERROR_NUMBER_STAT.
	 */
	public final int    TOTAL_ERROR_NUMBER_STAT              = 5;
    public static int triggerPurgeNumberStat = 0;
    public static int triggerRamNumberStat = 0;
    public static int triggerMediaNumberStat = 0;
    public static int triggerFtpNumberStat = 0;
    public final int    TRIGGER_PURGE_NUMBER_STAT            = 6;
    public final int    TRIGGER_RAM_NUMBER_STAT              = 7;
    public final int    TRIGGER_MEDIA_NUMBER_STAT            = 8;
    public final int    TRIGGER_FTP_NUMBER_STAT              = 9;
    // nombre de logs effectues
    public static int totalLogNumberStat = 0;
    /**
     * errorOccured increments this only when an error raises CurrentError, so repeated or lower
     * codes are not counted.
     */
    public static int totalErrorNumberStat = 0;

    // logger
    private static final Category cat =
        Category.getInstance(Datalogging.class.getName());

    /**
     * One Timer thread runs every periodic RAM recorder and the periodic media backup; start
     * creates it and stop cancels it, which discards all its scheduled tasks.
     */
    private Timer timer;
    // backup en ram ponctuel
    private boolean isTriggered = false;
    // backup en ram périodique
    private boolean isPeriodic = false;
    // declencheurs du backup en ram ponctuel
    private String backupTrigger;
    private String triggerType;
    // intervalles du backup en ram périodique
    private String backupInterval;
    private String backupIntervalUnit;

    // purge
    private boolean isPurge = false;
    private String purgeTrigger;
    private String purgeTriggerType;
	
    /**
     * Holds the subscriber of each recorder registered in start, so stop can unsubscribe each one
     * from the process channel.
     */
    Vector subscribers = new Vector();
    
    // file d'attente des Jobs
    public static JobThreadPool jobListRAM;
    /**
     * The three pools are created in start with 3, 2 and 1 as first argument and this as second,
     * and cancelled in stop; being static, each start replaces the pools seen by every reader of
     * these fields.
     */
    public static JobThreadPool jobListRAMAndMedia;
    public static JobThreadPool jobListFtp;

    public static int pendingRamJobs = 0;
    public static int pendingMediaJobs = 0;
    public static int pendingOtherJobs = 0;
    
    /**
     * Répertoire dans lequel sont stockés les fichiers.
     */
	public static String BASE_PATH;
	/**
	 * Names found in Table.MEDIA_PATH, listed once in start for the disk-size statistic; File.list
	 * gives null when that path is not a directory or cannot be read.
	 */
	public static String[] filesList;

	
    /**
     * Les tables.
     */
    public Table[] tables;

    /**
     * Code de l'erreur courante
     */
	public int CurrentError;

    /**
     * Index de la table qui possède le code d'erreur le plus "gros"
     * (ou ERROR_SERVICE_INDEX pour une erreur du service).
     */
    public int BigestErrorTable;

    /**
     * Table index for service errors
     */
    public static int ERROR_SERVICE_INDEX = 255;

	
    // constructeur
    public Datalogging() {
	super();
    }

    /** Initialisation...
     * @see com.zentevo.template.AbstractService#init()
     */
    public void init() {

	// init has to run before start: it sets Table.MEDIA_PATH, which start lists, and the backup
	// and purge flags that decide which media and purge objects start builds.
	info("init() entering intitialization...");

	try {
	    // A missing entry or non-numeric text makes parseInt throw NumberFormatException,
	    // parseInt(null) included, which restores the default; the three limits are handled alike.
	    MAX_TABLES = Integer.parseInt(Messages.getInstance() 
	    			.getString("datalogging.MAX_TABLES"));
	} catch (NumberFormatException e) {
	    MAX_TABLES = 10;
	}
	try {
	    MAX_VARS_IN_TABLES = Integer.parseInt(Messages.getInstance() 
			.getString("datalogging.MAX_VARS_IN_TABLES"));
	} catch (NumberFormatException e) {
	    MAX_VARS_IN_TABLES = 100;
	}
	try {
	    FTP_TIMEOUT = Integer.parseInt(Messages.getInstance() 
			.getString("datalogging.FTP_TIMEOUT"));
	} catch (NumberFormatException e) {
	    FTP_TIMEOUT = 5000;
	}

	// No fallback here: a non-numeric size lets NumberFormatException propagate out of init, while
	// an absent parameter leaves MEDIA_SPACE unchanged.
	if( (String) getObject(ACTION_SERVICE_MEDIA_LOG_MAXIMUM_SIZE) != null) 	{
		MEDIA_SPACE = Integer.parseInt( (String) getObject(ACTION_SERVICE_MEDIA_LOG_MAXIMUM_SIZE) );
	}

	// Both parts are required; they are joined with no separator added, so base "/data/" and
	// relative "log" give "/data/log". If either is missing, BASE_PATH and Table.MEDIA_PATH keep
	// their previous values.
	if( (String) getObject(ACTION_SERVICE_MEDIA_TARGET_BASE_PATH) != null && (String) getObject(ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH) != null) 	{
		BASE_PATH=(String) getObject(ACTION_SERVICE_MEDIA_TARGET_BASE_PATH);
		Table.MEDIA_PATH = BASE_PATH;
		Table.MEDIA_PATH+=(String) getObject(ACTION_SERVICE_MEDIA_TARGET_RELATIVE_PATH);
		debug("Table.MEDIA_PATH : " + Table.MEDIA_PATH);
	}

	// The criterion is matched exactly and case-sensitively; "triggered" and "periodic" are
	// exclusive, and any other value leaves both flags false so start builds no media backup
	// object.
	if( (String) getObject(ACTION_BACKUP_CRITERION) != null) 	{
	    if(((String) getObject(ACTION_BACKUP_CRITERION)).equals("triggered") ) {
	        isTriggered = true;
	    	backupTrigger = (String) getObject(ACTION_BACKUP_TRIGGER);
	    	triggerType = (String) getObject(ACTION_BACKUP_TRIGGER_TYPE);
	    }
	    else if(((String) getObject(ACTION_BACKUP_CRITERION)).equals("periodic")) {
	        isPeriodic = true;
	    	backupInterval = (String) getObject(ACTION_BACKUP_INTERVAL);
	    	backupIntervalUnit = (String) getObject(ACTION_BACKUP_INTERVAL_UNIT);
	    }
	    else {
	    	debug("init() backup is not triggered nor periodic... Check your parameters");
	    }
	}

	// Purge is enabled only by the exact string "true"; its trigger and trigger type are then kept
	// for the TriggeredPurge built in start.
	if ( (String) getObject(ACTION_IS_PURGE) != null &&
		 ((String) getObject(ACTION_IS_PURGE)).equals("true")) {
		isPurge = true;
		purgeTrigger = (String) getObject(ACTION_PURGE_TRIGGER);
		purgeTriggerType = (String) getObject(ACTION_PURGE_TRIGGER_TYPE);
	 }

	info("init() initilization finished...");

    }

    /**
     * Start : 
     * 1) initialisation des variables
     * 2) crée les job lists communes à l'ensemble des services
     * 3) crée toutes les tables
     * 4) et les souscriptions
     * 
     * @see com.zentevo.template.AbstractService#start()
     */
    public void start() {

	// The pools and timer are created before the try below so that its catch can cancel them when
	// table setup fails.
	info("start() entering start....");

    	// création des jobs lists
        jobListRAM = new JobThreadPool(3, this);
        jobListRAMAndMedia = new JobThreadPool(2, this);
        jobListFtp = new JobThreadPool(1, this);

        // création du timer commun à tous les services
        timer = new Timer();

	    // tables stays null unless a valid action list is read, and that null is what skips the
	    // media backup and purge objects further down.
	    tables = null;

	// traitement de chaque table
	try {

	// Each key of this map is an action name whose value is a Configurator describing one table.
	IMultiData tmpMultiData =
	    (IMultiData) getData(DL_ACTIONS);

		// for size on disk statistic
	    filesList = (new File(Table.MEDIA_PATH)).list();
	    
	    // The error state is reset before any table exists, so the first code above RUN_STATE
	    // reported from here on is recorded with its index.
	    CurrentError = ErrorListener.RUN_STATE;
	    BigestErrorTable = ERROR_SERVICE_INDEX;
	    
	    if (tmpMultiData != null)
	    {
		    Iterator iterator = tmpMultiData.getMap().keySet().iterator();
		    int k = tmpMultiData.getMap().size();
	
		    // Too many actions or none reports an error and builds no table, leaving tables null;
		    // for example 12 actions with MAX_TABLES 10 give TOO_MANY_TABLES.
		    if ( k > MAX_TABLES) {
				errorOccured( ErrorListener.TOO_MANY_TABLES, "TOO MANY TABLES" );
			}
		    else if (k == 0) {
				errorOccured( ErrorListener.NO_TABLE_DEFINED, "NO TABLE DEFINED" );	
			}
		    else {
			    
				debug("start() number of actions read : " + k);
				tables = new Table[k];

				// Traitement de chaque table
				k = 0;
				// The key set's iteration order decides each table's index k, which is also its
				// slot in tables.
				while (iterator.hasNext() && k <= MAX_TABLES) {
				    String actionName = (String) iterator.next();
				    
				    debug("start() name of the action : " + actionName);
				    
				    Configurator tmpConfigurator =
					(Configurator) tmpMultiData.getData(actionName);
				    
				    String tableName = "";
				    boolean useOfATrigger = false;
				    String trigger = "";
				    String triggerType = "";
				    boolean useOfATimer = false;
				    String timerValue = "";
				    String timerType = "";
				    boolean erase = false;
				    boolean timestamp = false;
					boolean optimizedLogFormat = false;
				    String ftpTrigger = "";
					String maxRecords = "";
					String tableStatus = "";
				    boolean useOfFtpTrigger = false;
				    String ftpTriggerType = "";
				    String ftpURL = "";
				    String ftpLogin = "";
				    String ftpPassword = "";
				    String[] plcVariables = null;

				    IMultiData var = null;
				    
				    tableName = actionName;
				    
				    // Each boolean option is set only by the exact string "true"; null or any
				    // other text leaves it false.
				    String st = tmpConfigurator.getString(TABLE_IS_TRIGGERED);
				    
				    if (st != null && st.equals("true")) {
				        useOfATrigger = true;
				    }
				    
				    trigger = tmpConfigurator.getString(TABLE_TRIGGER);
				    triggerType = tmpConfigurator.getString(TABLE_TRIGGER_TYPE);
				    
				    st = tmpConfigurator.getString(TABLE_IS_PERIODIC);
				    
				    if (st != null && st.equals("true")) {
				        useOfATimer = true;
				    }
				    
					// Get the timer interval and fall back to 1 if it is not numeric
					try {
						 timerValue = tmpConfigurator.getString(TABLE_TIMER_INTERVAL);
				    	 // The parsed number is discarded; this only validates the text, and null
				    	 // or non-numeric text such as "abc" is replaced by "1".
				    	 Integer.parseInt(timerValue);
					} catch (NumberFormatException e) {
						timerValue = "1";
					}
				    timerType = tmpConfigurator.getString(TABLE_TIMER_UNIT);
				    
				    st = tmpConfigurator.getString(TABLE_ERASE);
				    
				    if (st != null && st.equals("true")) {
				        erase = true;
				    }
				    
				    st = tmpConfigurator.getString(TABLE_TIMESTAMP);
				    
				    if (st != null && st.equals("true")) {
				        timestamp = true;
				    }
				    
				    st = tmpConfigurator.getString(TABLE_OPTIMIZED_LOG_FORMAT);
				    
				    if (st != null && st.equals("true")) {
				        optimizedLogFormat = true;
				    }
				    
				    ftpTrigger = tmpConfigurator.getString(TABLE_FTP_TRIGGER);
					maxRecords = tmpConfigurator.getString(TABLE_MAX_RECORDS);
				   	tableStatus = tmpConfigurator.getString(TABLE_STATUS_VARIABLE);
				    
				    st = tmpConfigurator.getString(TABLE_IS_FTP_TRIGGERED);
				    
				    if (st != null && st.equals("true")) {
				        useOfFtpTrigger = true;
				    }

				    ftpTriggerType = tmpConfigurator.getString(TABLE_FTP_TRIGGER_TYPE);

				    ftpURL = tmpConfigurator.getString(TABLE_FTP_URL);
				    ftpLogin = tmpConfigurator.getString(TABLE_FTP_LOGIN);
				    ftpPassword = tmpConfigurator.getString(TABLE_FTP_PASSWORD);

				    var = (IMultiData)
					tmpConfigurator.getData(TABLE_VARIABLE_LIST);
				    
				    // Without a variable list plcVariables stays null, and none of the RAM or FTP
				    // recorders below is created for this table, since each needs at least one
				    // variable.
				    if (var != null) {
				        Iterator it = var.getMap().keySet().iterator();
						plcVariables = new String[var.getMap().size()];
					int m = 0;
				    while (it.hasNext()) {
						// Reaching MAX_VARS_IN_TABLES reports TOO_MANY_VAR_IN_TABLES and ends the
						// copy before another name is taken.
						if (m == MAX_VARS_IN_TABLES) {
							 errorOccured( ErrorListener.TOO_MANY_VAR_IN_TABLES, "TOO MANY VAR IN TABLE" );
					        break;
						}
							plcVariables[m++] = (String)it.next();
				    }
				    }
				    
				    info("start() current table parameters : " +
				    				"\ntableName : " + tableName +
				    				"\nuseOfATrigger " + useOfATrigger +
				    				"\ntrigger " + trigger +
				    				"\ntriggerType " + triggerType +
				    				"\nuseOfATimer " + useOfATimer +
				    				"\ntimerValue " + timerValue +
				    				"\ntimerType " + timerType + 
				    				"\nerase " + erase +
				    				"\ntimestamp " + timestamp + 
				    				"\noptimizedLogFormat " + optimizedLogFormat +
				    				"\nftpTrigger " + ftpTrigger +
				    				"\nmaxRecords " + maxRecords +
				    				"\ntableStatus " +
				    				"\nuseOfFtpTrigger " + useOfFtpTrigger +
				    				"\nftpTriggerType " + ftpTriggerType +
				    				"\nftpURL " + ftpURL +
				    				"\nftpLogin " + ftpLogin +
				    				"\nftpPassword ****" +
								"\nnumber of plc variables : " + (plcVariables == null ? 0 : plcVariables.length) );

					if (plcVariables != null) {
			    		for (int m = 0; m < plcVariables.length; m ++) {
							debug("\nplcVariables["+m+"] = "+plcVariables[m]);
						}
					}
					// Table creation and action subscriptions
					Table tb = new Table(tableName,
						useOfATrigger, trigger, triggerType, useOfATimer, timerValue, timerType, erase, timestamp, optimizedLogFormat, 
						ftpTrigger, maxRecords, tableStatus, useOfFtpTrigger, ftpTriggerType, ftpURL, ftpLogin, ftpPassword, 
						plcVariables, k, this);
				    // The slot in tables equals the index given to Table, and errorOccured's
				    // rescan uses the slot as the table index.
				    tables[k++] = tb;
					
					// triggered RAM services
				    if(tb.useOfATrigger && plcVariables != null && plcVariables.length > 0) {
					// A triggered RAM recorder needs the trigger option and a non-empty variable
					// list; its subscriber is kept for stop.
					TriggeredRecordRam tmpRecRam = new TriggeredRecordRam(this, tb);
					tmpRecRam.setErrorListener(this);
					subscribers.addElement(tmpRecRam.subscriber);
				    }
				    
	    			// periodic RAM services
				    if(tb.useOfATimer && tb.timerValue != null && plcVariables != null && plcVariables.length > 0) {
					// The periodic RAM recorder is scheduled on the shared timer with one value
					// used as both first delay and period.
					PeriodicRecordRam tmpRecRam = new PeriodicRecordRam(tb);
					tmpRecRam.setErrorListener(this);
					
					long delay = 0L;
					int typ = Integer.parseInt(tb.timerType);
					// timerType has no fallback, so a non-numeric unit throws to the catch below.
					// The int interval times the long unit is computed in long: 30 days gives 30 *
					// 86400000 = 2592000000 ms, beyond the int range.
					delay = Integer.parseInt(tb.timerValue) * UNIT[typ];
					
					timer.schedule(tmpRecRam, delay,
						       delay);
					
					subscribers.addElement(tmpRecRam.subscriber);
				    }
				    
				    // FTP services
				    if(tb.useOfFtpTrigger && plcVariables != null && plcVariables.length > 0) {
					// The FTP recorder has the same variable-list requirement; its subscriber is
					// kept for stop.
					TriggeredRecordFtp tmpRecFtp = new TriggeredRecordFtp(this, tb);
					tmpRecFtp.setErrorListener(this);
					subscribers.addElement(tmpRecFtp.subscriber);
				    }
				}
		    }
	    }
		else {
			errorOccured(ErrorListener.NO_TABLE_DEFINED, "NO TABLE DEFINED");	
		}

	    // media backup service
	    if (isTriggered && tables != null) { 
		// One media backup covers all tables and is built only when init chose "triggered" and
		// tables were created.
		TriggeredRecordMedia tmpRecMedia = 
		    new TriggeredRecordMedia(this, backupTrigger, triggerType, tables);
		tmpRecMedia.setErrorListener(this);
		subscribers.addElement(tmpRecMedia.subscriber);
	    }
	    if (isPeriodic && tables != null) {
		PeriodicRecordMedia tmpRecMedia = new PeriodicRecordMedia(this, tables);
		tmpRecMedia.setErrorListener(this);
            		    
		int typ = Integer.parseInt(backupIntervalUnit);
		// Here the unit code is shifted by one in UNIT, so "0" means 1000 ms and "1" means 60000
		// ms; interval "2" with unit "2" gives 2 * 3600000 = 7200000 ms.
		long delay = Integer.parseInt(backupInterval) * UNIT[typ+1];
		timer.schedule(tmpRecMedia, delay, delay);
	    }

	    // purge services
	    if (isPurge && tables != null) { 
		// Purge covers all tables and is built only when init enabled it and tables were created.
		TriggeredPurge tmpPurge = 
		    new TriggeredPurge(this, purgeTrigger, purgeTriggerType, tables);
		tmpPurge.setErrorListener(this);
		subscribers.addElement(tmpPurge.subscriber);
	    }
	} catch (Exception e) {
	    // Any failure during setup is logged, then the timer and the three pools are cancelled;
	    // tables and recorders built before the failure stay in place.
	    cat.error("Datalogging::start()  Exception in start() : " + e);
	    try {
		timer.cancel();
        	jobListRAM.cancel();
		jobListRAMAndMedia.cancel();
        	jobListFtp.cancel();
		// This exception is caught by the catch right below, so no Exception leaves start and it
		// still logs its end.
		throw new Exception(e.getMessage());
	    } catch(Exception ex) {
		cat.error("Datalogging::start() Cancel thread impossible : " + ex);
	    }
	}
	info("start() end of the start...");
    }

    /** Arrêt...
     * @see com.zentevo.template.AbstractService#stop()
     */
    public void stop() {
	
	try {
	    super.stop();

	    // Cancelling the timer discards every periodic recorder still scheduled; the timer and
	    // pools exist only once start has run.
	    timer.cancel();

		// Vider la job liste et annuler le traitement dans les threads
	    jobListRAM.cancel();
	    jobListRAMAndMedia.cancel();
	    jobListFtp.cancel();
	    
	    // Each subscriber collected in start is unsubscribed from the channel of the TFProcess
	    // process.
	    for(int i=0; i < subscribers.size(); i++) {
		TFProcess.getProcess().getChannel().
      			unSubscribe((ISubscriber) subscribers.elementAt(i));
	    }
	    
	    // la méthode run du service considère ce notify comme une 
	    // demande d'arrêt...
	    synchronized (this) {
		// notify needs the monitor of this, hence the synchronized block; it wakes the thread
		// waiting in run.
		this.notify();
	    }
	} catch (Exception e) {
	    // An exception from any step skips the remaining ones and is only logged as a warning.
	    cat.warn("Datalogging::stop() Exception in stop() : " + e);
	}
	
	info("stop() end of the stop...");
    }

    /**
     * attend le notify.
     * @see com.zentevo.template.AbstractService#run()
     */
    public void run() {
	info("run() entering run...");
	
	try {
	    synchronized (this) {
		// The thread stays here until stop calls notify; an interrupt also ends the wait and is
		// ignored.
		this.wait();
	    }
	} catch (InterruptedException e) {
	}

	info("run() end of run...");
    }

    //  gestion des errors
    //

    /**
     *
     * @see com.zentevo.services.datalogging.ErrorListener#errorOccured(int, String)
     */
    public void errorOccured(int errNum, String message) {
		// Service-level errors are recorded against ERROR_SERVICE_INDEX rather than a table.
		errorOccured(errNum, message, ERROR_SERVICE_INDEX);
	}

    /**
     *
     * @see com.zentevo.services.datalogging.ErrorListener#errorOccured(int, String, int)
     */
    public void errorOccured(int errNum, String message, int index) {

		cat.debug(" errorOccured error="+errNum+" Table="+index+" current error="+CurrentError+" bigest="+BigestErrorTable);
		
		// Only a code higher than the current one is recorded, so the service reports its worst
		// error: with current 10, a 14 replaces it, while a later 11 is ignored.
		if (CurrentError < errNum) {
			CurrentError = errNum;
			BigestErrorTable = index;
			
			// VAR_NOT_ACCESSIBLE is logged at debug level, every other recorded error at error
			// level.
			if (errNum == ErrorListener.VAR_NOT_ACCESSIBLE) {
			    cat.debug("Datalogging::errorOccured() error: " + message);
			}
			else
			    cat.error("Datalogging::errorOccured() error: " + message);
			
			
			addStatistic(LAST_ERROR_STAT, "Last error", message);
			
			addStatistic(TOTAL_ERROR_NUMBER_STAT, "Total error occured", ""+(++totalErrorNumberStat));
			
			setError(errNum);
			
			// Stop the service when the ram log is full
			if (errNum == ErrorListener.RAM_FULL)
				stop();
		}
		else if (errNum == ErrorListener.NO_ERROR &&
			 BigestErrorTable == index) {
			// Look for an new error table
			int errState = 0;
			// A NO_ERROR from the index holding the worst error starts a rescan: the strictly
			// highest positive table status wins and ties keep the lower index, so statuses 0, 13,
			// 13 give table 1 and error 13; with none above 0 the state falls back to RUN_STATE
			// and the service index. A NO_ERROR from any other index changes nothing.
			for (int i = 0; i < tables.length; i++) {
				if (tables[i].status > errState) {
					errState = tables[i].status;
					BigestErrorTable = i;
					CurrentError = errState;
				}
			}
			if (errState == 0) {
				CurrentError = RUN_STATE;
				BigestErrorTable = ERROR_SERVICE_INDEX;
			}
			setError(CurrentError);
		}
		cat.debug(" END errorOccured current error="+CurrentError+"bigest="+BigestErrorTable);
    }

    //  les méthodes concernant la log...
    //

    public void info(String messg) {
	// Prefixes the class name; the level check skips building the prefixed text when info is off.
	if (cat.isInfoEnabled()) {
	    cat.info("Datalogging::" + messg);
	}
    }

    public void debug(String messg) {
	if (cat.isDebugEnabled()) {
	    cat.debug("Datalogging::" + messg);
	}
    }
}
