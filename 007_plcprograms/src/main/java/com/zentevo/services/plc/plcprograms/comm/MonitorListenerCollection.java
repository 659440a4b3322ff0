package com.zentevo.services.plc.plcprograms.comm;

import java.util.Vector;

/**
 * This class permits the registration of objects that are
 * waiting for various changes. 
 * Example use would be to register eventListeners.
 * You can register and unregister listeners and parameters
 * that control the invocation of the listeners.
 * The listener should implement the appropriate listener
 * interface. 
 */
public class MonitorListenerCollection { 	
    protected Vector listeners = new Vector();

    /** 
	 * Register a listener.
     * @param l the listener to register.
     */
    public synchronized void add(MonitorListener l) {
	listeners.add(l);
    }

    /**
	 * Get the listener at the index
     * @return the listener at the index
	 * @param index the index for the listener
	 */
    public synchronized MonitorListener get(int index) {
	return (MonitorListener)(listeners.get(index));
    }
	
    /**
	 * Get the number of listeners.
     * @return the number of listeners
	 */	
    public synchronized int size() {
	return listeners.size();
    }
	
    /**
	 * Removes the listeners from the collection.
	 * Does not actually rid memory of the listeners.
	 */
    public synchronized void clear() {
	listeners.clear();
    }

    /**
	 * @return true if the listener is registered
	 * @param listener listener to find
	 */
    public synchronized boolean contains(MonitorListener listener) {
	return listeners.contains(listener);
    }
	
    /**
	 * unregister the listener from this list.
     * No exceptions thrown if the listener is not registered.
	 * @param listener the listener that will no longer receive 
	 * event notifications.	 
	 */
    public synchronized void remove(MonitorListener listener) { 	
	// Vector.remove(Object) removes only the first matching entry.
	if (listeners.contains(listener)) {
	    listeners.remove(listener);
	}
    }

    /**
     * Notifies each registered listener of the change of a variable.
     * @param variableName the variable name
     * @param status the status of the variable
     */
    public synchronized void fireListeners(String variableName, String status ){
	// The listeners are taken once before the loop, so listeners added during this pass are not
	// called until the next change, and one that unregisters does not cut the pass short.
	Object[] current = listeners.toArray();
	for(int i = 0; i < current.length; i++) {
	    ((MonitorListener)current[i]).monitoredVariableChanged(variableName, status);
	}
    }
	
}
