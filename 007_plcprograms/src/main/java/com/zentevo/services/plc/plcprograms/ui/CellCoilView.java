/*
 * Draws a ladder coil symbol. init reads the variable name and coil type from the cell properties,
 * turns the type string into one of the integer type codes and records whether a link arrives from
 * the left. paint draws the type-specific mark inside the symbol, then the two arcs and both wires
 * in the left-side stroke and colour, then the variable name above. The same type code drives the
 * state queries: isReverse, isOnIfLeftOn and isGuiAvailable. Until init has run, paint sees the
 * defaults: a plain coil with no left link.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Symbole Coil (bobine) d'un programme LADDER
 */
public class CellCoilView extends CellView {
    private String varName = null;
    private String type = null;

    /**
     * The type codes are compared only inside this class, so their values just have to be
     * distinct.
     */
    private final static int COIL = 0;
    private final static int NOT_COIL = 1;
    private final static int P_COIL = 2; // P
    private final static int N_COIL = 3; // N
    private final static int R_COIL = 4; // REinitialisation
    private final static int S_COIL = 5; // SEt
    private final static int HALT_COIL = 6; // Halt
    private final static int CALL_COIL = 7; // Call
    private final static int HASH_COIL = 8; // Hash

    private int typeId = COIL;

    private boolean hasLeftLink = false;

