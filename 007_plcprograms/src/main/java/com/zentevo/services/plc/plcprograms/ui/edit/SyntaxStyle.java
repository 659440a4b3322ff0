/*
 * Describes how one token class is drawn: a foreground, an optional background, an underline flag
 * and a font built from the bold and italic flags, font name and size. The bold, italic and plain
 * queries read the font, so replacing it through setFont changes their answers, while the
 * underline flag stays separate.
 */
package com.zentevo.services.plc.plcprograms.ui.edit;

import java.awt.Color;
import java.awt.Font;

public class SyntaxStyle
{
	private Color foreground;
	private Color background;
	private boolean underline;
	private Font font=null;

	private SyntaxStyle(Color foreground, Color background, boolean underline)
	{
		this.foreground=foreground;
		this.background=background;
		this.underline=underline;
	}

	public SyntaxStyle(Color foreground, Color background, boolean italic, boolean bold, boolean underline, String fontName, int fontSize)
	{
		this(foreground,background,underline);

		int style=Font.PLAIN;

		// Both flags give BOLD | ITALIC, bold alone gives BOLD, italic alone gives ITALIC and
		// neither gives PLAIN.
		if (bold&italic)
			style=Font.BOLD | Font.ITALIC;
		else if (bold)
			style=Font.BOLD;
		else if (italic)
			style=Font.ITALIC;

		this.font=new Font(fontName, style, fontSize);
	}
    
    public Font getFont()
    {
        return this.font;
    }
    
    public void setFont(Font font)
    {
        if (font!=null)
            this.font = font;
    }

	public Color getForeground()
	{
		return foreground;
	}

	public Color getBackground()
	{
		return background;
	}

	public boolean isPlain()
	{
		return !(this.isBold() || this.isItalic());
	}

	public boolean isItalic()
	{
		return font.isItalic();
	}

	public boolean isUnderline()
	{
		return underline;
	}

	public boolean isBold()
	{
		return font.isBold();
	}
	
}
