package com.zentevo.services.computation;

import com.zentevo.data.IData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Category;

public class Cell extends ReferencedObject implements Externalizable, ICellRuntime, ICellConfig
{
  private static final long serialVersionUID = 10000L;
  protected final Category logger = Category.getInstance(Cell.class.getName());

  /**
   * Cell referenced by this one
   */
  private transient Vector referenced = new Vector();
  /**
   * Formula that provides the cell's value
   */
  private transient String formula;
  /**
   * Computation in which this cell is computed
   */
  private transient String sheet;
  /**
   * Level of the cell in the dependency graph
   */
  private int level;
  /**
   * ExpressionParser nodes
   */
  private Node rootNode;
  public Cell(String fname, ISpreadSheetRuntime sp)
  {
    super(fname, sp);
  }


  /**
   * Sets the formula of the cell
   *
   * @param f the desired formula
   */
  public void setFormula(String f)
  {
    formula = f;
  }


  /**
   * Gets the formula of the cell
   *
   * @return the formula of the cell
   */
  public String getFormula()
  {
    return formula;
  }


  /**
   * Sets the computation of the cell
   *
   * @param comp the desired computation
   */
  public void setSheet(String comp)
  {
    sheet = comp;
  }


  /**
   * Gets the computation of the cell
   *
   * @return the computation of the cell
   */
  public String getSheet()
  {
    return sheet;
  }


  public void referenceCell(ICellConfig cellConfig)
    throws SpreadsheetException
  {
    if (cellConfig == null)
    {
      throw new SpreadsheetException("a cell could not reference null");
    }

    if (equals(cellConfig))
    {
      throw new SpreadsheetException("a cell could not be self referenced");
    }

    if (referenced.contains(cellConfig))
      return;

    if (!isCyclicCell(cellConfig))
    {
    	reference(cellConfig);
    }
    else
    {
      throw new SpreadsheetException(cellConfig.getName() + " introduces a cycle in " + referencing);
    }
  }


  /**
   * add a data the cell is subcribing to
   *
   * @param data the subscribed data
   */
  public void addSubscribed(SubscribedData data)
  {
  	reference(data);
  }


  /**
   * Checks if referencing c would introduce a cycle to cell by looking in all referencing cells.
   *
   * @param c the referencing cell
   * @return true if referencing is cyclic
   */
  public boolean isCyclicCell(ICellConfig c)
  {
    boolean result = false;
    if (c.equals(this))
    {
      result = true;
    }
    int i;
    int size = referencing.size();
    for (i=0; i< size; i++)
      if (((ICellConfig)referencing.elementAt(i)).isCyclicCell(c)){
        result = true;
        break;
      }

    return result;
  }


  /**
   * Adds a cell to the cell.
   *
   * @param cellConfig cell referenced
   */
  private void reference(ICellConfig cellConfig)
  {
    super.reference((ReferencedObject) cellConfig);

    referenced.addElement(cellConfig);

    computeLevels();
  }

  /**
   * Add a data to be subscribed.
   * @param data the data to subscribe
   */
  private void reference(SubscribedData data){
  	super.reference(data);
  }

  /**
   * Recalculates the level of this cell and of the cells possibly referencing this one.
   */
  private void computeLevels()
  {
    int r, m=0, size = referenced.size();
    for (r=0; r<size; r++)
    {
      m = Math.max(((ICellConfig) referenced.elementAt(r)).getLevel(), m);
    }

    level = m+1;

    int sizeRef = referencing.size();
    for (r=0; r<sizeRef; r++)
    {
      ((Cell) referencing.elementAt(r)).computeLevels();
    }
  }


  /**
   * Gets the level where the cell is situated.
   *
   * @return the level of the cell
   */
  public int getLevel()
  {
    return level;
  }


  /**
   * Returns a string representation of names of references referenced
   *
   * @return the list of the referenced cells
   */
  public String printReferenced()
  {
    return referenced.toString();
  }


  /**
   * Sets the node associated with this cell
   *
   * @param node the node to associate with this cell
   */
  public void setRootNode(Node node){
  	rootNode=node;
  }

  /**
   * Gets the node associated with this cell
   *
   * @return the association node
   */
  public Node getRootNode(){
    return rootNode;
  }

  /**
   * Compute a cell.
   *
   * @throws SpreadsheetException encapsulated exception
   */
  public void compute() throws SpreadsheetException
  {
    if (rootNode != null && (toUpdate || (value != null && value.isRepublished())))
    {
    	IData newValue=(IData)rootNode.jjtAccept(sp.getCalculatorVisitor(), null);
      if (logger.isDebugEnabled()) logger.debug(this+" recomputed");
      if (value == null || !value.equals(newValue) || value.isRepublished())
      {
      	if (logger.isDebugEnabled()) logger.debug(this+" has a new value to publish");
        setValue(newValue);

        sp.toPublish(name);

        if (value != null)
        	value.setRepublished(false);
      }
      toUpdate = false;
    }
  }
  public void writeExternal(ObjectOutput out) throws java.io.IOException
  {
    super.writeExternal(out);

    out.writeInt(level);

    int size = referenced.size();
    out.writeInt(size);
    for (int i=0; i<size; i++)
    {
      out.writeBytes(((ICellConfig) referenced.elementAt(i)).getName());
      out.writeByte('\n');
    }

    rootNode.jjtAccept(serializeVisitor, null);
  }

  private static ExpressionParserVisitor serializeVisitor;
  public static void setSerializeVisitor(ExpressionParserVisitor nvisitor){
    serializeVisitor = nvisitor;
  }

  public void readExternal(ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException
  {
    super.readExternal(in);
    level = in.readInt();
    int nbReferenced = in.readInt();
    for (int i=0; i<nbReferenced; i++)
    {
      Object line=in.readLine();
      referenced.addElement(line);
    }
    rootNode=SSStart.jjtCreate(in.readInt());

    rootNode.jjtAccept(serializeVisitor, null);
  }

  public void buildReferences()
  {
    super.buildReferences();
    int size=referenced.size();
    for (int i=0; i<size; i++)
    {
      Cell rcel=sp.getCell((String) referenced.elementAt(i));
      referenced.setElementAt(rcel, i);
    }
  }
}
