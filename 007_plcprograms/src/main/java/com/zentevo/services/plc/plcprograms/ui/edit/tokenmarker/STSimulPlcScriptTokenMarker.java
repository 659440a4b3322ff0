/*
 * Supplies the map for the monitored ST view. It has no words: operators get id 10, which
 * markTokensImpl treats like 9, and brackets get id 13. Unlike the ST map, it has no '.'. The map
 * is built once per instance while the superclass constructor runs.
 */
package com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker;

	public class STSimulPlcScriptTokenMarker extends PlcScriptTokenMarker{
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
		
		protected void addKeywords() {
			stKeywords.add(" ", (byte) 0);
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
			stKeywords.add("[", (byte) 13);
			stKeywords.add("]", (byte) 13);
			stKeywords.add(" ", (byte) 0);

			
		}
}
