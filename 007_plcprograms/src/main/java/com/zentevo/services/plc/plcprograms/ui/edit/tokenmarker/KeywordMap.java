package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Segment;

/**
 * Keywords and their token ids.
 */
public class KeywordMap {

	private final boolean ignoreCase;
	private final Map keywords = new HashMap();

	public KeywordMap(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	private String key(String word) {
		return ignoreCase ? word.toUpperCase() : word;
	}

	public void add(String keyword, byte id) {
		keywords.put(key(keyword), Byte.valueOf(id));
	}

	public void remove(String keyword) {
		keywords.remove(key(keyword));
	}

	/** @return the id of the word at offset, or 0 when it is no keyword */
	public byte lookup(Segment text, int offset, int length) {
		if (length <= 0)
			return 0;
		Byte id = (Byte) keywords.get(key(new String(text.array, offset, length)));
		return id == null ? 0 : id.byteValue();
	}
}
