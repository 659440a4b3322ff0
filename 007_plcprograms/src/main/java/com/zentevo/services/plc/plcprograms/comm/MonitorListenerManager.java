package com.zentevo.services.plc.plcprograms.comm;

import com.schneiderautomation.factorycast.CommBeanDynNameSpace;
import com.schneiderautomation.namespace.DynamicNameSpace;
import com.schneiderautomation.namespace.VerInfo;
import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.utils.Messages;
import com.zentevo.services.plc.plcprograms.utils.PlcProgramsResources;
import com.zentevo.services.plc.plcprograms.variables.DirectItem;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class is the main gatway to this package.
 * This class is here to monitor compressed variable list
 */
public class MonitorListenerManager implements Runnable
{
	private MonitorListenerHashtable monitorListeners = new MonitorListenerHashtable();
	private Hashtable monitorManagerHashtable = new Hashtable();

	private String host = null;

	private Thread startCommThread = null;
	private CommBeanDynNameSpace commBean = null;
	
	private static Hashtable hostManager = new Hashtable();
	private static DataUmasDictionary dataDict = null;
	
	private static String signatureappli = null;
	private static boolean signatureChange = false;

	// key for plc simulation
	private static final String SIGNATURE_SIMULATION_1 = "STATION:0.0.0/0/0/0/0";
	private static final String SIGNATURE_SIMULATION_2 = "STATION:0.0";
	private static final String SIGNATURE_SIMULATION_3 = "STATION:0";

	public static boolean DEBUG = false;

	/**
	 * Constructor
	 * @param host the host to manage variables for
	 */
	private MonitorListenerManager(String host)
	{
		if(host != null)
		{
			this.host = host;
			// The connection is opened synchronously on the calling thread, inside getInstance and
			// under its class lock. With a null host, commBean stays null, so startCom, stopCom
			// and _initNameSpace do nothing.
			run();
		}
	}

	/**
	 * Get the Singleton
	 * @param host the host to get
	 * @return the managed listener manager
	 */
	private static synchronized MonitorListenerManager getInstance(String host)
	{
		// One manager per host key. Hashtable rejects a null key, so callers must pass a non-null
		// host.
		MonitorListenerManager manager = (MonitorListenerManager) hostManager.get(host);
		if(manager == null)
		{
			manager = new MonitorListenerManager(host);
			hostManager.put(host, manager);
		}
		return manager;
	}

