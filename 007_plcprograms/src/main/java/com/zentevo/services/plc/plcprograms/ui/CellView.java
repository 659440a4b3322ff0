/*
 * Serves as the abstract Swing base for views that draw either a program Cell or a function-block
 * Link and colour it by monitored runtime state. setCell or setLink stores the model (setCell also
 * registers this view on the cell) and then calls the empty init hook, which subclasses can
 * override. initColors derives the left, output and vertical-link on states by asking neighbouring
 * cells and their views through the availability and on methods, then picks colours from
 * CellViewColors. paint then draws with those colours and strokes between prePaint and postPaint,
 * which restore the Graphics colour and stroke. One static monitored flag is shared by all views
 * and turns monitoring colours and thick strokes on or off.
 */
package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.BooleanStatus;
import com.zentevo.services.plc.plcprograms.Cell;
import com.zentevo.services.plc.plcprograms.CellUtils;
import com.zentevo.services.plc.plcprograms.Link;
import com.zentevo.services.plc.plcprograms.utils.PlcMathLogic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Class CellView. JComponent for displaying a Cell or a Link.
 */
public abstract class CellView  extends JComponent{
    protected static final Color BACKGROUND_TEXTBOX_COLOR = new Color(248,248,190);
    
    /**
     * Output state computed by initColors and cleared by reset; neighbouring views read it through
     * isOn when they resolve their own left power.
     */
    protected boolean isOn = false;
    /**
     * Set only by initColors when the code mode is not CODE_MODE_LADDER; paint passes it to
     * setStroke to decide on the thick stroke.
     */
    protected boolean isVLinkOn = false;
    /**
     * Power reaching this view from the left, north or south neighbour, as combined in initColors.
     */
    protected boolean isLeftOn = false;
    protected String varName = null;
    
    protected Cell cell;
    /**
     * Raw map; getFunctionBlocks substitutes an empty map while this is null.
     */
    private Map functionBlocks ;
    /**
     * When non-null the view stands for a function-block link; initColors sets cell back to null
     * at its end for such views.
     */
    protected Link link=null;  

    /**
     * Static, so one call to setMonitored switches every view at once.
     */
    protected static boolean monitored=false;
    
    protected final static float STROKE_DEF = 1.0f;
    protected final static float STROKE_ON = 2.0f;
    protected final static float STROKE_FBLINK = 2.0f;
    /**
     * Three times STROKE_FBLINK, so a line drawn first with this width stays visible around a
     * 2-pixel line drawn over it.
     */
    protected final static float STROKE_FBLINK_BG = 6.0f;
    
    protected Color leftColor=null;
    protected Color rightColor=null;
    protected Color textColor=null;
    /**
     * Fallback colour for every part when monitoring is off or the view is not available.
     */
    protected Color defColor= CellViewColors.getColorNotMonitored();
    /**
     * Graphics colour saved by prePaint and restored by postPaint.
     */
    protected Color oldColor=null;
    protected Color vlinkColor=null;
    
    /**
     * Graphics stroke saved by prePaint; setStroke falls back to it when the thick stroke is not
     * chosen.
     */
    protected Stroke stroke = null;
    
    /**
     * While null, addTextPosition drops every text position, so no tooltip areas are recorded.
     */
    protected PlcProgramTooltipMgr tooltipMgr = null;
    
    protected boolean nearbyCellsInit =  false ; 
    
    CellView southCellView = null;
    CellView leftCellView = null;
    
    /**
     * Constructor.
     */
    public CellView() {
        cell=null;
        functionBlocks=null;
    }
    
    /**
     * Initialization.
     */
    protected void init() {
    }
    

  
    /**
     * Gets the cell
     *
     * @return cell
     */
    public Cell getCell() {
        return cell;
    }

