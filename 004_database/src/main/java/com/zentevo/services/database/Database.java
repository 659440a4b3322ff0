package com.zentevo.services.database;

import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.Topic;
import com.zentevo.services.database.factories.SqlServerRequestFactory;
import com.zentevo.template.AbstractService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;

import org.apache.log4j.Category;

/**
 * <p>Title: sdifw.services.databaseSrv.src </p>
 * <p>Description: </p>
 * Le service Base de données <br>
 * <br>
 * Ce service sert à logguer l'évolution de certaines variables (ou à conserver un historique complet de ces teknologik).<br>
 *
 * La méthode de base est la suivante : un appel périodique est programmé.
 * Il est associé à un client UPDAPI qui modifie une teknologik spéciale représentant le statut de ce logging périodique.
 * Les données sont récupérées à une certaine fréquence puis nettoyées suivant les caractöristiques définies dans Fidel.
 * Les données sont filtrées puis insérées dans une table spéciale.
 * Cette table spéciale doit loguer l'historique des valeurs de teknologik. Un numéro de colonne est associé
 * à chaque teknologik et le nom des différentes colonnes est celui donné par Fidel.
 *  Les valeurs insérées et le timestamp correspondant sont dispatchées dans les bonnes colonnes.
 *
 * @docplus:mainclass
 */
