/*
 * Composes an icon with a small marker, either a diamond or a filled square outlined in dark grey,
 * placed at one of the SwingConstants sides. Sizing and painting both depend on boxPosition. TOP
 * and BOTTOM add boxWidth to the height, LEFT and RIGHT add twice boxWidth to the width, and for
 * TOP or LEFT paintIcon shifts the inner icon by the same amount. The marker is drawn by _drawBox
 * after the icon, so it paints over whatever lies beneath it, and only when a box colour is set.
 */
package com.zentevo.services.plc.plcprograms.ui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * An icon which shows another icon, with a little box drawn beside it at the
 * configured position.
 */
public class IconWithBox implements Icon, SwingConstants {

    /**
     * Values for style; _drawBox's switch draws nothing for any other value.
     */
    public static final int STYLE_SQUARE = 0;


    public static final int STYLE_LOZENGE = 1;


    private Icon icon;


    private Color boxColor;


    /**
     * Side length in pixels of the marker; also the extra height for TOP/BOTTOM and half the extra
     * width for LEFT/RIGHT.
     */
    private int boxWidth;


    /**
     * Expected to be SwingConstants TOP, BOTTOM, LEFT or RIGHT. Any other value reserves no extra
     * space, but the marker is placed as for RIGHT.
     */
    private int boxPosition;


    private int style = STYLE_LOZENGE;


    public IconWithBox() {
        this(null);
    }


    public IconWithBox(Icon theIcon) {
        // Defaults: a red 3-pixel marker on the left.
        this(theIcon, Color.RED, 3, LEFT);
    }


    public IconWithBox(Icon theIcon, Color theColor, int theWidth, int thePosition) {
        icon = theIcon;
        boxColor = theColor;
        boxWidth = theWidth;
        boxPosition = thePosition;
    }


    /**
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight() {
        // Without an inner icon the height is 0 even for TOP or BOTTOM, while getIconWidth still
        // counts the box for LEFT or RIGHT.
        if (icon != null) {
            if ((boxPosition == TOP) || (boxPosition == BOTTOM)) {
                return icon.getIconHeight() + boxWidth;
            }
            else {
                return icon.getIconHeight();
            }
        }
        else {
            return 0;
        }
    }


    /**
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth() {
        int iconWidth = 0;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
        }
        // Twice boxWidth is reserved horizontally; e.g. a 16-wide icon with boxWidth 3 on the LEFT
        // reports 22.
        if ((boxPosition == RIGHT) || (boxPosition == LEFT)) {
            iconWidth = iconWidth + (2 * boxWidth);
        }
        return iconWidth;
    }


    /**
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    public void paintIcon(Component theComponent, Graphics theGraphics, int x, int y) {
        // Only TOP and LEFT move the inner icon; for BOTTOM and RIGHT the reserved space lies
        // after it.
        int tempX = x;
        int tempY = y;
        if (boxPosition == TOP) {
            tempY = tempY + boxWidth;
        }
        else if (boxPosition == LEFT) {
            tempX = tempX + (2 * boxWidth);
        }
        if (icon != null) {
            icon.paintIcon(theComponent, theGraphics, tempX, tempY);
        }
        if (boxColor != null) {
            // The marker gets the unshifted origin; _drawBox works out its own offsets from the
            // inner icon's size.
            _drawBox(theComponent, theGraphics, x, y);
        }
    }


    /**
     * Places the marker from the inner icon's size plus a fixed 3-pixel inset, then fills and
     * outlines it in the current style.
     */
    private void _drawBox(Component theComponent, Graphics theGraphics, int x, int y) {
        // Work out required dimensions
        int iconWidth = 0;
        int iconHeight = 0;
        int extraHorizontalOffset = 3;
        int extraVerticalOffset = 3;
        int tempX = x;
        int tempY = y;
        if (icon != null) {
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
        }
        // Example: TOP with a 16x16 icon, boxWidth 3 and origin (0,0) puts the marker's top-left
        // at (10,3).
        if (boxPosition == TOP) {
            tempY = tempY + extraVerticalOffset;
            tempX = tempX + iconWidth - boxWidth - extraHorizontalOffset;
        }
        else if (boxPosition == BOTTOM) {
            tempY = tempY + iconHeight - extraVerticalOffset;
            tempX = tempX + iconWidth - boxWidth - extraHorizontalOffset;
        }
        else if (boxPosition == LEFT) {
            tempX = tempX + extraHorizontalOffset;
            tempY = tempY + iconHeight - boxWidth - extraVerticalOffset;
        }
        else {
            // For RIGHT and any unrecognised position the marker starts 3 pixels inside the icon's
            // right edge, level with the bottom inset.
            tempX = tempX + iconWidth - extraHorizontalOffset;
            tempY = tempY + iconHeight - boxWidth - extraVerticalOffset;
        }
        switch (style) {
            case STYLE_LOZENGE:
                theGraphics.setColor(boxColor);
                // Diamond vertices run clockwise from the top: top-centre, right-middle,
                // bottom-centre and left-middle of the boxWidth square. Integer division rounds
                // the centres down for odd widths.
                int[] xPoints = {tempX + (boxWidth / 2), tempX + boxWidth, tempX + (boxWidth / 2), tempX};
                int[] yPoints = {tempY, tempY + (boxWidth / 2), tempY + boxWidth, tempY + (boxWidth / 2)};
                Polygon polygon = new Polygon(xPoints, yPoints, 4);
                theGraphics.fillPolygon(polygon);
                // Dark grey stays set on the graphics after painting.
                theGraphics.setColor(Color.DARK_GRAY);
                theGraphics.drawPolygon(polygon);
                break;
            case STYLE_SQUARE:
                theGraphics.setColor(boxColor);
                theGraphics.fillRect(tempX, tempY, boxWidth, boxWidth);
                theGraphics.setColor(Color.DARK_GRAY);
                theGraphics.drawRect(tempX, tempY, boxWidth, boxWidth);
        }
    }


    public void setIcon(Icon theIcon) {
        icon = theIcon;
    }


    public void setBoxColor(Color theColor) {
        boxColor = theColor;
    }


    public void setBoxWidth(int theWidth) {
        boxWidth = theWidth;
    }


    public void setBoxPosition(int thePosition) {
        boxPosition = thePosition;
    }


    /**
     * Accepts STYLE_SQUARE or STYLE_LOZENGE; the field starts as STYLE_LOZENGE.
     */
    public void setStyle(int theStyle) {
        style = theStyle;
    }

}
