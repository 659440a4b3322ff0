package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Parallel joint: the branch mirrored, with bars near the cell bottom and a drop at the
 * relativePos column.
 */
public class CellParJointView extends CellView
{
	boolean southTransition = false;
	int cellRelativePos;
	
	protected void init()
	{
		super.init();
		// relativePos must be present and an integer, or parseInt throws and init fails.
		cellRelativePos = Integer.parseInt(cell.getProperty("relativePos"));
		if ( cell.hasSouthCell(cell.getCol() + cellRelativePos ) )
		{
			if ( cell.getSouthCellView(cell.getCol() + cellRelativePos ) instanceof CellTransitionView )
			{
				southTransition = true;
			}
		}
	}

	  /** Paints the cell in specified graphic.
	   * @param g graphic for cell painting
	   * @see CellView#paint(Graphics)
	   */
	  public void paint(Graphics g) 
	  {
	  	if (cell == null)
	  		return;
	  		
	  	prePaint(g);
  		
		// Get the position of the graphics.
	  	Point2D p = getAbsoluteLocation();
	  	double x = p.getX();
	  	double y = p.getY();
		int w = getWidth();
		int h = getHeight();

		// Get the size of the cell.
		int widthCol = cell.getWidthCol();

		// For h = 60 the bars sit at y+56 and y+52.
		double y1 = y + 14*h/15;
		int margin = w/20;
		int stepHeight = h/15;
		double y2 = y1 - stepHeight;

		for ( int i = 0; i < widthCol; i++ )
		{
		  double xi = x + w*i;
		  double xf = x + w*(i+1);
		  double xm = x + w*i + w/2;

		  // Paint horizontal lines.
		  CellViewUtils.drawLine(xi+margin, y1, xf-margin, y1,g);
		  CellViewUtils.drawLine(xi+margin, y2, xf-margin, y2,g);
		
		  // Paint horizontal lines joining with the previous column.
		  if ( i > 0 )	
		  {
			CellViewUtils.drawLine(xi-margin, y1, xi+margin, y1,g);
			CellViewUtils.drawLine(xi-margin, y2, xi+margin, y2,g);
		  }

		  // Paint the vertical lines.		
		  CellViewUtils.drawLine( xm, y2, xm, y2 - stepHeight ,g);

			// Only the relativePos column gets the line toward the next step, extended further
			// when southTransition is set.
			if(i == cellRelativePos)
			{
				// paint vertical line for step ending the joint cell.
				CellViewUtils.drawLine(xm, y2, xm, y2+3*stepHeight, g);
				if ( southTransition )
					CellViewUtils.drawLine(xm, y2 , xm, y+getHeight()*1.5, g);
			}
		}
        
    postPaint(g);
  }
}
