/*
 * Walks a parse tree depth first and writes it to the ObjectOutput given at construction. Visiting
 * the root writes its id, and then every inner node writes its child count and, for each child in
 * order, the child's id, its leaf value and the child's own record. Leaves write nothing when
 * visited, because the parent has already written their value, so a leaf's record ends with that
 * value and has no child count. Variables, integers and strings go out as indexes into their
 * static pools, which are written separately and are needed to read those indexes back.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * Writes a cell's parse tree as ExpressionParserDeserializeVisitor reads it: the root's id, then for
 * each inner node the number of its children, and for each child its id, its value (the pool index
 * of a variable, an integer or a string; a boolean itself) and its own record.
 */
public class ExpressionParserSerializeVisitor implements ExpressionParserVisitor {

  private final ObjectOutput out;

  public ExpressionParserSerializeVisitor(ObjectOutput out) {
    this.out = out;
  }

  /**
   * For example, an SSAdd whose children are an integer at pool index 0 and a variable at pool
   * index 3 writes 2, the integer's id, 0, the variable's id, then 3.
   */
  private Object write(SimpleNode node, Object data) {
    try {
      int children = node.jjtGetNumChildren();
      out.writeInt(children);
      for (int i = 0; i < children; i++) {
        SimpleNode ch = (SimpleNode) node.jjtGetChild(i);
        // Per child the order is id, value, then sub-record; the reading side must follow the same
        // order.
        out.writeInt(ch.getId());
        if (ch instanceof SSVariable)
          out.writeInt(((SSVariable) ch).getIndex());
        else if (ch instanceof SSInteger)
          out.writeInt(((SSInteger) ch).getIndex());
        else if (ch instanceof SSBoolean)
          out.writeBoolean(((SSBoolean) ch).getValue());
        else if (ch instanceof SSString)
          out.writeInt(((SSString) ch).getIndex());
        // Recursion writes the child's record after its value; for a leaf this writes nothing.
        ch.jjtAccept(this, data);
      }
    } catch (IOException ex) {
      // Visitor methods can't throw IOException, so the failure is rethrown unchecked, keeping
      // only the message.
      throw new SpreadSheetRuntimeException(ex.getMessage());
    }
    return data;
  }

  public Object visit(SimpleNode node, Object data) {
    return write(node, data);
  }

  public Object visit(SSStart node, Object data) {
    try {
      // Only the root writes its own id here, since no parent writes it.
      out.writeInt(node.getId());
    } catch (IOException ex) {
      throw new SpreadSheetRuntimeException(ex.getMessage());
    }
    return write(node, data);
  }

  public Object visit(SSOr node, Object data) {
    return write(node, data);
  }

  public Object visit(SSAnd node, Object data) {
    return write(node, data);
  }

  public Object visit(SSEqu node, Object data) {
    return write(node, data);
  }

  public Object visit(SSNeq node, Object data) {
    return write(node, data);
  }

  public Object visit(SSLT node, Object data) {
    return write(node, data);
  }

  public Object visit(SSGT node, Object data) {
    return write(node, data);
  }

  public Object visit(SSLE node, Object data) {
    return write(node, data);
  }

  public Object visit(SSGE node, Object data) {
    return write(node, data);
  }

  public Object visit(SSNot node, Object data) {
    return write(node, data);
  }

  public Object visit(SSTest node, Object data) {
    return write(node, data);
  }

  public Object visit(SSAdd node, Object data) {
    return write(node, data);
  }

  public Object visit(SSSub node, Object data) {
    return write(node, data);
  }

  public Object visit(SSMult node, Object data) {
    return write(node, data);
  }

  public Object visit(SSDiv node, Object data) {
    return write(node, data);
  }

  public Object visit(SSNeg node, Object data) {
    return write(node, data);
  }

  /**
   * Leaves return at once: the parent's write already wrote their id and value.
   */
  public Object visit(SSVariable node, Object data) {
    return data;
  }

  public Object visit(SSInteger node, Object data) {
    return data;
  }

  public Object visit(SSBoolean node, Object data) {
    return data;
  }

  public Object visit(SSString node, Object data) {
    return data;
  }
}
