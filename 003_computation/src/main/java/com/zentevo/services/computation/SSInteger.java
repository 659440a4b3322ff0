package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * An integer of a formula. The integers of all formulas are kept once each in a pool, written with
 * the spreadsheet; a node keeps its index in the pool.
 */
public class SSInteger extends SimpleNode {

  private static Vector pool = new Vector();

  private int index;

  public SSInteger(int id) {
    super(id);
  }

  public SSInteger(ExpressionParser p, int id) {
    super(p, id);
  }

  public static Node jjtCreate(int id) {
    return new SSInteger(id);
  }

  public static Node jjtCreate(int id, int poolIndex) {
    SSInteger node = new SSInteger(id);
    node.index = poolIndex;
    return node;
  }

  public void setValue(int value) {
    Integer v = Integer.valueOf(value);
    synchronized (pool) {
      index = pool.indexOf(v);
      if (index < 0) {
        index = pool.size();
        pool.addElement(v);
      }
    }
  }

  public int getValue() {
    return ((Integer) pool.elementAt(index)).intValue();
  }

  public int getIndex() {
    return index;
  }

  public static void writeExternal(ObjectOutput out) throws IOException {
    synchronized (pool) {
      out.writeInt(pool.size());
      for (int i = 0; i < pool.size(); i++)
        out.writeInt(((Integer) pool.elementAt(i)).intValue());
    }
  }

  public static void readExternal(ObjectInput in) throws IOException {
    Vector read = new Vector();
    for (int i = in.readInt(); i > 0; i--)
      read.addElement(Integer.valueOf(in.readInt()));
    pool = read;
  }

  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public String toString() {
    return super.toString() + " " + getValue();
  }
}