public class Database  extends AbstractService implements ErrorListener {
static final Category cat = Category.getInstance(Database.class.getName());
/**
 * Holds this instance for ConnectionGuard, which stops and restarts the service through it.
 */
Database self = null;

/**
 * Static, so the timer created by the latest init() replaces any earlier one for every caller of
 * getTimer().
 */
private static Timer timer; 						//le timer qui gére les logs périodiques

private Connection connection;							//la connexion
public SQLRequestFactoryInterface factory;						//l'usine à requetes
private HashSet tasks = new HashSet();					//les tasks planifiées
/**
 * Tasks that reported an error and have not been reset yet; resetError() derives the service error
 * from what is left in this set.
 */
private HashSet errorTasks = new HashSet();					//les erreurs das les tasks planifiées

public DatabaseWriter databaseWriter = null;			//Le thread écrivant dans la database
/**
 * Number of completed logs; it is set back to 0 only by a start that is not a reconnection.
 */
private long counter = 0;
//-------------------------- ETAT DES TACHES
private String periodicStarted = "";		//liste des log périodiques starté
private String triggeredStarted = "";		//liste des log triggerés starté

public boolean sourceDatation = true;
/**
 * True while ConnectionGuard restarts the service; ___start and ___stop then skip the task start
 * and stop, the table erase and creation, the statistics reset and the error reset.
 */
public boolean isReconnecting = false;
/**
 * Highest error code reported by the service; errorOccurred() only ever raises it, while
 * resetError() recomputes it.
 */
private int ErrorCode = 0;
private final long WAIT_BEFORE_RETRY = 30 * 1000;
/**
 * Created with the service but started only in init(); reconnect() wakes it.
 */
Thread guard = new ConnectionGuard(this,"DBCG");


//
//  STATISTIQUES
//
static final String STATISTIC_ERROR_NAME = "Service Error";
static final int STATISTIC_ERROR_NB = 3;
static final String COL_SEP = " / ";
static final String STATISTIC_PERIODIC_STARTED_NAME = "Periodic Started";
static final int STATISTIC_PERIODIC_STARTED_NB = 4;	// liste des tables periodiques
static final String STATISTIC_TRIGGERED_STARTED_NAME = "Triggered Started";
static final int STATISTIC_TRIGGERED_STARTED_NB = 5;	// liste des tables triggerees
static final String STATISTIC_RTERROR_NAME = "Last error on table";
static final int STATISTIC_RTERROR_NB = 6;			// derniere erreur
static final String STATISTIC_LASTACTION_NAME = "Last Action";
static final int STATISTIC_LASTACTION_NB = 7;		// derniere action
static final String STATISTIC_LOGSNUMBER_NAME = "Number of Logs";
static final int STATISTIC_LOGSNUMBER_NB = 8;		// compteur d'actions
//
//  NOMS DES PROPRIETES
//

public static final String DB_JDBC_DRIVER_TYPE = "DATABASE_JDBC_DRIVER_TYPE";
public static final String DB_ADDRESS = "ADDRESS_OF_THE_DATABASE";
public static final String DB_PORT = "PORT_OF_THE_DATABASE";
public static final String DB_NAME = "NAME_OF_THE_DATABASE";
public static final String DB_USER = "USER";
public static final String DB_PASSWORD = "PASSWORD";
public static final String DB_TIMEOUT = "TIMEOUT";
public static final String DB_SRCDAT = "SourceDataStamping";
public static final String DB_DRIVERS = "DRIVERS";
public static final String DB_ACTIONS = "ACTIONS";

public static final String DRIVER_CLASS = "DRIVER_CLASS";
public static final String DRIVER_STRING = "DRIVER_STRING";
public static final String DRIVER_ARCHIVE = "DRIVER_ARCHIVE";

public static final String ACTION_STATUS = "TABLE_STATUS";
public static final String ACTION_SQLERROR = "ACTION_SQL_ERROR";
public static final String ACTION_STRUCTURE_CHANGED = "ACTION_STRUCTURE_CHANGED";
public static final String ACTION_IS_DELETED_ON_RESTART = "IS_THE_TABLE_DELETED_ON_RESTART";
public static final String ACTION_IS_PERIODIC = "IS_PERIODIC";
public static final String ACTION_TRIGGER = "TRIGGER";
public static final String ACTION_TRIGGER_TYPE = "TRIGGER_TYPE";
public static final String ACTION_INTERVAL = "INTERVAL";
public static final String ACTION_UNIT = "UNIT";
public static final String ACTION_IS_USER_REQUEST = "IS_THE_USER_REQUEST_USED";
public static final String ACTION_USER_REQUEST = "USER_REQUEST";
public static final String ACTION_COLUMNS = "COLUMNS";
public static final String ACTION_MAX_RECORDS = "MAXIMUM_NUMBER_OF_RECORDS";

public static final String COLUMN_TYPE = "TYPE";
public static final String COLUMN_LENGTH = "LENGTH";
public static final String COLUMN_VARIABLE = "VARIABLE";
public static final String COLUMN_NAME = "NAME";

public static final int NOTIFICATION =0;
public static final int RAISING_EDGE =1;
public static final int FALLING_EDGE =2;
public static final int BAD_QUALITY =3;
/**
 * Creates a Database Object
 */
public Database()
{
	super();
	self = this;
}

/**
* read conf node contents.
*/
public void init()
{
	// Sets the JVM user.timezone property before the writer, the factory and the timer are
	// created.
	System.setProperty ("user.timezone","Asia/Jerusalem");
	if(Database.cat.isInfoEnabled()) Database.cat.info("Database::init()");

	databaseWriter = new DatabaseWriter(this);
	String DBDriverType = (String)getObject(DB_JDBC_DRIVER_TYPE);
// Started before the factory lookup, so the guard thread runs even when init() returns early
// below.
guard.start();
	try
	{
		// An unknown driver type throws here; init() then returns without a timer or any record,
		// so start() has no task to run.
		factory = FactorySelector.getFactory(DBDriverType);
	}
	catch(Exception e)
	{
	  //pas d'usine à requetes pour cette connexion
		cat.error("init() : [DB-DAT-04] the sql request factory is NULL", null);
		addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "No support for this type of Database");
		return;
	}
	String password = getConfig().getString(DB_PASSWORD);
	// A missing password is passed on as an empty string rather than null.
	if(password == null)
		password = "";
	factory.setPassword(password);
	factory.setUser(getConfig().getString(DB_USER));
	factory.setDatabaseName(getConfig().getString(DB_NAME));
	factory.setServerName(getConfig().getString(DB_ADDRESS));
	factory.setPort(getConfig().getString(DB_PORT));
	if(Database.cat.isDebugEnabled()) Database.cat.debug("new Timer()");
	//le timer de déclenchement des enregistrements périodiques (thread non démon)
	Database.timer = new Timer(false);
	//création des enregistrements
	createRecords();
}


    /**
     * Creates the records described by the configured actions.
     */