    /**
     * Gets the fblocks map
     *
     * @return the map of the fblocks
     */
    public Map getFunctionBlocks() {
        // A fresh empty HashMap is returned on each call in this case, so entries put into it are
        // not kept.
        if (functionBlocks != null)
            return functionBlocks ;
        
        //$ToDo : Check if it is really possible to arrive in this state
        return new HashMap();
                
    }
    
    
    public void setTooltipMgr(PlcProgramTooltipMgr tooltipMgr) {
        this.tooltipMgr = tooltipMgr;
    }
    
    /**
     * Method addTextPosition.
     * @param str
     * @param posx
     * @param posy
     * @param width
     * @param height
     * @param val (variable Value)
     */
    protected void addTextPosition(String str , int posx , int posy , int width , int height , String val ){
        // Wraps the raw coordinates in a RectangleComparable and defers to the overload below.
        addTextPosition(str , new RectangleComparable(posx , posy , width , height) , val); 
    }
    
    public String getVarName(){
        return varName;
    }

    /**
     * Method addTextPosition.
     * @param str
     * @param oRect
     * @param val
     */
    protected void addTextPosition(String str , RectangleComparable oRect , String val ){
        if ( tooltipMgr != null){
            tooltipMgr.addTextPosition(str,oRect,val);
        }
    }
    
    public void setFunctionBlocks(Map functionBlocks) {
        this.functionBlocks = functionBlocks ;
    }

    /**
     * Gets the link
     *
     * @return link
     */
    public Link getLink() {
        return link;
    }

    /**
     * Sets the link
     *
     * @param link
     */
    public void setLink(Link link) {
        // Unlike setCell, the link is not told about this view; init runs afterwards so it sees
        // the new link.
        this.link = link;
        init();
    }
    
    /**
     * Method isOn.
     * @return boolean
     */
    public boolean isOn() {
        // Returns the value from the last initColors call; nothing is recomputed here.
        return isOn;
    }

     public static boolean isMonitored() {
        return monitored;
    }
    
    /**
     * Method setMonitored.
     * @param monitored
     */
    public static void setMonitored(boolean monitored) {
        CellView.monitored = monitored;
    }
    
    /**
     * Method isExpressionOn.
     * @return boolean
     */
    protected boolean isExpressionOn() {
        // Default treats the expression as true; views with a variable can override it.
        return true;
    }

    /**
     * Method isLeftOn.
     * @return boolean
     */
    private boolean isLeftOn() {
        // For a cell: the first cell in a line is powered; otherwise the power comes from the
        // non-empty left cell's output, or failing that from the vertical link of the cell found
        // above via getPreviousCell(col, row - 1).
        if ( cell != null ){
            if ( cell.isFirstInLine() ) {
                return true ;
            }

            Cell leftCell = cell.getLeftCell() ;
            if ( leftCell != null && !leftCell.isEmpty()){
                return leftCell.isOn() ;
            } else {
                /* Left cell doesn't exist. We take the previous vertical cell*/
                Cell vCell = cell.getPreviousCell(cell.getCol(),cell.getRow()-1);
                if (vCell == null ){
                    return cell.isFirstInLine();
                }
                return vCell.isVLinkOn();                
            }
        } else if ( link != null ) {
            // For a link, power is the output of the view on the cell preceding the link's source
            // point.
            Point2D pt = link.getSourcePoint();
            Cell  cellP = link.getPreviousCell((int)(pt.getX())  , (int)(pt.getY()) ) ;
            if ( cellP != null && cellP.getCellView() != null ){
                return cellP.getCellView().isOn();
            }
        }
        return false;
    }
    
    /**
     * Method isNorthAvailable.
     * @return boolean
     */
    public boolean isNorthAvailable(){
        Cell nCell;
        // A cell directly above counts only with a vertical link; when there is none, the previous
        // north cell must carry both a vertical and a horizontal link. The result is that
        // neighbour view's own isAvailable.
        if ( cell != null ) {
            nCell = cell.getNorthCell();
            if ( nCell == null ) {
                nCell = cell.getPreviousNorthCell();
                if ( nCell != null && nCell.hasVLink() && nCell.hasHLink() && nCell.getCellView() != null ) {
                    return nCell.getCellView().isAvailable();
                } else {
                    return false;
                }
            } else {    
                if ( nCell != null && nCell.hasVLink() && nCell.getCellView() != null ) {
                    return nCell.getCellView().isAvailable();
                } else {
                    return false;
                }
            }
        }
        return false;
    }
        
