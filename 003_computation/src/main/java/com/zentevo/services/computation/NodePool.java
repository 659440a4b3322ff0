package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * The values of one kind of leaf node (variable names, strings or integers), each kept once; a node
 * keeps its index here. The pool is written with the spreadsheet, and read back in its place.
 */
class NodePool {

  private final boolean integers;
  private Vector values = new Vector();

  NodePool(boolean integers) {
    this.integers = integers;
  }

  /** @return the index of the value, added when it is new */
  synchronized int indexOf(Object value) {
    int index = values.indexOf(value);
    if (index < 0) {
      index = values.size();
      values.addElement(value);
    }
    return index;
  }

  synchronized Object get(int index) {
    return values.elementAt(index);
  }

  synchronized void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(values.size());
    for (int i = 0; i < values.size(); i++)
      if (integers)
        out.writeInt(((Integer) values.elementAt(i)).intValue());
      else
        out.writeUTF((String) values.elementAt(i));
  }

  void readExternal(ObjectInput in) throws IOException {
    Vector read = new Vector();
    for (int i = in.readInt(); i > 0; i--)
      read.addElement(integers ? (Object) Integer.valueOf(in.readInt()) : in.readUTF());
    synchronized (this) {
      values = read;
    }
  }
}