private void createRecords()
{
	IMultiData actions = (IMultiData)getData(DB_ACTIONS);

	// Current clock in epoch milliseconds; sourceDatation follows the configuration only when this
	// value lies within the fixed bounds below, otherwise it is forced to false. It is decided
	// once and used for the create, insert and update requests of every table.
	long cal = System.currentTimeMillis();

	//le champ Auteur n'est plus ajouté à la
	//structure de logs, dans le cas ou les horloges que l'on prend pour acquises sont fausses
	if (cal >=  1228313291546L && cal <= 2000000000000L)
		sourceDatation = getConfig().getString(DB_SRCDAT).equals("true") ? true : false;
	else
		sourceDatation =  false;

	// With no ACTIONS entry no task is created, and start() only connects.
	if (actions != null)
	{
		Iterator iter = actions.getMap().keySet().iterator();

		if(Database.cat.isDebugEnabled()) Database.cat.debug("createRecords : Number of Actions read :" + actions.getMap().size());
		while (iter.hasNext())
		{
			// Each action is built inside its own try, so a failing one is logged and skipped
			// while the rest are still created.
			try
			{
				PeriodicRecord task = null;
// récupération des variables
				String actionName = (String)iter.next();
				MultiData action = (Configurator)actions.getData(actionName);

				boolean isUserRequest = action.getBoolean(ACTION_IS_USER_REQUEST);
				boolean isPeriodic = action.getBoolean(ACTION_IS_PERIODIC);

				String trig = action.getString(ACTION_TRIGGER);
				int trigType = action.getInt(ACTION_TRIGGER_TYPE);
				String status = action.getString(ACTION_STATUS);
				String sqlErrorAction = action.getString(ACTION_SQLERROR);

				IMultiData columns = (IMultiData)action.getData(ACTION_COLUMNS);
//Creation des objets
	//cas d'une requete 
				if (isUserRequest)
				{
					// A user-request task runs the configured SQL as it is; it gets no create,
					// insert, update or oldest-row request, and its statement is prepared in
					// ___start.
					if (isPeriodic)
						task = new PeriodicRecord(this, actionName, status, sqlErrorAction );
					else if( trig != null ) //cas d'une requete triggeree
						task = new TriggeredRecord(this, actionName, trig, trigType, status, sqlErrorAction);

					task.userRequest = action.getString(ACTION_USER_REQUEST);
				}
	//cas d'une creation de table
				else if( columns != null && columns.size() > 0 )
				{
					// A table task needs at least one column; the column variables are read in
					// index order by getVariables().
					if (isPeriodic)
						task = new PeriodicRecord(this, actionName, getVariables(columns), status, sqlErrorAction );
					else if( trig != null ) //cas d'une requete triggeree
						task = new TriggeredRecord(this, actionName, trig, trigType, getVariables(columns), status, sqlErrorAction);

					// All four requests are built now from the columns and sourceDatation;
					// ___start only prepares them on the connection.
					task.createRequest = factory.getCreateTableRequest( actionName, columns, sourceDatation );
					task.insertRequest = factory.getInsertRequest( actionName, columns, sourceDatation );
					task.updateRequest = factory.getUpdateRequest( actionName, columns, sourceDatation );
					task.oldestRequest = factory.getOldestRowRequest( actionName );
				}
//	valeurs finales
				task.setErrorListener( this );
				// These fields are set after construction and before task.init(), which runs last;
				// only tasks whose init() returned are added to tasks.
				task.RecordState = 0;
				task.shouldEraseTable = action.getBoolean(ACTION_IS_DELETED_ON_RESTART);
				task.structureChanged = action.getBoolean(ACTION_STRUCTURE_CHANGED);
				task.interval = action.getInt(ACTION_INTERVAL);
				task.unit = action.getInt(ACTION_UNIT);
				task.sizeMax = action.getInt(ACTION_MAX_RECORDS);
				task.isUserRequest = isUserRequest;

				task.isPeriodic = isPeriodic;
				task.trigger = trig;

				task.init();
				tasks.add(task);
				if(Database.cat.isDebugEnabled()) Database.cat.debug("createRecords for action name "+actionName+" ok");
			}
			catch(Exception e)
			{
				Database.cat.error(e);
				e.printStackTrace();
			}
		} //while
	}
	if(Database.cat.isDebugEnabled()) Database.cat.debug("createRecords finished");
}

/**
 * Only flags the reconnection and wakes the guard thread; the wait, the stop and the restart all
 * happen on that thread.
 */
public void reconnect()
{
	isReconnecting = true;
	try
	{
		synchronized (guard)
		{
			guard.notify();
		}
	} catch(Exception e)
	{
		cat.error(e);
		e.printStackTrace();
	}
}
/**
 * Starts the service: connects to the database, prepares the tables
 * and statements of each record and starts the records.
 */
public void start() throws OperatingModeException, TechnicalException
{
	// A start from outside always counts as a first start, even if a reconnection was in progress.
	isReconnecting = false;
	___start();
}
/**
 * Also called by ConnectionGuard with isReconnecting true, to attach the existing tasks to a new
 * connection.
 */
