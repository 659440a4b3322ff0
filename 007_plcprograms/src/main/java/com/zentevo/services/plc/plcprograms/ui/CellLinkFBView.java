package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.Link;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

/**
 * Draws a link in function-block or ladder form. In monitoring mode it also forwards the source
 * variable's runtime value to the link's destination variable.
 */
public class CellLinkFBView extends CellView {
	
	/** Indicates if link is for Ladder (code mode 0). */
	private boolean isLadder = false;
	/** Name of the destination variable of the link. */
	private String destVarName = null;
	
	/** Name of the source variable of the link. */
	String varName = null;
	
	/** Basic initalization for cell.
	 * @see CellView#init()
	 */ 
	protected void init()
	{
		// Without a link, init does nothing, so both names stay null and isLadder stays false.
		if ( link == null )
			return;
		
		// Code mode 0 is ladder; every other mode is drawn as a function-block link.
		isLadder = (link.getCodeMode() == Constants.CODE_MODE_LADDER );
		
		varName = link.getSourceVariableName();
		destVarName = link.getDestVariableName();
		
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
		Collection linkPoints = link.getLinkPoints();
		
		// If the source variable is monitored, its runtime value
		// is propagated to the destination variable of the link.
		if ( isMonitored() )
	    {
    			// With no source variable name nothing is forwarded, and only the colour follows
    			// the left input state.
    			if ( varName != null )
    			{
    				if ( ! isLadder )
					{
						if ( link.getRTValue(varName) != null )
						{
							boolean on = isExpressionOn(varName);
							g.setColor(CellViewColors.getColorOnOff(on));
						}
					}
					
					// There is a variable for link
					// Notify the destination variable
					String destVarName = link.getDestVariableName();
					// This local hides the field, so the destination name is read from the link on
					// every paint rather than the value cached by init.
					if ( destVarName != null )
					{
						// The value is given as "fieldValueExpr"
						String fieldValueExpr = link.getRTValue(varName);
						if ( fieldValueExpr != null )
						{
							link.monitoredVariableChanged(destVarName, fieldValueExpr );
						}
					}
    			}

    			else if ( ! isLadder )
				{
					boolean on = isLeftOn;
					g.setColor(CellViewColors.getColorOnOff(on));
				}	
	    }
		
    if ( linkPoints != null )
    {
      int linkPointIdx = 0;
      Point2D p1 = null; 
      Point2D p2 = null; 
      Iterator i = linkPoints.iterator();
      while ( i.hasNext() )
      {
        Link.LinkPoint linkPoint = (Link.LinkPoint)i.next();
        linkPointIdx++;
        // Points alternate between p1 (odd positions) and p2 (even). From the second point on, a
        // segment is drawn each time either end changes: points A,B,C give A-B, then C-B.
        if ( linkPointIdx % 2 == 0 )
        {
          p2 = getAbsoluteLocation(linkPoint.p);
        }
        else
        {
          p1 = getAbsoluteLocation(linkPoint.p);
        }
        if ( p1 != null && p2 != null )
        {
          // Make line vertical or horizontal
          if ( p1.getX() != p2.getX() && 
               p1.getY() != p2.getY() )
          {
            // A diagonal pair is squared by moving p2 onto p1's row, e.g. (10,20)-(40,50) becomes
            // (10,20)-(40,20). The point is changed in place, so the next segment uses the
            // adjusted p2.
            p2.setLocation(p2.getX(), p1.getY());
          }
					if ( isLadder )
					{
						setStrokeForFBLink(g);
					}
					if ( isLadder )
					{
						// In ladder mode only horizontal segments are drawn here; vertical ones
						// are drawn by paintVertical.
						if ( p1.getY() == p2.getY() )
          				{
          					CellViewUtils.drawLine(p1.getX(),p1.getY(),p2.getX(),p2.getY(),g);
          				}
          			
					}
					else
          			{
          				CellViewUtils.drawLine(p1.getX(),p1.getY(),p2.getX(),p2.getY(),g);
          			}
        
        }
      }
    }
    
    postPaint(g);    
  } 
  
