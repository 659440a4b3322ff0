package com.zentevo.services.recipedb;

import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.ValueListenerSupport;

import org.apache.log4j.Category;

/**
 * Trigger on a Database. This object is dynamically declared in the configuration files.
 *
 * It works as follows:
 * a {@link com.zentevo.orb.space.ISubscriber} is registered for the trigger variable. Only the changes are
 * received. The change itself is qualified in this class (it receives trigger configuration information)
 * Upon qualification, the object wakes up its notifier thread, which runs the attached Database actor.
 *
 */
public class Trigger {

    /**
     * Class' category declaration.
     */
    private static final Category cat = Category.getInstance(Trigger.class.getName());

    /**
     * The database server.
     */
    private DBActor myDatabaseActor;

    /**
     * The trigger variable name.
     */
    private String myTriggerVariable;

    /**
     * The condition to fulfill for the trigger to be 'armed'
     */
    private int myTriggerCondition;

    /**
     * The notifier, used to warn the DBServer that the trigger is armed.
     */
    private Notifier myNotifier;

    /**
     * The listener for the trigger.
     */
    private TriggerListener myTriggerListener;

    /**
     * The subscriber for the trigger.
     */
    private ISubscriber myTriggerSubscriber;

    /**
     * Constructor.
     * @param owner the owner Database Server
     * @param myName the trigger server name, used for the thread name.
     * @param triggerVariable the trigger variable, a String, the variable name
     * @param triggerCondition the trigger conditon to generate the execution
     */
    public Trigger(DBActor owner, String myName, String triggerVariable, int triggerCondition) {
        // The notifier must exist before subscribing, because the listener calls myNotifier.tick()
        // as soon as a qualifying value arrives.
        myDatabaseActor = owner;
        myTriggerVariable = triggerVariable;
        myTriggerCondition = triggerCondition;
        myNotifier = new Notifier(this, myName);
        myNotifier.start();

        myTriggerListener = new TriggerListener(this, myName);
        myTriggerSubscriber = TFProcess.getProcess().getChannel().subscribe(myTriggerVariable, myTriggerListener);
    }

    /**
     * Trigger cancellation.
     */
    public void cancel() {
        try {
            if(cat.isDebugEnabled()) cat.debug("Trigger::cancel(): going to stop the notifier...");
            myNotifier.stopIt();
            myNotifier = null;
            if(cat.isDebugEnabled()) cat.debug("Trigger::cancel(): notifier stopped.");
        } catch (Exception e) {
            myDatabaseActor.raiseError("[RD-TRG-02] The notifier Thread failed to stop");
        }

        // The notifier's exit cleanup also sets the subscriber to null, so it may already be gone
        // by now.
        if (myTriggerSubscriber != null) {
            TFProcess.getProcess().getChannel().unSubscribe(myTriggerSubscriber);
            if(cat.isDebugEnabled()) cat.debug("Trigger::cancel(): trigger is unsubscribed...");
        }
    }

    /**
     * A {@link com.zentevo.orb.space.IValueListener} listening to the changes of the
     * trigger variable. Upon change in the trigger value, the listener implements the trigger semantic itself.
     * If the trigger is 'armed', a tick is fired at the activity notifier.
     */
    private static class TriggerListener extends ValueListenerSupport {
        String myName;
        double value;
        boolean firstGoodValueArrived;
        int quality;
        private final Trigger trigger; // enclosing trigger

        /**
         * Constructor.
         * @param self the owner calling object
         * @param myName the trigger name
         */
        public TriggerListener(Trigger self, String myName) {
            // The first value never fires conditions 0 to 2, because firstGoodValueArrived is
            // still false when it is compared.
            this.trigger = self;
            value = 0.0;
            firstGoodValueArrived = false;
            quality = 1;
            this.myName = myName;
        }

