package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Dessin d'une convergence alternative de plusieurs etats vers un seul etat
 */
public class CellAltJointView extends CellView {

    boolean southStep = false;
    int cellRelativePos;

    protected void init() {
        super.init();

        // relativePos must hold an integer; Integer.parseInt throws if the property is missing or
        // not numeric, so init fails.
        cellRelativePos = Integer.parseInt(cell.getProperty("relativePos"));

        // Une etape au sud, à la meme position relative, est reliée par un trait vertical:
        if (!(cell.hasSouthCell(cell.getCol() + cellRelativePos)
                && (cell.getSouthCellView(cell.getCol() + cellRelativePos) instanceof CellStepView))) {
            return;
        } else {
            southStep = true;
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

        int height = getHeight();
        int width = getWidth();

        int widthCol = cell.getWidthCol();

        // Tout en bas de la boite:
        double staticPy = (py + ((height * 9) / 10));

        int margin = width / 20;

        // One pass per column at offset width*i. With width 100 and i 1: left 100, middle 150,
        // right 200.
        for (int i = 0; i < widthCol; i++) {

            // LEFT, MIDDLE, RIGHT POINTS:
            double leftPoint = (px + (width * i));
            double rightPoint = (px + (width * (i + 1)));
            double middlePoint = (px + (width * i) + (width / 2));

            // HORIZONTAL BOTTOM PART:
            CellViewUtils.drawLine(leftPoint + margin, staticPy, rightPoint - margin, staticPy, g);

            // LEFT SIDE:
            if (i > 0) CellViewUtils.drawLine(leftPoint - margin, staticPy, leftPoint + margin, staticPy, g);

            // MIDDLE:
            // CELL EXISTS IN THE LAYOUT:
            if (cell.hasCell(cell.getCol() + i)) {
                // A column with a cell above rises a third of the height; an empty column rises
                // only a twentieth of the width.
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy - ((2 * height) / 6), g);
            } else { //  CELL DOES NOT EXISTS IN THE LAYOUT:
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy - margin, g);
            }

            // Only the column at relativePos goes down to the south step, and only when init found
            // a step view there.
            if (i == cellRelativePos) {
                CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy + margin, g);

                // South step:
                if (southStep) {
                    CellViewUtils.drawLine(middlePoint, staticPy, middlePoint, staticPy + (getHeight() / 3), g);
                }
            }
        }

        postPaint(g);
    }
}