public synchronized void ___start() throws OperatingModeException, TechnicalException
{
	// The error set is emptied on every start, reconnections included.
	errorTasks.clear();

	if(Database.cat.isInfoEnabled()) Database.cat.info("Database::start() :");

	// The statistics and the log counter are reset only on a first start, so a reconnection keeps
	// their values.
	if (!isReconnecting) {
	counter = 0;
	addStatistic( STATISTIC_LOGSNUMBER_NB,	STATISTIC_LOGSNUMBER_NAME,	counter + "");
	addStatistic( STATISTIC_PERIODIC_STARTED_NB, STATISTIC_PERIODIC_STARTED_NAME, "");	// liste des tables periodiques
	addStatistic( STATISTIC_TRIGGERED_STARTED_NB, STATISTIC_TRIGGERED_STARTED_NAME, "");	// liste des tables triggerees

	addStatistic( STATISTIC_LASTACTION_NB, STATISTIC_LASTACTION_NAME, "");		// derniere action
	addStatistic( STATISTIC_RTERROR_NB,	STATISTIC_RTERROR_NAME,	"");		 // derniere erreur
	addStatistic( STATISTIC_ERROR_NB,		STATISTIC_ERROR_NAME, "");

	}
	//tentative de connexion avec la base
	try
	{
		// On failure the error is set to 23 and a TechnicalException is thrown; during a
		// reconnection ConnectionGuard catches it and tries again.
		connect();
	}
	catch(Exception e)
	{
		//en cas d'erreur de connexion
		e.printStackTrace();
		cat.error("start() : [DB-DAT-01] Could not connect error is : "+e.getMessage(), null);
		addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "Could not connect to database");
		setError(23);
		throw new TechnicalException(e);
	}

	//pour toutes les taches : l'enregistrement périodique client des résultats
	//dans la table de Database
	//provoque l'utilisation d'un enregistreur et du timer
	for(Iterator iter = tasks.iterator(); iter.hasNext();)
	{
		// Every task, triggered ones included, is handled as a PeriodicRecord.
		PeriodicRecord task = (PeriodicRecord)iter.next();
		//cas d'une requete utilisateur
		if( task.isUserRequest ) 
		{
			try {
                		// Prepared on every start, because a reconnection replaces the connection
                		// that the previous statement was made on.
                		task.userStmt = connection.prepareStatement( task.userRequest );

	           			if (!isReconnecting) {
	                  	//démarrage de la tache
                		task.start();
    			        if(Database.cat.isDebugEnabled()) Database.cat.debug( "start() : USER SQL request scheduled (every " + task.interval*task.unit + "ms)" );
	           			}

   		         	task.RecordState = 0;
   		         	setVariable( task.Status, task.RecordState );
				}
                	catch (Exception e) {
                	// A failed preparation gives the task state 100, and the loop moves on to the
                	// next task.
                	task.RecordState = 100;
                	setVariable( task.Status, task.RecordState );
                	}
			continue;
		}
	    try {
		// Table erase, table creation and the task start happen only on a first start; on a
		// reconnection only the statements are prepared again.
		if( !isReconnecting )
	                {
	                   // The status is reset to 0 first. With shouldEraseTable, a failed drop
	                   // gives deletedOK false, so a failing CREATE TABLE is then not rethrown and
	                   // the task still goes on to prepare its statements.
	                   task.RecordState = 0;
	                   setVariable( task.Status, task.RecordState );
				       //vérification de l'etat de l'attribut shouldEraseTable
			       if( task.shouldEraseTable ) {
					    //si jamais on a effacé
					    boolean deletedOK = renameAndEraseTable(task);
					    //alors, on recree la table.
					    createTable( task, deletedOK );
				            }
				       //vérification de l'existence de la table
			       //cas de la creation de la table au demarrage
			       else  if( countLinesTable( task ) == -1 ) { //meme si on ne veut pas effacer
				   //->si la table n'existe pas (getCountLineRequest a échoué : exception et nombre lignes = -1),
				   //on la crée.
				   createTable( task, true );	// on cree une table
			           }
	              }

	    	     // Runs on every start and every reconnection, since prepared statements belong to
	    	     // the connection they were made on.
	    	     createStatementsTable( task );  //statements d'insertion, de comptage et de mise à jour


		if( !isReconnecting ) {
				//démarrage de la tache
		   	task.start();
				// Names are appended, each followed by COL_SEP; for example, tables A then B give
				// "A / B / ".
				if (task.isPeriodic)
					periodicStarted = periodicStarted + task.name + COL_SEP;
				else if (task.trigger != null)
					triggeredStarted = triggeredStarted + task.name + COL_SEP;
	
		   task.RecordState = 0;
		   setVariable( task.Status, task.RecordState );
	
		   addStatistic( STATISTIC_PERIODIC_STARTED_NB, STATISTIC_PERIODIC_STARTED_NAME, periodicStarted);	// liste des tables periodiques
		   addStatistic( STATISTIC_TRIGGERED_STARTED_NB, STATISTIC_TRIGGERED_STARTED_NAME, triggeredStarted);	// liste des tables triggerees
		   }
	    } catch( Exception e ) {
	    			// A failing task gets state 100 and the loop goes on, so one bad table never
	    			// stops the others.
	    			e.printStackTrace();
	    			task.RecordState = 100;
                			setVariable( task.Status, task.RecordState );
	    }
	}

	if( Database.cat.isInfoEnabled() ) Database.cat.info( "start() : Database service succesfully started" );

	// Reached even when some tasks failed; the service error and ErrorCode are then both set to 1.
	super.start();
	ErrorCode = 1;
	if(Database.cat.isInfoEnabled()) Database.cat.debug("SERVICE START WITH CODE:"+ErrorCode);
	setError(ErrorCode);
	addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "No error" );
}

