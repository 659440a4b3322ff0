package com.zentevo.operatingmode;

/**
 * The operating state of a service.
 */
public class State {

	private final boolean started;

	public State(boolean started) {
		this.started = started;
	}

	public boolean isStarted() {
		return started;
	}
}
