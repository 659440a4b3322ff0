package com.zentevo.framework;

/**
 * Where a service runs: its topic, its state, its start and stop.
 */
public interface IServiceContext {
	public boolean isDesignTime();
}
