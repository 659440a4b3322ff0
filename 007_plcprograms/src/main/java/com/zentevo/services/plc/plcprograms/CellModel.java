package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.constants.Constants;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.comm.MonitorUtils;
import com.zentevo.services.plc.plcprograms.variables.DirectItem;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Grid model of one program: cells are stored in a map of rows to maps of columns, both keyed by
 * doubleObj. It also receives monitored values and keeps them as strings keyed by lowercase name.
 */
public class CellModel implements MonitorListener{
	private double maxCol ;
	private double maxRow ;

	// 2 Dimma hashtable :Map de map de Cell. Les cellules n'y sont présents qu'au niveau de leur 'localization principale'.
	private Map cells ;
	/**
	 * The map given to the constructor or setFunctionBlocks is stored as is, so later changes by
	 * the caller show through here.
	 */
	private Map functionBlocks ;

	/**
	 * boite de texte. Un objet textbox aura une propriété localisation, correspondant à la ligne et la colonne qu'ils occupent.
	*/
	private Collection textBoxes = new ArrayList() ;

	/**
	* Liens graphiques entre une position x,y d'objet et une position x,y d'une autre objet */
	private Collection links = new ArrayList() ;

	/**
	* Branches and joins not linked yet. */
	private Collection sfcBranchAndJoin = new ArrayList() ;


	/**
	 * 0 places unlocated cells after the last cell of their row. 1 forces an initial maxCol of 10
	 * and a column margin of 10. Any other nonzero mode uses a margin of 3, and mode 2 also keeps
	 * maxCol at 10 or more.
	 */
	private int codeMode = 0 ;


	/**
	* Map of variables droped during the parsing.
	 * Key : Name of Variable in lowercase
	 * Value = Variable Object.
	 */
	private Map variables = new TreeMap() ;
	/**
	 * Contain the real time value of the variables, keyed by lowercase name.
	 */
	private Map variablesRTValue=new Hashtable() ;

	/** To prepend items and variables*/
	private String plcPrefix		=null ;
	private String signature		=null ;
	/**
	 * Map of direct items droped during the parsing.
	 * With the key = Address of items in Uppercase
	 * With the value = DirectItem Object
	 */
	private Map directItems = new TreeMap() ;

	/**
	* Grid of cell statuses. first parameter is line and second column.
	 * Use this Map for cell computation, where an optimzed structure is needed
	 * If nothing specificied, its null.
	 */
	private Map grid = new HashMap() ;

	/**
	 * maxRow starts at 0, so getCell and getCellStatus return null until a cell raises it.
	 */
	public CellModel(int numberOfColumn,String signature,String prefix, Map FBtable, int mode) {

		if (mode != Constants.CODE_MODE_FBD) maxCol = numberOfColumn;
		else maxCol = 10;

		this.maxRow = 0 ;
		this.cells = new HashMap() ;
		this.functionBlocks = FBtable;
		this.codeMode = mode ;
		this.plcPrefix		=prefix ;
		this.signature	=signature ;
	}

	public BooleanStatus getCellStatus(double col, double row) {
		if (col >=  maxCol || row >= maxRow) return null;

		// Lookups reuse the static staticDouble key, which is shared by every instance. It must
		// never be stored in a map, since its value changes on the next lookup.
		staticDouble.setVal(row) ;
		Map cellRow = (Map) grid.get(staticDouble);
		if (cellRow == null) return null;
		staticDouble.setVal(col);
		return (BooleanStatus)cellRow.get(staticDouble) ;
	}

	public void setCellStatus(double col, double row,BooleanStatus s) {
		if (col < 0 || row < 0) return;
		if (col >= maxCol || row >= maxRow) return;

		staticDouble.setVal(row) ;
		Map cellRow = (Map) grid.get(staticDouble);
		if (cellRow == null) {
			cellRow = new HashMap();
			// A fresh key is needed here; storing staticDouble would corrupt the grid on its next
			// setVal.
			grid.put(new doubleObj(row),cellRow);
		}
		if (cellRow != null) {
			cellRow.put(new doubleObj(col),s);
		}
	}