/**
 * Stops the service outside of a reconnection.
 */
public void stop() throws OperatingModeException, TechnicalException
{
	// A stop from outside always stops the tasks and clears the error, even during a reconnection.
	isReconnecting = false;
	___stop();
}
/**
 * Stops the writer, stops each task (unless reconnecting)
 * and closes the connection to the database.
 */
public void ___stop() throws OperatingModeException, TechnicalException
{
	if(Database.cat.isDebugEnabled()) Database.cat.debug("Database::stop() cancel the timer");
	super.stop();

	// The writer is stopped before the connection is closed below.
	databaseWriter.stop();

	// During a reconnection the tasks keep running and only the connection is replaced.
	if (!isReconnecting) {
		for (Iterator iter = tasks.iterator(); iter.hasNext();)
		{
			try
			{
				((PeriodicRecord)iter.next()).stop();
			}
			catch(Exception e)
			{
				cat.warn("Database::stop() unsubscribe throw an exception", e);
			}
		}
	}
	//cleaning up the connection:
	if(Database.cat.isDebugEnabled()) Database.cat.debug("Database::stop() close the connection with the DB");
	try {
		if( connection != null){
			// Closed while holding the connection's monitor, so it waits for any block
			// synchronized on the same connection.
			synchronized ( connection ) {
                   connection.close();
			}
		}
	} catch( Exception e ){
		cat.warn( "Database::stop() close connection throw an exception", e);
		e.printStackTrace();
	} catch( Error e ) {
		cat.warn( "Database::stop() close connection throw an error", e);
	}
	// The error is cleared to 0 only outside a reconnection.
	if (!isReconnecting) {
	setError(0);
	}
	if(Database.cat.isInfoEnabled()) Database.cat.info("Database::stop() : Database service succesfully stopped");
}

public void run() {
	// Runs the writer on the calling thread.
	databaseWriter.run();
}

/**
 * Make the database connection
 */
protected void  connect() throws SQLException
{
	if(Database.cat.isDebugEnabled()) Database.cat.debug("connect()");
	// Replaces the connection used by every later prepareStatement call in this class.
	connection = factory.getConnection();
	if(Database.cat.isDebugEnabled()) Database.cat.debug("connect() : Connection get : " + connection);
}
/**
 * For a given periodic record, this method creates the table in the database
 * @param task a periodic record
 * @param exceptionIfNot whether a failed creation is rethrown (outside of a reconnection)
 * @return true if table created - false if not
 * @exception Exception if table SQL error
 */
private boolean createTable( PeriodicRecord task, boolean exceptionIfNot ) throws Exception
{
	boolean tableCreated = false;
	PreparedStatement crt = null;

	try
	{
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getCreateTableRequest()] Creation request for table '"+ task.name + "' :" + task.createRequest.toString());
		crt = connection.prepareStatement( task.createRequest );
		crt.execute();
		tableCreated = true;
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getCreateTableRequest()] Table '" + task.name + "' succesfully created");
	}
	catch( SQLException e )
	{
		// Outside a reconnection, a failed CREATE is rethrown with ErrorCode 21 only when
		// exceptionIfNot is true; otherwise false is returned. During a reconnection a failure is
		// counted as a created table.
		if ( !isReconnecting ){
			if ( exceptionIfNot ){
				addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "Request CREATE TABLE  failed");
				cat.error("start() : [DB-DAT-06] [factory.getCreateTableRequest()] SQL request '" + task.createRequest.toString() + "' failed.", e);
				ErrorCode = 21;
				throw e;
			}
		}
		else
		{
// Tant que l'on est en reconnexion,
//on considére que la table a été créée
			tableCreated = true;
		}
	}
	if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : isTableCreated=" + tableCreated + " shouldEraseTable=" +task.shouldEraseTable);
	return tableCreated;
}
/**
 * Create an Insert, Select, and Update statement for modification of a given table
 * @param task a periodic record
 * @exception Exception SQL error
 */
