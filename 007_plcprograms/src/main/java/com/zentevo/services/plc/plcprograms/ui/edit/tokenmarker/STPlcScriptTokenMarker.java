/*
 * Supplies the ST keyword map. Control-flow words, TRUE, FALSE and the logic operators get id 6,
 * punctuation gets id 9, square brackets get id 13, and a space gets id 0. The map is built on the
 * first request, during the superclass constructor, and then reused.
 */
package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

	public class STPlcScriptTokenMarker extends PlcScriptTokenMarker{
	/**
	 * It must stay without an initializer, since one would overwrite the map that the superclass
	 * constructor filled.
	 */
	private KeywordMap stKeywords;
		
		@Override
		public KeywordMap getInitialKeywordMap(){
			if(stKeywords==null){
				stKeywords=new KeywordMap(true);
				addKeywords();
				addOperators();
			}
			return stKeywords;
		}
		
		/**
		 * A word runs from one delimiter to the next and '_' is not a delimiter, so END_IF matches
		 * as one word rather than as IF.
		 */
		protected void addKeywords() {
			stKeywords.add("IF", (byte) 6);			
			stKeywords.add("THEN", (byte) 6);
			stKeywords.add("ELSE", (byte) 6);
			stKeywords.add("END_IF", (byte) 6);
			stKeywords.add("TRUE", (byte) 6);			
			stKeywords.add("FALSE", (byte) 6);
			stKeywords.add("OR", (byte) 6);
			stKeywords.add("AND", (byte) 6);
			stKeywords.add("NOT", (byte) 6);
			stKeywords.add("ELSEIF", (byte) 6);
			stKeywords.add("FOR", (byte) 6);
			stKeywords.add("END_FOR", (byte) 6);
			stKeywords.add("TO", (byte) 6);
			stKeywords.add("BY", (byte) 6);
			stKeywords.add("WHILE", (byte) 6);
			stKeywords.add("END_WHILE", (byte) 6);            
			stKeywords.add("REPEAT", (byte) 6);
			stKeywords.add("END_REPEAT", (byte) 6);
			stKeywords.add("CASE", (byte) 6);
			stKeywords.add("UNTIL", (byte) 6);
			
		}

		protected void addOperators() {
			stKeywords.add("+", (byte) 9);
			stKeywords.add("-", (byte) 9);
			stKeywords.add(":", (byte) 9);
			stKeywords.add("=", (byte) 9); 
			stKeywords.add("(", (byte) 9);
			stKeywords.add(")", (byte) 9);
			stKeywords.add("*", (byte) 9);
			stKeywords.add(",", (byte) 9);
			// As id 9, '.' splits "a.b" into three tokens.
			stKeywords.add(".", (byte) 9);
			stKeywords.add(";", (byte) 9);
			stKeywords.add(">", (byte) 9);
			stKeywords.add("<", (byte) 9);
			stKeywords.add("[", (byte) 13);
			stKeywords.add("]", (byte) 13);
			stKeywords.add(" ", (byte) 0);

			
		}
}