	public Cell getCell(double col, double row) {
		if (col >= maxCol || row >= maxRow) {
			return null;
		}

		staticDouble.setVal(row) ;
		Map cellRow = (Map) cells.get(staticDouble);
		if (cellRow == null) return null;
		staticDouble.setVal(col);
		return (Cell)cellRow.get(staticDouble) ;

	}

	/**
	 * Return the nearest cell on the left of col which ends exactly at col, or null.
	 */
	public Cell getPreviousCell(double col, double row) {
		Cell cell = null ;
		// Scans leftward from col-1. Only a cell whose right edge equals col is returned; one
		// ending elsewhere is skipped and the scan goes on. Example: looking from col 5, a cell at
		// col 3 with widthCol 2 matches, because 3+2=5.
		for(double i=col-1 ; i>=-1 && cell==null ; i--) {
			cell = getCell(i,row) ;
			if (cell!=null && cell.getCol()+cell.getWidthCol()==col)
				return cell ;
			else
				cell = null ;
		}
		return cell ;
	}

	public String getPlcPrefix() {return plcPrefix;}
	public String getSignature() {return signature;}

	public void addItem(DirectItem item) {
		directItems.put(item.getAddress().toUpperCase(), item);
	}

	public void addItems(Collection i) {
		Iterator it = i.iterator();
		while(it.hasNext()) {
			addItem((DirectItem)it.next());
		}
	}

	public Collection getItems() {
		return directItems.values();
	}

	public DirectItem getItem(String name) {
		return (DirectItem)directItems.get(name.toUpperCase());
	}

	/**
	 * Add the variable to the variable Map, replacing any existing one with the same name.
	 * Variable name beahave like a map key, ie CASE INSENSITIVE
	 */
	public void addVariable(Variable var) {
		variables.put(var.getName().toLowerCase(), var );
	}

	public Collection getVariables() {
		return variables.values();
	}

	/**
	 * Return the variable by its name if already known and initialized,
	 * else look for this variable with Variable.getVariable and keep it.
	 */
	public Variable getVariable(String namen) {
		if (namen==null) return null;
		Variable var = (Variable)variables.get(namen.toLowerCase());
		// An entry that is not initialized is looked up again. If that lookup fails, the
		// uninitialized entry (or null) is returned unchanged.
		if (var==null || !var.isInit()) {
			Variable v = Variable.getVariable(namen);
			if (v!=null) {
				var = v;
				addVariable(var) ;	// add to memory
			}
		}
		return var ;
	}

	public Collection getAll(){
		Collection all = new Vector();
		// Columns form the outer loop, so the result is ordered by column, then by row. Only
		// whole-number keys below maxCol and maxRow are visited.
		for(double i=0; i<maxCol ; i++) {
			for(double j=0 ; j<maxRow ; j++) {
				staticDouble.setVal(j);
				Map map = (Map) cells.get(staticDouble) ;
				if (map!=null) {
					staticDouble.setVal(i);
					Cell c = (Cell)map.get(staticDouble) ;
					if (c!=null) {
						all.add(c);
					}
				}
			}
		}
		return all;
	}

	public Map getFunctionBlocks(){
		return this.functionBlocks;
	}

	public void setFunctionBlocks(Map table){
		this.functionBlocks = table;
	}

	public void addTextBox(String str, Node textBox) {
		Cell c = CellFactory.newCell(this, 0, 0, str, textBox);
		if (c!=null) {
			textBoxes.add(c);
			setMaxCol(c.getCol(),c.getWidth()) ;
		}
	}

	public void addLink(String id1, String id2) {
		try {
			Link cell = CellFactory.newLink(this, id1, id2) ;
			if (cell!=null) {
				links.add(cell);
				setMaxCol(cell.getMaxCol(),1) ;
			}

		} catch (Exception e) {
			// A link that fails to build is reported and dropped; the model stays as it was.
			e.printStackTrace() ;
		}
	}

	public void addBranchAndJoin(String str, Node n) {
		Cell c = CellFactory.newCell(this, 0, 0, str, n);
		if (c!=null) {
			sfcBranchAndJoin.add(c);
			setMaxCol(c.getCol(),c.getWidth()) ;
		}
	}

