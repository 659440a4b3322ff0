package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * A named value of the spreadsheet (a cell or a subscribed data) and the cells that read it: a
 * change marks them to be computed again.
 */
public class ReferencedObject {

  protected final Category logger = Category.getInstance(Computation.class.getName());

  protected String name;
  protected transient ISpreadSheetRuntime sp;
  protected IData value = new Data();
  /** the cells that read this object */
  protected transient Vector referencing = new Vector();
  protected transient boolean toUpdate = true;

  public ReferencedObject(String name, ISpreadSheetRuntime sp) {
    this.name = name;
    this.sp = sp;
  }

  public String getName() {
    return name;
  }

  public IData getValue() {
    return value;
  }

  /** A new value marks the cells that read this object to be computed again. */
  public void setValue(IData value) {
    this.value = value;
    propagateNotification();
  }

  /** This object now reads obj: a change of obj marks it to be computed. */
  protected void reference(ReferencedObject obj) {
    if (!obj.referencing.contains(this))
      obj.referencing.addElement(this);
  }

  /** Marks every cell that reads this object to be computed again. */
  protected void propagateNotification() {
    for (int i = 0; i < referencing.size(); i++)
      ((ReferencedObject) referencing.elementAt(i)).toUpdate = true;
  }

  public String printReferencing() {
    return referencing.toString();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeUTF(name);
    int size = referencing.size();
    out.writeInt(size);
    for (int i = 0; i < size; i++)
      out.writeUTF(((ReferencedObject) referencing.elementAt(i)).getName());
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    name = in.readUTF();
    int size = in.readInt();
    for (int i = 0; i < size; i++)
      referencing.addElement(in.readUTF());
  }

  /** After reading, turns the names of the referencing cells into the cells. */
  public void buildReferences() {
    for (int i = 0; i < referencing.size(); i++)
      referencing.setElementAt(sp.getReferencedObject((String) referencing.elementAt(i)), i);
  }

  public String toString() {
    return name;
  }
}
