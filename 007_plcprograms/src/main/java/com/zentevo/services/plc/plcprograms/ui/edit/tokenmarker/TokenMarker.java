package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

/**
 * Splits lines of text into tokens. A subclass marks one line in markTokensImpl, through addToken,
 * and returns the state the next line starts in; the states of the lines are kept here.
 */
public abstract class TokenMarker {

	private final List lineStates = new ArrayList();
	private Token first;
	private Token last;

	/** @return the tokens of the line, ended by a token of id Token.END */
	public Token markTokens(Segment line, int lineIndex) {
		first = last = null;
		while (lineStates.size() <= lineIndex)
			lineStates.add(Byte.valueOf((byte) 0));
		byte previous = lineIndex == 0 ? 0 : ((Byte) lineStates.get(lineIndex - 1)).byteValue();
		byte state = markTokensImpl(previous, line, lineIndex);
		lineStates.set(lineIndex, Byte.valueOf(state));
		addToken(0, Token.END);
		return first;
	}

	protected abstract byte markTokensImpl(byte token, Segment line, int lineIndex);

	public abstract void addKeyWord(String keyWord, byte id);

	public void insertLines(int index, int lines) {
		for (int i = 0; i < lines; i++)
			lineStates.add(Math.min(index, lineStates.size()), Byte.valueOf((byte) 0));
	}

	public void deleteLines(int index, int lines) {
		for (int i = 0; i < lines && index < lineStates.size(); i++)
			lineStates.remove(index);
	}

	/** Adds a token to the current line; an empty one is ignored, but for the end. */
	protected void addToken(int length, byte id) {
		if (length == 0 && id != Token.END)
			return;
		Token token = new Token(length, id);
		if (first == null)
			first = token;
		else
			last.next = token;
		last = token;
	}
}
