/*
 * Supplies the map for the monitored IL view. It has no words, only operator characters with id
 * 10, which markTokensImpl treats like id 9. Like the other maps, it is built once per instance
 * while the superclass constructor runs.
 */
package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

	public class ILSimulPlcScriptTokenMarker extends PlcScriptTokenMarker{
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
		 * No words are entered, so the built-in map colors only single operator characters;
		 * addKeyWord can add words at run time.
		 */
		protected void addKeywords() {
		}

		protected void addOperators() {
			stKeywords.add("+", (byte) 10);
			stKeywords.add("-", (byte) 10);
			stKeywords.add(":", (byte) 10);
			stKeywords.add("=", (byte) 10); 
			stKeywords.add("(", (byte) 10);
			stKeywords.add(")", (byte) 10);
			stKeywords.add("*", (byte) 10);
			stKeywords.add(",", (byte) 10);
			stKeywords.add(";", (byte) 10);
			stKeywords.add(">", (byte) 10);
			stKeywords.add("<", (byte) 10);
		}
}
