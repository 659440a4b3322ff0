package com.zentevo.framework;

import java.util.Hashtable;

/**
 * Gives the service registered under a topic {@code <type>.<name>}.
 */
public class Finder {

	private final Hashtable services = new Hashtable();

	public void register(String topic, IService service) {
		services.put(topic, service);
	}

	/** @return the service, or null when no service has that topic */
	public IService getObject(String topic) {
		return topic == null ? null : (IService) services.get(topic);
	}

	void clear() {
		services.clear();
	}
}
