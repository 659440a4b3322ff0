/*
 * Draws multi-line PLC script text line by line. A token marker, chosen from the syntax mode and
 * the monitored flag, splits each line into tokens, and each token is coloured by its id through
 * the shared default styles. While painting, it records the rectangles where each lower-cased word
 * was drawn, so getBounds can locate a word on screen. Painting with a null Graphics measures
 * instead of drawing, and each pass that has a marker sets the preferred size to the widest line
 * by the total line height. setText must run before addKeyWord, because it creates the marker or
 * resets its keywords.
 */
package com.zentevo.services.plc.plcprograms.ui.edit;

import com.zentevo.services.plc.plcprograms.ui.CellViewUtils;
import com.zentevo.services.plc.plcprograms.ui.RectangleComparable;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.ILPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.ILSimulPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.PlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.STPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.STSimulPlcScriptTokenMarker;
import com.zentevo.services.plc.plcprograms.ui.edit.tokenmarker.Token;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.text.Segment;

public class TextPaneSyntaxColoring extends JPanel
{
    private static SyntaxStyleDefaults syntaxStyle;
    private PlcScriptTokenMarker tk = null;
    
    public final byte NONE_SYNTAX = 0;
    public final byte ST_SYNTAX = 1;
    public final byte IL_SYNTAX = 2;
    public final byte ST_SIMU_SYNTAX = 3;
    public final byte IL_SIMU_SYNTAX = 4;
    
    private final static byte NB_SPACES_BY_TAB = 8;
    
    private byte mode;
    
    /**
     * Maps each lower-cased word to the list of rectangles where it was drawn. The synchronized
     * wrapper and the explicit locks guard reads from getBounds against updates made while
     * painting.
     */
    private Map textBounds = Collections.synchronizedMap(new TreeMap());
    private boolean monitored=false;

    String[] lines=null;
    
    private Dimension dim = null;
    
    /**
     * The text is lower-cased before lookup, so the lookup ignores case. It returns null for a
     * word that has not been painted since the last setText.
     */
    public List getBounds(String text)
    {
        List bounds = null;
        synchronized(textBounds)
        {
            bounds = (List)textBounds.get(text.toLowerCase());
        }
		return bounds;
    }
    
    public void setSize(Dimension dim)
    {
        super.setSize(dim);
    }
    
    protected int append(int offset, int lineStart, Color fg, Color bg, boolean underlined,Font f,String word,Graphics g)
    {
        if (bg==null) bg = getBackground();
        
        float fontHeight = 10;
        int sh = 10;
        if (g!=null)
        {
            FontMetrics fm = g.getFontMetrics(f);
            LineMetrics lm = fm.getLineMetrics(word,g);
            fontHeight = lm.getAscent();
            sh = fm.stringWidth(" ");
            g.setColor(fg);
        }
        int h = (int) (fontHeight);
        
        int y = (int) (offset * fontHeight);
        int x = lineStart;
        
        int len = 0;
        if (g!=null)
            len = CellViewUtils.paintString(x,y,f,word,bg,0,g);
        else
            len = word.length()*sh;
        
        synchronized (textBounds)
        {
            word = word.toLowerCase();

            List bounds = (List)textBounds.get(word);
            if (bounds==null)
            {
                bounds = Collections.synchronizedList(new ArrayList());
                textBounds.put(word,bounds);
            }
            
            RectangleComparable rect = new RectangleComparable(x,y,len,h);

            synchronized (bounds)
            {
                // Removing any entry equal to the new rectangle before adding it keeps one entry
                // per equal rectangle across repeated paints.
                bounds.remove(rect);
                bounds.add(rect);
            }
        }
        return len;
    }
    
    private int getNbSpaceInFirstChar(String string)
    {
        int nbSpace = 0;
        while(string.startsWith(" ",nbSpace))
        {
            nbSpace++;
        }
        if (nbSpace>0) return nbSpace - 1 ;
        return 0;
    }
    
    /**
     * Walks the marker's token chain for one line, cutting each token's text from the line by its
     * length and drawing it in the style indexed by its id. Ids must therefore lie within the 14
     * default styles. Returns the line's total width.
     */
    private int displayLine(int numLine, Token tokens, Segment line,Graphics g)
    {
        int offset = 0;
        int x = 0;
        
        while (true)
        {
            byte id = tokens.id;
            // end of the token list
            if (id == 127)
                break;
            if (tokens.length != -1)
            {
                String word = String.valueOf(line.array,offset,tokens.length);
                x += append(numLine, x,
                        syntaxStyle.styles[id].getForeground(),
                        syntaxStyle.styles[id].getBackground(),
                        syntaxStyle.styles[id].isUnderline(),
                        syntaxStyle.styles[id].getFont(),word,g);
            }
            offset += tokens.length;
            tokens = tokens.next;
        }
        return x;
    }
    
    public void setMonitored(boolean monitor)
    {
        this.monitored = monitor;
    }
    
