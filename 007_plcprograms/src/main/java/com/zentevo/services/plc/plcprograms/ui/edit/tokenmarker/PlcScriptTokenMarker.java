/*
 * Splits one line of PLC text into tokens for TokenMarker. A word is looked up in the subclass's
 * KeywordMap when a space, tab, operator or the line end closes it. Text from "(*" to "*)" gets id
 * 1, and an open comment carries over to later lines through previousLineInComment. The
 * constructor installs the subclass map, so it is in place before any line is marked. lastOffset
 * marks where the next token starts, and lastKeyword marks where the current word starts.
 */
package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

import javax.swing.text.Segment;

/**
 * Plc script token marker.
 */
public abstract class PlcScriptTokenMarker extends TokenMarker {
	private int offset;
	private int lastOffset;
	private int lastKeyword;
	/**
	 * An exclusive end index into line.array, not a count.
	 */
	private int length;
	private boolean previousLineInComment = false;
	protected KeywordMap keywords;
	private char literalChar = 0;  

	public abstract KeywordMap getInitialKeywordMap();

	
	/**
	 * Calls the subclass's getInitialKeywordMap before the subclass's own fields are initialized.
	 */
	public PlcScriptTokenMarker() {
		resetKeywords();
	}


	public void resetKeywords(){
		setKeywordMap(getInitialKeywordMap());
	}
	

	protected void setKeywordMap(KeywordMap keywordMap){
		this.keywords=keywordMap;
	}
	
	public void addKeyWord(String keyWord,byte id){
		keywords.add(keyWord, id);
	}
	

	public void removeKeyWord(String keyWord){
		this.keywords.remove(keyWord);
	}


	/**
	 * Returns the state at the line end: 1 if a comment is still open (as in "x := 1; (* a"),
	 * otherwise the token passed in.
	 */
	@Override
	public byte markTokensImpl(byte token, Segment line, int lineIndex) {
		// Set after "(*" on this line so that operator characters inside the comment are not split
		// out.
		boolean waiting=false;
		this.offset = this.lastOffset = this.lastKeyword = line.offset;
		this.length = line.count + this.offset;

		// The lines are marked from the first one on, so the first line starts outside a comment.
		if (lineIndex == 0) {
			this.previousLineInComment = false;
		}
		if (this.previousLineInComment) {
			token = 1;
		}
		for (int i=this.offset; i<this.length; i++) {
			char ch = line.array[i];
			if (ch=='*') {
				// "*)" closes the comment, and everything from lastOffset through the ')' becomes
				// one id-1 token.
				if (token == 1 && length - i >= 1 && line.array.length>i+1) {
					if(line.array[i+1]==')'){
						token = 0;
						this.previousLineInComment = false;
						i++;
						this.addToken((i+1) - this.lastOffset, (byte) 1);
						this.lastOffset = this.lastKeyword = i+1;
						waiting=false;
					}
				} else if (token == 0) {
					searchBack(line,i);
					this.addToken(1, (byte) 9);
					this.lastOffset = i + 1;
				}
			}else if(ch==' ' ||ch == '\t'){
				// Whitespace only closes the word (cont false); the blank itself goes into the
				// next plain token.
				if (token == 0) {
					searchBack(line,i, false);
				}
			} else if (ch == '(') {
				if (token == 0) {
					
					// "(*" flushes the text before it, starts the comment token at '(' and skips
					// the '*'.
					if (length - i >= 2 && line.array[i + 1] == '*') {
						waiting=true;
						this.searchBack(line,i);
						token = 1;
						lastOffset=i;
						this.previousLineInComment= true;
						i++;
					}
					else
					{
						this.searchBack(line,i);
						this.addToken(1, keywords.lookup(line, i, 1));
						this.lastOffset = i+1;
					}
				}
				
			} else if ((keywords.lookup(line, i, 1) == 9 ||keywords.lookup(line, i, 1) == 10)
				&& waiting==false && !this.previousLineInComment)
			{
				searchBack(line,i);
				this.addToken(1, keywords.lookup(line, i, 1));
				this.lastOffset = i+1;
			}
		}
		// Looks up the last word, which no delimiter closed.
		if (token == 0) {
				searchBack(line,length, false);
		} 
		// The remainder becomes one token with the final state, so the text of an unclosed comment
		// gets id 1.
		if (lastOffset != length) {
			this.addToken(length - lastOffset, token);
		}
		return token;
	}

	/**
	 * Closes the word at i and also emits the plain text before i, so the delimiter at i can
	 * follow as its own token.
	 */
	private void searchBack(Segment line,int i)
	{
		searchBack(line, i, true);
	}
	
	/**
	 * Looks up the text from lastKeyword to i. On a hit, pending plain text becomes id 0 and the
	 * word gets its id. On a miss, each id-13 character in the range is split out. For ST "IF x":
	 * at the space, "IF" becomes (2, 6). At the end, "x" misses, and the trailing check adds " x"
	 * as (2, 0).
	 */
	private void searchBack(Segment line,int i, boolean cont)
	{
		// look up the word between lastKeyword and i
		int valueLength=i-lastKeyword;
		byte result=keywords.lookup(line, this.lastKeyword, valueLength);
		if(result==0)
		{
			for (int j=this.lastKeyword;j<i;j++)
			{
				result=keywords.lookup(line, j, 1);
				if(result==13)
				{
					// The recursive call flushes the plain text before the bracket and moves
					// lastKeyword past it.
					searchBack(line, j);
					this.addToken(1,keywords.lookup(line, j, 1));
					this.lastOffset=j+1;
				}
			}
		}else
		{
			if (this.lastKeyword != this.lastOffset) {
				this.addToken(this.lastKeyword - this.lastOffset, (byte) 0);
			}
			this.addToken(valueLength, result);
			this.lastOffset = i;
		}
		
		lastKeyword=i+1;
		if(cont && this.lastOffset<i){
			this.addToken(i-this.lastOffset,(byte) 0);
		}
	}
}
