package com.zentevo.util;

import java.util.LinkedList;

/**
 * A bounded queue of pairs that never blocks.
 */
public class Queue {

	private final LinkedList items = new LinkedList();
	private final int capacity;

	public Queue(int capacity) {
		this.capacity = capacity;
	}

	/** Adds both objects, or neither when they do not fit. */
	public synchronized boolean putNoWait(Object first, Object second) {
		if (items.size() + 2 > capacity)
			return false;
		items.add(first);
		items.add(second);
		return true;
	}

	/** @return the oldest object, or null when the queue is empty */
	public synchronized Object get() {
		return items.isEmpty() ? null : items.removeFirst();
	}

	public synchronized void clear() {
		items.clear();
	}
}