    /**
     * A null text keeps the current lines, which lets changeMode rebuild the marker without
     * replacing the content. A new marker is made only when tk is null, that is on first use or
     * after a mode change. Otherwise the existing marker's keywords are reset, so keywords must be
     * added again after each setText.
     */
    protected void setText(String text)
    {
        if (text!=null)
            this.lines = text.split("\n");
        
        syntaxStyle = SyntaxStyleDefaults.getDefaults();
        
        if (this.tk == null)
        {
            switch (this.mode)
            {
                // In ST and IL modes, the monitored flag selects the simulation marker and a light
                // gray background. The explicit simulation modes always use them.
                case ST_SYNTAX:
                    if (!monitored)
                    {
                        this.tk = new STPlcScriptTokenMarker();
                        this.setBackground(Color.white);
                    } else
                    {
                        this.tk = new STSimulPlcScriptTokenMarker();
                        this.setBackground(Color.LIGHT_GRAY);
                    }
                    break;
                case IL_SYNTAX:
                    if (!monitored)
                    {
                        this.tk = new ILPlcScriptTokenMarker();
                        this.setBackground(Color.white);
                    } else
                    {
                        this.tk = new ILSimulPlcScriptTokenMarker();
                        this.setBackground(Color.LIGHT_GRAY);
                    }
                    break;
                case ST_SIMU_SYNTAX:
                    this.tk = new STSimulPlcScriptTokenMarker();
                    this.setBackground(Color.LIGHT_GRAY);
                    break;
                case IL_SIMU_SYNTAX:
                    this.tk = new ILSimulPlcScriptTokenMarker();
                    this.setBackground(Color.LIGHT_GRAY);
                    break;
                // NONE_SYNTAX and any unknown mode fall back to the ST marker and leave the
                // background unchanged.
                default:
                    this.tk = new STPlcScriptTokenMarker();
            }
        } else
        {
            this.initKeyWord();
        }
 
        // This measuring pass with no Graphics sets the preferred size for the new text. The
        // rectangles it records are cleared right after, so getBounds reflects only real paints.
        paint(null);
        
        synchronized(textBounds)
        {
            textBounds.clear();
        }
    }
    

    public void paint(Graphics g)
    {
        if (g!=null)
            super.paint(g);
        paintText(g);
    }
    
    private void paintText(Graphics graphics)
    {
        if (graphics!=null)
        {
            graphics.setColor(getBackground());
            graphics.fillRect(0,0,getWidth(),getHeight());
        }
        // Before the first setText there is neither a marker nor a style: only the background.
        if (tk == null || syntaxStyle == null)
            return;
        
        int totalWidth = 0;
        int i=0;
        
        if (lines!=null)
        {
            while(i < lines.length)
            {
                // One line is inserted into the marker for each text line, and deleteLines below
                // removes the same count i, so inserts and deletes stay balanced across passes.
                tk.insertLines(0, 1);
                Segment line = new Segment(lines[i].toCharArray(),0,lines[i].length());
                Token tokens = tk.markTokens(line, i);
                int width = displayLine(i, tokens, line, graphics);
                if (width>totalWidth)
                    totalWidth = width;
                i++;
            }
        }
        
        tk.deleteLines(0, i);
        
        int lineHeight = syntaxStyle.fontSize;
        int totalHeight = 0;
        // Height is the plain font's line height times the line count, so 3 lines at 18 pixels
        // give 54. Width is the widest line returned by displayLine.
        if (graphics!=null)
            totalHeight = graphics.getFontMetrics(new Font(syntaxStyle.font,Font.PLAIN,syntaxStyle.fontSize)).getHeight() * (i);
        else
            totalHeight = Toolkit.getDefaultToolkit().getFontMetrics(new Font(syntaxStyle.font,Font.PLAIN,syntaxStyle.fontSize)).getHeight() * (i);

        if (dim==null)
            dim = new Dimension(totalWidth,totalHeight);
        else
        {
            dim.height = totalHeight;
            dim.width = totalWidth;
        }
        
        setPreferredSize(dim);
    }
    
    public void setText(String text, byte type)
    {
        // Changing the mode drops the marker so that setText builds one for the new mode. Keeping
        // the same mode keeps the marker.
        if (mode!=type) tk=null;
        this.mode = type;
        setText(text);
    }

    public void changeMode(byte type)
    {
        if (mode!=type) tk=null;
        this.mode = type;
        setText(null);
    }
    
    /**
     * Keywords go to the current marker. Before any setText there is no marker, so the word is
     * dropped with a warning.
     */
    public synchronized void addKeyWord(String word, byte level)
    {
        if (word!=null)
        {
            if (this.tk != null)
                this.tk.addKeyWord(word,level);
            else
            {
                System.err.println("Warning TextPaneSyntaxColoring not initialized");
            }
        }
    }
    
    public void initKeyWord()
    {
        if (this.tk != null)
            this.tk.resetKeywords();
    }
}
