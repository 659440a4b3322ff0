package com.zentevo.services.recipedb;

import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.IStatefulObject;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.services.recipedb.factories.SqlServerRequestFactory;
import com.zentevo.template.AbstractService;
import com.zentevo.util.BASE64Decoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
* The <CODE>RecipeDB</CODE> class allows the PLC to use SQL requests 
* in PLC programs.
*/
public class RecipeDB extends AbstractService
   implements ErrorListener
{
	
	
	/** Indicates if the SQL request factory is the SQL Server one */
	boolean itIsAnSQLServer = false;
	
	/** The connection for database during the execution phase */
	private Connection connection ;
	
	/** The factory that builds SQL request */
	private SQLRequestFactoryInterface factory ;
	
	/**
	* Indicates if the service is startable.
	* This variable takes the <I>true</I> value if the connection to the database
	* could be established and no fatal error occurred.
	*/
	protected boolean isStartable = true;

	private static final Category cat = Category.getInstance(RecipeDB.class.getName());

	/** The set of all the tasks (DBReader or DBUpdater) in the system */
	private HashSet myTasks = new HashSet();
	
	/** The set of all the tasks (DBReader or DBUpdater) which are in error */
	private HashSet myErrorTasks = new HashSet();
	
	/** Number of database's reading done during the last execution */
	private long myDBReadCounter = 0;
	
	/** Number of database's update done during the last execution */
	private long myDBUpdateCounter = 0;
	
	/** Number of variable updated during the last execution */
	private long myVarUpdateCounter = 0;
	
	/** Password of the database */
	private String dbPassword = null;

	/** User to log on the database */
	private String dbUser = null;

	/** Url of the database */
	private String urlToConnect = null;
	
	/** The time out for the response of queries, in milliseconds. */
	private int requestTimeout = 10000;
	
	/** 5 mn interval between each wake up query */
	final private long WAKE_UP_INTERVAL = 300000;
	
	/**
	* Number of milliseconds to wait before trying a wake up query
	* after an attempt of re-connection (30s).
	*/
	final private long WAIT_BEFORE_WAKE_UP = 30000;
	
	/**
	* Number of milliseconds to wait before trying a wake up query
	* after a failed attempt of re-connection with retries (180s).
	*/
	final private long WAIT_BEFORE_WAKE_UP_DEGRADATION = 180000;
	
	
	/**
	* Limits on the number of requests kept back during a soft disconnection
	* of the database.
	*/
	final private long MAX_BEFORE_DELAY = 5;
	final private long MAX_BEFORE_DEGRADATION = 10;
	
	/**
	 * This holds the highest state reached. performStart sets it to 1 or to the request error
	 * code, and errorOccurred only raises it.
	 */
	private int myErrorCode = 0;

	private ConnectionGuard myGuard = new ConnectionGuard(this);
	
	/**
	 * It decodes the Base64 user requests in performStart.
	 */
	private BASE64Decoder decoder = new BASE64Decoder();

	/**
	 * Name of a System defined Statistic which stores the Errors encountered in the system since the last reset
	 */
	static final String STATISTIC_ERROR_NAME = "Error";

	/**
	 * Position of a System defined Statistic which stores the Errors encountered in the system since the last reset
	 */
	static final int STATISTIC_ERROR_NB = 3;
	
	/**
	 * Column separator in the String representation of the statistics
	 */
	static final String COL_SEP = " / ";
	
	/**
	 * Name of a System defined Statistic which stores the reader tasks started
	 */
	static final String STATISTIC_DBREADER_STARTED_NAME = "DBReader Started";

	/**
	 * Position of a System defined Statistic which stores the reader tasks started
	 */
	static final int STATISTIC_DBREADER_STARTED_NB = 4;
	
	/**
	 * Name of a System defined Statistic which stores the updater tasks started
	 */
	static final String STATISTIC_DBUPDATER_STARTED_NAME = "DBUpdater Started";

	/**
	 * Position of a System defined Statistic which stores the updater tasks started
	 */
	static final int STATISTIC_DBUPDATER_STARTED_NB = 5;

	/**
	 * Name of a System defined Statistic which stores the Runtime Errors encountered in the system since the last reset
	 */
	static final String STATISTIC_RTERROR_NAME = "Runtime Error";

	/**
	 * Position of a System defined Statistic which stores the Runtime Errors encountered in the system since the last reset
	 */
	static final int STATISTIC_RTERROR_NB = 6;
	
	/**
	 * Name of a System defined Statistic which stores the last DB action done with details
	 */
	static final String STATISTIC_LASTDBACTION_NAME = "Last DB Action";

	/**
	 * Position of a System defined Statistic which stores the last DB action done with details
	 */
	static final int STATISTIC_LASTDBACTION_NB = 7;
	
	/**
	 * Name of a System defined Statistic which stores the last Variable update done with details
	 */
	static final String STATISTIC_LASTVARUPDATE_NAME = "Last Variable Update";

	/**
	 * Position of a System defined Statistic which stores the last Variable update done with details
	 */
	static final int STATISTIC_LASTVARUPDATE_NB = 8;
	
	/**
	 * Name of a System defined Statistic which stores the number of database actions done
	 */
	static final String STATISTIC_DBACTIONSNUMBER_NAME = "Number of DB Actions";

	/**
	 * Position of a System defined Statistic which stores the number of database actions done
	 */
	static final int STATISTIC_DBACTIONSNUMBER_NB = 9;

	/**
	 * Name of a System defined Statistic which stores the number of variables update done
	 */
	static final String STATISTIC_VARUPDATESNUMBER_NAME = "Number of Variable Updates";

	/**
	 * Position of a System defined Statistic which stores the number of variables update done
	 */
	static final int STATISTIC_VARUPDATESNUMBER_NB = 10;

	/** Configuration keys of the service */
	public static final String DB_JDBC_DRIVER_TYPE = "DATABASE_JDBC_DRIVER_TYPE";
	public static final String DB_ADDRESS = "ADDRESS_OF_THE_DATABASE";
	public static final String DB_PORT = "PORT_OF_THE_DATABASE";
	public static final String DB_NAME = "NAME_OF_THE_DATABASE";
	public static final String DB_USER = "USER";
	public static final String DB_PASSWORD = "PASSWORD";
	public static final String DB_TIMEOUT = "TIMEOUT";
	public static final String DB_DRIVERS = "DRIVERS";
	public static final String DB_ACTIONS = "ACTIONS";

	/** Configuration keys of an action */
	public static final String ACTION_IS_DB2PLC = "IS_DB2PLC";
	public static final String ACTION_STATUSKEY = "ACTION_STATUS";
	public static final String ACTION_IS_PERIODIC = "IS_PERIODIC";
	public static final String ACTION_TRIGGER = "TRIGGER";
	public static final String ACTION_TRIGGER_TYPE = "TRIGGER_TYPE";
	public static final String ACTION_INTERVAL = "INTERVAL";
	public static final String ACTION_UNIT = "UNIT";
	public static final String ACTION_IS_USER_REQUEST = "IS_THE_USER_REQUEST_USED";
	public static final String ACTION_USER_REQUEST = "USER_REQUEST";
	public static final String ACTION_INDEX_NAME = "INDEX_COLUMN_NAME";
	public static final String ACTION_INDEX_TYPE = "INDEX_COLUMN_TYPE";
	public static final String ACTION_INDEX_VAR = "INDEX_VARIABLE";
	public static final String ACTION_COLUMNS = "COLUMNS";

	/** Configuration keys of a column */
	public static final String COLUMN_VARIABLE = "VARIABLE";
	public static final String COLUMN_NAME = "NAME";

	/** Trigger types */
	public static final int NOTIFICATION = 0;
	public static final int RAISING_EDGE = 1;
	public static final int FALLING_EDGE = 2;
	public static final int BAD_QUALITY = 3;


	/**
	* Getter of the stopThread variable
	*
	* @return The value of the stopThread variable
	*/
	public boolean getStopThreadState()
	{
		return super.stopThread;
	}

	public boolean isServiceStopped()
	{
		// The context must implement IStatefulObject or this cast fails. The service counts as
		// stopped in any state that is not started.
		return !((IStatefulObject) getContext()).getState().isStarted();
	}

	/***********************************************************************************************************
	 *************                           Public Methods                                        *************
	 ***********************************************************************************************************/
	/**
	* Method that allows to init the service.
	* The init methods initialize the parameters of the service to be able
	* to start it.
	*/
	@Override
	public void init()
	{
		if ( cat.isInfoEnabled() ) cat.info("RecipeDB::init()");

		String address = null;
		String port = null;
		String name = null;

		//set the complete address of the database
		address = (String)getObject(DB_ADDRESS);
		port = (String)getObject(DB_PORT);
		name = (String)getObject(DB_NAME);

		//set the login to connect to the database
		dbUser = (String)getObject(DB_USER);
		// A missing user becomes an empty string, so the factory always gets a non-null value.
		if (dbUser == null)
			dbUser = "";

		//set the password associated to the user to open to connection
		dbPassword = (String)getObject(DB_PASSWORD);
		// A missing password becomes an empty string for the same reason.
		if (dbPassword == null)
			dbPassword = "";

		//set the timeout for the response of queries, in milliseconds
		requestTimeout = getConfig().getInt(DB_TIMEOUT);

		// Choose the right SQL Requests factory for the driver
		String type = (String)getObject(DB_JDBC_DRIVER_TYPE);
		factory = FactorySelector.getFactory (type);

		if (factory != null) {
			//Set the complete address of the database in the factory
			factory.setServerName(address);
			factory.setPort(port);
			factory.setDatabaseName(name);

			factory.setUser(dbUser);
			factory.setPassword(dbPassword);

			if (factory instanceof SqlServerRequestFactory)
				itIsAnSQLServer = true;

				if (cat.isDebugEnabled())  cat.debug("RecipeDB::init(): Decription of the Database: "
				+ " address:" + address
				+ " port:" + port
				+ " database:" + name
				+ " login/password:" + dbUser + "/" + "********");
		}
		else
		{
			String msg = "[RD-RDB-01] The SQL request factory is NULL";
			processFatalError(msg,null);
			addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"No support for this type of database");
		} 
		if ( cat.isInfoEnabled() ) cat.info("RecipeDB::init(): end of init()");
	}

	
	/**
	* Runs the service until it is stopped.
	*/
	@Override
	public void run()
	{
		if ( cat.isInfoEnabled() ) cat.info("RecipeDB::run()");

		performStart();

		if ( cat.isInfoEnabled() ) cat.info("RecipeDB::run(): end of run()");
	}

	
	/**
	* Starts the service after resetting the error statistic.
	*/
	@Override
	public void start()
	throws OperatingModeException, TechnicalException
	{
		if ( cat.isInfoEnabled() ) cat.info("RecipeDB::start()");
		
		// reset the statistic on error before changing the state
		addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"");
		

		super.start();
	}

	
	/**
	* Method that is called on start
	*/
	private void performStart()
  {
  	//error code
		int error = 0;

		//timer that handle  triggers/period for SQL Request
		Timer timer = null;

		try
		{
			if (cat.isDebugEnabled())
				cat.debug("RecipeDB::performStart()");

			//Connect to the database 
			try
			{
				isStartable = connect();
			}
			catch (SQLException e)
			{
				String message = "[RD-RDB-02] Could not connect, error is: " + e.getMessage();
				processError(message,null);
				addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Could not connect to "+ urlToConnect);
				isStartable = false;
			}

			// if we restart we will get zero counters
			myDBReadCounter = 0;
			myDBUpdateCounter = 0;
			myVarUpdateCounter = 0;

			if (cat.isDebugEnabled())
				cat.debug("RecipeDB::performStart(): Is the service startable (init was correct)? " + isStartable); 

			//If parameters initialized in init are ok
			if (isStartable){ 
				//information about the SQL Request to execute
				String actionName;
				boolean isDBToPLC;
				String statusKey = null;
				boolean isPeriodic;
				boolean isUserRequest;
				int period;	//interval multiplied by the unit
				String trigger;
				int triggerType;
				int index;
				PreparedStatement statement = null;
				DBActor actor;

				// timer that runs the periodic and triggered actions
				timer = new Timer(false);

				IMultiData actions = (IMultiData)getData(DB_ACTIONS);
				// With no ACTIONS entry the service still starts, with no tasks, and the
				// started-task statistics are not updated.
				if (actions!=null){
					//get all the SQL Requests
					Iterator iterator = actions.getMap().keySet().iterator();

					//number of SQL Requests in all the SQL Requests action
					int numberOfActions = 0;

					if (cat.isDebugEnabled())
						cat.debug("RecipeDB::performStart(): Number of Actions: " + actions.getMap().size());

					// Each started action name is followed by COL_SEP. Example: two readers A and
					// B give "A / B / ".
					String readers = "";
					String updaters = "";

					//check for each action if SQL requests are correct and create a PrepareStatement if it is the case
					while (iterator.hasNext()){
						//get one action
						actionName = (String)iterator.next();

						if (cat.isDebugEnabled())
							cat.debug("RecipeDB::performStart(): Action name: " + actionName);

						MultiData action = (Configurator)actions.getData(actionName);

						//Initialize variable 
						isDBToPLC = false;
						statusKey = null;
						isPeriodic = false;
						isUserRequest = false;
						period = 0;
						int interval = 0;
						int unit = 1;
						trigger = null;
						triggerType = 0;

						String rep = action.getString(ACTION_IS_DB2PLC);
						// Only a case-insensitive "true" enables the flag. A missing value or any
						// other text leaves it false.
						if ((rep != null) && (rep.toLowerCase().equals("true")))
							isDBToPLC = true;

						String str = action.getString(ACTION_STATUSKEY);
						// An empty status key is treated the same as a missing one.
						if ((str != null) && (!str.equals("")))
							statusKey = str;
						else
							if (cat.isDebugEnabled())
								cat.debug("RecipeDB::performStart(): No status variable name set...");

						rep = action.getString(ACTION_IS_PERIODIC);
						if ((rep != null) && (rep.toLowerCase().equals("true")))
							isPeriodic = true;

						// A missing or unreadable INTERVAL keeps the default of 0.
						try
						{
							interval = action.getInt(ACTION_INTERVAL);
						}
						catch (Exception e)
						{
							if (cat.isDebugEnabled())
								cat.debug("RecipeDB::performStart(): No interval set, going with default :" + interval);
						}

						// A missing or unreadable UNIT keeps the default of 1.
						try
						{
							unit = action.getInt(ACTION_UNIT);
						}
						catch (Exception e)
						{
							if (cat.isDebugEnabled())
								cat.debug("RecipeDB::performStart(): No unit set, going with default: " + unit);
						}

						// The period is interval times unit. Example: interval 5 and unit 1000
						// give 5000. When INTERVAL is missing, it stays 0 and the period is 0
						// whatever the unit is.
						period = interval * unit;

						if (cat.isDebugEnabled())
							cat.debug("RecipeDB::performStart(): Period set: " + period);

						trigger = action.getString(ACTION_TRIGGER);
						triggerType = action.getInt(ACTION_TRIGGER_TYPE);

						rep = action.getString(ACTION_IS_USER_REQUEST);

						if ((rep != null) && (rep.toLowerCase().equals("true")))
							isUserRequest = true;

						if (cat.isDebugEnabled())
							cat.debug("RecipeDB::performStart(): "
								+ "Description of the action:"
								+ " name = " + actionName
								+ " isDB2PLC = " + isDBToPLC
								+ " isUserRequest = " + isUserRequest
								+ " isPeriodic = " + isPeriodic
								+ " interval = " + interval
								+ " unit = " + unit);

						// if there is something to process...
						boolean isCorrect = true;
						String request = null;
						String[] variables = null;
						Hashtable columns = null;
						IMultiData action_columns = null;

						if (isUserRequest)
						{
							Vector vCols = new Vector();
							columns = new Hashtable();

							str = action.getString(ACTION_USER_REQUEST);

							if (str != null){
								//decode the request String write in Base64
								request = new String(decoder.decodeBuffer(str));
							}

							if (cat.isDebugEnabled())
								cat.debug("RecipeDB::performStart(): action is based on a USER SQL request: '" + request + "'");

							//check if the request is correct and create
							//an SQL request with place holder ( {} is replaced by ? )
							String readOrUpdateRequest;
							// Only reads go through the factory. A null result is treated as an
							// invalid request. Update requests are used exactly as the user wrote
							// them.
							if (isDBToPLC)
								readOrUpdateRequest = factory.getReadRequest(request, columns);
							else
								readOrUpdateRequest = request;

							str = readOrUpdateRequest;

							if (str == null)
							{
								isCorrect = false;
								String message = "[RD-RDB-03] Free SQL request '" + request + "' is not correct";
								processError(message,null);
								addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Request '" + request + "' is not correct");
								error = 24;
							}
							else	
							{	
								// An empty request is rejected before any parsing.
								int strSize = str.length();
								if (strSize > 0)
								{
									String upperCaseStr = str.toUpperCase();
									// Both keywords must have a space on each side. A keyword next
									// to a tab, a line break or a bracket is not found, and the
									// request is then prepared with no placeholder parsing.
									if (isDBToPLC)
										index = upperCaseStr.indexOf(" WHERE ");
									else
										index = upperCaseStr.indexOf(" SET ");

									if (index >= 0)
									{
										int debVar = index;
										// The brace search starts at the WHERE or SET keyword, so
										// braces that come before the keyword are left in the
										// request as literal text.
										debVar=str.indexOf("{", index);
		
										int finVar;
										// The loop ends when indexOf returns -1 because no brace
										// is left. Each "{name}" is cut out, its name is queued
										// and a "?" is put in its place. Example: "UPDATE t SET a
										// = {V1}, b = {V2} WHERE id = 3" becomes "UPDATE t SET a =
										// ?, b = ? WHERE id = 3", and vCols holds [V1, V2] in the
										// order the names appear.
										while ((0 < debVar) && (debVar < strSize))
										{
											finVar = str.indexOf("}", debVar);
											// A "{" with no later "}" gives finVar -1, so the
											// whole action is rejected instead of being prepared
											// half rewritten.
											if ((debVar < finVar) && (finVar < strSize))
											{
												vCols.addElement(str.substring(debVar + 1, finVar));
												str = str.substring(0, debVar) + "?" + str.substring(finVar + 1);
												index = debVar;
												// The search goes on from the position of the "?"
												// that was just inserted. Text after it has shifted
												// left by the removed name's length, so positions
												// found earlier are out of date.
												debVar = str.indexOf("{", debVar);
											}
											else
											{
												isCorrect = false;

												String message = "[RD-RDB-04] Free SQL request '" + request + "' is not correct";
												processError(message,null);
												addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Request '" + request + "' is not correct");
												error = 24;
												break;
											}
										}
									}
								}
								else
								{
									isCorrect = false;

									String message = "[RD-RDB-05] Free SQL request '" + request + "' is not correct";
									processError(message,null);
									addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Request '" + request + "' is not correct");
									error = 24;
								}

							}

							if (isCorrect){
							
								try
								{
							        //create an instance to execute SQL Request
                                    statement = connection.prepareStatement(str);
                                    //create an array of variables
                                    if (!vCols.isEmpty()) {
                                        variables = new String[vCols.size()];
                                        Enumeration enu = vCols.elements();
                                        for (int i = 0; enu.hasMoreElements();) 
                                            variables[i++] = (String) enu.nextElement();
                                    }

								}
								catch (SQLException e)
								{
									isCorrect = false;
									// The message shows the rewritten request with "?"
									// placeholders, because that text is what failed to prepare.
									String message = "[RD-RDB-06] Free SQL request '" + str + "' is not correct :";

									processError(message,e);
									addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Request '" + str + "' is not correct");
									error = 24;
								}
							}

						}
						else { // if the SQL request is not a free one
							//get the definition of columns
							action_columns = (IMultiData)action.getData(ACTION_COLUMNS);

							//get the index name

							String indexColumnName = action.getString(ACTION_INDEX_NAME);
							String indexVariable = null;

							// An empty index column name is turned into null. Everything below
							// tests only for null when deciding whether an index column exists.
							if (indexColumnName != null && indexColumnName.length() != 0)
								indexVariable = action.getString(ACTION_INDEX_VAR);
							else
								indexColumnName = null;

							columns = new Hashtable(action_columns.size());

							//build the collection of column/variable
							for (Iterator col_it = action_columns.getMap().values().iterator(); col_it.hasNext();)
							{
								IMultiData col = (IMultiData)col_it.next();
								String column = col.getString(COLUMN_NAME);
								String variable = col.getString(COLUMN_VARIABLE);
								columns.put(column, variable);
							}

							//build the SQL request to read or set the data 
							if (isDBToPLC)
								request = factory.getReadRequest(actionName, columns.keys(), indexColumnName);
							else
								request = factory.getUpdateRequest(actionName, columns.keys(), indexColumnName);

							//check if the SQL request which has been created is correct
							try{
								// When preparing fails, the bind variables are still built below,
								// but no task is created for this action.
								statement = connection.prepareStatement(request);
							}
							catch (SQLException e)
							{
								isCorrect = false;
								String message = "[RD-RDB-07] Automatic SQL request '" + request + "' is not correct :";
								processError(message,e);
								addStatistic(STATISTIC_ERROR_NB,STATISTIC_ERROR_NAME,"Request '" + request + "' is not correct");
								error = 24;
							}
							
							
							//create an array of variables for readers the indexVariable will be stored at index 0
							if (isDBToPLC){

								if (indexColumnName != null) {
									variables = new String[1];
									variables[0] = indexVariable; 
								}
							} else {
								// The order of bind variables must match the order of the
								// placeholders the factory built from columns.keys() above. Both
								// come from enumerating the same Hashtable, which is not changed
								// in between, so the two orders agree. The index variable is bound
								// last, after the column values.
								variables = new String[columns.size() + (indexColumnName != null ? 1 : 0)];
								Enumeration enu = columns.keys();

								int i = 0;
								while (enu.hasMoreElements())
								{
									String colName = (String) enu.nextElement();
									variables[i++] = (String) columns.get(colName);
								}
								
								if (indexColumnName != null) {
									variables[i] = indexVariable; 
								}
							}
							
						}	// end of automatic build of SQL requests

						//if the SQL request is correct
						if (isCorrect){
							actor = null;
							//SQL requests which must be done periodically
							if (isPeriodic){
								if (isDBToPLC){

                                    actor = new DBReader(connection, requestTimeout, actionName, statement, variables, columns, myGuard, factory.isSoftDisconnectionCase(), statusKey, period, timer);
                                    readers += actionName + COL_SEP;
                                }
								else{
									actor = new DBUpdater(connection, requestTimeout, actionName, statement, variables, myGuard, factory.isSoftDisconnectionCase(), statusKey, period, timer);
									updaters += actionName + COL_SEP;
								}
								if (cat.isDebugEnabled())
									cat.debug("RecipeDB::performStart(): SQL request scheduled (every " + period + "ms)");
							}
							//SQL requests linked to triggers
							else
								if (trigger != null) {
									if (isDBToPLC) {
										actor = new DBReader(connection, requestTimeout, actionName, statement, variables, columns, myGuard, factory.isSoftDisconnectionCase(), statusKey, trigger, triggerType);
										readers += actionName + COL_SEP;
									}
									else
									{
										actor = new DBUpdater(connection, requestTimeout, actionName, statement, variables, myGuard, factory.isSoftDisconnectionCase(), statusKey, trigger, triggerType);
										updaters += actionName + COL_SEP;
									}

								if (cat.isDebugEnabled())
									cat.debug("RecipeDB::performStart(): SQL request linked to trigger: '" + trigger + "'");
							}
							// The listener is attached before the task is stored, so errors the
							// task reports come back to this service's error bookkeeping.
							if (actor != null)
							{
								actor.setErrorListener(this);
								myTasks.add(actor);
							}
						}
					}
					addStatistic(STATISTIC_DBREADER_STARTED_NB,STATISTIC_DBREADER_STARTED_NAME,readers);
					addStatistic(STATISTIC_DBUPDATER_STARTED_NB,STATISTIC_DBUPDATER_STARTED_NAME,updaters);
				}
			}

			// we now declare the service as running (or ready to run)
			// depending on whether all errors were blockant or not

			if (isStartable){
				if ( cat.isInfoEnabled() ) cat.info ("RecipeDB::performStart(): RecipeDB service succesfully started");
				// if there were non-blocking errors we put the error level at the appropriate level
				// otherwise we set it to 1 which means running

				if (error != 0) 
					myErrorCode = error;
				else
					myErrorCode = 1;
				
				setError(myErrorCode);
			}
			else
			{
				// Not startable: state 23 is set, and the connection guard is started only on this
				// path.
				if ( cat.isInfoEnabled() ) cat.info ("RecipeDB::performStart(): RecipeDB service NOT STARTABLE");
				setError(23);
				myGuard.start();
			}

			//wait that the service will be stopped
			synchronized (this)
			{
				this.wait();
			}
			
		}
		catch (InterruptedException ie)
		{
			// the service is being stopped
		}
		finally
		{
			//clean all the tasks if service is stopped
			clean(timer);
		}
	}


	/**
	* To stop the recipeDB service.
	*/
	public void stop()
	throws OperatingModeException, TechnicalException
	{
		if (cat.isDebugEnabled())
			cat.debug("RecipeDB::doStop(): stop all the tasks");

		try
		{
			// Waking the thread parked in performStart makes it fall through to clean().
			// Statistics are reset only after super.stop() has returned.
			synchronized (this)
			{
				this.notifyAll();
			}

			if (cat.isDebugEnabled())
				cat.debug("RecipeDB::doStop(): running thread successfully stopped");

		}
		catch (Exception e)
		{
			cat.warn("RecipeDB::doStop(): could not notify thread to stop", e);
		}

		super.stop();

		if ( cat.isInfoEnabled() ) cat.info ("RecipeDB::doStop(): RecipeDB service succesfully stopped");

		// initialize the Statistics
		myDBReadCounter = 0;
		myDBUpdateCounter = 0;
		myVarUpdateCounter = 0;
		addStatistic(STATISTIC_DBACTIONSNUMBER_NB,STATISTIC_DBACTIONSNUMBER_NAME,Long.toString(myDBReadCounter));
		addStatistic(STATISTIC_VARUPDATESNUMBER_NB,STATISTIC_VARUPDATESNUMBER_NAME,Long.toString(myVarUpdateCounter));
		addStatistic(STATISTIC_DBREADER_STARTED_NB,STATISTIC_DBREADER_STARTED_NAME,"");
		addStatistic(STATISTIC_DBUPDATER_STARTED_NB,STATISTIC_DBUPDATER_STARTED_NAME,"");
		addStatistic(STATISTIC_LASTDBACTION_NB,STATISTIC_LASTDBACTION_NAME,"");
		addStatistic(STATISTIC_LASTVARUPDATE_NB,STATISTIC_LASTVARUPDATE_NAME,"");
		addStatistic(STATISTIC_RTERROR_NB,STATISTIC_RTERROR_NAME,"");

		// State 0 is set last, after every statistic has been cleared.
		setError(0);
	}

  /***********************************************************************************************************
  *************                           Private Methods                                       *************
  ***********************************************************************************************************/
	/**
	* Connect the service to the database.
	* @return The information about if the connection with the database is correct
	*/
	private boolean connect()
	throws SQLException
	{
		boolean result = false;
		if (cat.isDebugEnabled()) cat.debug("RecipeDB::connect()") ;


		if (factory != null) {
			connection = factory.getConnection();
			result = connection != null;
		}

		// connections
		if (connection==null) {
			cat.error("!!!!!Can't create JDBC Connection");
		}


		if (cat.isDebugEnabled()) cat.debug("RecipeDB::connect(): Connection get : " + connection);

		return result;
	}
	

	/**
	* Function to clean all the tasks manage by the service
	*
	* @param timer The timer running the tasks, may be null
	*/
	private void clean(Timer timer)
	{
		int failed = 0;
		Iterator iter = myTasks.iterator();
		// One task failing to cancel does not stop the others from being cancelled. The sets are
		// emptied whatever the outcome.
		while (iter.hasNext())
		{
			try
			{
				((DBActor)iter.next()).cancel();
			}
			catch (Exception e)
			{
				if (cat.isDebugEnabled())
					cat.debug("RecipeDB::clean(): " + (++failed) + " tasks failed to cancel");
			}
		}
		myTasks.clear();
		myErrorTasks.clear();

		if (timer != null)
		{
			if (cat.isDebugEnabled())
				cat.debug("RecipeDB::clean(): cancel the timer");
			timer.cancel();
		}

		if (connection != null)
		{
			if (cat.isDebugEnabled())
				cat.debug("RecipeDB: close the connection with the DB");
			try
			{
				// The close waits for any other holder of the connection's monitor before it runs.
				// The field is then cleared so a second clean() skips the close.
				synchronized (connection)
				{
					if (cat.isDebugEnabled())
						cat.debug("RecipeDB::doStop(): connection has to be closed (this is not an SQLServer database)");
					connection.close();
					connection = null;
				}
			}
			catch (Exception e)
			{
				cat.warn("RecipeDB::doStop(): close connection throws an exception", e);
			}
			catch (Error e)
			{
				cat.warn("RecipeDB::doStop(): close connection throws an error", e);
			}
			cat.debug("RecipeDB::doStop(): connection with DB closed");
		}
	}
	
	
	/**
	* Traces an error.
	*
	* @param pMsg The string to be traced.
	* @param pThr The cause of the error, may be null
	*/
	protected void processError(String pMsg, Throwable pThr)
	{
		if (pThr != null)
				cat.error(pMsg, pThr);
			else
				cat.error(pMsg);
	}
	
	/**
	* Traces a fatal error, marks the service as not startable
	* and wakes up the running thread.
	*
	* @param pMsg The string to be traced
	* @param pThr The cause of the error, may be null
	*/
	protected void processFatalError(String pMsg, Throwable pThr)
	{
		if (pThr != null)
			cat.fatal(pMsg, pThr);
		else
			cat.fatal(pMsg);

		try
		{
			// The flag is cleared before the notify, so the woken thread already sees the service
			// as not startable.
			isStartable = false;
			synchronized (this) {
				this.notifyAll();
			}
		}
		catch (Exception e)
		{
			cat.fatal("[RD-RDB-08] Exception encountered while stopping the RecipeDB Service",e);
		}
	}

	/**
	 * To be called when the DBReader or DBUpdater task is doing well, and recovered from an error.
	 * <p>The worst state of the tasks still in error will be transformed into the current state of this service.
	 *
	 * @param pTask The task that recovered from its error
	 */
	public void resetError (DBActor pTask)
	{
		DBActor worstTask = null;
		// The service state is rebuilt from the tasks still in error. The worst state is the
		// highest one, with 1 as the floor. Example: remaining states 24 and 25 give 25. An empty
		// set gives 1.
		myErrorTasks.remove(pTask);

		//search the worst state of all the taks in error
		int newState = 1;
		for (Iterator iter = myErrorTasks.iterator();iter.hasNext();)
		{
			DBActor actor=(DBActor)iter.next();
			int actorState = actor.getActorState();
			if (actorState > newState)
			{
				newState = actorState;
				worstTask = actor;
			}
		}

		//if a  task in Error found, set the current state of the service
		if (worstTask != null)
		{
			// The statistic names only the task that gives the worst state.
			addStatistic(STATISTIC_RTERROR_NB,STATISTIC_RTERROR_NAME,"Error on action or table '" + worstTask.getName());
		}
		myErrorCode = newState;
		setError(newState);
	}

	/**
	 * To be called when the DBReader or DBUpdater task wants to report an error in the database service

	 * <p>If the new error has an higher error code than the Database service current
	 * one, this method will be transformed into the current error of this service, and the operator will be alerted
	 *
	 * @param pTask Task that reports the error
	 * @param pName The name of the action or table in which the error occured
	 * @param pMsg The new error message
	 * @param pState The new error state
	 */

	public void newErrorOccurred(DBActor pTask, String pName, String pMsg, int pState)
	{
		// Only an error worse than the current service state changes that state. Other errors are
		// logged and nothing more.
		if (pState > myErrorCode)
			errorOccurred(pName, pMsg, pState);
		else
			processError("Error occurred in RecipeDB service, source action or table '" + pName + "', message:'" + pMsg + "'",null);

		// The task is recorded as in error even when its state did not raise the service state, so
		// resetError can still count it later. The set keeps each task only once.
		myErrorTasks.add(pTask);
	}

	/**
	 * To be called to report an error in the database service

	 * <p>If the new error has an higher error code than the Database service current
	 * one, this method will be transformed into the current error of this service, and the operator will be alerted
	 *
	 * @param pName The name of the action or table in which the error occured
	 * @param pMsg The new error message
	 * @param pState The new error state
	 */

	public void errorOccurred(String pName, String pMsg, int pState)
		{

		// The state never goes down here. Equal or lower states are ignored completely, without
		// even a log line.
		if (pState > this.myErrorCode){
			this.myErrorCode = pState;
			setError(this.myErrorCode);
			// State 25 is the fatal one. It also marks the service not startable and wakes the run
			// thread, which then cleans up.
			if (pState == 25){ // fatal error state
				addStatistic(STATISTIC_RTERROR_NB,STATISTIC_RTERROR_NAME,"Fatal Error on action or table '" + pName + "' message:" + pMsg);
				processFatalError("Fatal Error occurred in Database Service, source action or table '" + pName + "', message:'" + pMsg + "'",null);
			}
			else{
				// An empty message clears the runtime error statistic to "No errors" instead of
				// showing an empty detail.
				if (pMsg.length() == 0)
				   addStatistic(STATISTIC_RTERROR_NB,STATISTIC_RTERROR_NAME,"No errors");
				else
				   addStatistic(STATISTIC_RTERROR_NB,STATISTIC_RTERROR_NAME,"Error on action or table '" + pName + "' message:" + pMsg);

				processError("Error occurred in RecipeDB Service, source action or table '" + pName + "', message:'" + pMsg + "'",null);
			}
		}
	}

	/**
	 * To be called when the DBReader task wants to report to the Operator that it has read
	 * from the database.
	 *
	 * @param pRef The time when the read was done
	 * @param pName The name of the action which has been done
	 * @param pDone The details of the action
	 */
	public void lastDBReadDone(Date pRef, String pName, String pDone)
		{
			addStatistic(STATISTIC_LASTDBACTION_NB, STATISTIC_LASTDBACTION_NAME,"Source:'" + pName + "' Detail:'"+ pDone + "' (" + pRef.toString() +")");
			// Pre-increment, so the statistic shows the count including this read.
			addStatistic(STATISTIC_DBACTIONSNUMBER_NB, STATISTIC_DBACTIONSNUMBER_NAME, "" + ++myDBReadCounter);
		}

	/**
	 * To be called when the DBUpdater task wants to report to the Operator that it has updated the database.
	 *
	 * @param pRef The time when the write was done
	 * @param pName The name of the action which has been done
	 * @param pDone The details of the action
	 */
	public void lastDBUpdateDone(Date pRef, String pName, String pDone)
		{
			addStatistic(STATISTIC_LASTDBACTION_NB, STATISTIC_LASTDBACTION_NAME,"Source:'" + pName + "' Detail:'"+ pDone + "' (" + pRef.toString() +")");
			// Pre-increment, so the count shown includes this update.
			addStatistic(STATISTIC_DBACTIONSNUMBER_NB, STATISTIC_DBACTIONSNUMBER_NAME,"" + ++myDBUpdateCounter);
		}
	/**
	 * To be called when a task wants to report the last Variable Updated from the database
	 *
	 * @param pRef The time when the PLC Variable was updated
	 * @param pName The name of the variable which has been updated
	 * @param pVal The value that was read from the database
	 */
	public void lastVarUpdateDone(Date pRef, String pName, String pVal)
		{
			addStatistic(STATISTIC_LASTVARUPDATE_NB, STATISTIC_LASTVARUPDATE_NAME,"Source:'" + pName + "' Detail:'"+ pVal + "' (" + pRef.toString() +")");
			// Pre-increment, so the count shown includes this variable update.
			addStatistic(STATISTIC_VARUPDATESNUMBER_NB, STATISTIC_VARUPDATESNUMBER_NAME,"" + ++myVarUpdateCounter);
		}
}
