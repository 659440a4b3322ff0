/*
 * Draws a six-point outline, 0.8 of a unit wide and half a row high, inset from the cell corner,
 * with the stepName property truncated to fit inside it. A vertical connector at the cell's
 * horizontal centre joins it from above.
 */
package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Draws an SFC jump: an arrow-shaped box holding the target step name.
 */
public class CellJumpSFCView extends CellView {

  public CellJumpSFCView() {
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

    int width = getWidth();
    int height = getHeight();
    double dx = 0.1;
    double dy = 0.25;

    int lgtCell = 8;
    // With lgtCell 8 and dx 0.1, h_wdh is 0.8 of a unit, so getWidth() 50 gives 40 px. h_hgt is
    // half the row height because dy takes a quarter off the top and the bottom.
    int h_wdh = (int)(width * lgtCell * dx);
    int h_hgt = (int)(height * (1.0 - (2.0 * dy)));

    int xpoly = (int)x + (int)(width * dx);
    int ypoly = (int)y + (int)(height * dy);
    int shapeEdges = 6;
    int edgeChamfer = width / 10;
    int h_hgtm = h_hgt / 2;
    int[] xPointsTR = new int[shapeEdges];
    int[] yPointsTR = new int[shapeEdges];

    // The points run top-left, top-right less the chamfer, a right point at mid-height,
    // bottom-right less the chamfer, bottom-left, and an inward point at mid-left.
    xPointsTR[0] = xpoly;
    yPointsTR[0] = ypoly;

    xPointsTR[1] = (xpoly + h_wdh) - edgeChamfer;
    yPointsTR[1] = (ypoly);

    xPointsTR[2] = (xpoly + h_wdh);
    yPointsTR[2] = (ypoly + h_hgtm);

    xPointsTR[3] = (xpoly + h_wdh) - edgeChamfer;
    yPointsTR[3] = (ypoly + h_hgt);

    xPointsTR[4] = (xpoly);
    yPointsTR[4] = (ypoly + h_hgt);

    xPointsTR[5] = (xpoly + edgeChamfer);
    yPointsTR[5] = (ypoly + h_hgtm);

    CellViewUtils.drawPolygon(xPointsTR, yPointsTR, shapeEdges, Color.white, g);

    int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());

    String sLabel = cell.getProperty("stepName");

    if (sLabel != null) {
      sLabel = CellViewUtils.trunckString(sLabel, fontSize, h_wdh, g);
      // The label is inset a tenth of the box width and a tenth of a row from the box's top-left
      // corner.
      CellViewUtils.paintString(xpoly + (int)(h_wdh * dx), ypoly + (height * dx), fontSize, sLabel, 0, g);
    }

    double xlnk = x + (width / 2);
    // The connector normally starts a twentieth of a row above the box; with a cell to the north
    // it starts at the cell top so the two join.
    double celly = ypoly - ((height * dx) / 2.0);

    if (cell.hasNorthCell()) {
      celly = y;
    }
    CellViewUtils.drawLine(xlnk, celly, xlnk, ypoly, g);

    postPaint(g);
  }
}
