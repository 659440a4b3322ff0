package com.zentevo.orb.space;

import com.zentevo.data.IData;

/**
 * Receives the first value of a topic, then each change.
 */
public interface ValueListener {
	public void initValueChange(IData value, String topic);
	public void valueChange(IData value, String topic);
}
