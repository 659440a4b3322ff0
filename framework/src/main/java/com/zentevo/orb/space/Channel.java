/*
 * Routes published values to subscriptions using a map of last values per topic, a subscription
 * list and a one-thread executor. publish and the replay in subscribe run under the channel's lock
 * and only queue deliveries. Listeners are therefore called in queue order on the dispatcher
 * thread, not on the caller's. After registering a subscription, subscribe asks each Plc service
 * found through the finder to feed it. unSubscribe undoes both the list entry and those Plc
 * subscriptions.
 */
package com.zentevo.orb.space;

import com.zentevo.framework.Finder;
import com.zentevo.framework.IService;
import com.zentevo.template.IPlc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Category;

/**
 * The process's channel. Values are delivered one at a time on one dispatcher thread, with the topic
 * string the listener subscribed with; a new subscription first gets the last value of each of its
 * topics. A subscription to a PLC control's topic is handed on to that Plc service.
 */
public class Channel implements IChannel {

	private static final Category logger = Category.getInstance(Channel.class.getName());

	private final Finder finder;
	/**
	 * Last value per topic, kept even with no subscribers so a later subscription gets it
	 * replayed; entries are never removed.
	 */
	private final Map last = new HashMap();
	private final List subscriptions = new Vector();
	/**
	 * A single daemon thread, so deliveries run one after another and do not keep the JVM alive.
	 */
	private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "channel");
		t.setDaemon(true);
		return t;
	});

	public Channel(Finder finder) {
		this.finder = finder;
	}

	private class Subscription implements ISubscriber {
		final String[] topics;
		final AbstractListener listener;
		/**
		 * Each Plc service mapped to the control names it accepted, so unSubscribe undoes exactly
		 * those.
		 */
		final Map plcs = new Hashtable();
		/**
		 * Checked by each queued delivery when it runs, so values queued before an unsubscription
		 * are dropped.
		 */
		volatile boolean active = true;

		Subscription(String[] topics, AbstractListener listener) {
			this.topics = topics;
			this.listener = listener;
		}

		boolean wants(String topic) {
			for (int i = 0; i < topics.length; i++)
				if (topic.equals(topics[i]))
					return true;
			return false;
		}

		public void clear() {
			unSubscribe(this);
		}
	}

	public ISubscriber subscribe(String topic, int update, AbstractListener listener) {
		return subscribe(new String[] { topic }, update, listener);
	}

	public ISubscriber subscribe(String topic, AbstractListener listener) {
		return subscribe(new String[] { topic }, 0, listener);
	}

	public ISubscriber subscribe(String[] topics, AbstractListener listener) {
		return subscribe(topics, 0, listener);
	}

	public ISubscriber subscribe(String[] topics, int update, AbstractListener listener) {
		Subscription s = new Subscription((String[]) topics.clone(), listener);
		// Adding and replaying under the lock publish uses means no value published meanwhile is
		// missed or queued ahead of the replay.
		synchronized (this) {
			subscriptions.add(s);
			for (int i = 0; i < topics.length; i++)
				if (last.containsKey(topics[i]))
					deliver(s, last.get(topics[i]), topics[i]);
		}
		// Runs outside the lock; if a Plc refuses, the subscription ends and
		// IllegalArgumentException reaches the caller.
		handOn(s, update);
		return s;
	}

	/** Hands the names of PLC controls on to their Plc service; a refusal ends the subscription. */
	private void handOn(Subscription s, int update) {
		Map names = new LinkedHashMap();
		for (int i = 0; i < s.topics.length; i++) {
			// E.g. topic Plc.line1.speed looks up Plc.line1 and, if that is an IPlc, adds control
			// speed; topics with fewer than three parts look up nothing.
			IService service = finder.getObject(Topic.deviceTopicOfControl(s.topics[i]));
			if (service instanceof IPlc) {
				// Grouping gives each Plc one subscribe call with all its names, in topic order.
				if (!names.containsKey(service))
					names.put(service, new ArrayList());
				((List) names.get(service)).add(Topic.controlNameOfControl(s.topics[i]));
			}
		}
		for (Iterator it = names.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			IPlc plc = (IPlc) e.getKey();
			String[] controls = (String[]) ((List) e.getValue()).toArray(new String[0]);
			try {
				plc.subscribe(controls, update, s);
				s.plcs.put(plc, controls);
			} catch (Exception ex) {
				// Undoes the Plc subscriptions already recorded in plcs before the failing one.
				unSubscribe(s);
				throw new IllegalArgumentException("Can't subscribe to " + e.getValue() + ": " + ex.getMessage(), ex);
			}
		}
	}

	public void unSubscribe(ISubscriber subscriber) {
		// Handles not made here, or already ended, are ignored, so repeated clear calls do
		// nothing.
		if (!(subscriber instanceof Subscription) || !((Subscription) subscriber).active)
			return;
		Subscription s = (Subscription) subscriber;
		s.active = false;
		subscriptions.remove(s);
		for (Iterator it = s.plcs.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			try {
				((IPlc) e.getKey()).unSubscribe(s, (String[]) e.getValue());
			} catch (Exception ex) {
				logger.warn("Can't unsubscribe from the PLC", ex);
			}
		}
	}

	public synchronized void publish(Object value, String topic) {
		last.put(topic, value);
		Object[] all = subscriptions.toArray();
		for (int i = 0; i < all.length; i++)
			if (((Subscription) all[i]).wants(topic))
				deliver((Subscription) all[i], value, topic);
	}

	private void deliver(final Subscription s, final Object value, final String topic) {
		// The lambda runs later on the dispatcher thread; a listener's exception is logged and the
		// next delivery still runs.
		dispatcher.execute(() -> {
			if (!s.active)
				return;
			try {
				s.listener.notify(value, topic);
			} catch (Throwable t) {
				logger.error("Listener failed on " + topic, t);
			}
		});
	}

	/** Stops the dispatcher; nothing more is delivered. */
	public void close() {
		subscriptions.clear();
		// shutdownNow discards queued deliveries and interrupts the running one.
		dispatcher.shutdownNow();
	}
}
