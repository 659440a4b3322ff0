/*
 * Draws a horizontal link across the cell's column width at two thirds of the row height, using
 * the right colour and the highlighted-stroke flag when the left side is available. isOn and
 * isExpressionAvailable read the inherited state.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

public class CellHLinkView extends CellView {

    public CellHLinkView() {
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
        // The flag passed to setStroke is true only when the left is available and either this
        // cell or its left side is on.
        setStroke(g, (isOn || isLeftOn) && isLeftAvailable(), stroke);
        if (isLeftAvailable()){
          g.setColor(rightColor);
        }
        else{
          g.setColor(defColor);
        }

        Point2D absLoc = getAbsoluteLocation();
        double x = absLoc.getX();
        double y = absLoc.getY();
        // The link starts a tenth of a unit early to join the previous cell; the last cell in a
        // line also extends a tenth past its end.
        x = x - (getWidth() * 0.1);
        int width = cell.getWidthCol();
        double x2 = x + (getWidth() * width);

        if (cell.isLastInLine()){
          x2 += (getWidth() * 0.1);
        }
        double y2 = y + ((2.0 / 3.0) * getHeight());
        CellViewUtils.drawLine(x, y2, x2, y2, g);
        postPaint(g);
        super.paint(g);
    }

  public boolean isOn() {
        if (isOn || isVLinkOn) {
            return true;
        } else {
            return false;
        }
    }

  public boolean isExpressionAvailable() {
    return isLeftAvailable();
  }
}
