package com.zentevo.orb.space;

import com.zentevo.data.IData;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the channel's notifications into initValueChange for the first value of each topic and
 * valueChange after that; values that are not IData are ignored.
 */
public abstract class ValueListenerSupport implements AbstractListener, ValueListener {

	private final Set seen = new HashSet();

	public void notify(Object value, String topic) {
		if (!(value instanceof IData))
			return;
		if (seen.add(topic))
			initValueChange((IData) value, topic);
		else
			valueChange((IData) value, topic);
	}

	public void initValueChange(IData value, String topic) {
	}

	public void valueChange(IData value, String topic) {
	}
}
