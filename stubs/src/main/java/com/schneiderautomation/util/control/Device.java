/*
 * Stand-in for the PLC communication library's device (not served): it drives the simulated PLC
 * (SimulatedPlc). Its poll thread reads the PLC every POLL_MS, checks the PLC's signature against the
 * Device group's SIGNATURE (when given), and hands each changed value of a subscribed control (every
 * control when subscribeVariables is on) to the publisher's publishValue(IControl).
 */
package com.schneiderautomation.util.control;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.orb.space.ISubscriber;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

public class Device {

	private static final Category logger = Category.getInstance(Device.class.getName());

	static final int POLL_MS = 200;

	private final IMultiData confParam;
	private final boolean subscribeVariables;
	private final Map controls = new LinkedHashMap();
	private final Hashtable subscriptions = new Hashtable();
	private final Map published = new HashMap();
	private Object publisher;
	private int timeOut;
	private volatile Thread poller;
	private int polls;
	private int errors;

	public Device(IMultiData confParam, boolean subscribeVariables) {
		this.confParam = confParam;
		this.subscribeVariables = subscribeVariables;
		IMultiData device = (IMultiData) confParam.getData("Device");
		SimulatedPlc.usePreset(device == null ? null : device.getString("PRESET"));
	}

	private class Control implements IControl {
		private final String name;
		private final String variable;

		Control(String name, String variable) {
			this.name = name;
			this.variable = variable;
		}

		public String getName() {
			return name;
		}

		public String getStringValue() {
			return SimulatedPlc.get(variable);
		}

		public void setStringValue(String value) throws ControlException {
			if (value == null)
				throw new ControlException("No value for " + name);
			SimulatedPlc.set(variable, value);
		}

		public IData getDataValue() {
			Data d = new Data();
			String v = getStringValue();
			d.setString(v);
			d.setQuality(v == null ? 0 : 1);
			return d;
		}

		public void setDataValue(IData value) {
			SimulatedPlc.set(variable, value.getString());
		}
	}

	public void setPublisher(Object publisher) {
		this.publisher = publisher;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/** One control per entry of the CONTROLS group; an entry's ADDRESS names the PLC variable (default: its key). */
	public void setCtrlList(IMultiData list) {
		if (list == null)
			return;
		for (Iterator it = list.getMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String name = (String) e.getKey();
			String address = e.getValue() instanceof IMultiData ? ((IMultiData) e.getValue()).getString("ADDRESS") : null;
			Control c = new Control(name, address == null ? name : address);
			controls.put(name, c);
			if (e.getValue() instanceof IMultiData)
				((IMultiData) e.getValue()).setCorrespondance(c);
		}
	}

	public synchronized void start() {
		if (poller != null)
			return;
		published.clear();
		poller = new Thread("device") {
			public void run() {
				while (poller == this) {
					try {
						Thread.sleep(POLL_MS);
						updateValues(null, null, 0);
					} catch (InterruptedException e) {
						return;
					} catch (ProtocolException pe) {
						errors++;
						if (pe.getStatus() == ProtocolException.BAD_SIGNATURE) {
							poller = null;
							signatureError(pe.getMessage());
							return;
						}
						logger.error(pe);
					} catch (Exception e) {
						errors++;
						logger.error(e);
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	public synchronized void stop() {
		poller = null;
	}

	public void subscribe(String name, ISubscriber subscriber, int update) throws ControlException {
		subscribe(new String[] { name }, subscriber, update);
	}

	/** Remembers the names for the subscriber; the next read of the PLC publishes the values not yet published (the channel keeps the others). */
	public synchronized void subscribe(String[] names, ISubscriber subscriber, int update) throws ControlException {
		for (int i = 0; i < names.length; i++)
			if (!controls.containsKey(names[i]))
				throw new ControlException("Unknown control " + names[i]);
		Vector list = (Vector) subscriptions.get(subscriber);
		if (list == null)
			subscriptions.put(subscriber, list = new Vector());
		for (int i = 0; i < names.length; i++)
			list.add(names[i]);
	}

	public synchronized void unSubscribe(String[] names, ISubscriber subscriber) throws ControlException {
		Vector list = (Vector) subscriptions.get(subscriber);
		if (list == null)
			throw new ControlException("Not subscribed");
		for (int i = 0; i < names.length; i++)
			list.remove(names[i]);
		if (list.isEmpty())
			subscriptions.remove(subscriber);
	}

	private synchronized boolean isSubscribed(String name) {
		if (subscribeVariables)
			return true;
		for (Iterator it = subscriptions.values().iterator(); it.hasNext();)
			if (((Vector) it.next()).contains(name))
				return true;
		return false;
	}

	private void publish(IControl c) {
		synchronized (published) {
			published.put(c.getName(), c.getStringValue());
		}
		try {
			publisher.getClass().getMethod("publishValue", IControl.class).invoke(publisher, c);
		} catch (Exception e) {
			logger.error("Can't publish " + c.getName(), e);
		}
	}

	public IControl getControl(String name) {
		return (IControl) controls.get(name);
	}

	/** @return the names and the values of the device's counters */
	public String[][] getStatistics() {
		return new String[][] { { "PLC reads", "PLC errors" }, { String.valueOf(polls), String.valueOf(errors) } };
	}

	public IMultiData getConfParam() {
		return confParam;
	}

	public String[] getVariables() {
		return (String[]) controls.keySet().toArray(new String[0]);
	}

	/**
	 * One read of the PLC: checks its signature, then publishes the subscribed controls whose value changed.
	 */
	public void updateValues(OptimizedMessage message, byte[] data, int tabPos) throws Exception {
		polls++;
		SimulatedPlc.refresh();
		IMultiData device = (IMultiData) confParam.getData("Device");
		String expected = device == null ? null : device.getString("SIGNATURE");
		if (expected != null && !expected.equals(SimulatedPlc.getSignature()))
			throw new ProtocolException("PLC signature " + SimulatedPlc.getSignature() + " is not " + expected,
					ProtocolException.BAD_SIGNATURE);
		for (Iterator it = controls.values().iterator(); it.hasNext();) {
			IControl c = (IControl) it.next();
			Object last;
			synchronized (published) {
				last = published.get(c.getName());
			}
			String now = c.getStringValue();
			if (isSubscribed(c.getName()) && !java.util.Objects.equals(now, last))
				publish(c);
		}
	}

	public void signatureError(String message) {
		logger.error("Signature error: " + message);
	}
}
