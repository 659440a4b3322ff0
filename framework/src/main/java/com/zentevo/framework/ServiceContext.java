/*
 * Wraps one service with its topic and a started flag. start sets the flag only if the service's
 * start returns without throwing; stop clears the flag before calling the service's stop. getState
 * reports the flag in a new State, and isDesignTime is false.
 */
package com.zentevo.framework;

import com.zentevo.operatingmode.IOperatingObject;
import com.zentevo.operatingmode.IStatefulObject;
import com.zentevo.operatingmode.State;
import com.zentevo.template.AbstractService;

/**
 * The context the server gives each service: its topic, and start/stop that keep its state.
 */
public class ServiceContext implements IServiceContext, INameSpace, IStatefulObject, IOperatingObject {

	private final String topic;
	private final AbstractService service;
	private volatile boolean started;

	public ServiceContext(String topic, AbstractService service) {
		this.topic = topic;
		this.service = service;
	}

	public boolean isDesignTime() {
		return false;
	}

	public String getTopic() {
		return topic;
	}

	public State getState() {
		return new State(started);
	}

	public void start() throws TechnicalException {
		service.start();
		started = true;
	}

	public void stop() throws TechnicalException {
		started = false;
		service.stop();
	}
}