  /** In function blocks it always returns true. */
  public boolean isGuiAvailable()
  {
    return true;
  }  
	
  /** Set the colors that the preferences says.
   */			
  public void initColors()
  {
	  super.initColors();
  }
	
	
	
	/** Paints the vertical link for the ladder logic.
     * @param g graphic for cell painting
 	*/
	public void paintVertical(Graphics g) 
  {
		if ( link == null )
			return;
		
		// Only ladder links get vertical segments from this method.
		if ( !isLadder )
			return;
		
	    prePaint(g); 
		
		Color color = getBackground();
		Color lineColor = CellViewColors.PUNIT_BLACK;
		Collection linkPoints = link.getLinkPoints();
  
		// If the source variable is monitored, its runtime value
		// is propagated to the destination variable of the link.
		if ( isMonitored() )
		{
		  String fieldValueExpr = null;
		  if ( varName != null )
		  {
    		if ( ! isLadder )
			{
				boolean on = isExpressionOn(varName);
				lineColor = CellViewColors.getColorOnOff(on);
			}
		    // There is a variable for link
		    // The value is given as "fieldValueExpr"
		    fieldValueExpr = link.getRTValue(varName);
		  }
		  else
		  {
		    if ( ! isLadder )
		    {
    		  lineColor = CellViewColors.getColorOnOff(isLeftOn);
		    }
    		// Without a source variable the left input state is forwarded as the text "true" or
    		// "false".
    		fieldValueExpr = "" + isLeftOn;
		  }
		  if ( fieldValueExpr != null )
		  { 
    		String destVarName = link.getDestVariableName();
    		if ( destVarName != null )
    		{
    		  link.monitoredVariableChanged(destVarName, fieldValueExpr );
    		}
		  } 		
		}

		if ( linkPoints != null )
		{
			int linkPointIdx = 0;
			Point2D p1 = null; 
			Point2D p2 = null; 
			Iterator i = linkPoints.iterator();
			while ( i.hasNext() )
			{
				Link.LinkPoint linkPoint = (Link.LinkPoint)i.next();
				linkPointIdx++;
				if ( linkPointIdx % 2 == 0 )
				{
					p2 = getAbsoluteLocation(linkPoint.p);
				}
				else
				{
					p1 = getAbsoluteLocation(linkPoint.p);
				}
				if ( p1 != null && p2 != null )
				{
					// Make line vertical or horizontal
					if ( p1.getX() != p2.getX() && 
						p1.getY() != p2.getY() )
					{
						p2.setLocation(p2.getX(), p1.getY());
					}
					// A wide stroke in the background colour first erases the line entering the
					// cell, then the normal stroke redraws the segment on top.
					if ( isLadder && p1.getX() == p2.getX())
      				{
						// Draw a wide line in the background color, so that the conector line will dissapear.
      					g.setColor(color);
      					setStrokeForFBLinkBackGroung(g);
      				
						// parameters for the conectors's thickness.
						int x1Slide = 4;
						int x2Slide = -4;
						int y1Slide = -2;
						int y2Slide = 2;
						
						// In the case where the cell is ascending, the connector must change its direction.
						if (p1.getY() > p2.getY() )
						{
							x1Slide = -x1Slide;
							x2Slide = -x2Slide;
						}
						if (p1.getX() > p2.getX() )
						{
							y1Slide = -y1Slide;
							y2Slide = -y2Slide;
						}
						
						// Draw the background color lines that will wipe the line that enters the cell.
						CellViewUtils.drawLine(p1.getX(),p1.getY()+x1Slide,p2.getX(),p2.getY()+x2Slide,g);

						// Draw the line with the line color.
						setStrokeForFBLink(g);
						g.setColor(lineColor);
						CellViewUtils.drawLine(p1.getX(),p1.getY(),p2.getX(),p2.getY(),g);
      				}
      			
				}
			}
		}
  
		postPaint(g);  
		super.paint(g);
  } 

}
