package com.zentevo.orb.space;

/**
 * The handle of a subscription.
 */
public interface ISubscriber {
	/** Ends the subscription; calling it again does nothing. */
	public void clear();
}
