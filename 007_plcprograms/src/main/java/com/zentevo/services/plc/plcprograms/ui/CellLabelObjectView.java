/*
 * Draws the label property followed by a colon, one unit in from the cell's left, using a font
 * sized for a six-row cell.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Draws a label object: the label text followed by a colon.
 *
 */
public class CellLabelObjectView extends CellView {

    public CellLabelObjectView() {
        super();
    }

    /**
     * Redraw the cell
     */
    public void paint(Graphics g) {
        if (cell == null) {
            return ;
        }
        prePaint(g);
        Point2D absLoc = getAbsoluteLocation();
        double x = absLoc.getX();
        double y = absLoc.getY();

        int spaces = 8;
        int charLgt = 3;

        double x2 = x + getWidth();
        double y2 = y;

        //segmento label
        int fontSize = CellViewUtils.getFontSize(getHeight() * charLgt * 2, cell.getCodeMode());
        String sLabel = cell.getProperty("label");
        // The text is cut to seven units so that, after the one-unit indent, it stays within the
        // eight-unit span.
        sLabel = CellViewUtils.trunckString(sLabel, fontSize, getWidth() * (spaces - 1), g);
        // The colon is added after truncation, so it can run slightly past that width.
        CellViewUtils.paintString(x2, y2, fontSize, sLabel + ":", 0, g);
        postPaint(g);
        super.paint(g);
    }
}
