/*
 * Draws RET and JUMP control blocks, chosen by the typeControl property; without a type only the
 * base painting runs. A RET block centres its label between a left-pointing and a right-pointing
 * arrowhead, with a wire from the left edge to the first arrowhead. A JUMP block draws a wire to a
 * double arrowhead at 80% of the width and writes its label near the top left.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Affichage des blocks RET et JUMP
 */

public class CellControlView extends CellView {

    public void paint(Graphics g) {
        if (cell == null) {
            return;
        }

        Point2D p = getAbsoluteLocation();

        double px = p.getX();
        double py = p.getY();

        // Despite its name, this holds an x coordinate: the tip of the first JUMP arrowhead.
        double jumpSymbolWidth = px + (0.8 * getWidth()); // Position de la pointe du symbole JUMP

        double symbolHeight = py + (0.6666666666666666 * getHeight()); // Ligne horizontale du symbole

        double px2 = px;

        String type = cell.getProperty("typeControl");

        String rtLabel;

        int strWidth;

        int fontSize;

        // Without a control type, nothing of its own is drawn.
        if (type == null)
        {
            super.paint(g);
            return;
        }

        fontSize = CellViewUtils.getFontSize( getHeight(), cell.getCodeMode() );

        if ( type.equals("retCoil"))
        {
            rtLabel = cell.getProperty("label");

            if (rtLabel == null)
            {
                // A missing label is treated as an empty string, so its width is zero and the
                // arrowheads close in on the centre.
                rtLabel = "";
            }

            // The returned text width decides where the two arrowheads are placed.
            strWidth = CellViewUtils.paintStringCentered(px, px + getWidth(), symbolHeight, fontSize, rtLabel, g);

            // Ligne droite de départ au début d'un block RET
            px2 = px + (getWidth() / 2) - (strWidth / 2) - (int) (0.1 * getWidth());
            // With width 80 and a text width of 20, the left tip lands at px+40-10-8 = px+22 and
            // the right tip at px+58.
            CellViewUtils.drawLine(px, symbolHeight, px2, symbolHeight, g);

            // Flèche + au début d'un block RET
            CellViewUtils.drawLine(px2, symbolHeight, px2 + (0.2 * getWidth()) + 1, symbolHeight - (0.2 * getHeight()), g);
            CellViewUtils.drawLine(px2, symbolHeight, px2 + (0.2 * getWidth()) + 1, symbolHeight + (0.2 * getHeight()), g);

            // Flèche + à la fin du block RET
            px2 = px + (getWidth() / 2) + (strWidth / 2) + (int) (0.1 * getWidth());
            // This arrowhead's strokes run left from the tip toward the label, forming ">".
            CellViewUtils.drawLine(px2, symbolHeight, px2 - (0.2 * getWidth()) + 1, symbolHeight - (0.2 * getHeight()), g);
            CellViewUtils.drawLine(px2, symbolHeight, px2 - (0.2 * getWidth()) + 1, symbolHeight + (int) (0.2 * getHeight()), g);

        } else if (type.equals("jumpCoil"))
        {
            // As in the other views, a left link lengthens the wire by a tenth of the width.
            if (cell.hasLeftLink(cell.getCol(), cell.getRow()))
               { px2 -= (0.1 * getWidth()); }

            CellViewUtils.drawLine(px2, symbolHeight, jumpSymbolWidth, symbolHeight, g); // Horizontal à gauche du symbole JUMP
            // Each arrowhead's arms end a fifth of the width behind the tip, plus one pixel.
            px2 = jumpSymbolWidth - (int) (0.2 * getWidth()) + 1;
            CellViewUtils.drawLine(jumpSymbolWidth, symbolHeight, px2, symbolHeight - (int) (0.2 * getHeight()), g); // ascendante
            CellViewUtils.drawLine(jumpSymbolWidth, symbolHeight, px2, symbolHeight + (int) (0.2 * getHeight()), g); // descendante

            // Shifting the tip and the arm ends by an eighth of the height draws a second
            // arrowhead beside the first, giving ">>".
            px2 += (int) (0.125 * getHeight());
            jumpSymbolWidth += (int) (0.125 * getHeight());

            CellViewUtils.drawLine(jumpSymbolWidth, symbolHeight, px2, symbolHeight - (int) (0.2 * getHeight()), g); // ascendante
            CellViewUtils.drawLine(jumpSymbolWidth, symbolHeight, px2, symbolHeight + (int) (0.2 * getHeight()), g); // descendante

            CellViewUtils.paintString(px + (int) (0.125 * getWidth()), py + (int) (0.125 * getHeight()), fontSize, cell.getProperty("label"), g);
        }

        // Both branches finish with the base-class painting.
        super.paint(g);
    }
}
