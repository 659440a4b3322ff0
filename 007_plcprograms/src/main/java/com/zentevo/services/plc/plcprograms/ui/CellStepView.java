package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.Link;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

/**
 * Draws an SFC step box for the cell plus the vertical lines above and below it. When monitored,
 * the box colour reflects the step's runtime state.
 */
public class CellStepView extends CellView
{
    private String name = null;
    private String stepStateVarName = null;
    private String stepTimeVarName = null;
    private String tErrMinTimeVarName = null;
    private String tErrMaxTimeVarName = null;

    boolean outputLink = false;
    boolean inputLink = false;

    private static final Color tMinErrColor = Color.yellow;
    private static final Color tMaxErrColor = Color.magenta;

    /**
     * Joins a name and a property with a dot, so "S1" and "t" give "S1.t". A null property becomes
     * "_UNKNOWN_", and a null name the text "null".
     */
    private static String getFullVariableName(String varname, String propertyName) {
	if (propertyName == null) {
	    propertyName = "_UNKNOWN_";
	}
	return new StringBuffer(String.valueOf(varname)).append(".").append(propertyName).toString();
    }

    /**
     * Derives the step's variable names from "stepName". It also records whether any SFC link
     * starts or ends at this cell's column and row. Those flags decide whether paint stretches the
     * vertical lines to the cell border.
     */
    protected void init()
    {
        name = cell.getProperty("stepName");

        stepStateVarName = getFullVariableName(name, "x");
        stepTimeVarName = getFullVariableName(name, "t");
        tErrMinTimeVarName = getFullVariableName(name, "tMinErr");
        tErrMaxTimeVarName = getFullVariableName(name, "tMaxErr");

	Collection c = cell.getSFCLinks();

	if (!c.isEmpty()) {
	    Iterator litr = c.iterator();

	    while (litr.hasNext()) {
		Link link = (Link)litr.next();

		Point2D fromPoint = link.getSourcePoint();

  
		// A link whose source point is this cell leaves from here.
		if ( (cell.getCol() == fromPoint.getX()) 
		    && (cell.getRow() == fromPoint.getY())) {

		    outputLink = true;
		}

		Point2D toPoint = link.getDestinationPoint();

		// A link whose destination point is this cell arrives here.
		if ( cell.getCol() == toPoint.getX()
		    && cell.getRow() == toPoint.getY() ) {
		    inputLink = true;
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
        // The box is 80% of the cell width and 50% of its height, inset 10% from the left and 25%
        // from the top. A 100x60 cell gives an 80x30 box at offset (10,15).
        int rectW = (int) (width*8*0.1);
        int rectH = (int) (height*0.5);

        double rectX = absX+(int)(width*0.1);
        double rectY = absY+(int)(height*0.25);
        
        String stepType = cell.getProperty("stepType");

        int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());        
        
        Color color = Color.white;
        Variable var = cell.getVariable(stepStateVarName);

	String timeText = null;

        // Later checks override earlier ones: max-time error beats min-time error, which beats the
        // plain active colour. The box stays white when not monitored or when the state variable
        // is missing or not boolean.
        if(CellView.isMonitored() &&
            var != null && var.isBoolean()) {

	    if (isExpressionOn(stepStateVarName)) {
		color = CellViewColors.getColorOn();
	    }

	    if (isExpressionOn(tErrMinTimeVarName)) {
		color = tMinErrColor;
	    }

	    if (isExpressionOn(tErrMaxTimeVarName)) {
		color = tMaxErrColor;
	    }

            timeText = cell.getRTValue(stepTimeVarName);
        }
        
        CellViewUtils.paintRect((int)(rectX), (int)(rectY), 
            rectW, rectH, color, g);

        if(stepType != null && stepType.equals("initialStep")) {
            CellViewUtils.paintRect((int)(rectX)+2, (int)(rectY)+2, 
                rectW-4, rectH-4, color, g);
            CellViewUtils.paintString(rectX, absY+height*0.1+fontSize/2, 
                (int)(fontSize*1.3), ">", 2, g);
        } else if(stepType != null && stepType.equals("macroStep")) {
            // A null name becomes the text "null" here. The lower half is blanked white unless the
            // monitored "<name>_OUT.x" is on.
            String macroVarName = new StringBuffer(String.valueOf(name)).append("_OUT.x").toString();
            Variable macroVar = cell.getVariable(macroVarName);

            if(CellView.isMonitored() &&
                macroVar != null && macroVar.isBoolean()) {
                if(!isExpressionOn(macroVarName)) {                
                    CellViewUtils.fillRect((int)(rectX)+1, (int)(rectY+rectH/2), 
                        rectW-1, rectH/2, Color.white, g);
                }
            } else {
                CellViewUtils.fillRect((int)(rectX)+1, (int)(rectY+rectH/2), 
                    rectW-1, rectH/2, Color.white, g);
            }
            
            CellViewUtils.drawLine(rectX, rectY+4, rectX+rectW, rectY+4, g);
            CellViewUtils.drawLine(rectX, rectY+rectH-4, 
                rectX+rectW, rectY+rectH-4, g);
        }
        
        if(name != null) {
            double diffW = (0.1*rectW);
            // The truncated text is only drawn; the field keeps the whole name for later paints.
            String shownName = CellViewUtils.trunckString(name, fontSize, rectW, g);
            int x = (int)(rectX+rectW/2);
            int y = (int)(rectY+0.1*height);
            CellViewUtils.paintString(x, y, fontSize, shownName, 1, g);
            addTextPosition(shownName, 
                CellViewUtils.getRectangle(x, y, fontSize, shownName, 1, g),
                null);
        }

	if(timeText != null) {
            double diffW = (0.1*rectW)+2;
            int x = (int)(rectX+3);
            int y = (int)(rectY+rectH-fontSize-2);
            CellViewUtils.paintString(x, y, fontSize, timeText, 0, g);
            // The text area is registered under the time variable name, together with the shown
            // value.
            addTextPosition(stepTimeVarName, 
                CellViewUtils.getRectangle(x, y, fontSize, timeText, 0, g),
                timeText);

	}

	double lx = absX + width / 2;

	// By default the upper line begins 5% of the cell height above the box.
	double upStartLy = rectY - height * 0.1 / 2.0;

	/* If a northern cell exists and no incoming link exists, the upper line starts at the northern border of the cell.
	 * This is for SFC links where the vertical lines are draw in Cell instead of Link
	 */

	if (cell.hasNorthCell() && (!inputLink)) {
		upStartLy = absY;
	}

	CellViewUtils.drawLine(lx, upStartLy, lx, rectY, g);

	// By default the lower line ends 5% of the cell height below the box.
	double downStartLy = rectY + rectH + height * 0.1 / 2.0;

	/* if ((gridCell southern cell exists) and (no output link exists)) then draw a line from center to the southern border of the cell
	 * This is for SFC links where the vertical lines are draw in Cell instead of Link
	 */
	if (cell.hasSouthCell() && (!outputLink)) {
		downStartLy =  (absY + height);
	}

	CellViewUtils.drawLine(lx, downStartLy, lx, rectY + rectH, g);


        postPaint(g);
    }
}