        /**
         * Implement the init value change. Simply forward to the current value change.
         * @param data the incomming data
         * @param topic the trigger variable
         */
        @Override
        public void initValueChange(IData data, String topic) {
            if(cat.isDebugEnabled()) cat.debug("Trigger::initValueChange(): Receiving init "+
                "value change with topic " + topic);
            // An init value takes the same path, so when it is the first value it can only fire
            // condition 3.
            this.valueChange(data, topic);
        }

        /**
         * Implement the incoming data.
         * @param data the incomming data
         * @param topic the trigger variable
         */
        @Override
        public void valueChange(IData data, String topic) {
            if(topic.equals(trigger.myTriggerVariable)) triggerChange(data);
        }

        /**
         * The effective implementation of the trigger semantic is done here.
         * @param data the data from the channel
         */
        private void triggerChange(IData data) {
            if(cat.isDebugEnabled()) cat.debug("Trigger::triggerChange(): a new value arrived for the trigger '" + myName + "' (old value was: " + value + ") :" + data.getString() + " quality: " + data.getQuality() + "(1=good, 0=bad)");

            // Example for condition 1 with a stored value of 5.0: 7.0 fires, while 5.0 or 3.0 does
            // not. Condition 3 fires on every bad-quality value, whatever came before. Any other
            // condition code never fires.
            boolean fire = false;
            double newValue = data.getDouble();

            // 0: any change, 1: higher value, 2: lower value, 3: bad quality
            switch(trigger.myTriggerCondition) {
                case 0 :if(newValue != value && firstGoodValueArrived) fire = true; break;
                case 1 :if(newValue > value  && firstGoodValueArrived) fire = true; break;
                case 2 :if(newValue < value  && firstGoodValueArrived) fire = true; break;
                case 3 :if(data.getQuality() == 0) fire = true; break;
            }

            // The stored value is updated even for bad quality, so the next comparison is against
            // that value. Example: good 3.0 arrives and does not fire. 4.0 then fires for
            // conditions 0 and 1.
            value = newValue;
            if(data.getQuality() == 1) firstGoodValueArrived = true;

            // A tick while the notifier is not waiting, for example while it is still running the
            // actor, wakes nothing and is not remembered.
            if(fire) trigger.myNotifier.tick();
        }
    }

    /**
     *  A notifier class. Used to interact with the Database server.
     *  When the objects receives a 'tick', it calls for the server's run() method.
     */
    private static class Notifier extends Thread {
        private boolean shoudStop;
        private final Trigger trigger;

        /**
         * Constructor.
         * @param self the trigger's owner
         * @param myName the trigger name, used for the thread name
         */
        public Notifier(Trigger self, String myName) {
            super("RDTR-" + myName);
            this.trigger = self;
            shoudStop = false;
        }

        /**
         * The enclosing class calls this method to wake-up the notifier
         */
        public synchronized void tick() {
            this.notifyAll();
        }

        /**
         * Running.
         */
        public void run() {
            while(!shoudStop) {
                try {
                    synchronized(this) {
                        if(!shoudStop)
                            this.wait();
                    }

                    if(!shoudStop) {
                        // Locks the actor, so runs from this thread are serialized with any other
                        // code holding the same monitor.
                        synchronized(trigger.myDatabaseActor) {
                            trigger.myDatabaseActor.run();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only shoudStop does.
                    trigger.myDatabaseActor.raiseError("[RD-TRG-01] Could not wait in" + " Notifier Thread");
                }
            }

            try {
                // Cleanup runs on the notifier thread after the loop ends. The first exception
                // silently skips the remaining steps.
                trigger.myDatabaseActor.cancel();
                trigger.myTriggerSubscriber.clear();
                trigger.myTriggerSubscriber = null;
                trigger.myDatabaseActor = null;
                trigger.myTriggerListener = null;
            } catch(Exception e) {}
        }


        /**
         * Stops the trigger : stops the thread and unsubscribe itself
         */
        public void stopIt() {
            // The flag is set before notify so the woken thread skips the actor run. The notify
            // must be inside the monitor, or it throws IllegalMonitorStateException.
            shoudStop = true;
            synchronized(this) {
                this.notify();
            }
        }
    }
}
