package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * A variable name of a formula. The texts of all formulas are kept once each in a pool, written with the
 * spreadsheet; a node keeps its index in the pool.
 */
public class SSVariable extends SimpleNode {

  private static Vector pool = new Vector();

  private int index;

  public SSVariable(int id) {
    super(id);
  }

  public SSVariable(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSVariable(id);
  }

  public static Node jjtCreate(int id, int poolIndex) {
    SSVariable node = new SSVariable(id);
    node.index = poolIndex;
    return node;
  }

  public void setName(String text) {
    synchronized (pool) {
      index = pool.indexOf(text);
      if (index < 0) {
        index = pool.size();
        pool.addElement(text);
      }
    }
  }

  public String getName() {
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
    return super.toString() + " " + getName();
  }
}
