package com.zentevo.services.plc.plcprograms.ui;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Parallel branch: two bars across widthCol columns, a short drop under each column, and a riser
 * at the relativePos column.
 */
public class CellParBranchView extends CellView
{
	boolean northTransition = false;
	int cellRelativePos;
	
	protected void init()
	{
		super.init();
		// relativePos must be present and an integer, or parseInt throws and init fails.
		cellRelativePos = Integer.parseInt(cell.getProperty("relativePos"));
		if ( cell.hasNorthCell(cell.getCol() + cellRelativePos ) )
		{
			if ( cell.getNorthCellView(cell.getCol() + cellRelativePos ) instanceof CellTransitionView )
			{
				northTransition = true;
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

	int widthCol = cell.getWidthCol();

	// For h = 60 the bars sit 4 and 8 pixels below the top, with stepHeight 4.
	double y1 = y + h/15;
	int margin = w/20;
	int stepHeight = h/15;
	double y2 = y1 + stepHeight;

	for ( int i = 0; i < widthCol; i++ )
	{
		double xi = x + (w*i);
		double xf = x + (w*(i+1));
		double xm = x + (w*i) + (w/2);

		// Paint horizontal lines.
		CellViewUtils.drawLine(xi+margin, y1, xf-margin, y1,g);
		CellViewUtils.drawLine(xi+margin, y2, xf-margin, y2,g);
	
		// Paint horizontal lines joining with the previous column.
		if ( i > 0 )	
		{
			// From the second column on, the gap left by the margins is bridged so the bars run
			// continuously.
			CellViewUtils.drawLine(xi-margin, y1, xi+margin, y1,g);
			CellViewUtils.drawLine(xi-margin, y2, xi+margin, y2,g);
		}
		
		// Paint lines that will support vertical jump lines.
		if ( cell.hasCell(cell.getCol()+i))
		{
			CellViewUtils.drawLine( xm, y2, xm, y2 + 2 * stepHeight , g);
		}

		// Paint main vertical lines.
		CellViewUtils.drawLine( xm, y2, xm, y2+ stepHeight ,g);

		if(i == cellRelativePos)
		{
			// paint vertical line for step ending the branch cell.
			CellViewUtils.drawLine(xm, y2, xm, y2-3*stepHeight, g);
			if ( northTransition )
				CellViewUtils.drawLine(xm, y2 , xm, y-getHeight()/2, g);
		}
	}
        
    postPaint(g);
  }
}
