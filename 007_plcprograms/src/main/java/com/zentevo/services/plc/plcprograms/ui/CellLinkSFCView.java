/*
 * Draws SFC links between cells. On top of the inherited link setup, init records whether each end
 * of the link lies on a branch or joint cell instead of an ordinary cell. paint uses those flags
 * to draw short vertical stubs at such ends, then draws the path from the source point through any
 * link points to the destination point. Upward links into a step are drawn with an arrow by
 * paintArrowLink. init must run before paint, because paint only reads the four end flags.
 */
package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.Cell;
import com.zentevo.services.plc.plcprograms.Link;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class CellLinkSFCView extends CellLinkFBView 
{
  // Indicates if the link end is ending in branch or a joint.
  boolean srcOnBranch = false;
  boolean srcOnJoint = false;
  /**
   * Set only by init and only ever switched to true; paint reads them to size the stubs at link
   * ends that have no cell.
   */
  boolean destOnBranch = false;
  boolean destOnJoint = false;
  
  
  protected void init()
  {
  	super.init();
  	
  	if ( link == null )
				return;
		
		// Check for the destination point.
		Point2D p = link.getDestinationPoint();
		if (p != null)
		{
			// An end on a regular cell needs no flag; only when no cell sits at the point is the
			// branch or joint there looked up, with the y coordinate passed first.
			Cell destCell = link.getCell( p.getX(), p.getY());
			if (destCell == null )
			{
				// return the cell where the link is coming.
				Cell cell = link.getBranchJoint(p.getY(),p.getX());
				if ( cell != null )
				{
					// altBranch or parBranch marks a branch end, altJoint or parJoint a joint end;
					// any other name or a null name leaves both flags false.
					if ( cell.getName() != null && (cell.getName().equals("altBranch") || cell.getName().equals("parBranch")))
					{
						destOnBranch = true;
					}
					else if ( cell.getName() != null && (cell.getName().equals("altJoint") || cell.getName().equals("parJoint")))
					{
						destOnJoint = true;
					}
				}				
			}
		}
		
		// Check for the source point.
		p = link.getSourcePoint();
		if (p != null)
		{
			Cell destCell = link.getCell( p.getX(), p.getY());
			if (destCell == null )
			{
				// return the cell where the link is coming.
				Cell cell = null;
				cell = link.getBranchJoint(p.getY(),p.getX());
				if ( cell != null )
				{
					if ( cell.getName() != null && (cell.getName().equals("altBranch") || cell.getName().equals("parBranch")))
					{
						srcOnBranch = true;
					}
					else if ( cell.getName() != null && (cell.getName().equals("altJoint") || cell.getName().equals("parJoint")))
					{
						srcOnJoint = true;
					}
				}
			}
		}
				
  }
  
	/** Paints the cell in specified graphic.
   * @param g graphic for cell painting
   * @see CellView#paint(Graphics)
   */
	public void paint(Graphics g) 
  {
	  if ( link == null )
				return;
		
	  prePaint(g); 
		
	  // If the link ends in a branch or joint, then paint
	  // a vertical line from the link end to the filler cell
	  // over this one.
	  // For the source point.
	  Point2D ps = link.getSourcePoint();
		if (ps != null)
		{
			Cell cell = link.getCell(ps.getX(),ps.getY());
			if ( cell == null )
			{
				Point2D pAbs = getAbsoluteLocation(ps);
				double x = pAbs.getX() + getWidth()/2;
				double y = pAbs.getY();
				
				// The stub rises from the bottom of the source cell at its horizontal center, to
				// one tenth of the height on a branch or 8.5 tenths on a joint; with y 0 and
				// height 90 it ends at y 9 or 76.5.
				if ( srcOnBranch )
				{
					CellViewUtils.drawLine(x, y + getHeight(), x,y+ getHeight()/10,g);
				}
				else if ( srcOnJoint )
				{
					CellViewUtils.drawLine(x, y + getHeight(), x, y + getHeight()*8.5/10,g);
				}
			}
		}

	  // For the destination point.
	  Point2D p = link.getDestinationPoint();
		if (p != null)
		{
			Cell cell = link.getCell(p.getX(),p.getY());
			if ( cell == null )
			{
				Point2D pAbs = getAbsoluteLocation(p);
				double x = pAbs.getX() + getWidth()/2;
				double y = pAbs.getY();
				
				// Destination stubs run down from the top of the cell instead, with the same
				// one-tenth and 8.5-tenths marks.
				if ( destOnBranch )
				{
					CellViewUtils.drawLine(x, y, x, y + getHeight()/10,g);
				}
				else if ( destOnJoint )
				{
					CellViewUtils.drawLine(x, y, x, y + getHeight()*8.5/10,g);
				}
			}
		}

		if (p != null && ps != null)
		{
			// An arrow is used only when the link enters a step or macro step that lies above its
			// source.
			boolean paintArrowLink = false;
			if ( (link.getDestCellName().compareTo("step") == 0) ||
				(link.getDestCellName().compareTo("macroStep") == 0) )
			{
				if ( p.getY() < ps.getY() )
				{
					paintArrowLink = true;
				}
			}
			Collection linkPoints = link.getLinkPoints();
			if ( linkPoints == null )
				linkPoints = new TreeSet();
			
			double w = getWidth()/2;
			double h = getHeight()/2;
			double hA = getHeight()/10;
			
			// Link has tuning points
			// Paint from this cell to the first
			// link point,
			// then between any two link points
			// and finally to end cell
			if ( !linkPoints.isEmpty() )
			{

				Iterator it = linkPoints.iterator();

				Link.LinkPoint prev = (Link.LinkPoint)it.next();
				// The first segment leaves the source center hA above its bottom, or at mid height
				// when a cell sits there; if the first link point is more than one pixel off in x,
				// y takes that point's y so the segment is horizontal.
				Point2D absPrev = getAbsoluteLocation(ps);
				double x = absPrev.getX() + w;
				double y = absPrev.getY() + (getHeight() - hA);				
				
				if ( link.getCell( ps.getX(), ps.getY()) != null )
				{
					y = absPrev.getY() + h;
				}
				Point2D absNext = getAbsoluteLocation(prev.p);
				double xNext = absNext.getX();
				double yNext = absNext.getY();
				
				if ( Math.abs(x - absNext.getX()) > 1.0 )
				{
					y = yNext;
				}

				if ( paintArrowLink && y > yNext)
				{
					paintArrowLink(new Point2D.Double(x,y),new Point2D.Double(xNext,yNext),g);
				}
				else
				{
					CellViewUtils.drawLine(x,y, xNext, yNext,g);
				}


				Link.LinkPoint last = prev;
				while ( it.hasNext() )
				{
					last = (Link.LinkPoint)it.next();
				}
				absPrev = getAbsoluteLocation(last.p);
				x = absPrev.getX();
				y = absPrev.getY();
				
				// The last segment ends at the destination center 2*hA below its top, flattened to
				// the last link point's y when x differs by more than one pixel.
				absNext = getAbsoluteLocation(p);
				xNext = absNext.getX() + w;
				yNext = absNext.getY() + 2*hA;
				if ( Math.abs(x - xNext) > 1.0 )
				{
					yNext = y;
				}
				
				if ( paintArrowLink && y > yNext)
				{
					paintArrowLink(new Point2D.Double(x,y),new Point2D.Double(xNext,yNext),g);
				}
				else
				{
					CellViewUtils.drawLine(x, y, xNext, yNext,g);
				}

				
				absPrev = null;
				absNext = null;
				// Slides a two-point window over the link points: the first fills absPrev, the
				// second absNext, and each later one shifts absNext into absPrev. A diagonal pair
				// is squared off by moving absNext to absPrev's y, so A(10,10) then B(20,30) draws
				// to (20,10), and that moved point starts the next segment.
				it = linkPoints.iterator();
				while ( it.hasNext() )
				{
					Link.LinkPoint next = (Link.LinkPoint)it.next();
					if ( absNext != null )
					{
						absPrev = absNext;
						absNext = getAbsoluteLocation(next.p);
					}
					else if ( absPrev != null )
					{
						absNext = getAbsoluteLocation(next.p);
					}
					else
					{
						absPrev = getAbsoluteLocation(next.p);
					}
					if ( absPrev != null && absNext != null )
					{
						// Make line vertical or horizontal
						if ( absPrev.getX() != absNext.getX() && 
							 absPrev.getY() != absNext.getY() )
						{
							absNext.setLocation(absNext.getX(), absPrev.getY());
						}
						if ( paintArrowLink && absPrev.getY() > absNext.getY() )
						{
							paintArrowLink(absPrev, absNext,g);
						}
						else
						{						
							CellViewUtils.drawLine(absPrev.getX(), absPrev.getY(), absNext.getX(), absNext.getY(),g);
						}
					}
				}
			}
			else
			{
				Point2D absPrev = getAbsoluteLocation(ps);
				double x = absPrev.getX() + w;
				double y = absPrev.getY() + h;				
				Point2D absNext = getAbsoluteLocation(p);
				double xNext = absNext.getX() + w;
				double yNext = absNext.getY() + h;
				if ( paintArrowLink )
				{
					paintArrowLink(new Point2D.Double(x,y),new Point2D.Double(xNext,yNext),g);
				}
				else
				{
					CellViewUtils.drawLine(x,y, xNext, yNext,g);					
				}
			}			
		}

    postPaint(g);    
  } 
  
  /**
   * Draws an upward arrow on prev's x, halfway between both y values: a white seven-point polygon
   * with a stem 2w wide and 2h tall under a head 4w wide tipped 1.5h above center, plus lines to
   * next's and prev's y. With height 90 and width 100, h is 10 and w 4.
   */
  public void paintArrowLink(java.awt.geom.Point2D prev, java.awt.geom.Point2D next,java.awt.Graphics g)
  {
  	
  	Point2D.Double centralPoint = new Point2D.Double(prev.getX(), (prev.getY() + next.getY())/2);
  	
  	int h = getHeight()/9;
  	int w = getWidth()/25;
  	int[] xArrowPoints = new int[7];
  	int[] yArrowPoints = new int[7];
  	xArrowPoints[0] = (int)centralPoint.getX() - w;
  	xArrowPoints[1] = (int)centralPoint.getX() - w;
  	xArrowPoints[2] = (int)centralPoint.getX() - 2*w;
  	xArrowPoints[3] = (int)centralPoint.getX();
  	xArrowPoints[4] = (int)centralPoint.getX() + 2*w;
  	xArrowPoints[5] = (int)centralPoint.getX() + w;
  	xArrowPoints[6] = (int)centralPoint.getX() + w;
  	
  	yArrowPoints[0] = (int)centralPoint.getY() + h;
  	yArrowPoints[1] = (int)centralPoint.getY() - h;
  	yArrowPoints[2] = (int)centralPoint.getY() - h;
  	yArrowPoints[3] = (int)(centralPoint.getY() - (1.5*h));
  	yArrowPoints[4] = (int)centralPoint.getY() - h;
  	yArrowPoints[5] = (int)centralPoint.getY() - h;
  	yArrowPoints[6] = (int)centralPoint.getY() + h;
  	
  	CellViewUtils.drawPolygon(xArrowPoints, yArrowPoints, 7, Color.white, g);
    CellViewUtils.drawLine(centralPoint.getX(), centralPoint.getY() - (1.5*h), centralPoint.getX(), next.getY(),g);
				
  	CellViewUtils.drawLine(centralPoint.getX(), centralPoint.getY() + h, centralPoint.getX(), prev.getY(),g);
  		
  }
}
