/*
 * Gives services a configuration group, read through getData and getObject, along with a context,
 * an error code and statistics by slot. start hands the subclass's run a fresh thread named after
 * the class. run must poll stopThread to end, because stop does nothing else. By default a service
 * has no variables: getters return null and setters throw UnsupportedOperationException.
 */
package com.zentevo.template;

import com.zentevo.data.IData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.IService;
import com.zentevo.framework.IServiceContext;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the services: configuration, context, lifecycle (run() on its own thread from start()),
 * error code and numbered statistics.
 */
public abstract class AbstractService implements IService, Runnable {

	protected Configurator config;
	protected boolean stopThread;
	private IServiceContext context;
	private volatile int error;
	/**
	 * Keyed by slot so statistics iterate in ascending slot order; putting a slot again replaces
	 * its name and value.
	 */
	private final Map statistics = new TreeMap();

	public void setConfig(Configurator config) {
		this.config = config;
	}

	public Configurator getConfig() {
		return config;
	}

	public void setContext(IServiceContext context) {
		this.context = context;
	}

	public IServiceContext getContext() {
		return context;
	}

	/**
	 * Requires setConfig first; otherwise this throws NullPointerException.
	 */
	public IData getData(String key) {
		return config.getData(key);
	}

	public Object getObject(String key) {
		return config.getObject(key);
	}

	public void init() throws OperatingModeException, TechnicalException {
	}

	/** Clears the stop flag and runs run() on a new thread. */
	public void start() throws OperatingModeException, TechnicalException {
		stopThread = false;
		new Thread(this, getClass().getName()).start();
	}

	/** Only raises the stop flag: run() ends by itself. */
	public void stop() throws OperatingModeException, TechnicalException {
		stopThread = true;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	public void addStatistic(int slot, String name, String value) {
		// Locking the map keeps the TreeMap consistent when several threads add statistics.
		synchronized (statistics) {
			statistics.put(Integer.valueOf(slot), new String[] { name, value });
		}
	}

	public String getStringValue(String control) {
		return null;
	}

	public void setStringValue(String control, String value) {
		throw new UnsupportedOperationException(getClass().getName() + " has no variable " + control);
	}

	public IData getDataValue(String control) {
		return null;
	}

	public void setDataValue(String control, IData value) {
		throw new UnsupportedOperationException(getClass().getName() + " has no variable " + control);
	}

	public String[] getNamedValues() {
		return new String[0];
	}
}
