package com.zentevo.services.plc.plcprograms.comm;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Uses a hashtable to maintain a relationship between
 * the registered listeners and variables to monitor using
 * strings to identify variables and the monitored collection.
 * 
 * We can register for variables not currently in the monitored table.
 */
class MonitorListenerHashtable implements MonitorListener {
    /**
     * The listeners of each variable. 
     * Registered using String variable names, Key=Variable -> value = ListenerCollection.
     * We register using strings to get around the fact that two variables 
     * in different namespaces may be different objects but still represent the 
     * same plc variable. 
     */
    protected Hashtable listeners;

    /**
     * The most recent values for each monitored variable. If
     * a variable has no value yet, getLastValue returns "<N/A>".
     */
    protected Hashtable values;

    /**
     * Both tables are Hashtables, which reject null keys and values.
     */
    public MonitorListenerHashtable() {
	super();
	listeners = new Hashtable();
	values    = new Hashtable();
    }

    /**
     * register for changes to variablePath. The variable name is used to create entries
     * and look up listeners in tables. If the variable name changes, a new entry will
     * be created
     * @param variablePath the variable path which must be unique for this variable
     * @param listener the listener to register for this variable
     * @return the previous value of this variablePath
     */
    public synchronized String register(String variablePath, 
					MonitorListener listener) {
	// introduce new variable if necessary
	synchronized(listeners) {
	    MonitorListenerCollection 
		c = (MonitorListenerCollection) listeners.get(variablePath);
	    if (c == null) {
		c = new MonitorListenerCollection();
		// A name gets a collection on first registration, even if no value has been received yet.
		listeners.put(variablePath, c);
	    }
	    // don't add duplicates
	    if (c.contains(listener) == false) {
		c.add(listener);
	    }
	}
	return getLastValue(variablePath);
    }
	
    /**
     * Gets the last value received for this variable
     * @return the last value, or "<N/A>" if none was received
     */
    public synchronized String getLastValue(String variablePath) {
		String result = null;
		synchronized (values) {
			result = (String) values.get(variablePath);
			if (result == null) result = "<N/A>";
		}
		return result;		
	}

    /**
     * Unregister a listener for all variable paths in the hashtable
     * @param listener the listener to unregister
     */
    public synchronized void unRegister(MonitorListener listener) {
	// Empty collections stay in the table, so a later registration for the same name reuses them.
	synchronized (listeners) {
	    Enumeration elist = listeners.elements();	
	    while (elist.hasMoreElements()) {
		MonitorListenerCollection c =
		    (MonitorListenerCollection)elist.nextElement();
		if (c.contains(listener)) {
		    c.remove(listener);
		}
	    }
	}
    }
	
	
	/**
	 * Clears the registration entries for every variable.
	 */
	public synchronized void unregisterAll() {
		// Keys stay registered with empty collections, while every stored value is discarded.
		synchronized (listeners) {
			Enumeration elist = listeners.elements();	
			while (elist.hasMoreElements()) {
				MonitorListenerCollection c =
					(MonitorListenerCollection)elist.nextElement();
				c.clear();
			}
		    // clear last values
			values.clear();
		}
		
	}
	

    /**
	 * Called when a variable is changed.
     * @see MonitorListener#monitoredVariableChanged(java.lang.String, java.lang.String)
     */
    public synchronized void monitoredVariableChanged(String variableName, String status) {
		// overwrite the value in the table.
		synchronized(values) {
			// The value is stored before the listeners are notified, so a listener calling
			// getLastValue sees the new value; it is stored even when nobody is registered.
			values.put(variableName, status);
		}	
		
		synchronized (listeners) {
			MonitorListenerCollection c = (MonitorListenerCollection) listeners.get(variableName);
			if (c != null) {
				c.fireListeners(variableName, status);
			}
		}
	}   	
}