private void createStatementsTable( PeriodicRecord task) throws Exception
{
	// Prepared in the order insert, oldest-row, update; the first failure reports a fatal error
	// and is rethrown, so the statements after it are not prepared.
	try //création des requêtes dynamiques préparées
	 {
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getInsertRequest()] Insertion statement for table '" + task.name + "' : " +  task.insertRequest);
		task.insertStmt = connection.prepareStatement(task.insertRequest);
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getInsertRequest()] Insertion statement for '" + task.name + "' succesfully created");
	}
	catch( SQLException e ) {
		addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "Request '" + task.insertRequest + "' failed");
		processFatalError("start() : [DB-DAT-08] [factory.getInsertRequest()] SQL prepred statement '" + task.insertRequest + "' not created :", e);
		throw e;
	}

	try {
	   	if( (Database.cat.isDebugEnabled()) )
	   		Database.cat.debug("start() : [factory.getOldestLineRequest()] Counting statement for table '" + task.name + "' : " +  task.oldestRequest );
		task.oldestRowStmt = connection.prepareStatement( task.oldestRequest );
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getOldestLineRequest()] Counting statement for table '" + task.name + "' succesfully created");
		}
		catch( SQLException e )
		{
			addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "Request '" + task.oldestRequest + "' failed");
			processFatalError("start() : [DB-DAT-09] [factory.getOldestLineRequest()] SQL prepared statement '" + task.oldestRequest.toString() + "' not created :", e);
			throw e;
		}

	try {
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getUpdateRequest()] Update statement for table '" + task.name + "' : "+ task.updateRequest);
		task.updateStmt = connection.prepareStatement( task.updateRequest );
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getUpdateRequest()] Update statement for table '" + task.name + "' succesfully created");
	}
	catch( SQLException e )
	{
			e.printStackTrace();
			addStatistic( STATISTIC_ERROR_NB, STATISTIC_ERROR_NAME, "Request '" + task.updateRequest + "' failed");
			processFatalError("start() : [DB-DAT-09] [factory.getUpdateRequest()] SQL prepared statement '" + task.updateRequest + "' not created :", e);
			throw e;
	}
}

/**
 * Count the number of lines in a table corresponding to a given periodic record
 * @param task a periodic record
 * @return -1 if an error occurs (table not existing), otherwise the number of lines in the table
 */
private int countLinesTable( PeriodicRecord task )
{
	// -1 stands for any failure, and ___start reads it as a missing table.
	int returnValue = -1;
	try
	{
		Statement stmt = connection.createStatement();
		//recuperation de l'index de la base
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : Going to retrieve the line count using request : " + factory.getCountLineRequest( task.name ));
		ResultSet rs = stmt.executeQuery( factory.getCountLineRequest( task.name ));
		// With an empty result, getInt throws an SQLException, which also ends in -1.
		rs.next();

		task.currentIndex = rs.getInt(1);
		// sizeMax is raised so it is never below the rows already present; for example, sizeMax
		// 1000 with 1200 rows becomes 1200.
		if(task.currentIndex>task.sizeMax)
			task.sizeMax = task.currentIndex;
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getCountLineRequest()] The number of rows in the table '" + task.name + "' has been succesfully retrieved :" + task.currentIndex);

		returnValue = task.currentIndex;
	}
	catch(SQLException e)
	{
		if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getCountLineRequest()] Could not retrieve the line count. Maybe the table does not yet exist : " + e);
		e.printStackTrace();
		//pas d'index recupere : on est a -1, donc la table n'existe pas encore.
	}
	catch(RuntimeException e)
	{
		cat.error("start() : [factory.getCountLineRequest()] Could not retrieve the line count. Maybe the table does not yet exist : " + e);
		e.printStackTrace();
		//pas d'index recupere : on est a -1, donc la table n'existe pas encore.
	}
	return returnValue;
}
/**
 *  For a given periodic record, this method attempts to
 *  drop the table if this is requested in the record's shouldEraseTable field.
 *  Before dropping, the table is renamed to a backup table.
 * @param task a periodic record
 * @return true if the table was dropped or nothing had to be done - false if the drop failed
 * @exception Exception SQL error
 *
 */
