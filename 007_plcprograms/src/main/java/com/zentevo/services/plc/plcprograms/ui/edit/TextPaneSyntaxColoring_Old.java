/*
 * Shows PLC program text read-only in a text pane, with each token in its own color. setText picks
 * a token marker from the mode and the monitored flag. replaceText then splits the text into
 * lines, has the marker turn each line into a linked token list, and lets displayLine append every
 * token to a new styled document, styled by the token's id. The marker is kept from one setText to
 * the next and is built again only after changeMode clears it; refresh renders the stored text
 * again. The mode has to be set before text is given, or the text stays plain.
 */
package com.zentevo.services.plc.plcprograms.ui.edit;

import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.ILPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.ILSimulPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.STPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.STSimulPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.Token;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.TokenMarker;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class TextPaneSyntaxColoring_Old extends javax.swing.JTextPane {
	/**
	 * Shared by all instances. setText reloads it from SyntaxStyleDefaults.getDefaults(), and
	 * displayLine reads the per-id styles and the font from it.
	 */
	private static SyntaxStyleDefaults textPane;
	/**
	 * Reused across setText calls. It stays null until the first colored setText, and changeMode
	 * sets it back to null.
	 */
	private TokenMarker tk = null;
	public final byte NONE_SYNTAX = 0;
	public final byte ST_SYNTAX = 1;
	public final byte IL_SYNTAX = 2;
	public final byte ST_SIMU_SYNTAX = 3;
	public final byte IL_SIMU_SYNTAX = 4;
	/**
	 * Defaults to 0 (NONE_SYNTAX), so setText shows plain text until setText(s, mode) or
	 * changeMode supplies another mode.
	 */
	private byte mode;
	/**
	 * Holds only the newline characters of textContent. It is put into the pane before the styled
	 * document replaces it.
	 */
	private String emptyText=null;
	/**
	 * Read only when a marker is built, so a change takes effect after the next changeMode.
	 */
	private boolean monitored=false;
	private String textContent = null;
	
	
	/**
	 * Merges foreground, background, bold, italic, underline and font family into one attribute
	 * set and inserts s at the end of doc. A null background falls back to the pane's background.
	 * If the insert fails, the stack trace is printed and s is not added.
	 */
	public void append (Color c, Color b,boolean bold, boolean italic, boolean underline,
                        String font,String s,StyledDocument doc) {
		if (b==null){
			b=getBackground();
		}
		
		StyleContext sc = StyleContext.getDefaultStyleContext();
		AttributeSet aset =
			sc.addAttribute(
			SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);
		AttributeSet cset =
			sc.addAttribute(
			SimpleAttributeSet.EMPTY, StyleConstants.Background, b);
		AttributeSet bset =
			sc.addAttribute(
				SimpleAttributeSet.EMPTY, StyleConstants.Bold, bold);
		AttributeSet iset =
			sc.addAttribute(
					SimpleAttributeSet.EMPTY, StyleConstants.Italic, italic);
		AttributeSet uset =
			sc.addAttribute(
						SimpleAttributeSet.EMPTY, StyleConstants.Underline, underline);
		AttributeSet fset =
			sc.addAttribute(
							SimpleAttributeSet.EMPTY, StyleConstants.FontFamily, font);

			
		
		System.err.println(c);
		int len = doc.getLength();
		SimpleAttributeSet set = new SimpleAttributeSet();
	    set.addAttributes(aset);
	    set.addAttributes(bset);
	    set.addAttributes(cset);
	    set.addAttributes(iset);
	    set.addAttributes(uset);
	    set.addAttributes(fset);
	    
	    
	    try {
	    	doc.insertString(doc.getLength(),s, set);
	    } catch( BadLocationException ex) {
	      ex.printStackTrace();
	    } 
	 }
	
	/**
	 * Walks the token list of one line; each token covers the next token.length chars of
	 * line.array after the previous one.
	 */
	private void displayLine(Token token, Segment line, StyledDocument doc){
			int offset;
		offset = 0;
				
		for(;;) {
			byte id = token.id;
			// Id 127 ends the walk after a newline is appended, so every rendered line ends with a
			// newline.
			if(id == 127) {
				append(Color.black,getBackground(),false,false,false,textPane.font,"\n",doc);
				break;
			}
			if(token.length !=-1){
			// The token id indexes textPane.styles directly, so every id a marker emits must be
			// within that array.
			append(textPane.styles[id].getForeground(),textPane.styles[id].getBackground(),
					textPane.styles[id].isBold(),
					textPane.styles[id].isItalic(),
					textPane.styles[id].isUnderline(),
					textPane.font,
					String.valueOf(line.array, offset,
				    		 token.length),doc);
			}
			offset += token.length;
			token = token.next;
		}
	}
	
	
	
	public void setMonitored(boolean b){
		this.monitored=b;
	}
	
	/**
	 * Keeps only bytes equal to 10, so "a\nb\n" gives "\n\n".
	 */
	private static String getEmptyText(String s){
		StringBuffer sbuff = new StringBuffer();
		byte[] ba = s.getBytes();
		for (int i=0;i<ba.length;i++){
			if (ba[i]==10){
				sbuff.append((char)ba[i]);
			}
		}
		return sbuff.toString();
	}
	
/**
 * The marker is chosen only while tk is null. ST and IL use the simulation marker on light gray
 * when monitored, and the plain marker on white otherwise. The SIMU modes always use the
 * simulation marker, and unknown modes fall back to the ST marker without changing the background.
 * NONE_SYNTAX returns before the caret reset.
 */
public void setText(String s){

	this.textContent=s;	
	emptyText =  getEmptyText(s);
	textPane = SyntaxStyleDefaults.getDefaults();
	if (tk==null){
		switch (mode){
		case NONE_SYNTAX:
			super.setText(s);
			return;
		case (ST_SYNTAX):
			if (!monitored){
				tk = new STPlcScriptTokenMarker();
				this.setBackground(Color.white);
			}else{
				tk = new STSimulPlcScriptTokenMarker();
				this.setBackground(Color.LIGHT_GRAY);
				
			}
			break;
		case (IL_SYNTAX):
		if (!monitored){
			tk = new ILPlcScriptTokenMarker();
			this.setBackground(Color.white);
		}else{
			tk = new ILSimulPlcScriptTokenMarker();
			this.setBackground(Color.LIGHT_GRAY);
		}
		break;
		case ST_SIMU_SYNTAX:
			tk = new STSimulPlcScriptTokenMarker();
			this.setBackground(Color.LIGHT_GRAY);
			break;
		case IL_SIMU_SYNTAX:
			tk = new ILSimulPlcScriptTokenMarker();
			this.setBackground(Color.LIGHT_GRAY);
			break;
		default:
			tk = new STPlcScriptTokenMarker();
		}
	}
	
	// The caret goes back to the start after each render.
	replaceText();
	this.setCaretPosition(0);
}

/**
 * Builds the colored document away from the pane and swaps it in at the end, which leaves the pane
 * enabled but not editable. String.split drops trailing empty strings, so "a\n\n" renders just one
 * line.
 */
private void replaceText(){
	super.setText(emptyText);
	StyledDocument doc = (StyledDocument) getEditorKit().createDefaultDocument();
	String s = this.textContent;
	this.setEnabled(true);
	this.setEditable(true);

	
	String[] sa = s.split("\n");
	for (int i=0;i<sa.length;i++){
		tk.insertLines(0,1);
		Segment line = new Segment(sa[i].toCharArray(), 0, sa[i].length());
		// Lines are marked in order with their index, starting at 0.
		Token token =tk.markTokens(line, i);
		displayLine(token, line, doc);
	}

	
	this.setStyledDocument(doc);
	this.setEditable(false);
	this.setEnabled(true);
}

public void setText(String s, byte mode){
	this.mode=mode;
	setText(s);	
}

/**
 * Drops the marker, so that the text is shown again with the new mode's marker.
 */
public void changeMode(byte mode){
	// With no text stored, refresh does nothing and the new mode applies on the next setText.
	this.mode=mode;
	tk=null;
	this.refresh();
}
/**
 * Keywords go into the current marker's own map, so a changeMode drops them, and they show only
 * after the next refresh. Before any marker exists the keyword is discarded with a warning.
 */
public void addKeyWord(String keyword, byte id){
	if(tk!=null){
		tk.addKeyWord(keyword, id);
	}else{
		System.out.println("Warning TextPaneSyntaxColoring not itialized");
	}
}

public void refresh(){
	if (textContent != null){
		setText(textContent);
	}
}
}
