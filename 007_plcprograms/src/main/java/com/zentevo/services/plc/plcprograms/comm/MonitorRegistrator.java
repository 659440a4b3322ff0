package com.zentevo.services.plc.plcprograms.comm;

import com.schneiderautomation.factorycast.MonitorRef;
import com.zentevo.services.plc.plcprograms.utils.PlcDebug;

import java.util.Vector;

/**
 * Buffers monitors and registers them one after the other in a background thread
 */
class MonitorRegistrator implements Runnable
{
	/** for singleton pattern */
	private static MonitorRegistrator singleton = null;
	
	/** to indicate if sarter */
	public static final int STARTED = 0;
	
	/** to indicate if stopped */
	public static final int STOPPED = 1;
	
	/**
	 * This flag is static, so it outlives reset. A new singleton starts suspended until resume is
	 * called.
	 */
	public static boolean isSUSPENDED = false;
	/** the current state */
	protected int state = STOPPED;
	
	/** the buffer of montors to register */
	protected Vector buffer = new Vector();

	/** the current thread which dont the job */
	private static Thread currentThread = null;

	/**
	 * @return Returns the singleton.
	 */
	public synchronized static MonitorRegistrator getSingleton()
	{
	    if(singleton == null){
	    	singleton = new MonitorRegistrator();
		}
	    return singleton;
	}

	/**
	 * Constructor
	 */
	private MonitorRegistrator()
	{
	}
	
	/**
	 * add a monitor to thwe buffer
	 * @param newMonitorRef
	 */
	public synchronized void add(MonitorRef newMonitorRef){
	    if(PlcDebug.isOn()){
	        System.err.println(new StringBuffer("add to register ").append(newMonitorRef.getAddress()).toString());
	    }
	    
	    synchronized (this)
        {
	        buffer.add(newMonitorRef);    
        }
	    startIfStopped();
	}
	
	/**
	 * start if it's stoppez
	 *
	 */
	public synchronized void startIfStopped(){
		// Only one worker thread is started at a time. The state switch happens under the same
		// lock as the check.
		if (state == STOPPED)
		{
			currentThread = new Thread(this);
			currentThread.start();
		}
		state = STARTED;
	}

	
	public synchronized void suspended(){
		isSUSPENDED = true;
	}
	
	public synchronized void resume(){
		isSUSPENDED = false;
		startIfStopped();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		MonitorRef currentMonitor = null;
		
		// get the current from the buffer
		synchronized (this)
        {
	        if ( buffer.size() > 0){
	            currentMonitor = (MonitorRef) buffer.remove(0);
	        }
        }
		
		while (currentMonitor != null)
		{
		    // While suspended, the worker keeps its current monitor and loops. It exits only once
		    // state becomes STOPPED, which happens through reset, and hands that monitor to the
		    // registrator that replaced this one.
		    if(isSUSPENDED){
		    	if(hasFinished()){
					MonitorRegistrator next = getSingleton();
					synchronized (next)
					{
						next.buffer.add(currentMonitor);
						if(!isSUSPENDED) next.startIfStopped();
					}
					return;
				}
		    }else{
			    // do the job
			    currentMonitor.register();
				   
			    // get the next one 
			    synchronized (this)
		        {
			        if ( buffer.size() > 0){
			            currentMonitor = (MonitorRef) buffer.remove(0);
			        }else{
			            currentMonitor = null;
			        }
		        }
		    }
		}
	
		synchronized (this) {
		    state = STOPPED;
		    // Monitors added after the last poll would otherwise stay queued, so a new worker is
		    // started for them.
		    if ( buffer.size() > 0){
	         	startIfStopped();
		    }else{
		        currentThread = null;
		    }
	    }
		
	}

	/**
	 * That method is just use to reset the default registrator
	 *
	 */
	public synchronized static void reset(){
		// Dropping the singleton makes the next getSingleton build a new, stopped instance. The
		// old worker, seeing STOPPED, exits on its own. The monitors still queued go to the new
		// instance, which registers them once resumed: their managers stay and are reused.
		Vector queued = new Vector();
		if(singleton != null){
			synchronized (singleton)
            {
				singleton.state = STOPPED;
	            singleton.suspended();
	            queued.addAll(singleton.buffer);
                singleton.buffer.clear();
            }
		}
		if(currentThread != null){
	        currentThread = null;
	    }
		singleton = null;
		getSingleton().buffer.addAll(queued);
	}
	
	/**
	 * STOPPED means no worker is draining the buffer. initNameSpace relies on this as its "buffer
	 * empty" signal.
	 */
	public boolean hasFinished(){
		synchronized (this)
		{
			return (state == STOPPED);
		}
	}

}
