package com.zentevo.operatingmode;

/**
 * Something whose operating state can be read.
 */
public interface IStatefulObject {
	public State getState();
}
