/*
 * Overlays a single character, centred in bold Dialog and colour (0,0,128), on top of another icon
 * while reporting that icon's own size. setIcon derives the font size from the icon's smaller
 * side, so setting a new icon also rebuilds the font. The constructor calls setIcon before
 * setLetter. paintIcon paints the inner icon first and then the letter through _paintLetter, and
 * draws nothing when no icon is set.
 */
package com.zentevo.services.plc.plcprograms.ui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * An icon which can place a character over itself
 */
public class IconWithLetter implements Icon, SwingConstants {

    private Icon icon;


    /**
     * Either null, meaning no overlay, or a one-character string built by setLetter.
     */
    private String letter;


    /**
     * Rebuilt by every setIcon call, which the constructor always makes, so it is set once
     * construction is done.
     */
    private Font font;


    public IconWithLetter() {
        this(null);
    }


    public IconWithLetter(Icon theIcon) {
        this(theIcon, null);
    }


    public IconWithLetter(Icon theIcon, Character theLetter) {
        setIcon(theIcon);
        setLetter(theLetter);
    }


    /**
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight() {
        return icon.getIconHeight();
    }


    /**
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth() {
        return icon.getIconWidth();
    }


    /**
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public void paintIcon(Component theComponent, Graphics theGraphics, int x, int y) {
        if (icon != null) {
            icon.paintIcon(theComponent, theGraphics, x, y);
            if (letter != null) {
                // Graphics2D is needed for its FontRenderContext and for drawString at float
                // coordinates.
                _paintLetter((Graphics2D)theGraphics, x, y);
            }
        }
    }


    private void _paintLetter(Graphics2D theGraphics2D, int x, int y) {
        FontRenderContext fontRenderContext = theGraphics2D.getFontRenderContext();
        TextLayout textLayout = new TextLayout(letter, font, fontRenderContext);
        Rectangle2D bounds = textLayout.getBounds();
        // Centres the glyph bounds. x moves right by half the spare width, and the baseline sits
        // at half of the icon height plus the text height. E.g. a 16x16 icon with 8x9 bounds gives
        // cx = x+4 and cy = y+12.5.
        float cx = (float)((x + (getIconWidth() - bounds.getWidth()) / 2));
        float cy = (float)((y + (getIconHeight() + bounds.getHeight()) / 2));
        // Colour and font are restored afterwards so later painting with the same Graphics is
        // unaffected.
        Color oldColor = theGraphics2D.getColor();
        Font oldFont = theGraphics2D.getFont();
        theGraphics2D.setColor(new Color(0, 0, 128));
        theGraphics2D.setFont(font);
        theGraphics2D.drawString(letter, cx, cy);
        theGraphics2D.setFont(oldFont);
        theGraphics2D.setColor(oldColor);
    }


    public void setIcon(Icon theIcon) {
        icon = theIcon;
        // 12 applies only when no icon is given.
        int fontSize = 12;
        if (icon != null) {
            int iconHeight = icon.getIconHeight();
            int iconWidth = icon.getIconWidth();
            // The font size is the smaller side minus 6; e.g. a 16-wide, 20-high icon gives 10.
            if (iconHeight >= iconWidth) {
                fontSize = iconWidth - 6;
            }
            else {
                fontSize = iconHeight - 6;
            }
        }
        font = new Font("Dialog", Font.BOLD, fontSize);
    }


    public void setLetter(Character theLetter) {
        if (theLetter == null) {
            letter = null;
        }
        else {
            // TextLayout and drawString need a String, so the boxed char becomes a one-character
            // string.
            letter = new String(new char[] {theLetter.charValue()});
        }
    }
}
