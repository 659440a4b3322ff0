package com.zentevo.operatingmode;

/**
 * Something that can be started and stopped.
 */
public interface IOperatingObject {
	public void start() throws Exception;
	public void stop() throws Exception;
}