boolean renameAndEraseTable(PeriodicRecord task)  throws Exception
{
	// The backup name is the table name plus "_old"; for example, "temp" gives "temp_old".
	String tableName = task.name + "_old";
	boolean isDeleted = false;
	//effacement de la table (car task.shouldEraseTable=true)
	if(task.shouldEraseTable  && !isReconnecting)
	{
		  //Effacement de la table de backup
		  try
		  {
    			// The previous backup is dropped first so the rename below has a free name; a
    			// failure only means there was no backup.
    			connection.createStatement().executeQuery(factory.getDropTableRequest(tableName) );
    			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getDropTableRequest()] Old backup table ("+tableName+") has been succesfully dropped");
		  }
		  catch(SQLException sqle)
		  {
			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getDropTableRequest()] " + tableName + " is not existing.");
			//Cela peut se produire quand il n'y a pas (enocre) d'enregistrement
		  }

		  //rennomage table en backup
		  try
		  {
		    	// A failure here is ignored as well, so the drop below runs either way.
		    	connection.createStatement().executeQuery(factory.getRenameTableRequest(task.name, tableName) );
			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getRenameTableRequest()] Table '"+task.name+"' has been succesfully renamed to '"+tableName+"'");
		  }
		  catch(SQLException sqle)
		  {
			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getRenameTableRequest()] "+task.name+" is not existing or no resultset was produced (SQLServer case).");
			//Cela peut se produire quand il n'y a pas (encore) d'enregistrement
		  }

		try
		{
			String m_dropTableRequest = factory.getDropTableRequest(task.name);
			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getDropTableRequest()] Drop request for table '" + task.name + "'");
			Statement stmt = connection.createStatement();

			// isDeleted becomes true only if this DROP succeeds.
			stmt.execute( m_dropTableRequest);
			if(Database.cat.isDebugEnabled()) Database.cat.debug("start() : [factory.getDropTableRequest()] Table '" + task.name + "' succesfully dropped");
			isDeleted = true;
		}
		catch(SQLException e)
		{
			cat.error("start() : [factory.getDropTableRequest() Could not Drop. Maybe the table does not yet exist : " + e);
		}
		catch(RuntimeException e)
		{
			cat.error("start() : [factory.getDropTableRequest() Could not Drop. Maybe the table does not yet exist : " + e);
		}
	}
	else
	{
		//inutile de renommer : comportement par défaut.
		isDeleted = true;
	}

	return isDeleted;
}
// ----------------------------------------------------------------------

/**
 * Logs a fatal error and wakes up the threads waiting on this service.
 *
 */
protected void processFatalError(String reason, Throwable cause)
{
    	if( cause != null )
    		cat.fatal( reason, cause );
    	else
    		cat.fatal( reason );

		try
		{
			// Wakes every thread waiting on this Database's monitor; it does not stop the service
			// itself.
			synchronized (this){
				this.notifyAll();
			}
		}
		catch(Exception e)
		{
			cat.fatal("processFatalError() : [DB-DAT-11] Exception encountered while stopping the Database Service", e);
		}
}

/**
 * Called when a task reports it is correct again. The service error becomes the highest
 * RecordState among the remaining error tasks, or 0 when there are none; for example, remaining
 * states 20 and 100 give 100, with that table named in the statistic.
 */
public void resetError(PeriodicRecord pr) {
	int nbrError = 0;
	Iterator tabError;
	PeriodicRecord pt = null;
	PeriodicRecord rt = null;

	//on retire la tache qui vient de se signaler correcte de la liste receptacle
	// des taches en erreurs
	errorTasks.remove(pr);
	//ensuite on chercher l'erreur maximun a signaler d'apres les taches restantes
	for(tabError = errorTasks.iterator(); tabError.hasNext();)
	{
		pt = (PeriodicRecord)tabError.next();
		if (pt.RecordState > nbrError) {
		    	nbrError = pt.RecordState;
		    	rt = pt;
		}
	}
	if (rt != null) addStatistic( STATISTIC_RTERROR_NB, STATISTIC_RTERROR_NAME, "Error on table '"+ rt.name);
	else addStatistic( STATISTIC_RTERROR_NB, STATISTIC_RTERROR_NAME, "No more error");

	// le service prend l'erreur maximale des taches restantes (0 si aucune)
	if(Database.cat.isInfoEnabled()) Database.cat.info("RESET ERROR SERVICE TO:"+nbrError);
	setError(nbrError);
	ErrorCode = nbrError;
}


/**
* Signale une erreur d'une tache ; le code 1000 est traité comme une erreur fatale.
*/

public void errorOccurred(PeriodicRecord pr, String tableName, String reason, int state )
{
	// Only a code higher than the current ErrorCode changes the service error; a lower one sets
	// the task's status to the current ErrorCode instead. The task joins the error set in both
	// cases.
	if (state > ErrorCode) {
		ErrorCode = state;
		setError(ErrorCode);
		if(Database.cat.isInfoEnabled()) Database.cat.debug("SERVICE SET ERROR TO:"+ErrorCode);
		// Code 1000 also calls processFatalError, which wakes the threads waiting on this service.
		if (state == 1000) {
			addStatistic( STATISTIC_RTERROR_NB, STATISTIC_RTERROR_NAME, "Fatal Error on table '"+ tableName + "' message:" + reason);
			processFatalError("Fatal Error occurred in Database Service, source table '" + tableName +
		                           "', message:'" + reason + "'", null);
		}
		else {
			// An empty reason is shown as "No errors".
			if (  reason.length() == 0 ) addStatistic( STATISTIC_RTERROR_NB, STATISTIC_RTERROR_NAME, "No errors" );
			else addStatistic( STATISTIC_RTERROR_NB, STATISTIC_RTERROR_NAME, "Error on table '"+ tableName + "' message:" + reason);
			cat.error("Error occurred in Database Service, source table '" + tableName +
		                "', message:'" + reason + "'", null);
		}
		setVariable( pr.Status, state );
	}
	else {
		setVariable( pr.Status, ErrorCode );
		cat.error("Error occurred in Database Service, source table '" + tableName +
		         "', message:'" + reason + "'", null);
	}
	errorTasks.add(pr);
	cat.error(reason);
}

