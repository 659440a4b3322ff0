/*
 * A parse-tree leaf that holds its boolean directly rather than through a pool, so the serialize
 * visitor writes the boolean itself and jjtCreate(id, value) rebuilds the node from it.
 */
package com.zentevo.services.computation;

/**
 * A TRUE or FALSE of a formula.
 */
public class SSBoolean extends SimpleNode {

  private boolean value;

  public SSBoolean(int id) {
    super(id);
  }

  public static Node jjtCreate(int id) {
    return new SSBoolean(id);
  }

  public static Node jjtCreate(int id, boolean value) {
    SSBoolean node = new SSBoolean(id);
    node.value = value;
    return node;
  }

  public void setValue(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  /**
   * Double dispatch: selects the visitor's SSBoolean overload.
   */
  public Object jjtAccept(ExpressionParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public String toString() {
    return super.toString() + " " + value;
  }
}
