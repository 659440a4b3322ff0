/*
 * Evaluates a parsed spreadsheet expression tree by walking it in post-order and computing on one
 * value stack that the whole walk shares. Each operator visit first lets its children push their
 * values. It then pops its operands, fills the stack's accumulator with the result and pushes it
 * back with putAccu, so each subtree leaves one value behind. Leaf visits push literals, or
 * variable values looked up through the ISpreadSheetRuntime given at construction. The SSStart
 * visit pops the final value and returns it inside a new Data.
 */
package com.zentevo.services.computation;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

import org.apache.log4j.Category;

/**
 * Class implements computation
 *
 * @see org.apache.log4j.Category
 * @see com.zentevo.services.computation.ExpressionParserVisitor
 *
 */
class ExpressionParserCalculatorVisitor implements ExpressionParserVisitor {

  private final Category logger = Category.getInstance(
      Computation.class.getName());

  private ISpreadSheetRuntime sp;
  /**
   * Shared by every visit of this instance; while a right subtree runs, the left operand of each
   * enclosing operator waits here.
   */
  private DataStack stack = new DataStack(64);

  ExpressionParserCalculatorVisitor(ISpreadSheetRuntime sp) {
    this.sp = sp;
  }

  public Object visit(SimpleNode node, Object data) {
    // Fallback for node kinds without their own visit: it logs an error but still evaluates the
    // children, so their values stay on the stack.
    logger.error(node + ": acceptor not unimplemented in subclass?");
    return node.childrenAccept(this, data);
  }

  public Object visit(SSStart node, Object data) {
    // Once the children have run, the top of the stack holds the value of the whole expression; it
    // is popped and handed to the caller inside a new Data.
    data = node.childrenAccept(this, data);
    Data res = new Data();
    res.setData(stack.pop());
    return res;
  }

  public Object visit(SSTest node, Object data) {
    // All three children are evaluated before the choice is made, so both branches run, including
    // any variable lookups in them; they were pushed as condition, then-value, else-value, so they
    // pop in reverse.
    data = node.childrenAccept(this, data);
    IData c = stack.pop();
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    if (a.getBoolean()) {
      accu.setData(b);
    } else {
      accu.setData(c);
    }
    stack.putAccu();
    return data;
  }

  public Object visit(SSOr node, Object data) {
    // Both operands are fully evaluated before || is applied, so the right subtree is never
    // skipped; only the boolean combination short-circuits.
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getBoolean() || b.getBoolean());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSAnd node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getBoolean() && b.getBoolean());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSEqu node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    // Equality is tested on getDouble values, so the operands are compared as numbers.
    accu.setBoolean(a.getDouble() == b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSNeq node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getDouble() != b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSLT node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getDouble() < b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSGT node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getDouble() > b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSLE node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getDouble() <= b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSGE node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(a.getDouble() >= b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSAdd node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setDouble(a.getDouble() + b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSSub node, Object data) {
    data = node.childrenAccept(this, data);
    // The right operand was pushed last, so it pops first: for 5 - 2 the stack holds 5 then 2, b
    // gets 2, a gets 5, and the result is 3.
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setDouble(a.getDouble() - b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSMult node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setDouble(a.getDouble() * b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSDiv node, Object data) {
    data = node.childrenAccept(this, data);
    IData b = stack.pop();
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setDouble(a.getDouble() / b.getDouble());
    setQuality(accu, a, b);
    stack.putAccu();
    return data;
  }

  public Object visit(SSNeg node, Object data) {
    data = node.childrenAccept(this, data);
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setDouble(-a.getDouble());
    // Unary operators copy the operand's quality directly instead of calling setQuality.
    accu.setQuality(a.getQuality());
    stack.putAccu();
    return data;
  }

  public Object visit(SSNot node, Object data) {
    data = node.childrenAccept(this, data);
    IData a = stack.pop();
    IData accu = stack.getAccu();
    accu.setBoolean(!a.getBoolean());
    accu.setQuality(a.getQuality());
    stack.putAccu();
    return data;
  }

  public Object visit(SSVariable node, Object data) {
    try {
      IData var = sp.getValue(node.getName());
      stack.getAccu().setData(var);
      stack.putAccu();
    } catch (SpreadsheetException ex) {
      // A failed lookup is rethrown as SpreadSheetRuntimeException, which ends the whole
      // evaluation.
      throw new SpreadSheetRuntimeException(ex);
    }
    return data;
  }

  public Object visit(SSInteger node, Object data) {
    // Integer literals are stored with setDouble, so they take the same numeric path that the
    // arithmetic and comparison visits read through getDouble.
    stack.getAccu().setDouble(node.getValue());
    stack.putAccu();
    return data;
  }

  public Object visit(SSBoolean node, Object data) {
    stack.getAccu().setBoolean(node.getValue());
    stack.putAccu();
    return data;
  }

  public Object visit(SSString node, Object data) {
    stack.getAccu().setString(node.getValue());
    stack.putAccu();
    return data;
  }

  // Result quality is 1 only if both operands have a non-zero quality, otherwise 0.
  public void setQuality(IData result, IData a, IData b) {
    // Used by every binary operator; for example, operands with qualities 3 and 0 give a result of
    // quality 0.
    if (a.getQuality() != 0 &&
        b.getQuality() != 0) {
      result.setQuality(1);
    } else {
      result.setQuality(0);
    }
  }


}
