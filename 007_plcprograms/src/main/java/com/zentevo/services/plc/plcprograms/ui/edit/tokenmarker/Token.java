package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

/**
 * One token of a line: its length, its style id (an index of SyntaxStyleDefaults' styles) and the
 * next token; the list ends with a token of id END.
 */
public class Token {

	public static final byte END = 127;

	public int length;
	public byte id;
	public Token next;

	public Token(int length, byte id) {
		this.length = length;
		this.id = id;
	}
}
