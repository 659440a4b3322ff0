package com.zentevo.orb.space;

/**
 * Receives the values published on the topics it subscribed to.
 */
public interface AbstractListener {
	public void notify(Object value, String topic);
}