	/**
	 * Register a variable to monitor
	 * @param host the host for this variable
	 * @param namespace the name space for this variable
	 * @param variableName theb variable name
	 * @param dataTypeName the data type (@see UmasDataDictionary)
	 * @param listen the listener
	 * @param resynchlistener the listener to notify resync
	 * @return the value as string for this variable
	 */
	private synchronized static String register(
	    String host,
	    String namespace,
	    String variableName,
	    String dataTypeName,
	    MonitorListener listen,
	    ResynchMonitorListener resynchlistener)
	{
		MonitorListenerManager manager = getInstance(host);
		
		// compute full address
		String fullAddress = computeFullAdress(namespace, variableName);
		
		String result = manager._register(fullAddress,  dataTypeName, listen, resynchlistener);
		
		if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	PlcProgramsResources.getString("register")).append(" ").append(fullAddress).append(", ").append(dataTypeName).append("=").append(result).toString());
		}
		
		return result;
	}

	/**
	 * Register a variable to monitor
	 * @param host the host for this variable
	 * @param namespace the name space for this variable
	 * @param variable theb variable 
	 * @param listen the listener
	 * @param resynchlistener the listener to notify resync
	 * @return the value as string for this variable
	 */
	public synchronized static String register(
	    String host,
	    String namespace,
	    Variable variable,
	    MonitorListener listen,
	    ResynchMonitorListener resynchlistener
	)
	{
		return register(host, namespace, variable.getName(), variable.getType(), listen, resynchlistener);
	}
	
	/**
	 * indicate if there't any change in the signature and if the logicial name space will be initialized again or not
	 * 
	 * @return true if there is a difference between the application signatures
	 */

	public static boolean signatureChange(){
		return signatureChange;
	}

	public static String getSignatureChange(){
		return signatureappli;
	}

	/**
	 * Register a set of variable for monitoring
	 * @param host the host to manage this variable
	 * @param signature signature to check on the PLC
	 * @param namespace the name space
	 * @param variables the variables to register
	 * @param directItems the direct items to register
	 * @param monitorListen the listener to moinitor change
	 * @param resynchlistener the listener to notify resync
	 * @return the signature if the name space was created, null otherwise
	 */
	public synchronized static String addToNamespaceAndRegister(
	    String host, 
	    String signature,
	    String namespace,
	    Collection variables,
	    Collection directItems,
	    MonitorListener monitorListen,
	    ResynchMonitorListener resynchlistener)
	{
		String sign = null;
		
		if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	"Start Register All for ").append(host).toString());
		}

        Collection allTreeVariables = Variable.getTreeVariables();
        // Tree variables go into the name space together with the given variables, but only the
        // given variables are registered as monitors below.
        allTreeVariables.addAll(variables);
	    
		// This replaces the registrator with a fresh one that has its queued monitors, so the wait
		// in initNameSpace reports finished immediately and they are registered after resume.
		MonitorRegistrator.reset();

		MonitorListenerManager manager = getInstance(host);

		sign = initNameSpace(host, signature, namespace, allTreeVariables, directItems);

		// A null return means the PLC signature was accepted. That happens on an exact match, on a
		// simulation signature, or when DEBUG is set.
		if (sign == null)
		{
		    // The bean is stopped while monitors are queued and the registrator is resumed. It is
		    // started again only after that.
		    manager.stopCom();
		    
		    // tree variables
		    
		    for (Iterator iter = variables.iterator(); iter.hasNext();)
            {
                Variable element = (Variable)iter.next();
		
    			register(host, namespace, element, monitorListen, resynchlistener);
            }
		    
		    // direct variables
		    
		    for (Iterator iter = directItems.iterator(); iter.hasNext();)
            {
                DirectItem item = (DirectItem)iter.next();

                // A null name space leaves the direct item's address unchanged as the monitor key.
                register(host, null, item.getAddress(), item.getDataType(), monitorListen, resynchlistener);
            }
		
			MonitorRegistrator instance = MonitorRegistrator.getSingleton();
			// reset set the static isSUSPENDED flag, so the worker thread started by the register
			// calls above keeps looping without registering anything until this resume clears the
			// flag.
			instance.resume();
		
			// connection
			manager.startCom();
		}
		else
		{
		    // signature invalide
		    System.err.println(new StringBuffer("unable to create name space for ").append(namespace).append(" with signature ").append(signature).toString());
		    System.err.println(new StringBuffer("The plc signature is ").append(sign).toString());
		    
		    
		    if (Logger.isErrorActive())
		    {
			    Logger.errorToConsole(new StringBuffer(
			    	Messages.getString(MonitorListenerManager.class, "create_namespace_failed")).append(" ").append(namespace).append(" ").append(
			    	Messages.getString(MonitorListenerManager.class, "with_signature")).append(" ").append(signature).append(" <> ").append(sign).toString());
		    }
		}

		if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	"End Register All for ").append(host).toString());
		}

		// The return convention is the reverse of initNameSpace: the caller's signature on
		// success, null on mismatch.
		return (sign == null) ? signature : null;
	}

	/**
	 * Stop the connection
	 */
	private synchronized void stopCom()
	{
		if (commBean != null)
		{
			commBean.stop();
		}
	}

	/**
	 * Start the connection
	 */
	private synchronized void startCom()
	{
		if (commBean != null)
		{
			commBean.start();
		}
	}

	/**
	 * Compute the full address
	 * @param namespace
	 * @param variableName
	 * @return the string representation of this address
	 */
	private static String computeFullAdress(String namespace, String variableName)
	{
		String fullAddress = variableName;
		if (namespace != null)
		{
			// Both branches give the same form, for example "MOD." + "X" and "MOD" + "X" both
			// yield "MOD.X".
			if (namespace.endsWith("."))
			{
				fullAddress = new StringBuffer(namespace).append(variableName).toString();
			}
			else
			{
				fullAddress = new StringBuffer(namespace).append(".").append(variableName).toString();
			}
		}
		
		return fullAddress;
	}

	/**
	 * Call this function to create a name space
	 * @param host the host to use in this name space
	 * @param signature the signature to check on the PLC
	 * @param namespace the specific prefix of the name space
	 * @param variables the variables to add
	 * @param directItems the direct items to add
	 * @return null if no pb or ths signature to check
	 */
	private synchronized static String initNameSpace(
	    String host,
	    String signature,
	    String namespace,
	    Collection variables,
	    Collection directItems)
	{
		if(Logger.isInfoActive()){
			Logger.infoToConsole(Messages.getString(MonitorListenerManager.class, "try_to_register").replaceFirst("%", new StringBuffer().append(variables.size()).toString()));
		}
		
		MonitorListenerManager instance = getInstance(host);
		
		// buffer must be empty before to start
		try
		{
			// This waits in 10 ms steps until no registrator worker is running. An interrupt ends
			// the wait early, and name space creation goes on anyway.
			while (!MonitorRegistrator.getSingleton().hasFinished())
			{
				Thread.sleep(10);
			}
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		try
		{
			instance._initNameSpace(signature, namespace, variables, directItems);
			if(Logger.isInfoActive()){
				Logger.infoToConsole(Messages.getString(MonitorListenerManager.class, "register_ok"));
			}
		}
		catch (Throwable e)
		{
			if (Logger.isErrorActive())
			{
				Logger.errorToConsole(Messages.getString(MonitorListenerManager.class, "register_not_ok")+" : " + e);
			}
			// Without a name space no monitor is registered: the failure stands in for the signature.
			return String.valueOf(e);
		}
		if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	"End initNameSpace ").append(host).toString());
		}

		return instance.checkSignature(signature);
	}

	/**
	 * Call this function to create a name space
	 * @param signature the signature of the application
	 * @param namespace the specific prefix of the name space
	 * @param variables the variables to add
	 * @param directItems the direct items to add
	 */
	private void _initNameSpace(String signature, String namespace, Collection variables, Collection directItems)
	{
		if (commBean != null)
		{
		    // the name space
			DynamicNameSpace dynamicNameSpace = new DynamicNameSpace();

			int idDataType = 0;
			String type = null;
            
			// variables
			for (Iterator iter = variables.iterator(); iter.hasNext();)
            {
                Variable variable = (Variable)iter.next();

                type = MonitorUtils.convertType(variable);
				idDataType = variable.getIdDataType();

				// If convertType yields an integer string, it overrides the variable's own type
				// id. Any other value, including null, makes parseInt throw, and the id from
				// getIdDataType is kept.
				try
				{
					// test if the type is important.
					idDataType = Integer.parseInt(type);
				}
				catch (Exception ex)
				{
				}

				// at least, use id type
				dynamicNameSpace.addVar(
                    variable.getDynamicName(namespace),
                    variable.getAddress(),
                    variable.getSymbolID(),
                    variable.getOffset(),
                    idDataType,
                    variable.getVariableType(),
                    variable.getSymbolType(),
				    variable.isReadOnly());
				
			}
			
			// direct directItems
			for (Iterator iter = directItems.iterator(); iter.hasNext();)
            {
                DirectItem item = (DirectItem)iter.next();

                dynamicNameSpace.addRegisterItem(item.getAddress());
			}
			
			// final name space
			commBean.setNameSpace(dynamicNameSpace);
		}
	}

	/**
	 * Register a monitor on the specified address
	 * @param address the address
	 * @param dataTypeName the data type of the variable (see UmasDataDictionary for details)
	 * @param monitorListen the listener
	 * @return the value of the address
	 */
	private synchronized String _register(
	    String address,
	    String dataTypeName,
	    MonitorListener monitorListen,
	    ResynchMonitorListener resynchlistener)
	{
		// get monitor manager
		MonitorManager monitorManager = (MonitorManager) monitorManagerHashtable.get(address);
		// The listener is added under the address first, so that it gets the current value. The
		// string returned is what is passed back to register's caller as the variable's value.
		String value = monitorListeners.register(address,  monitorListen);
		// There is one MonitorManager per full address. A later registration on the same address
		// reuses it and only pushes the current value, so that call's dataTypeName and
		// resynchlistener are not used.
		if (monitorManager == null)
		{
			MonitorManager manager = new MonitorManager(commBean, dataTypeName, address, monitorListeners, resynchlistener);
			monitorManagerHashtable.put(address, manager);
		}
		else
		{
			monitorManager.updateListeners();
		}
		return value;
	}
	
	/**
	 * Unregister all monitors for this
	 * @param host the host
	 */
	public static void unRegisterAll(String host)
	{
	    if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	"Start Unregister All for ").append(host).toString());
		}
		getInstance(host).unRegisterAll();
		if (Logger.isDebugActive())
		{
		    Logger.debugToConsole(new StringBuffer(
		    	"End Unregister All for ").append(host).toString());
		}
	}

	/**
	 * Unregister all monitors
	 */
	public synchronized void unRegisterAll()
	{
		monitorListeners.unregisterAll();

		// Each monitor is deregistered before the table is cleared, under the table's own lock as
		// well as this manager's.
		synchronized (monitorManagerHashtable)
		{
			for (Iterator iter = monitorManagerHashtable.values().iterator(); iter.hasNext();)
            {
                MonitorManager monitorManager = (MonitorManager) iter.next();
                monitorManager.unregister();
            }
            monitorManagerHashtable.clear();
		}
	}



	/**
	 * Check the signature of the PLC
	 * @param signature
	 * @return null if the signature matches, the PLC signature otherwise
	 */
	public String checkSignature(String signature)
	{
		VerInfo verInfo = null;
		
		try
		{
			verInfo = commBean.getServer().readVersionAppli();
			
			String appliSignature = "<UNKNOWN SIGNATURE>";
			if (verInfo != null)
			{
				appliSignature = verInfo.toString();
			}
			
			// With DEBUG set, any PLC signature is accepted. Otherwise, missing version info or a
			// null expected signature is a mismatch. A PLC reporting one of the three simulation
			// signatures matches any expected signature.
			if (
			    !DEBUG &&
		    	(
		    	    verInfo == null ||
		    	    signature == null ||
				    appliSignature == null ||
				    (
				        ! appliSignature.equals(signature) &&
					    !appliSignature.equals(SIGNATURE_SIMULATION_1) &&
					    !appliSignature.equals(SIGNATURE_SIMULATION_2) &&
					    !appliSignature.equals(SIGNATURE_SIMULATION_3)
					)
				)
		    )
			{
				return appliSignature;
			}

			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Any failure to read the version, including a missing commBean, yields this marker, which
		// callers treat as a mismatch.
		return "<UNKNOWN SIGNATURE>";
	}

	/**
	 * Start the communication
	 */
	public void run()
	{
	    try
		{
			// create the comm bean
			commBean = new CommBeanDynNameSpace();
 
			if(Logger.isInfoActive()){
				Logger.infoToConsole(new StringBuffer(Messages.getString(MonitorListenerManager.class, "try_to_connect")).append(" ").append(host).toString());
			}
			// connect
			commBean.connect(host, false);

			// A non-Unity PLC is only reported. The bean stays connected and is still used.
			if (commBean.isUnity())
            {
			    if (Logger.isInfoActive())
				{
				    Logger.infoToConsole(new StringBuffer(Messages.getString(MonitorListenerManager.class, "connect_ok")).append(" ").append(host).toString());
				}
            }
			else
			{
			    Logger.errorToConsole(new StringBuffer(Messages.getString(MonitorListenerManager.class, "is_not_unity")).append(" ").append(host).toString());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		    if (Logger.isErrorActive())
			{
		        ex.getStackTrace();
			    Logger.errorToConsole(new StringBuffer(
			    	"connect_failed").append(" ").append(host).append(" => ").append(ex.getClass()).append(" : ").append(ex.getMessage()).toString());
			}
		}
	}
	
	/**
	 * Suspend ffactoryCast communication
	 */
	public void suspend()
	{
	    try
		{
			if (commBean != null)
			{
				commBean.suspend();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		    if (Logger.isErrorActive())
			{
		        ex.getStackTrace();
			    Logger.errorToConsole(new StringBuffer(
			    	"disconnect_failed").append(" ").append(" => ").append(ex.getClass()).append(" : ").append(ex.getMessage()).toString());
			}
		}
	    
	}
	
	/**
	 * resume facory Cast comm
	 *
	 */
	public void resume()
	{
	    try
		{
			if (commBean != null)
			{
				commBean.resume();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		    if (Logger.isErrorActive())
			{
		        ex.getStackTrace();
			    Logger.errorToConsole(new StringBuffer(
			    	"disconnect_failed").append(" ").append(" => ").append(ex.getClass()).append(" : ").append(ex.getMessage()).toString());
			}
		}
	}
	
	/**
	 * Stop factoryCast comm
	 *
	 */
	public void stop()
	{
	    try
		{
	        // clear buffers
		    MonitorRegistrator.reset();
			// The registrator buffer is cleared before the bean is suspended and then
			// disconnected.
			if (commBean != null)
			{
				commBean.suspend();
				commBean.disconnect();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		    if (Logger.isErrorActive())
			{
		        ex.getStackTrace();
			    Logger.errorToConsole(new StringBuffer(
			    	"disconnect_failed").append(" ").append(" => ").append(ex.getClass()).append(" : ").append(ex.getMessage()).toString());
			}
		}
	}
	
	/**
	 * to remove this manager
	 */
	public static void unRegister(String host)
	{
		// unRegisterAll goes through getInstance, so if no manager exists for this host, one is
		// created and connected here, then removed and stopped just below.
		unRegisterAll(host);
		MonitorListenerManager manager = (MonitorListenerManager) hostManager.get(host);
		hostManager.remove(host);
		if(manager != null){
			manager.stop();
		}
	}
}
