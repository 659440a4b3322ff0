/*
 * A parse-tree leaf for a string literal, kept as an index into a pool shared by all SSString
 * nodes and separate from the variable-name pool, so the same text can get different indexes in
 * the two. setValue adds the text once and stores its index, and getValue reads it back. The
 * static writeExternal and readExternal save and replace the whole pool, and jjtCreate(id,
 * poolIndex) rebuilds a node from a saved index.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A string of a formula; the text is kept in the pool of its kind, written with the spreadsheet.
 */
public class SSString extends SimpleNode {

  private static final NodePool pool = new NodePool(false);

  private int index;

  public SSString(int id) {
    super(id);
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
    // On an empty pool, setting "a", "b", then "a" gives indexes 0, 1, 0.
    index = pool.indexOf(text);
  }

  public String getValue() {
    return (String) pool.get(index);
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
    return super.toString() + " " + getValue();
  }
}
