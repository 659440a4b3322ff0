package com.zentevo.framework;

/**
 * The topic a service publishes under: {@code <type>.<name>}.
 */
public interface INameSpace {
	public String getTopic();
}
