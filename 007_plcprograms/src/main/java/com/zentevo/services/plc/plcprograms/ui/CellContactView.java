/*
 * Draws a ladder contact. init maps the typeContact property to open, closed, P or N. paint draws
 * the type mark, then the left wire and left bar in the left-side state, then the right bar and
 * right wire in the contact's own on state, and finally the variable name above the contact. A
 * contact's input and output can therefore show different states. isReverse marks closed and N
 * contacts as inverting.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Symbole Contact d'un programme LADDER
 */
public class CellContactView extends CellView {
    private String type = null;

    private final static int OPEN_CONTACT = 0;
    private final static int CLOSED_CONTACT = 1;
    private final static int P_CONTACT = 2; // P
    private final static int N_CONTACT = 3; // N

    private int typeId = OPEN_CONTACT;

    protected void init() {
        type = cell.getProperty("typeContact");
        varName = cell.getProperty("VariableName");

        // A null type, "openContact" or any unrecognised value keeps OPEN_CONTACT. The literals 1,
        // 2 and 3 equal CLOSED_CONTACT, P_CONTACT and N_CONTACT.
        if (type != null && !type.equalsIgnoreCase("openContact")) {
            if (type.equalsIgnoreCase("closedContact")) {
                typeId = 1;
            } else if (type.equalsIgnoreCase("PContact")) {
                typeId = 2;
            } else if (type.equalsIgnoreCase("NContact")) {
                typeId = 3;
            }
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

        double px2;
        double colInt = cell.getCol();
        double rowInt = cell.getRow();

        int width = getWidth();
        int height = getHeight();

        // Example with width 90 and height 60: codeHeight is py+40, center1 is px+30 and center2
        // is px+60.
        double codeHeight = py + (0.6666666666666666 * height); // Ligne horizontale du symbole (contact)
        double center1 = px + (0.3333333333333333 * width); // Bord gauche du symbole
        double center2 = px + (int) (0.6666666666666666 * width); // Bord droit du symbole

        int fontSize = CellViewUtils.getFontSize(height, cell.getCodeMode());

        int longueurDominoInt = 0;
        int hauteurDominoInt = 0;

        switch (typeId) {
            case CLOSED_CONTACT: {
                // With fontSize 10, the half-height is 4. With the 30-pixel gap, longueurDominoInt
                // is 24, so the slash runs from (px+54, codeHeight-4) to (px+36, codeHeight+4).
                hauteurDominoInt = (int) ((int) (fontSize * 1.3) / 2 * 0.8);
                longueurDominoInt = (int) ((center2 - center1) * 0.8);

                CellViewUtils.drawLine(center1 + longueurDominoInt, codeHeight - hauteurDominoInt, center2 - longueurDominoInt, codeHeight + hauteurDominoInt, g);
                break;
            }
            case P_CONTACT: {
                CellViewUtils.paintStringCentered(center1, center2, codeHeight, (int) (fontSize * 1.3), "P", g);
                break;
            }
            case N_CONTACT: {
                CellViewUtils.paintStringCentered(center1, center2, codeHeight, (int) (fontSize * 1.3), "N", g);
                break;
            }
        }

        // The two vertical bars extend a quarter of the height above and below the centre line.
        int py2 = (int) (0.25 * height);

        setStroke(g, isLeftOn, stroke); // Left
        g.setColor(leftColor);

        // Lignes -  verticales et horizontales-  à gauche du symbol:
        px2 = px;
        // The left wire is lengthened for either a left link or a vertical link, so that it
        // reaches the connecting line.
        if (cell.hasLeftLink(colInt, rowInt) || cell.hasVLink())
            px2 -= (width * 0.1);

        CellViewUtils.drawLine(px2, codeHeight, center1, codeHeight, g);
        // Each bar is drawn one pixel inside its edge, here to the right of center1 and later to
        // the left of center2.
        CellViewUtils.drawLine(center1 + 1, codeHeight - py2, center1 + 1, codeHeight + py2, g);

        // The right side uses isOn rather than isLeftOn, so it shows the contact's result.
        setStroke(g, isOn, stroke); // Right
        g.setColor(rightColor);

        // Lignes -  verticales et horizontales- à droite du symbol:
        px2 = (px + getWidth());
        // The right-link check looks at the next column, col+1.
        if (cell.hasRightLink(colInt + 1, rowInt))
            px2 -= (width * 0.1);
        CellViewUtils.drawLine(center2, codeHeight, px2, codeHeight, g);
        CellViewUtils.drawLine(center2 - 1, codeHeight - py2, center2 - 1, codeHeight + py2, g);

        setStroke(g, false, stroke);
        g.setColor(textColor);

        // Le nom de la variable au dessus du symbol Contact:
        if (varName != null) {
            // The name is placed an eighth of the height below the cell top.
            printVariableName(px, py + (py2 / 2), varName, fontSize, g);
        }

        postPaint(g);

        super.paint(g);
    }

    protected boolean isReverse() {
        if (typeId == CLOSED_CONTACT || typeId == N_CONTACT)
            return true;

        return false;
    }

    /**
     * Evaluates the variable name cached by init; returns false when there is no cell.
     */
    protected boolean isExpressionOn() {
        if (cell != null) {
            return isExpressionOn(varName);
        }

        return false;
    }

    public boolean isExpressionAvailable() {
        return isExpressionAvailable(varName);
    }
}
