/*
 * Wraps another Swing icon and paints it inset over a filled rectangle, so the colour shows as a
 * frame borderWidth pixels wide on every side. The reported size is the inner icon's size plus
 * twice the border width. paintIcon fills exactly that area, then paints the inner icon offset by
 * the width. The setters change the fields that both sizing and painting read.
 */
package com.zentevo.services.plc.plcprograms.ui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon drawn over a filled border of a given colour and width.
 */
public class BorderedIcon implements Icon {

    private Icon icon;


    private Color borderColor;


    private int borderWidth;


    public BorderedIcon() {
        this(null);
    }


    public BorderedIcon(Icon theIcon) {
        // Defaults to a one-pixel red frame.
        this(theIcon, Color.RED, 1);
    }


    public BorderedIcon(Icon theIcon, Color theColor, int theWidth) {
        icon = theIcon;
        borderColor = theColor;
        borderWidth = theWidth;
    }


    public int getIconHeight() {
        return icon.getIconHeight() + (borderWidth * 2);
    }


    public int getIconWidth() {
        return icon.getIconWidth() + (borderWidth * 2);
    }


    public void paintIcon(Component theComponent, Graphics theGraphics, int x, int y) {
        if (borderColor != null) {
            theGraphics.setColor(borderColor);
        }
        // With a null borderColor the graphics keeps its current colour and still fills. Example:
        // a 16x16 icon with width 1 fills 18x18 and paints the icon at (x+1, y+1).
        theGraphics.fillRect(x, y, getIconWidth(), getIconHeight());
        if (icon != null) {
            icon.paintIcon(theComponent, theGraphics, x + borderWidth, y + borderWidth);
        }
    }


    public void setIcon(Icon theIcon) {
        icon = theIcon;
    }


    public void setBorderColor(Color theColor) {
        borderColor = theColor;
    }


    public void setBorderWidth(int theWidth) {
        borderWidth = theWidth;
    }
}
