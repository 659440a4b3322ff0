/*
 * A parse-tree leaf for an integer literal that keeps only an index into one pool shared by all
 * SSInteger nodes. setValue stores the value's pool index, so equal values share an index (setting
 * 7 on two nodes gives both the same one), and getValue reads the value back. The static
 * writeExternal and readExternal save and replace the whole pool, and jjtCreate(id, poolIndex)
 * rebuilds a node from a saved index, which holds only against the pool read with it.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An integer of a formula; the value is kept in the pool of integers, written with the spreadsheet.
 */
public class SSInteger extends SimpleNode {

  private static final NodePool pool = new NodePool(true);

  private int index;

  public SSInteger(int id) {
    super(id);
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
    index = pool.indexOf(Integer.valueOf(value));
  }

  public int getValue() {
    return ((Integer) pool.get(index)).intValue();
  }

  public int getIndex() {
    return index;
  }

  public static void writeExternal(ObjectOutput out) throws IOException {
    pool.writeExternal(out);
  }

  public static void readExternal(ObjectInput in) throws IOException {
    pool.readExternal(in);
  }

  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public String toString() {
    // Reads the pool, so it needs a pool that holds this node's index.
    return super.toString() + " " + getValue();
  }
}
