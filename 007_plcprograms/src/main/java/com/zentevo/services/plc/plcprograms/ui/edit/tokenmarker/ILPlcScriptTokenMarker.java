/*
 * Supplies the IL keyword map to PlcScriptTokenMarker. IL instruction words, TRUE and FALSE get id
 * 6, punctuation gets id 9, square brackets get id 13, and a space gets id 0. The map is built on
 * the first request and reused by the instance.
 */
package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

	public class ILPlcScriptTokenMarker extends PlcScriptTokenMarker{
	/**
	 * Filled while the superclass constructor runs resetKeywords. It must keep no initializer,
	 * since an explicit "= null" would run afterwards and clear it.
	 */
	private KeywordMap ilKeywords;
		
		@Override
		public KeywordMap getInitialKeywordMap(){
			if(ilKeywords==null){
				ilKeywords=new KeywordMap(true);
				addKeywords();
				addOperators();
			}
			return ilKeywords;
		}
		
		protected void addKeywords() {
			ilKeywords.add("LD", (byte) 6);			
			ilKeywords.add("ST", (byte) 6);
			ilKeywords.add("LDN", (byte) 6);
			ilKeywords.add("STN", (byte) 6);
			ilKeywords.add("TRUE", (byte) 6);			
			ilKeywords.add("FALSE", (byte) 6);
			ilKeywords.add("OR", (byte) 6);
			ilKeywords.add("AND", (byte) 6);
			ilKeywords.add("NOT", (byte) 6);
			ilKeywords.add("JMP", (byte) 6);
			ilKeywords.add("JMPC", (byte) 6);
			ilKeywords.add("CAL", (byte) 6);
			ilKeywords.add("GE", (byte) 6);
			ilKeywords.add("ADD", (byte) 6);
			
		}

		protected void addOperators() {
			ilKeywords.add("+", (byte) 9);
			ilKeywords.add("-", (byte) 9);
			ilKeywords.add(":", (byte) 9);
			ilKeywords.add("=", (byte) 9); 
			ilKeywords.add("(", (byte) 9);
			ilKeywords.add(")", (byte) 9);
			ilKeywords.add("*", (byte) 9);
			ilKeywords.add(",", (byte) 9);
			ilKeywords.add(".", (byte) 9);
			ilKeywords.add(";", (byte) 9);
			ilKeywords.add(">", (byte) 9);
			ilKeywords.add("<", (byte) 9);
			// Id 13 is split out by searchBack from a word that is not itself a keyword, so in
			// "a[1]" the brackets still get their own tokens.
			ilKeywords.add("[", (byte) 13);
			ilKeywords.add("]", (byte) 13);
			ilKeywords.add(" ", (byte) 0);
		}
}
