package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.Cell;
import com.zentevo.services.plc.plcprograms.Link;
import com.zentevo.services.plc.plcprograms.utils.PlcMathLogic;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

/**
 * Draws an SFC transition bar with its condition name and the vertical lines that connect it.
 */
public class CellTransitionView extends CellView
{
    private boolean isReverse = false;
    private String vname = null;
    private boolean isSection = false;
    private String stepType = null;
    private String vStepName = null;
    private boolean isBoolLiteral = false;

    boolean outputLink = false, inputLink = false;
    boolean srcOnBranch = false, destOnJoint = false;

    protected boolean isReverse()
    { return isReverse; }
    
    /**
     * The condition name is looked up in order: "variableName", "directAddress", "boolLiteral",
     * then "sectionName". Only when the first three are all absent is the transition treated as a
     * section.
     */
    protected void init()
    {
        if(cell != null) {
            String rev = cell.getProperty("invertLogic");
            isReverse = (rev != null && rev.equalsIgnoreCase("true")); 
            stepType = cell.getProperty("stepType");

            vname = cell.getProperty("variableName");

            if(vname == null) {
                vname = cell.getProperty("directAddress");

		if (vname == null) {
			vname = cell.getProperty("boolLiteral");

    			if (vname == null) {
				isSection = true;
				vname = cell.getProperty("sectionName");

			}else {
				isBoolLiteral = true;
			}

		}
                
            }
            
            // A section is coloured only while the preceding step's ".x" is on. Without a previous
            // cell, vStepName stays null and the bar stays black.
            if(isSection) {
                Cell prevCell = cell.getTransitionPreviousCell();
                if(prevCell != null) {
                     vStepName = prevCell.getProperty("stepName");
                     vStepName = new StringBuffer(String.valueOf(vStepName)).append(".x").toString();
                }
            }

	    /* Read in the Link connected to the Cell */
	    Collection c = cell.getSFCLinks();

	    if (!c.isEmpty()) {
		Iterator litr = c.iterator();

		while (litr.hasNext()) {
			Link link = (Link)litr.next();

			Point2D fromPoint = link.getSourcePoint();

  
			if ( (cell.getCol() == fromPoint.getX()) 
			&& (cell.getRow() == fromPoint.getY())) {

	    			outputLink = true;
			}

			Point2D toPoint = link.getDestinationPoint();

			if ( cell.getCol() == toPoint.getX()
			&& cell.getRow() == toPoint.getY() ) {
	    			inputLink = true;
			}

		}


	    }

	    /* The cell may be on an altBranch/parBranch or altJoint/parJoint that draws its own vertical line, so the cell does not draw that part */

	    Cell c_another = cell.getBranchJoint(cell.getRow(), cell.getCol());

	    // Branch takes precedence, so at most one of the two flags is set.
	    if (c_another != null) {
		if ( c_another.getName() != null
			&& (c_another.getName().equals("altBranch") || c_another.getName().equals("parBranch"))) {

			srcOnBranch = true;
		}
		else if (c_another.getName() != null
			&& (c_another.getName().equals("altJoint") || c_another.getName().equals("parJoint"))) {

			destOnJoint = true;
		}
	    }

        }
    }
    
    public void paint(Graphics g)
    {
        if(cell == null)
            return;
        
        prePaint(g);

        Point2D absPoint = getAbsoluteLocation();
        
        double absX = absPoint.getX();
        double absY = absPoint.getY();
        
        int width = getWidth();
        int height = getHeight();
        // The bar is 50% of the width and 9% of the height, centred. A 100x60 cell gives a 50x5
        // bar at offset (25, 27.5).
        int rectW = (int)(0.5*width);
        int rectH = (int)(0.09*height);        

        double rectX = absX + (width - rectW)/2;
        double rectY = absY + height*0.5 - rectH*0.5;
        
        Color color = Color.black;
        Variable var = cell.getVariable(vname);

        // A boolean literal is never resolved as a variable, so only the "%M" condition below can
        // colour it.
        if (isBoolLiteral == true) {
       	 	var = null;
        }
        
        // The bar is coloured for a monitored boolean variable, or for any name starting with "%M"
        // even when not monitored.
        if(((
            CellView.isMonitored() && var != null && var.isBoolean()
        ) || (
            vname != null && vname.startsWith("%M")
        )) && (
            (!isSection) 
            || (isSection && vStepName != null && isExpressionOn(vStepName))
        )){
            // The colour combines the expression state with the inverted-logic flag.
            color = CellViewColors.getColorOnOff(PlcMathLogic.xand(isExpressionOn(vname), !isReverse()));
        } 

        CellViewUtils.paintRect(rectX, rectY, rectW, rectH, color, g);
        
        int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());
        
        if(vname != null) {
            int diffW = (int)(0.05*rectW);
            double diffNW = cell.getRightWidthAllowed() * getWidth();
            // The name may extend into the width allowed to the right. The truncated text is only
            // drawn; vname keeps the whole name for the next look-up.
            String shownName = CellViewUtils.trunckString(vname, fontSize, (int)(width+diffNW), g);
            double y = 0;
            // Section names are drawn above the bar and other names below it.
            if(isSection) {
                y = rectY - fontSize;
            } else {
                y = rectY + fontSize;
            }
         
            CellViewUtils.paintString(absX + diffW, y, fontSize, shownName, 
                0, g);
            
        }

	double lx = absX + width / 2;

	/* If a northern cell exists and the cell is not on a branch, the upper line starts at the northern border of the cell.
	 * This is for SFC links where the vertical lines are draw in Cell instead of Link
	 */

	double upStartLy = rectY - rectH;

	if (cell.hasNorthCell() && (!srcOnBranch)) {
		upStartLy = absY;
	}

	// When a link arrives here, the link draws the upper line.
	if (!inputLink) {
		CellViewUtils.drawLine(lx, upStartLy, lx, rectY, g);
	}

	/* Draw vertical line from (rectY + rectH + (0.05 * height ) ) to the rectangle */

	double downStartLy = rectY + rectH + (height * 0.1/2.0);

	/* If a southern cell exists and the cell is not on a joint, the lower line reaches the southern border of the cell.
	 * This is for SFC links where the vertical lines are draw in Cell instead of Link
	 */
	if (cell.hasSouthCell() && (!destOnJoint) ) {
		downStartLy =  absY + height;
	}

	// When a link leaves here, the link draws the lower line.
	if (!outputLink) {
		CellViewUtils.drawLine(lx, downStartLy, lx, rectY + rectH, g);
	}

        postPaint(g);
    }

}