    /**
     * Method isSouthAvailable.
     * @return boolean
     */
    // This method returns if the following cell under the cell can remove the leftlink
    public boolean isSouthAvailable(){
        Cell sCell ;
        // Only a cell with its own vertical link can be fed from below; a direct south cell just
        // needs a view, while the previous south cell must also carry a horizontal link.
        if  ( cell != null && cell.hasVLink()){
            sCell = cell.getSouthCell();
            if ( sCell == null ) {
                sCell = cell.getPreviousSouthCell();
                if ( sCell != null && sCell.hasHLink() && sCell.getCellView() != null ) {
                    return sCell.getCellView().isAvailable();
                } else {
                    return false;
                }
            } else {    
                if ( sCell.getCellView() != null ) {
                    return sCell.getCellView().isAvailable();
                } else {
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Method isLeftAvailable.
     * @return boolean
     */
    protected boolean isLeftAvailable() {
        /* Check the previous cell */
        if ( cell != null ){
            /*Check if the current link is valid*/
            if ( !cell.isFirstInLine() && (cell.hasHLink() || !cell.hasVLink())){
                Cell leftCell = cell.getLeftCell() ;
                if ( leftCell != null && !leftCell.isEmpty()){
                    // If the left cell has no view, control falls through to the final return
                    // false.
                    if ( leftCell.getCellView() != null ) {
                        return leftCell.getCellView().isAvailable();
                    } 
                } else {
                    Cell vCell = cell.getPreviousCell(cell.getCol(),cell.getRow()-1);
                    if ( vCell != null && vCell.getCellView() != null ) {
                        return vCell.getCellView().isAvailable();
                    } 
                    // With no neighbour view, a recorded cell status makes the cell available; the
                    // isFirstInLine test is always false at this point.
                    BooleanStatus status = cell.getCellStatus(cell.getCol(),cell.getRow());
                    if (status == null && !cell.isFirstInLine()) {
                        return false;
                    } else {
                        return true;
                    }    
                }        
            } else { 
                return true;
            }   
        } else if ( link != null ) {
            Point2D pt = link.getSourcePoint();
            // This assigns the cell field, not a local; initColors sets cell back to null for link
            // views at its end.
            cell = link.getCell((int)(pt.getX())  , (int)(pt.getY()));
            if ( cell != null ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Method isSouthOn.
     * @return boolean
     */
    public boolean isSouthOn() {    
        Cell sCell;                 
        if ( cell != null) {            
            // Only the direct south cell is checked, with no fallback to a previous south cell as
            // isNorthOn has.
            sCell = cell.getSouthCell();
            /* check if a verticaleLink exist*/
            if ( sCell == null ) {                  
                return false;
            } 
            return sCell.isVLinkOn();
        } else {
            return false ;
        }
    }
    
    /**
     * Method isNorthOn.
     * @return boolean
     */
    public boolean isNorthOn() {    
        Cell nCell;       
        if ( cell != null) {            
            // Falls back to the previous north cell when no cell lies directly above.
            nCell = cell.getNorthCell();
            if ( nCell == null ) {
                nCell = cell.getPreviousNorthCell();
                if ( nCell == null ) {  
                    return false ;              
                } else {   
                    return nCell.isVLinkOn();
                } 
            } else {  
                return nCell.isVLinkOn();
            }            
        } else {
            return false;
        }
    }


    /**
     * Sets the cell
     *
     * @param cell
     * @param functionBlocks
     */
    public void setCell(Cell cell , Map functionBlocks ) {
        this.cell = cell;
        if ( cell != null ) {
            // Back-registration lets neighbouring cells reach this view through getCellView in the
            // availability and on checks.
            cell.setCellView(this);
        }
        this.functionBlocks=functionBlocks;
        // Called last so the hook sees both the cell and the function-block map.
        init();
    }
    
    protected void prePaint( Graphics g ){
        oldColor = g.getColor();
        // Assumes the Graphics is a Graphics2D; other implementations throw ClassCastException.
        stroke =  ((Graphics2D)g).getStroke() ;
    }
    
    protected void postPaint( Graphics g ) {
        if (oldColor != null) {
            g.setColor(oldColor);
        }
        if (stroke != null) {
            setStroke( g,  false, stroke);
        }
    }
    
    /**
     * Method paint.
     * @param g
     */
    public void paint( Graphics g ) {
        prePaint(g);
        if ( cell != null && cell.hasVLink() ) {
            // Without an available neighbour the line keeps the Graphics colour already set.
            if ( isSouthAvailable() || isLeftAvailable() ) {
                g.setColor(vlinkColor);          
                setStroke( g, isVLinkOn , stroke);
            } 
            Point2D pt = getAbsoluteLocation();
            double x = pt.getX();
            double y = pt.getY();

            // Vertical link near the right edge, from two thirds of this cell down into the next row
            double xc;
            int widthCol = cell.getWidthCol();
            // Example: getWidth() 60, widthCol 1 and x 0 give xc = 0 + 60 - 6 = 54.
            xc = x + ( getWidth()*widthCol ) - (getWidth()*0.1);
            // The line spans one full cell height: with getHeight() 30 it runs from y + 20 to y +
            // 50.
            CellViewUtils.drawLine( xc, y + (0.6666666666666666*getHeight()), xc, y + (1.6666666666666667*getHeight() ), g);
        }     
        postPaint(g);           
    }    
    
    protected Point2D getAbsoluteLocation(){
        if (cell==null) {
            // Link views have no cell and are placed at the origin.
            return new Point(0,0);
        } else {
            return getAbsoluteLocation(cell.getCol(), cell.getRow());
        }
    } 
    
    protected Point2D getAbsoluteLocation(Point2D pt){
        return getAbsoluteLocation(pt.getX(), pt.getY());
    }
    
    protected Point2D getAbsoluteLocation(double col, double row){        
        // The component's own width and height serve as the size of one grid cell.
        return CellUtils.getAbsoluteLocation(col,row , getWidth() , getHeight() );
    }
  
    /**
     * Method printVariableName.
     * @param x
     * @param y
     * @param sVar
     * @param fontSize
     * @param g
     */
    protected void printVariableName(double x, double y , String sVar, int fontSize, Graphics g){
        int width = CellViewUtils.getStringWidth(fontSize , sVar, g);
        
        // Alignment: 0 = left, 1 = center, 2 = right
        int align = 1;
        
        int AvailableWidth = getWidth() - 2;
        
        String str = sVar;
        
        int xOffset = getWidth() / 2;

        /* Need only a text box . But it will be better to have a recursive method to get the information */
        if ( width <= AvailableWidth    ) {
            // String Aligned to CENTER
            xOffset = getWidth() / 2;
            align = 1;
        } else {
            /* we try to know if the col can be at left or a right */
            double rightAvailableWidth = cell.getRightWidthAllowed()*getWidth();
            double leftAvailableWidth = cell.getLeftWidthAllowed()*getWidth();
            // The text is truncated to the sum of this cell's width and the neighbours' allowed
            // widths; with width 60, right allowance 1 and left 0 it gets 58 + 60 = 118 pixels.
            str = CellViewUtils.trunckString(sVar, fontSize, (int)(AvailableWidth + rightAvailableWidth + leftAvailableWidth) , g );
            if ( rightAvailableWidth == 0.0 && leftAvailableWidth == 0.0 ) {
                xOffset = getWidth() / 2;
                align = 1;
            } else if ( rightAvailableWidth == 0.0 ){
                // Room only on the left: right-align at the inner right edge so the text grows
                // leftwards.
                xOffset = AvailableWidth;
                align = 2;
            } else if ( leftAvailableWidth == 0.0 ){
                // Room only on the right: left-align two pixels in so the text runs into the right
                // neighbour.
                xOffset = 2;
                align = 0;
            } else {
                xOffset = getWidth() / 2;
                align = 1;
            }
        }
        
        CellViewUtils.paintString((int)(x + xOffset), (int)y , fontSize , str , align , g );
        // The full untruncated name, its full-width rectangle and the formatted runtime value are
        // registered for the tooltip.
        addTextPosition(sVar,
        CellViewUtils.getRectangle((int)(x + xOffset), (int)y , fontSize , sVar , align , g),
            UIConstants.getStringRtValue(cell.getVariable(sVar),cell.getRTValue(sVar)));
    }
    
    protected void setStroke( Graphics g, boolean b,Stroke stroke ){
         // The thick stroke needs the flag, monitoring and an available or isOnIfLeftOn view;
         // otherwise the given stroke is applied, and a null stroke leaves the Graphics unchanged.
         if (b && isMonitored() && ( isAvailable() || isOnIfLeftOn() ) ){  
            ((Graphics2D)g).setStroke(new BasicStroke(STROKE_ON));
        } else if ( stroke != null ) {
            ((Graphics2D)g).setStroke(stroke);             
        }
    }
    
    /**
     * A new BasicStroke is built on every call; nothing is cached.
     */
    protected void setStrokeForFBLink(Graphics g){
        ((Graphics2D)g).setStroke(new BasicStroke(STROKE_FBLINK));
    }
    
    protected void setStrokeForFBLinkBackGroung(Graphics g){
        ((Graphics2D)g).setStroke(new BasicStroke(STROKE_FBLINK_BG));
    }
    
    public boolean isExpressionAvailable() {
        return true;
    }
    
    public boolean isAvailable() {
        // && binds tighter than ||, so any cell with a vertical link is available whatever its
        // expression or left side.
        if ( isExpressionAvailable() && isLeftAvailable() || cell!=null && cell.hasVLink() ) {
            return true;
        } else {
            return false;
        }
    }   
    
    /**
     * Hook for GUI availability; defaults to the logical availability.
     */
    public boolean isGuiAvailable(){
        return isAvailable();
    }
        
    protected boolean isExpressionAvailable( String var ) {
        // Available only when a variable name is given and the cell holds a runtime value for it.
        if ( var == null || cell.getRTValue(var) == null ){
            return false;
        } else {
            return true;
        }
    }
    
    protected boolean isExpressionOn( String var ) {
        // The cell's value wins over the link's; a null result from getBoolean counts as off.
        Boolean expressionOn=null;
        if ( cell != null ){
            expressionOn = CellViewUtils.getBoolean(cell.getRTValue(var));  
        } else if ( link != null ){
            expressionOn = CellViewUtils.getBoolean(link.getRTValue(var));  
        }
        return expressionOn==null?false:expressionOn.booleanValue();        
    }
    
    /**
     * Method isPulse.
     * @return boolean
     */
    protected boolean isPulse(){
        if ( cell != null ){
            String sType = cell.getProperty("typeContact");
            // Case-insensitive match on the typeContact property; a pulse contact never turns on
            // through the expression term in initColors.
            if ( sType != null && ( sType.equalsIgnoreCase("PContact") || sType.equalsIgnoreCase("NContact")  )){
                return true;
            } else {
                return false;
            }    
        }
        return false;
    } 
    

    /**
     * Hook for inverted contacts; the default is not inverted.
     */
    protected boolean isReverse()
    {
        return false;
    }
    
    /**
     * Only the on states are cleared; colours keep their values until the next initColors.
     */
    public void reset() {
        isVLinkOn = false;
        isOn = false;
        isLeftOn = false;
    }
    
    /**
     * Method initColors.
     */
    public void initColors() { 
        // Colours follow runtime state only while monitoring is on and a cell is attached;
        // otherwise every colour falls back to defColor.
        if ( monitored && cell != null ){
            // In code mode 0 the link views keep their current colors
            if( cell.getCodeMode() == Constants.CODE_MODE_LADDER ){
                if (this instanceof CellHLinkView) {
                    return;
                }
                if (this instanceof CellVLinkView) {
                    return;
                }            
            }
            boolean expressionOn = isExpressionOn() ;
            if ( isGuiAvailable() ){
                // Power from above or below counts the same as power from the left.
                isLeftOn = isLeftOn() || isNorthOn() || isSouthOn();
          
                // TODO : Modify the Monitoring mechanism to solve fbLink problems
                if ( this instanceof CellHLinkView ) {
                    BooleanStatus status = cell.getCellStatus(cell.getCol(),cell.getRow());
                    if ( status != null ) {
                        // For horizontal link views a recorded cell status overrides the
                        // neighbour-derived left power.
                        isLeftOn = status == BooleanStatus.TRUE;
                    }
                }                                       
                boolean reverse = isReverse();
                // isLeftOn is required in both terms: either the expression, combined with the
                // inversion flag by xand, holds on a non-pulse contact, or the view is on whenever
                // powered.
                isOn = ( isLeftOn && PlcMathLogic.xand(expressionOn, !reverse) && !isPulse()) || (isLeftOn && isOnIfLeftOn() );
                // In CODE_MODE_LADDER the left and right colours are not updated here and keep
                // earlier values.
                if ( cell.getCodeMode() != Constants.CODE_MODE_LADDER ) {
                    if (isLeftOn){
                        leftColor = CellViewColors.getColorOn();
                    } else {
                        leftColor = CellViewColors.getColorOff();
                    }
                
                    if (isOn){
                        rightColor = CellViewColors.getColorOn();
                    } else {
                        rightColor = CellViewColors.getColorOff();
                    }    
                }                
            } else {
                rightColor = defColor;
                leftColor = defColor;
            }        
            if ( cell.getCodeMode() != Constants.CODE_MODE_LADDER ) {
                boolean availableSouth = cell.hasVLink();
                if (availableSouth && (isNorthAvailable() || isLeftAvailable() || isSouthAvailable() ) ){
                    // The vertical link is on when this cell is powered and on, or when the link
                    // above or below it is on.
                    isVLinkOn =  (isOn && isLeftOn) || (isSouthOn() && availableSouth) || (isNorthOn() && availableSouth);
                    if (isVLinkOn ){
                        vlinkColor = CellViewColors.getColorOn();
                    } else {
                        vlinkColor = CellViewColors.getColorOff();
                    } 
                } else { 
                    vlinkColor = defColor;
                }               
            }

            // Text colour follows the raw expression value, independent of left power.
            if ( isExpressionAvailable() ){
                if (expressionOn) {
                    textColor = CellViewColors.getColorOn();
                } else {
                    textColor = CellViewColors.getColorOff();
                }
            } else {
                textColor = defColor;
            }  
        } else {
            rightColor = defColor;
            leftColor = defColor;
            textColor = defColor;
            vlinkColor = defColor;
        }
        
        if ( link != null ) {
            // Keeps link views cell-less even after isLeftAvailable has assigned a cell during
            // this pass.
            cell=null;
        }
    }
    
    /**
     * Hook for views that are on whenever powered from the left; also allows the thick stroke in
     * setStroke.
     */
    protected boolean isOnIfLeftOn(){
        return false;
    }

    /**
     * Method isVLinkOn.
     * @return boolean
     */
    public boolean isVLinkOn() {
        // Last value computed by initColors, or false after reset.
        return isVLinkOn;
    }  
    
}
