/*
 * Runs a background thread that keeps stopping and restarting the RecipeDB service through its
 * IOperatingObject context until the service is marked startable or stopped, then parks in wait()
 * until start() wakes it for another round. The attempt counter is only cleared when run()
 * returns, so the first five attempts in the thread's life are five seconds apart and every later
 * one, in any round, waits thirty seconds.
 */
package com.zentevo.services.recipedb;

import com.zentevo.operatingmode.IOperatingObject;

import org.apache.log4j.Category;

public class ConnectionGuard extends Thread {

    private final long WAIT_BEFORE_WAKE_UP = 30000;  /* 30 secondes */
    /**
     * Besides capping the fast attempts, this value also gives the fast pause in seconds: 5 * 1000
     * = 5000 ms.
     */
    private final long MAX_BEFORE_DELAY    = 5;      /* the number of wake-up model is changed after a consecutive wake-up number value exceeds this max-value */
    private static final Category cat = Category.getInstance(ConnectionGuard.class.getName());
    private long nbWakeUp = 0;
    private RecipeDB myReadDBService;

    public ConnectionGuard(RecipeDB rdbs) {
        super("RDBCG");
        myReadDBService = rdbs;
    }

    public void run () {
        while (!myReadDBService.isServiceStopped()) {
            // Cleared before retrying, so the inner loop ends only once something sets it true
            // again after this point or the service reports stopped.
            myReadDBService.isStartable = false;
            while(true) {
                try {
                    if (cat.isDebugEnabled()) {
                        cat.debug("ConnectionGuard::run() wake up! going to restart service");
                        cat.debug("ConnectionGuard::run() number of wake-up already tried:" + nbWakeUp);
                    }

                    //waiting before restarting the connection
                    if ( ++nbWakeUp > MAX_BEFORE_DELAY) {
                        if (cat.isDebugEnabled()) { cat.debug("ConnectionGuard::run() entering delayed mode"); }
                        Thread.sleep(WAIT_BEFORE_WAKE_UP);
                    } else {
                        if (cat.isDebugEnabled()) { cat.debug("ConnectionGuard::run() entering delayed mode"); }
                        Thread.sleep(MAX_BEFORE_DELAY * 1000);
                    }

                    //before restarting again the service
                    try {
                        //stoping the service
                        ((IOperatingObject)myReadDBService.getContext()).stop();
                    } catch (Exception e) {
                        if (cat.isDebugEnabled()) {
                            cat.debug("ConnectionGuard::run() : problem occurred while stopping the service: "+e);
                        }
                    }
                    try {
                        //restarting the service
                        ((IOperatingObject)myReadDBService.getContext()).start();
                    } catch (Exception e) {
                        if (cat.isDebugEnabled()) {
                            cat.debug("ConnectionGuard::run() : problem occurred while starting the service: "+e);
                        }
                        // A failed start is followed by another stop, whose own failure is
                        // ignored.
                        try {
                            //stoping the service
                            ((IOperatingObject)myReadDBService.getContext()).stop();
                        } catch (Exception fe) { /*nothing to do*/ }
                    }
                } catch (Exception e) {
                    cat.warn("ConnectionGuard::run() a problem occurred",e);
                }

                //normal case (another exit colud occurred in the main thread)
                if ( myReadDBService.isStartable || myReadDBService.isServiceStopped())
                    break;
            }

            // wait() needs this monitor, and start() is synchronized on the same object, so its
            // notifyAll() wakes the thread here; a notifyAll() made while the thread is still
            // retrying is not remembered.
            synchronized(this) {
                try {
                    wait();
                } catch (Exception e) {
                    cat.warn("ConnectionGuard::run() a problem occurred in the wait()",e);
                }
            }
        }
        nbWakeUp = 0;
    }

    /**
     * Wakes up the guard thread if it is alive,
     * starts it otherwise.
     */
    public synchronized void start() {
        if (isAlive()) {
            notifyAll();
        } else {
            if (cat.isDebugEnabled()) { cat.debug("try to start the ConnectionGuard"); }
            // A Thread can run only once, so after run() has returned this call throws
            // IllegalThreadStateException.
            super.start();
        }
    }
}