	public Collection getBranchAndJoins() {
		return sfcBranchAndJoin;
	}

	public Collection getTextBoxes() {
		return textBoxes;
	}

	public Collection getLinks() {
		return links;
	}

	/**
	 * Return true if a link starts or ends at the given column and row. */
	public boolean isFBLinkAt(int col, int row) {
		Iterator it = links.iterator() ;
		Link l ;
		while (it.hasNext()) {
			l = (Link)it.next() ;
			Point2D pt = l.getDestinationPoint() ;
			// Both coordinates are truncated to int before they are compared.
			if ((int)pt.getX()==col && (int)pt.getY()==row) return true ;
			pt = l.getSourcePoint();
			if ((int)pt.getX()==col && (int)pt.getY()==row) return true ;
		}
		return false;
	}

	/**
	 * add a cell in the Map<Double['rows'],Map<Double['cols'],Cell>>.
	* Return the next line index after this object insersion.
	 * Also update maxRow and maxCol after the insertion.
	 */

	public int addCell(int lineBrkr, String str,Node n) {

		// make the cell
		Cell cell = CellFactory.newCell(this,0,lineBrkr, str,n) ;
		double c = cell.getCol();
		// The row is truncated to a whole number; the column is kept as given.
		double r = (int) cell.getRow();

		staticDouble.setVal(r) ;
		Map rows = (Map) cells.get(staticDouble);
		if (rows == null) {
			rows = new HashMap() ;
			cells.put(new doubleObj(r),rows);
		}

		// The first cell of a row keeps its own column.
		if (rows.size() > 0) {
			if (getCodeMode() == Constants.CODE_MODE_LADDER && !cell.isLocated()) {
				// search the next free column.
				// Because cells are not always ordered in map keys, we need to search by sorted key.
				doubleObj start = new doubleObj(0.0);
				// HashMap order is unrelated to key order, so the largest column key is searched
				// explicitly.
				Iterator it = rows.keySet().iterator();
				while(it.hasNext()){
					doubleObj a = (doubleObj)it.next();
					if (a.compareTo(start) > 0) start = a;
				}
				Cell maxObj = (Cell)rows.get(start);
				if (maxObj != null) {
					// Example: if the rightmost cell is at col 4 with widthCol 3, the new cell
					// goes to col 7. A function block instance of width 1 pushes it to col 8.
					c = maxObj.getWidthCol() +  maxObj.getCol();
					if (maxObj.getFunctionBlockInstance() != null && maxObj.getWidthCol()==1) c++;
				}
				cell.setLocation(c, r);
			}
		}

		// Any cell already at this column of the row is replaced.
		rows.put(new doubleObj(c), cell);

		// update max
		int maxRws = (int) r ;
		// A located cell reports its own row. Otherwise the result is lineBrkr plus the cell
		// height, and the caller uses it as the next line index.
		if(!cell.isLocated())maxRws = lineBrkr + cell.getHeightCol();

		// emptyLine cells never extend maxRow.
		if (!"emptyLine".equals(cell.getName())) setMaxRow(maxRws,cell.getHeightCol()) ;
		setMaxCol((int)c,cell.getWidth()) ;

		// return
		return maxRws;
	}

	private void setMaxRow(int maxRws,int height) {
		// Adds a margin of 3 rows, and maxRow only grows. Example: with lineBrkr 4 and height 2,
		// addCell passes 6, so m = 6+2+3 = 11.
		int m = maxRws + height + 3 ;
		if (maxRow < m) maxRow = m ;
	}

	private void setMaxCol(double newCol,double width) {
		int b=0;
		if (getCodeMode() != Constants.CODE_MODE_LADDER) b=3;
		if (codeMode == Constants.CODE_MODE_FBD) b=10;

		// Example in mode 1: a cell at col 5 with width 2 gives 5+2+10 = 17.
		double m = newCol + width + b ;
		if (maxCol<m) maxCol = m ;
		if (codeMode == Constants.CODE_MODE_SFC) {
			if (maxCol < 10) maxCol=10;
		}
	}

	//---------------------------------- PRINTING objects -----------------------------

