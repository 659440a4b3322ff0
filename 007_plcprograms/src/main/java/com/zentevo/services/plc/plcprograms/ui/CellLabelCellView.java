/*
 * Draws the cell's label property followed by a colon, offset an eighth of the width and height
 * from the cell's corner.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Manages drawing a simple label cell.
 */
public class CellLabelCellView extends CellView {

  public CellLabelCellView() {
    super();
  }

  /**
   * Draw the cell
   */
  public void paint(Graphics g) {
    if (cell == null) {
      return ;
    }
    prePaint(g);
    Point2D absLoc = getAbsoluteLocation();
    double x = absLoc.getX();
    double y = absLoc.getY();
    double x2 = x + ((2.0 / 16.0) * getWidth());
    double y2 = y + (getHeight() / 8.0);
    int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());

    String label = cell.getProperty("label");

    // String concatenation turns a missing label into "null:".
    CellViewUtils.paintString((int)x2, (int)y2, fontSize, label + ":", g);
    postPaint(g);
    super.paint(g);
  }
}