////////////////////////// METHODES UTILITAIRES
private IService getService( String controlName ) throws Exception {
	// The control name gives both the device topic looked up here and, through
	// controlNameOfControl, the control set on that device.
	return TFProcess.getProcess().getFinder().getObject(Topic.deviceTopicOfControl(controlName));
}
/**
 * Sets the value of the given status control.
 *
 * @param controlName  the status control name
 * @param value        the value to set
 */
public void setVariable( String controlName, int value){
	IService service = null;
	// Null or empty control names are ignored; a failed lookup is logged and no value is set.
	if ( controlName != null && controlName.length() != 0 ) {
		if( Database.cat.isDebugEnabled() ) Database.cat.debug( "STATUS : " + controlName + "SET TO: " + value + "and ErrorCode=" + ErrorCode );
		try {
			service = getService( controlName );
		} catch(Exception e) {
			cat.error("GET SERVICE EXception",e);
		}
		if ( service == null )
			cat.error ("GET SERVICE null", null);
		else
			service.setStringValue( Topic.controlNameOfControl( controlName ), Integer.toString( value ) );
	}
}

/**
 * Counts a completed log and marks the task as completed.
 */
public void lastActionDone( PeriodicRecord task ) {
	// Pre-incremented, so the first log after a start reports 1; the task's status and RecordState
	// then become 2.
	addStatistic( STATISTIC_LOGSNUMBER_NB, STATISTIC_LOGSNUMBER_NAME, ""+(++counter) );
	Database.this.setVariable( task.Status, 2 );
	task.RecordState = 2;
}
/**
 * cas d'une erreur signalee qui ne resulte pas d'un controle qui serait notifie en erreur
 * exemple : erreur connexion
 */
public void lastActionButNotALogDone(PeriodicRecord task, String reason, String details)
{
	String dateStr = new Date( System.currentTimeMillis() ).toString();

	// The status control is written only when the state changes to 20, not on every repeated
	// error.
	if( task.RecordState != 20 ){
		task.RecordState = 20;
		setVariable(task.Status, task.RecordState);
	}

	// ErrorCode is raised to 20 only from below, and the service error is replaced only while it
	// still holds 1, the value set after a successful start.
	if( ErrorCode < 20 ){
		addStatistic( STATISTIC_LASTACTION_NB, STATISTIC_LASTACTION_NAME, "Source:'"+ reason + "' Detail:'" + details + "' (" + dateStr + ")" );
		ErrorCode = 20;
		if ( getError() == 1 )
			setError( ErrorCode );
	}
	cat.error("Error occurred in Database Service, source table '" + reason + "', message: " + details);
	errorTasks.add(task);
}
// ----------------------------------------------------------------------

/**
 * Gets the variables associated with the columns of a given periodic record.
 * These correspond to teknologik names, etc.
 * @param omd  the IMultiData element corresponding to the corresponding columns part of the ACTION element
 * from Fidel
 * @return The variables value
 * @exception Exception  Configuration erros if a variable is missing in Fidel configuration.
 */
String[] getVariables( IMultiData omd ) throws Exception
{
	// Columns are keyed "0" to size-1; for example, size 3 reads "0", "1" and "2". A missing key
	// throws, and createRecords then skips the action.
	String[] names = new String[omd.size()];
	for ( int i = 0; i < omd.size(); i++ )
	{
		MultiData md = null;
		md = (Configurator)omd.getData(i+"");
		if( md == null ) throw new Exception("Bad configuration in configuration service : column " + i + " doesn't exist");
		names[i] = md.getString(COLUMN_VARIABLE);

	}
	return names;
}

/**
* Returns the timer of the periodic records.
*
* @return  the timer
*/
static Timer getTimer() {
return Database.timer;
}

/**
* Tells whether the request factory is the SQL Server one.
*
* @return  true for SQL Server
*/
boolean isSQLServer()
{
	return factory instanceof SqlServerRequestFactory;
}
}
