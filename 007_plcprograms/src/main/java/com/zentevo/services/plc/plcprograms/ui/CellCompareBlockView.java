/*
 * Draws a COMPARE block. A wire runs at two-thirds height across all of the cell's columns, a
 * white box covers it, the expression is truncated to fit inside the box, and a title appears
 * above. The full expression is registered together with the rectangle of the text shown. Both
 * state queries use the "expression" property, and availability also requires the left side to be
 * available.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Bloc COMPARE
 */

public class CellCompareBlockView extends CellView {

    public void paint(Graphics g) {
        if (cell == null) {
            return;
        }

        prePaint(g);

        Point2D p = getAbsoluteLocation();

        double px = p.getX();
        double py = p.getY();

        double px4 = (int) (px + (int) (0.3333333333333333 * getWidth()));
        double py4 = (int) (py + (int) (0.6666666666666666 * getHeight()));

        double px2 = px;

        // When a link arrives from the left, the lead-in wire starts a tenth of a width earlier so
        // that it meets that link.
        if (cell.hasLeftLink(cell.getCol(), cell.getRow())) {
            px2 -= (0.1 * getWidth());
        }
        CellViewUtils.drawLine(px2, py4, px4, py4, g);

        int widthCol = cell.getWidthCol();

        // With width 80 and widthCol 3, the wire ends at px+240-8 = px+232.
        px2 = (px + ((getWidth() * widthCol) - (getWidth() * 0.1)));
        g.drawLine((int) px4, (int) py4, (int) px2, (int) py4);

        px4 = px + (int) (0.25 * getWidth());
        py4 = (int) (py + (int) (0.25 * getHeight()));

        // With width 80 and 3 columns, boxWidth is 240-40 = 200, so the box runs from px+20 to
        // px+220.
        int boxWidth = (-(int) (0.5 * getWidth())) + (getWidth() * widthCol);

        int height = (int) (0.75 * getHeight());

        CellViewUtils.paintRect(px4, py4, boxWidth, height, Color.WHITE, g);

        int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());

        String fullText = cell.getProperty("expression");

        // The smaller font lets more of the expression fit in the box.
        int fontSizeSMALL = (int) (fontSize * 0.9);// 90% - Pour afficher une meilleure expression possible à l'intérieur du bloc 'Compare'

        String text;

        // With no expression, text stays null and the position entry records an empty string.
        if (fullText != null) {
            text = CellViewUtils.trunckString(fullText, fontSizeSMALL, boxWidth, g);
        } else {
            text = fullText;
            fullText = "";
        }

        // The baseline moves to the vertical middle of the box.
        py4 += (height / 2);

        CellViewUtils.paintStringCentered((int) px4, (int) px4 + boxWidth, (int) py4, fontSizeSMALL, text, g);

        addTextPosition(fullText,
                CellViewUtils.getRectangle((int) px4, (int) py4 - (fontSizeSMALL / 2), fontSizeSMALL, text, 0, g), null);

        double titleY = py + CellViewUtils.getStringHeight("COMPARE", fontSize, g) / 2;

        CellViewUtils.paintString(px4 + (boxWidth / 2), titleY, fontSize, "COMPARE", Color.WHITE, 1, g);
        postPaint(g);
        super.paint(g);
    }

    public boolean isExpressionOn() {
        if (cell != null) {
            return isExpressionOn(cell.getProperty("expression"));
        }

        return false;
    }

    public boolean isExpressionAvailable() {
        // Unavailable when the expression has no runtime value or the left side is unavailable.
        if (cell.getRTValue(cell.getProperty("expression")) == null || !isLeftAvailable())
            return false;

        return true;
    }
}