    protected void init() {
        if (cell != null) {
            varName = cell.getProperty("VariableName");
            type = cell.getProperty("typeCoil");

            // Matching ignores case, so "PCOIL" and "pcoil" both give P_COIL; a null or
            // unrecognised type string leaves typeId at its previous value, which is COIL at
            // first.
            if (type == null || type.equalsIgnoreCase("coil")) {
                typeId = COIL;
            } else if (type.equalsIgnoreCase("notCoil")) {
                typeId = NOT_COIL;
            } else if (type.equalsIgnoreCase("PCoil")) {
                typeId = P_COIL;
            } else if (type.equalsIgnoreCase("NCoil")) {
                typeId = N_COIL;
            } else if (type.equalsIgnoreCase("callCoil")) {
                typeId = CALL_COIL;
            } else if (type.equalsIgnoreCase("haltCoil")) {
                typeId = HALT_COIL;
            } else if (type.equalsIgnoreCase("setCoil")) {
                typeId = S_COIL;
            } else if (type.equalsIgnoreCase("resetCoil")) {
                typeId = R_COIL;
            } else if (type.equalsIgnoreCase("hashCoil")) {
                typeId = HASH_COIL;
            }

            hasLeftLink = cell.hasLeftLink(cell.getCol(), cell.getRow());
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

        // Example with height 60 and width 80: codeHeight is py+40, the symbol spans px+20 to
        // px+60 (cellWidth 40), arch is 20 and arc is 15.
        int fontSize = CellViewUtils.getFontSize(height, cell.getCodeMode());
        int codeWidth = width / 2;
        double codeHeight = py + (0.6666666666666666 * height); // Ligne horizontale du symbole coil

        double center3 = px + (0.25 * width); // Bord gauche du symbole
        double center4 = px + (0.75 * width); // Bord droit du symbole

        int arch = (int) (height * 0.3333333333333333); // 33,3% -- On divise par 3 la hauteur du carré dans lequel s'inscrit le symbole
        int arc = (int) (height * 0.25);

        int cellWidth = (int) (center4 - center3);

        double px2 = px;

        switch (typeId) {
            case NOT_COIL: {
                // The integer division happens before the 0.8 factor; with fontSize 10 this gives
                // (13/2)*0.8 = 4.8, truncated to 4.
                int dominoHeight = (int) ((int) (fontSize * 1.3) / 2 * 0.8);
                int dominoWidth = (int) (0.3333333333333333 * width);
                double dominoLeft = px + dominoWidth;
                double dominoRight = px + 2 * dominoWidth;
                int dominoWidthInt = (int) ((dominoRight - dominoLeft) * 0.8);

                // With width 80, dominoWidthInt is 20, so the slash runs from (px+46,
                // codeHeight-4) down to (px+32, codeHeight+4) and crosses the symbol's centre
                // line.
                g.drawLine((int) (dominoLeft + dominoWidthInt), (int) (codeHeight - dominoHeight), (int) (dominoRight - dominoWidthInt), (int) (codeHeight + dominoHeight));

                break;
            }
            case P_COIL: {
                // The letter is centred between the two symbol edges, at 1.3 times the normal font
                // size.
                CellViewUtils.paintStringCentered((int) center3, (int) center4, (int) codeHeight, (int) (fontSize * 1.3), "P", g);
                break;
            }
            case N_COIL: {
                CellViewUtils.paintStringCentered((int) center3, (int) center4, (int) codeHeight, (int) (fontSize * 1.3), "N", g);
                break;
            }
            case R_COIL: {
                CellViewUtils.paintStringCentered(center3, center4, codeHeight, (int) (fontSize * 1.3), "R", g);
                break;
            }
            case S_COIL: {
                CellViewUtils.paintStringCentered(center3, center4, codeHeight, (int) (fontSize * 1.3), "S", g);
                break;
            }
            case HALT_COIL: {
                CellViewUtils.paintStringCentered(center3, center4, codeHeight, (int) (fontSize * 1.3), "H", g);
                break;
            }
            case CALL_COIL: {
                CellViewUtils.paintStringCentered((int) center3, (int) center4, (int) codeHeight, (int) (fontSize * 1.3), "C", g);
                break;
            }
            case HASH_COIL: {
                CellViewUtils.paintStringCentered(center3, center4, codeHeight, (int) (fontSize * 1.3), "*", g);
                break;
            }
        }

        // The arcs and both wires take the stroke and colour of the left-side state, so the whole
        // symbol shows the incoming power.
        setStroke(g, isLeftOn, stroke); // Left
        g.setColor(leftColor);

        // Lignes horizontales à gauche et à droite du code symbol:
        if (hasLeftLink)
            px2 -= (width * 0.1);
        // Both arcs belong to the ellipse bounded by center3..center4 and codeHeight±arch. Angles
        // count counter-clockwise from three o'clock, so 130° plus 100° gives the left bracket and
        // -50° plus 100° gives the right one.
        g.drawArc((int) center3, (int) (codeHeight - arch), cellWidth, arch * 2, 130, 100);
        CellViewUtils.drawLine(px2, codeHeight, center3, codeHeight, g);

        // The right wire always ends at the cell's right edge; only the left wire is extended for
        // a link.
        px2 = px + getWidth();
        g.drawArc((int) center3, (int) (codeHeight - arch), cellWidth, arch * 2, -50, 100);
        CellViewUtils.drawLine(center4, codeHeight, px2, codeHeight, g);

        setStroke(g, false, stroke);
        g.setColor(textColor);

        // Le nom de la variable au dessus du code:
        if (varName != null) {
            // The name sits about an eighth of the height below the cell top (arc/2), above the
            // symbol.
            printVariableName(px, py + (arc / 2), varName, fontSize, g);
        }

        postPaint(g);

        super.paint(g);
    }

    /**
     * A coil's on state is simply its incoming left state.
     */
    public boolean isOn() {
        return isLeftOn;
    }

    /**
     * Negated and N coils report reversed logic; every other type does not.
     */
    protected boolean isReverse() {
        if (typeId == NOT_COIL || typeId == N_COIL)
            return true;

        return false;
    }

    protected boolean isOnIfLeftOn() {
        if (typeId == CALL_COIL) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when there is no cell; otherwise the variable name is re-read from the
     * properties instead of using the cached varName.
     */
    public boolean isExpressionOn() {
        if (cell != null && isExpressionOn(cell.getProperty("VariableName"))) {
            return true;
        }

        return false;
    }

    public boolean isExpressionAvailable() {
        return isExpressionAvailable(
                cell.getProperty("VariableName"));
    }

    public boolean isGuiAvailable() {
        // Halt and call coils are always GUI-available; other types follow the base-class answer.
        if (typeId != HALT_COIL && typeId != CALL_COIL && !super.isGuiAvailable()) {
            return false;
        }

        return true;
    }
}
