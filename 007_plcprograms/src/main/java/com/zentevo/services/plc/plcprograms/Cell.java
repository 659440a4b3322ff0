/*
 * Wraps one graphic element of a PLC program diagram, built from an XML fragment, and answers
 * layout and connectivity questions about it by delegating to its CellModel. setCode serialises
 * the node, parses it with parseCode to fill size, position, link flags, text, function block
 * instance and a flat property map, then drops the stored XML string. The neighbour queries
 * (north, south, previous, next) and the width-allowance methods all look cells up by grid
 * coordinates through the model, and fall back to neutral answers (null, false, 0) when no model
 * is set. A CellView can be attached afterwards to report the runtime on/off state.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.constants.CellConstants;
import com.zentevo.services.plc.plcprograms.parser.FFBBlockParser;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;
import com.zentevo.services.plc.plcprograms.ui.CellView;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cell {

	/**
	 * Grid position and size are doubles so that fractional values, such as function block widths
	 * divided by 10 in ladder mode, are kept; integer column counts come from getWidthCol and
	 * getHeightCol.
	 */
	private double col=1;
	private double row=1;
	private double width=1;
	private double height=1;
	private String name;
	private String code;
	private String textContent="";
	private boolean isEmpty = false;
	private boolean hlink = false;
	private boolean vlink = false;
	/**
	 * Flat map filled from the XML attributes and child elements in parseCode; later entries with
	 * the same key overwrite earlier ones.
	 */
	private Map properties = new HashMap();
	/**
	 * May be null, in which case every lookup that goes through the model returns null, false or
	 * 0.
	 */
	private CellModel model = null;
	private FunctionBlockInstance functionBlockInstance=null;
	/**
	 * Set only when parseCode finds an object position in the XML.
	 */
	private boolean located=false;
	
	/**
	 * CellView associated to the cell
	 */
	private CellView cellView = null;

	Cell(CellModel model) {
		this.model = model;
	}
	
	public FunctionBlockInstance getFunctionBlockInstance() {
		return functionBlockInstance;
	}

	/**
	 * The name is first looked up in lower case as a declared variable; if none matches, the raw
	 * name is passed to the model instead.
	 */
	public String getRTValue(String varName) {
		String res =null; 
		if(model!=null&&varName!=null) {
			Variable var = model.getVariable(varName.toLowerCase());
			if(var!=null) {
				res = model.getRTValue(var);
			} else {
				res = model.getRTValue(varName);
			}
		}
		return res;
	}
	
	/**
	 * Synchronized on this cell, so concurrent monitoring updates coming through the same cell
	 * reach the model one at a time.
	 */
	public synchronized void monitoredVariableChanged(String fullName, String newValue) {
		if(model!=null) {
			model.monitoredVariableChanged(fullName, newValue, true);
		}
	}
	
	public BooleanStatus getCellStatus(double col, double row) {
		if(model!=null) {
			return model.getCellStatus(col, row);
		}
		return null;
	}
	
	public void setCellStatus(double col, double row, BooleanStatus status) {
		if(model!=null) {
			model.setCellStatus(col, row, status);
		}
	}
	
	public Variable getVariable(String name) {
		if(model!=null) {
			return model.getVariable(name);
		}
		return null;
	}
	
	public String getFullName(String bareName) {
		if(model!=null) {
			return model.getFullName(bareName);
		}
		return null;
	}
	
	public boolean isMonitored() {
		boolean res = false;
		if(cellView!=null) {
			res=CellView.isMonitored();
		}
		return res;
	}
	
	public void setCellView(CellView cellView) {
		this.cellView = cellView;
	}

	/**
	 * Return the CellView associated to the cell
	 * @return the CellView associated to the cell
	 */
	public CellView getCellView() {
		return cellView;
	}
	
	/**
	 * Returns the boolean value of the CellView associated to the cell,
	 * false if the cell has no CellView
	 * @return the boolean value (true, if 1 or TRUE)
	 */
	public boolean isOn() {
		boolean res = false;
		if (cellView!=null) {
			res = cellView.isOn();
		}
		return res;
	}
	
	/**
	 *Returns the boolean output value of the vertical link associated to the cell,
	 *false if the cell has no CellView
	 * @return the boolean output value of the vertical link associated to the cell
	 */
	public boolean isVLinkOn() {
		boolean res = false;
		if (cellView!=null) {
			res = cellView.isVLinkOn();
		} 
		return res;
	}
	
	public String getProperty(String key) {
		return (String)properties.get(key);
	}
	
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
	
	public void setLocation(double col, double row) {
		this.col = col;
		this.row = row;
	}
	
	public boolean hasVLink() {
		return vlink;
	}

	public boolean hasHLink() {
		return hlink;
	}
	
	public int getCodeMode() {
		int mode = 0;
		if(model!=null) {
			mode = model.getCodeMode();
		}
		return mode;
	}
	
	/**
	 * hlink is true only when the whole name equals HLink, since matches tests the full string;
	 * isEmpty covers any name starting with emptyCell or emptyLine. A null name throws a
	 * NullPointerException.
	 */
	public void setName(String name) {
		this.name = new String(name);
		hlink=name.matches("HLink");
		isEmpty=name.startsWith("emptyCell") || name.startsWith("emptyLine") ;
	}
	
	/**
	 * The code string exists only while parseCode runs, so getCode and print show null once
	 * setCode has returned.
	 */
	public void setCode(Node node) {
		String str = ParserUtils.getStringRepresentation(node);
		_setCode(str);
				
		parseCode();
		
		// on libère cette mémoire maintenant qu'on a récupéré son contenu 
		_setCode(null);
	}
	
	private void _setCode(String code) {
		this.code=code;
	}

	public double getCol() {
		return col;
	}
	
	public double getRow() {
		return row;
	}
	
	public String getName() {
		return name;
	}
	
	private String getCode() {
		return code;
	}
	
	/**
	 * Rounds fractional widths up, so a width of 4.5 occupies 5 columns.
	 */
	public int getWidthCol() {
		return (int) Math.ceil(this.width);
	}

	public double getWidth() {
		return this.width;
	}
	
	public void setWidth(double width) {
		this.width = width;
	}
	
	public int getHeightCol() {
		return (int) Math.ceil(this.height);
	}

	public double getHeight() {
		return this.height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
	
	public void print() {
		System.out.println("Pose ("+col+", "+row+")");
		System.out.println("Name : "+name);
		System.out.println("Code : "+code);
	}

	private boolean isStringOverlap() {
		return !hlink;
	}
	
	/**
	 * Text can only spread over horizontal link cells: other cells allow 0. A linkable HLink cell
	 * of width 1 allows 1 - 0.25 = 0.75 columns.
	 */
	private double getStringWidthAllowed() {
		double res = 0;
		if(!hlink) {
			res=0;
		} else {
			double adjust = 0;
			if(isLinkable()) {
				adjust = 0.25;
			}
			res=getWidthCol()-adjust;
		}
		return res;
	}
	
	public double getRightWidthAllowed() {
		return getRightWidthAllowed(getCol(), getRow());
	}
	
	/**
	 * Measures the free space to the right up to the next cell on the row plus that cell's own
	 * text allowance. For example, a cell at column 2 with the next cell at column 5 allowing 0
	 * gives 5 - 2 - 1 + 0 = 2. If the row holds no further cell, the next vertical-link cell of
	 * the row above is used, and failing that the space up to the model's last column.
	 */
	public double getRightWidthAllowed(double col, double row) {
		double widthAllowed = 0;
		if(isLastInLine()) {
			widthAllowed=0;
		} else {
			Cell nextCell = getNextCell(col, row, false);
			if(nextCell!=null) {
				widthAllowed=nextCell.getCol()-col-1+nextCell.getStringWidthAllowed();
			} else {
				nextCell = getNextCell(col-1, row-1, true);				
				if(nextCell!=null) {
					widthAllowed=nextCell.getCol()-col-1+nextCell.getStringWidthAllowed();
				} else if(model!=null) {
					widthAllowed=model.getMaxCol()-col;
				}
			}
		}
		return widthAllowed;
	}
	
	public double getLeftWidthAllowed() {
		return getLeftWidthAllowed(getCol(), getRow());
	}
	
	/**
	 * Mirrors getRightWidthAllowed to the left. For example, a cell at column 5 after a cell at
	 * column 2 of width 1 gives 5 - 2 - 1 + 0 = 2. The row above is tried next, excluding this
	 * cell itself, and with no previous cell the whole distance to column 0 is allowed.
	 */
	public double getLeftWidthAllowed(double col, double row) {
		double widthAllowed = 0;
		if(isFirstInLine()) {
			widthAllowed=0;
		} else {
			Cell prevCell = getPreviousCell(col, row);
			if(prevCell!=null) {
				widthAllowed=col-prevCell.getCol()-prevCell.getWidth()+prevCell.getStringWidthAllowed();
			} else {
				prevCell = getPreviousCell(col, row-1);
				if(prevCell!=null&&prevCell!=this) {
					widthAllowed=col-prevCell.getCol()-prevCell.getWidth()+prevCell.getStringWidthAllowed();
				} else {
					widthAllowed=col;
				}
			}
		}
		return widthAllowed;
	}
	
	public boolean isFirstInLine() {
		if(getCol()==0) {
			return true;
		} 
		return false;
	}
	
	/**
	 * With a max column of 11, a cell at column 10 of width 1 gives 10 + 1 >= 11 and counts as
	 * last.
	 */
	public boolean isLastInLine() {
		if(model!=null&&col+getWidthCol()>=model.getMaxCol()) {
			return true;
		} 
		return false;
	}
	
	public boolean hasLeftLink(double col, double row) {
		return hasLeftLink(col, row, true);
	}
	
	/**
	 * Column 0 or less always counts as linked on the left; otherwise the previous cell on the
	 * row, or with checkDiag on the row above, must be linkable.
	 */
	public boolean hasLeftLink(double col, double row, boolean checkDiag) {
		if(col<=0) {
			return true;
		} else if(hasPreviousLinkCell(col, row)) { 
			return true;
		} else if(checkDiag&&hasPreviousLinkCell(col, row-1)) { 
			return true;
		} else {
			return false;
		}
	}
		
	public boolean hasNorthCell() {
		if(getNorthCell()!=null) {
			return true;
		} 
		return false;
	}
	
	public boolean hasNorthCell(double col) {
		if(getCell(col, getRow()-1)!=null) {
			return true;
		} 
		return false;
	}
	
	public boolean hasSouthCell(double col) {
		if(getCell(col, getRow()+1)!=null) {
			return true;
		} 
		return false;
	}
	
	public boolean hasSouthCell() {
		if(getSouthCell()!=null) {
			return true;
		} 
		return false;
	}
	
	public boolean isFBLinkAt(int x, int y) {
		if(model!=null) {
			return model.isFBLinkAt(x, y);
		} else {
			return false;
		}
	}
	
	private boolean hasPreviousLinkCell(double col, double row) {
		Cell cell = getPreviousCell(col, row);
		if(cell!=null) {
			return cell.isLinkable();
		} 
		return false;
	}
	
	public Cell getPreviousCell(double col, double row) {
		if(model!=null) {
			return model.getPreviousCell(col, row);
		} 
		return null;
	}
	
	/**
	 * Scans columns col + 1 up to max + 1 and returns the first cell found, or with forVLink the
	 * first one carrying a vertical link. Without a model the scan stops at column 11.
	 */
	private Cell getNextCell(double col, double row, boolean forVLink) {
		double max = 10;
		if(model!=null) {
			max = model.getMaxCol();
		}
		Cell nextCell = null;
		for(double next=col; nextCell==null&&next<=max; next++) {
			nextCell = getCell(next+1, row);
			if(forVLink) {
				if(nextCell!=null&&nextCell.hasVLink()) {
					return nextCell;
				} else {
					nextCell = null;
				}
			} else if (nextCell!=null) {
				return nextCell;
			}
		}
		return nextCell;
	}
	
	/**
	 * The end of the line always counts as linked. A pure vertical link, with no horizontal link,
	 * counts only when the cell to its left is also a vertical link (the diagonal case). An empty
	 * or missing cell defers to the cell in the row above.
	 */
	public boolean hasRightLink(double col, double row) {
		if(isLastInLine()) {
			// last cell of the line
			return true;
		} else {
			Cell cell = getCell(col, row);
			if(cell!=null&&!cell.isEmpty()) {
				if(cell.hasVLink()&&!cell.hasHLink()) {
					Cell prevCell = getCell(col-1, row);
					if(prevCell!=null&&prevCell.hasVLink()) {
						// Diagonal Case
						return true;
					} 
					// A previous instruction box
					return false;
				} 
				return cell.isLinkable();
			} else {
				cell = getCell(col, row-1);
				if(cell==null) {
					return false;
				} 
				return cell.isLinkable(); 
			}
		}
	}

	public boolean isSFC() {
		if(getCodeMode()==Constants.CODE_MODE_SFC) {
			return true;
		}
		return false;
	}
	
	public boolean isEmpty() {
		return isEmpty;
	}
	
	/**
	 * Empty cells and function blocks are never linkable, so they break horizontal continuity in
	 * hasRightLink and hasLeftLink.
	 */
	public boolean isLinkable() {
		if(!isEmpty()&&!isFFBlock()) {
			return true;
		} 
		return false;
	}
	
	public boolean isFFBlock() {
		String name = getName();
		if(name!=null&&name.startsWith("FFBBlock")) {
			return true;
		}
		return false;
	}
	
	/**
	 * The cell directly above is accepted if it carries a vertical link, or unconditionally in SFC
	 * mode. Otherwise the previous cell of the row above is searched from this column, shifted one
	 * column right when this cell has a vertical link, and kept only if it has a vertical link.
	 */
	public Cell getNorthCell() {
		Cell northCell = null;
		double col = getCol();
		double row = getRow();
		northCell = getCell(col, row-1);
		if(northCell!=null) {
			if (northCell.hasVLink()||isSFC()){
				return northCell;
			}
		}
		northCell = getPreviousCell(col+(hasVLink()?1:0), row-1);
		if(northCell!=null&&northCell.hasVLink()) {
				return northCell;
		}
		return null;
	}
	
	/**
	 * Return the previous cell, in the row above, before the column of this cell
	 * @return the previous cell in the row above
	 */
	public Cell getPreviousNorthCell() {
		return getPreviousCell(getCol()-1, getRow()-1);
	}
	
	/**
	 * Return the previous cell, in the row below, before the column of this cell
	 * @return the previous cell in the row below
	 */
	public Cell getPreviousSouthCell() {
		return getPreviousCell(getCol()-1, getRow()+1);
	}
	
	/**
	 * A cell directly below is returned whichever branch is taken. Only when there is none is the
	 * previous cell of the next row, searched from col + 1, examined; it is accepted if it has a
	 * vertical link, or a horizontal link while this cell has a vertical one.
	 */
	public Cell getSouthCell() {
		Cell southCell = null;
		double col = getCol();
		double row = getRow();
		southCell = getCell(col, row+1);
		if(!hasVLink()&&southCell!=null) {
			return southCell;
		} else if(southCell==null) {
			southCell = getPreviousCell(col+1,row+1);
			if(southCell!=null&&(southCell.hasVLink()||(hasVLink()&&southCell.hasHLink()))) {
				return southCell;
			}
		} else {
			return southCell;
		}
		return null;
	}
	
	public Cell getRightCell() {
		return getCell(getCol()+1, getRow());
	}

	private Cell getCell(double col, double row) {
		if(model!=null) {
			return model.getCell(col, row);
		} else {
			return null;
		}
	}
	
	public Cell getLeftCell() {
		return getPreviousCell(getCol(), getRow());
	}

	/**
	 * Returns the first non-null intersection found, following the order of the model's links.
	 */
	public Point2D getFBLinkIntersection(Point2D p1, Point2D p2, int w, int h) {
		Point2D inter = null;
		if(model!=null&&model.getLinks()!=null) {
			Iterator iter = model.getLinks().iterator();
			while(iter.hasNext()&&inter==null) {
				Link link = (Link)iter.next();
				inter = link.intersect(p1, p2,w ,h);
			}
		}
		return inter;
	}
	
	/**
	 * Each text box's grid position is converted to pixels with the scales truncated to int; the
	 * test includes the edges and stops at the first box containing the point. Width uses the
	 * rounded-up column count, but height uses the raw height.
	 */
	public boolean hasTextBoxAtPoint(double scaleX, double scaleY, double pX, double pY) {
		boolean has = false;
		if(model!=null&&model.getTextBoxes()!=null) {
			Iterator iter = model.getTextBoxes().iterator();
			Cell textBox;
			while(!has&&iter.hasNext()) {
				textBox = (Cell)iter.next();
				Point2D abs = CellUtils.getAbsoluteLocation(textBox.getCol(), textBox.getRow(), (int)scaleX, (int) scaleY);
				double x = abs.getX();
				double y = abs.getY();
				double w=textBox.getWidthCol() * scaleX;
				double h=textBox.getHeight() * scaleY;
				boolean ptIn = (pX>=x)&&(pX<=x+w) && (pY>=y)&&(pY<=y+h);
				has=ptIn;
			}
		}
		return has;
	}	
	
	/**
	 * Return the textual content
	 * @return the textual content
	 */
	public String getTextContent() {
		return textContent;
	}
	
	/**
	 * Set the textual content
	 * @param textContent the textual content to set
	 */
	public void setTextContent(String textContent) {
		this.textContent=textContent;
	}
	
	/**
	 * Returns quietly when there is no code or it does not parse as XML. Only the document's first
	 * child is examined, and its element name selects the special handling before its attributes
	 * are read.
	 */
	private void parseCode() {
		if(getCode()==null) {
			return;
		}
		Document doc = ParserUtils.getXmlDocument(getCode());
		if(doc==null) {
			return;
		}
		Node root = doc.getParentNode();
			// Processing the root attributes ("height" and "width")
			if(root!=null&&root.getAttributes()!=null) {
				for (int index=0;index<root.getAttributes().getLength();index++){
					String key = root.getAttributes().item(index).getNodeName();
					String value= root.getAttributes().item(index).getNodeValue();
					if (key.equals("width")) {
						this.setWidth(Integer.parseInt(value));
					}else if(key.equals("height")){
						this.setHeight(Integer.parseInt(value));
					} else {
						setProperty(key, value);
					}
				}
			}
		if(doc.getChildNodes().getLength()>0) {
			Node node = doc.getChildNodes().item(0);
			// An nbRows value that is not an integer falls back to a height of one row.
			if(node.getNodeName().equals("emptyLine")) {
				if(node.getAttributes()!=null) {
					for (int index=0;index<node.getAttributes().getLength();index++)	{
						String key = node.getAttributes().item(index).getNodeName();
						String value= node.getAttributes().item(index).getNodeValue();
						try {
							if (key.equals("nbRows")) {
								this.setHeight(Integer.parseInt(value));
							}
						} catch (Exception e) {
							//TODO: log exception
							this.setHeight(1.0);
						}
					}
				}
			} else if (node.getNodeName().equals("textBox")) {
				NodeList nodes = node.getChildNodes();
				String text = null;
				// Keeps the first non-empty text node as the content, while an objPosition child
				// sets the location.
				for (int index=0;nodes!=null&&index<nodes.getLength(); index++){
					Node child = nodes.item(index);
					if(text==null&&child.getNodeType()==Node.TEXT_NODE) {
						if (child.getNodeValue()!=null && !(child.getNodeValue().equals("") )) {
							text = child.getNodeValue();
						}
					} else if("objPosition".equals(child.getNodeName())) {
						Point2D pos = CellUtils.getObjectPosition(child);
						this.setLocation(pos.getX(), pos.getY());
					}
				}
				if(text!=null) {
					setTextContent(text);
				}
			} else if(node.getNodeName().equals("shortCircuit")) {
				// Takes the first child accepted by CellConstants.isObject and reparses the cell
				// as that child, returning so the shortCircuit wrapper's own attributes are
				// skipped. The link flags are set before setName, which then recomputes hlink from
				// the child's name; vlink stays true.
				NodeList nodes = node.getChildNodes();
				for (int index=0;index<nodes.getLength(); index++){
					Node child = nodes.item(index);
					if (CellConstants.isObject(child.getNodeName())) {
						vlink=true;
						hlink=true;
						child = nodes.item(index);
						this.setName(child.getNodeName());
						setCode(child);
						return;
					}
				}
			} else if("VLink".equals(node.getNodeName())) {
				vlink=true;
			}
			
			// Processing of the attributes of the current node
			if(node.getAttributes()!=null) {
				for (int index=0;index<node.getAttributes().getLength();index++)	{
					String key = node.getAttributes().item(index).getNodeName();
					String value= node.getAttributes().item(index).getNodeValue();
					// Function block widths are parsed as doubles and divided by 10 in ladder
					// mode, so 45 becomes 4.5. Any other element must give an integer. Any
					// failure, including in FFBBlockParser, resets the width to 1.
					if (key.equals("width")||key.equals("nbCells")) {
						try {
							if(node.getNodeName().equals("FFBBlock")) {
								double width = Double.valueOf(value).doubleValue();
								if(model!=null&&model.getCodeMode()==Constants.CODE_MODE_LADDER) {
									width = width/10;
								}
								this.setWidth(width);
								
								Map fbMap = null;
								if(model!=null) {
									fbMap=model.getFunctionBlocks();
								}
								functionBlockInstance=FFBBlockParser.parse(node, fbMap);
							} else {
								this.setWidth(Integer.valueOf(value).intValue());
							}
						} catch (Exception e) {
							//TODO: log exception
							this.setWidth(1.0);
						}
					}else if (key.equals("height")){this.setHeight(Double.valueOf(value).doubleValue());
					}else if (key.equals("enEnO")) {
						setProperty("enEnO", value);
					} else if (key.indexOf("VariableName")!=-1) {
						setProperty("VariableName", value);
					} else {
						setProperty(key, value);
					}
				}
			}
	
			Point2D pos = CellUtils.searchObjectPosition(node);
			if(pos!=null) {
				setLocation(pos.getX(), pos.getY());
				located=true;
			}
	
			NodeList children= node.getChildNodes();
			
			extractNodeChildsInProperties(node);
		}
	}
	
	/**
	 * Walks the whole subtree depth-first. An element with children stores its first child's node
	 * value under its own name; that value is the text for a text child and null when the first
	 * child is an element. Every child's attributes are stored as well, and keys are flat, so
	 * repeated names deeper in the tree overwrite earlier values.
	 */
	private void extractNodeChildsInProperties(Node node) {
		Node child = null;
		NodeList children= node.getChildNodes();
		for (int c=0; c< children.getLength();c++) {
			child = children.item(c);
			if(Node.ELEMENT_NODE==child.getNodeType()) {
				if (child.getChildNodes().getLength()>0) {
					setProperty(child.getNodeName(), child.getFirstChild().getNodeValue());
				}
				extractNodeChildsInProperties(child);
			} 
			if(child.getAttributes()!=null) {
				for (int index=0;index<child.getAttributes().getLength();index++)	{
					setProperty(child.getAttributes().item(index).getNodeName(),
							child.getAttributes().item(index).getNodeValue());
				}
			}
		}
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getName()).append("[");
		buffer.append("x=").append(getCol()).append(",");
		buffer.append("y=").append(getRow()).append("]");
		buffer.append("[");
		buffer.append("w=").append(getWidth()).append(",");
		buffer.append("h=").append(getHeight()).append("]");
		return buffer.toString();
	}

	public boolean isLocated() {
		return located;
	}
	
	/**
	 * First looks for a link ending at this cell's position whose destination is named transition,
	 * and takes the cell at its source; exceptions while reading the points are ignored. Then it
	 * falls back to getNorthCell, and last to a branch or join on the same row that spans this
	 * column. Its relativePos property is an offset into the row above, so a branch at column 3
	 * with relativePos 2 gives the cell at column 5.
	 */
	public Cell getTransitionPreviousCell() {
		Cell prev = null;
		if(model!=null&&model.getLinks()!=null) {
			Iterator iter = model.getLinks().iterator();
			Link link;
			while(iter.hasNext()&&prev==null) {
				link = (Link)iter.next();
				if(link.getDestCellName().equals("transition")) {
					try {
						Point2D destPos = link.getDestinationPoint();
						if (destPos.getX()==col&&destPos.getY()==row) {
							Point2D sourcePos = link.getSourcePoint();
							prev=getCell(sourcePos.getX(), sourcePos.getY());
						}
					} catch (Exception e) {
						//TODO : log exception
					}
				}
			}
			if(prev==null) {
				prev=getNorthCell();
			}
			if(prev==null&&model.getBranchAndJoins()!=null) {
				iter = model.getBranchAndJoins().iterator();
				Cell bj;
				while(iter.hasNext()&&prev==null) {
					bj = (Cell)iter.next();
					if(bj.getRow()==row&&col>=bj.getCol()&&col<(bj.getCol()+bj.getWidthCol())) { 
						String p = bj.getProperty("relativePos");
						if(p!=null) {
							int rel = Integer.parseInt(p);
							prev=getCell(bj.getCol()+rel,getRow()-1);
						}
					}
				}
			}
		}
		return prev;
	}

		public CellView getNorthCellView(double col) {
		Cell cell = getCell(col, getRow()-1);
		if(cell!=null) {
			return cell.getCellView();
		}
		return null;
	}

	public CellView getSouthCellView(double col) {
		Cell cell = getCell(col, getRow()+1);
		if(cell!=null) {
			return cell.getCellView();
		}
		return null;
	}
	
	public boolean hasCell(double col) {
		if(getCell(col, getRow())!=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * A link whose source and destination both sit on this cell is added twice.
	 */
	public Collection getSFCLinks() {
		Collection links = new Vector();
		if(model!=null&&model.getLinks()!=null) {
			Iterator iter = model.getLinks().iterator();
			Link link;
			while(iter.hasNext()) {
				link = (Link)(iter.next());
				Point2D dest = link.getDestinationPoint();
				if(col==dest.getX()&&row==dest.getY()) {
					links.add(link);
				}
				Point2D src = link.getSourcePoint();
				if(col==src.getX()&&row==src.getY()) {
					links.add(link);
				}
			}
			return links;
		} 
		return links;
	}
	
	/**
	 * The arguments come in the order row, then col. A branch or join matches when it is on that
	 * row and col falls in [start, start + widthCol), so one at column 3 with width 2 covers
	 * columns 3 and 4.
	 */
	public Cell getBranchJoint(double row, double col) {
		if(model!=null&&model.getBranchAndJoins()!=null) {
			Iterator iter = model.getBranchAndJoins().iterator();
			Cell branchOrJoint = null;
			while (iter.hasNext()) {
				branchOrJoint = (Cell) iter.next();
				if(branchOrJoint.getRow()==row&&col>=branchOrJoint.getCol()&&col<branchOrJoint.getCol()+branchOrJoint.getWidthCol()) {
					return branchOrJoint;
				} 
			}
		}
		return null;
	}
}
