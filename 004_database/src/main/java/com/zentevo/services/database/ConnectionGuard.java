/*
 * Runs a background thread that waits until the database is flagged as reconnecting, then stops
 * and restarts the service every 30 seconds until a restart succeeds. Database.reconnect() sets
 * the flag and notifies this thread's monitor.
 */
package com.zentevo.services.database;

/**
 * <p>Title: Database Service</p>
 * <p>Description: Thread enabled representation for the connection guard.</p>
 */
class ConnectionGuard extends Thread{
	private final Database database;
	ConnectionGuard(Database database,String name ){
        super(name);
	    this.database = database;
	    }

	public void run() {
		for (;;){
			synchronized(this){
				try {
					// Looping on the flag sends a wake-up that arrives without the flag set back
					// to waiting.
					while (!database.isReconnecting)
						wait();
				} catch(Exception e) {
					Database.cat.warn("ConnectionGuard::run() a problem occurred in the wait()", e);
				}
			}
	 		for(;;){
	 			try {
    				if(Database.cat.isDebugEnabled()) Database.cat.debug("ConnectionGuard::run() wake up! going to restart service");
	 				// attente avant nouvelle tentative
	 				Thread.sleep(30000L);
	 			try {
						database.self.___stop();
					} catch(Exception e) {
						if(Database.cat.isDebugEnabled()) Database.cat.debug("ConnectionGuard::run() : problem occurred while stopping the service :"+e);
					}
		 		try {
						database.self.___start();
						// Only a successful restart clears the flag, which ends the retry loop.
						database.isReconnecting = false;
					} catch(Exception e) {
						if(Database.cat.isDebugEnabled()) Database.cat.debug("ConnectionGuard::run() : problem occurred while starting the service :"+e);
					
					}
	 			} catch ( Exception e ) {
	 				Database.cat.warn("ConnectionGuard::run() a problem occurred",e);
	 			}
	 		if(!database.isReconnecting) break;
	 		}
		}
	}
	/**
	 * Synchronized because notify() needs this monitor; calling it again wakes the running guard
	 * instead of restarting the thread, which Thread.start() would reject.
	 */
	public synchronized void start(){
		if(isAlive()){
			notify();
		}else super.start();
	}
}
