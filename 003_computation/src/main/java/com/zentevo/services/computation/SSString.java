package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * A string of a formula. The texts of all formulas are kept once each in a pool, written with the
 * spreadsheet; a node keeps its index in the pool.
 */
public class SSString extends SimpleNode {

  private static Vector pool = new Vector();

  private int index;

  public SSString(int id) {
    super(id);
  }

  public SSString(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSString(id);
  }

  public static Node jjtCreate(int id, int poolIndex) {
    SSString node = new SSString(id);
    node.index = poolIndex;
    return node;
  }

  public void setValue(String text) {
    synchronized (pool) {
      index = pool.indexOf(text);
      if (index < 0) {
        index = pool.size();
        pool.addElement(text);
      }
    }
  }

  public String getValue() {
    return (String) pool.elementAt(index);
  }

  public int getIndex() {
    return index;
  }

  public static void writeExternal(ObjectOutput out) throws IOException {
    synchronized (pool) {
      out.writeInt(pool.size());
      for (int i = 0; i < pool.size(); i++)
        out.writeUTF((String) pool.elementAt(i));
    }
  }

  public static void readExternal(ObjectInput in) throws IOException {
    Vector read = new Vector();
    for (int i = in.readInt(); i > 0; i--)
      read.addElement(in.readUTF());
    pool = read;
  }

  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public String toString() {
    return super.toString() + " " + getValue();
  }
}
