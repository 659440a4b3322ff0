/*
 * Draws a horizontal line to the middle of an eight-unit span, followed by two chevrons one unit
 * apart, then writes the label property above it. Every size is derived from the view's width and
 * height.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Draws a jump object: a line ending in a double arrowhead, with its label.
 */
public class CellJumpObjectView extends CellView {

    public CellJumpObjectView() {
        super();
    }

    /**
     * Redraw the cell
     */
    @Override
    public void paint(Graphics g) {
        if (cell == null) {
            return ;
        }
        prePaint(g);
        Point2D absLoc = getAbsoluteLocation();
        double x = absLoc.getX();
        double y = absLoc.getY();
        int lgtCell = 8;
        int lgtLnk = 3;
        double minYCell = 2.0 / 3.0;

        int width = getWidth();
        int height = getHeight();
        // With lgtCell/2 = 4 (integer division), middleX is 4.5 units in; middleY is 2/3*3 = 2
        // rows down, so getHeight() 30 puts it at y+60.
        double middleX = x + ((lgtCell / 2) * width) + (width / 2);
        double middleY = y + (height * minYCell * lgtLnk);

        CellViewUtils.drawLine(x, middleY, middleX, middleY, g);
        double leftX = middleX - width;
        double leftY = middleY - (height * minYCell);
        // The first chevron's two strokes go back one unit and up/down two thirds of a row from
        // the line's end.
        CellViewUtils.drawLine(middleX, middleY, leftX, leftY, g);

        leftY = middleY + (height * minYCell);
        CellViewUtils.drawLine(middleX, middleY, leftX, leftY, g);

        // The second chevron's tip sits at 5 units, half a unit past the first, with the same
        // stroke shape.
        double rightX = x + (width * ((lgtCell / 2) + 1));
        double rightY = leftY;
        leftY = middleY;
        CellViewUtils.drawLine(rightX, leftY, rightX - width, rightY, g);

        rightY = middleY - (height * minYCell);
        leftY = middleY;
        CellViewUtils.drawLine(rightX, leftY, rightX - width, rightY, g);


        // The font is sized as if the cell were six rows tall.
        int fontSize = CellViewUtils.getFontSize(height * lgtLnk * 2, cell.getCodeMode());

        CellViewUtils.paintString(x + (lgtCell * width) / 2, y + height - fontSize, fontSize, cell.getProperty("label"), g);
        postPaint(g);
        super.paint(g);
    }
}
