package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Dessin d'une divergence alternative d'un etat vers plusieurs etats
 */
public class CellAltBranchView extends CellView {

    boolean northStep = false;
    int cellRelativePos;

    protected void init() {
        super.init();

        // relativePos must hold an integer; Integer.parseInt throws if the property is missing or
        // not numeric, so init fails.
        cellRelativePos = Integer.parseInt(cell.getProperty("relativePos"));

        // Une etape au nord, à la meme position relative, est reliée par un trait vertical:
        if (!(cell.hasNorthCell(cell.getCol() + cellRelativePos)
                && (cell.getNorthCellView(cell.getCol() + cellRelativePos) instanceof CellStepView))) {
            return;
        } else {
            northStep = true;
        }
    }

    public void paint(Graphics g) {
        if (cell == null) {
            return;
        }

        prePaint(g);

        Point2D p = getAbsoluteLocation();

        double px = p.getX();
        double py = p.getY();

        int width = getWidth();
        int height = getHeight();

        int widthCol = cell.getWidthCol();

        int margin = width / 20;

        int stepEventHeight = height / 10;

        double staticPy = (py + stepEventHeight);

        // Each pass draws one of the widthCol columns at offset width*i. With width 100 and i 2:
        // left 200, middle 250, right 300. Columns after the first also bridge the margin gap left
        // by the previous column.
        for (int i = 0; i < widthCol; i++) {

            // LEFT, MIDDLE, RIGHT POINTS:
            double leftPoint = (px + (width * i));
            double rightPoint = (px + (width * (i + 1)));
            // width/2 is integer division, so an odd width puts the middle half a pixel left (101
            // gives 50).
            double middlePoint = (px + (width * i) + (width / 2));

            // HORIZONTAL PART:
            CellViewUtils.drawLine(leftPoint + margin, staticPy, rightPoint - margin, staticPy, g);

            // LEFT SIDE:
            if (i > 0) CellViewUtils.drawLine(leftPoint - margin, staticPy, leftPoint + margin, staticPy, g);

            // MIDDLE:
            // CELL EXISTS IN THE LAYOUT:
            if (cell.hasCell(cell.getCol() + i)) {
                // A column with a cell below drops a third of the height; an empty column drops
                // only a tenth.
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy + ((2 * height) / 6), g);
            } else { //  CELL DOES NOT EXISTS IN THE LAYOUT:
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy + stepEventHeight, g);
            }

            // Only the column at relativePos is tied to the north step, and only when init found a
            // step view there.
            if (i == cellRelativePos) {
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy + (height / 20), g);

                // North step:
                if (northStep) {
                    CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy - (getHeight() / 3), g);
                }
            }
        }

        postPaint(g);
    }
}