	public void print() {
		Iterator rows = this.cells.keySet().iterator() ;
		while (rows.hasNext()) {
			doubleObj rowN = (doubleObj)rows.next() ;
			Map cols = (Map)cells.get(rowN) ;
			// Every cell of the row is printed, whatever its column.
			for (Iterator c=cols.values().iterator();c.hasNext();) {((Cell)c.next()).print();}
		}
	}


	public double getMaxCol() {
		return maxCol;
	}

	public double getMaxRow(){
		return maxRow;
	}

	public int getCodeMode() {
		return codeMode ;
	}

	public synchronized void monitoredVariableChanged(String name, String value,boolean checkForBitSigle) {

		System.err.println("CellModel value changed : "+name+"="+value) ;

		String before = null ;
		if (checkForBitSigle) {
			before = getRTValue(name) ;

			// In bit-checking mode true/false become 1/0. The value is stored only when it
			// differs, ignoring case, from the current one.
			if (value.equalsIgnoreCase("true")) value="1" ;
			else if (value.equalsIgnoreCase("false")) value="0" ;
		}


		if (!checkForBitSigle
			|| before==null
			|| !before.equalsIgnoreCase(value)) {
			synchronized(variablesRTValue){
				// Keys are lowercased to match the lookups in getRTValue.
				variablesRTValue.put(name.toLowerCase(), value);
			}
		}
	}

	/**
	 * @param name : name of the monitored field.
	 * */
	public synchronized void monitoredVariableChanged(String name, String value) {
		monitoredVariableChanged(name,value,false) ;
	}


	/**
	 * check for the real time string value of a particular Variable
	 * @param var : the variable, resolved with its dynamic name for the PLC prefix
	 * */
	public String getRTValue(Variable var) {
		if (var==null) return null ;
		
		synchronized(variablesRTValue){
			return getRTValue(var.getDynamicName(getPlcPrefix())) ;
		}

	}

	/**
	 * @param Variable name. must be in the form plcPrefix+'.'+relative_name*/
	public String getRTValue(String name) {
		String toRet = null ;
		if (name!=null) {
			synchronized(variablesRTValue){
				StringBuffer o = new StringBuffer() ;
				// When a bit index is returned, o holds the name of the containing variable, and
				// that bit is taken from the variable's stored value.
				Integer b = MonitorUtils.getExtractedBit(name,o) ;
				if (b!=null) {
					// bit of a Int variable
					Variable v = getVariable(o.toString().toLowerCase()) ;
					// If no variable is found, the original full name is used as the key.
					if (v!=null) name=v.getDynamicName(getPlcPrefix()) ;
					toRet = MonitorUtils.getExtractedBitValue((String)variablesRTValue.get(name.toLowerCase()), b) ;
				}
				else	{
					// not a bit of Int variable, so a simple case to solve
					toRet = (String)variablesRTValue.get(name.toLowerCase()) ;
				}
			}
		}
		return toRet ;
	}

	/** Build the complete name of a unit, i.e. the PLC prefix and the relative name joined with '.'*/
	public String getFullName(String relativeName){
		return Variable.appendWithPoint(getPlcPrefix(), relativeName);
	}

	/** Une clé pour le dataStructure */
	static private doubleObj staticDouble = new doubleObj(0.0) ;



	/**
	 * Mutable key. Changing val while the object sits in a map makes it unreachable. hashCode
	 * truncates, so 2.0 and 2.5 share a bucket but are not equal.
	 */
	public static class doubleObj {
		public doubleObj(double v){val=v ;}
		public int compareTo(doubleObj other) {
			return Double.compare(val,other.val) ;
		}
		public double getVal(){return val;}
		public void setVal(double val){this.val = val;}
		/**
		 * Any object of another type, or null, prints a stack trace and compares unequal.
		 * Double.compare also treats 0.0 and -0.0 as different.
		 */
		public boolean equals(Object other) {
			try {
				int a = Double.compare(val, ((doubleObj)other).val) ;
				if (a==0) return true ;
			} catch (Exception e) {
				e.printStackTrace() ;
			}
			return false ;
		}
		public int hashCode(){return (int)val;}
		public double val = 0.0 ;

		public String toString() {return Double.toString(val);}
	}
}
