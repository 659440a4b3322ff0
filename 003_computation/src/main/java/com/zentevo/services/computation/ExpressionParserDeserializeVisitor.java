/*
 * Rebuilds a parsed expression tree from an ObjectInput by filling in the children of a node the
 * caller already created. Each inner-node visit calls read, which takes a child count and then,
 * for each child, an int kind id plus any value that kind carries. It recurses into that child at
 * once, so the stream holds the tree in depth-first pre-order. Leaf visits read nothing further.
 * Unknown ids and I/O failures surface as SpreadSheetRuntimeException.
 */
package com.zentevo.services.computation;

import java.io.IOException;
import java.io.ObjectInput;

import org.apache.log4j.Category;

/**
 * Class used for deserialization of parsed computation
 *
 * @see com.zentevo.services.computation.ExpressionParserVisitor
 * @see org.apache.log4j.Category
 *
 */
public class ExpressionParserDeserializeVisitor implements ExpressionParserVisitor {

  private final Category logger = Category.getInstance(
      Computation.class.getName());

  private ObjectInput in;

  public ExpressionParserDeserializeVisitor(ObjectInput in) {
    this.in = in;
  }

  /**
   * Fallback for node kinds without their own visit: it logs an error and walks any existing
   * children instead of reading from the stream.
   */
  public Object visit(SimpleNode node, Object data) {
    logger.error(node + ": acceptor not unimplemented in subclass?");
    return node.childrenAccept(this, data);
  }

  private void read(SimpleNode node) {
    try {
      int children = in.readInt();

      // A count of zero leaves children null rather than an empty array, and nothing more is read
      // for this node.
      if (children != 0) {
	node.children = new Node[children];
      } else {
	node.children = null;
	return;
      }

      for (int i = 0; i < children; i++) {
        // Example: a root SSStart holding an SSAdd of two integers is read as 1, id 11, then
        // SSAdd's count 2, id 18 with its int, and id 18 with its int.
        int id = in.readInt();
        Node ch = null;
        // Id 1, negative ids and ids above 20 have no case, so they reach the default and throw.
        switch (id) {
          case 0:
            ch = SSStart.jjtCreate(id);
            break;
          case 2:
            ch = SSTest.jjtCreate(id);
            break;
          case 3:
            ch = SSOr.jjtCreate(id);
            break;
          case 4:
            ch = SSAnd.jjtCreate(id);
            break;
          case 5:
            ch = SSEqu.jjtCreate(id);
            break;
          case 6:
            ch = SSNeq.jjtCreate(id);
            break;
          case 7:
            ch = SSLT.jjtCreate(id);
            break;
          case 8:
            ch = SSGT.jjtCreate(id);
            break;
          case 9:
            ch = SSLE.jjtCreate(id);
            break;
          case 10:
            ch = SSGE.jjtCreate(id);
            break;
          case 11:
            ch = SSAdd.jjtCreate(id);
            break;
          case 12:
            ch = SSSub.jjtCreate(id);
            break;
          case 13:
            ch = SSMult.jjtCreate(id);
            break;
          case 14:
            ch = SSDiv.jjtCreate(id);
            break;
          case 15:
            ch = SSNeg.jjtCreate(id);
            break;
          case 16:
            ch = SSNot.jjtCreate(id);
            break;
          case 17:
            // Ids 17, 18 and 20 carry one extra int and id 19 one boolean, read right after the id
            // and passed to jjtCreate.
            ch = SSVariable.jjtCreate(id, in.readInt());
            break;
          case 18:
            ch = SSInteger.jjtCreate(id, in.readInt());
            break;
          case 19:
            ch = SSBoolean.jjtCreate(id, in.readBoolean());
            break;
          case 20:
            ch = SSString.jjtCreate(id, in.readInt());
            break;
          default:
            throw new SpreadSheetRuntimeException(
                "Unknown id while deserializing...");
        }
        // The child is attached first, and its accept consumes its whole subtree before the next
        // sibling's id is read, so stream order matches index i.
        node.jjtAddChild(ch, i);
	ch.jjtAccept(this, null);
      }
    } catch (IOException ex) {
      // Only the message is kept; the IOException itself is not passed on.
      throw new SpreadSheetRuntimeException(ex.getMessage());
    }
  }

  public Object visit(SSStart node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSOr node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSAnd node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSEqu node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSNeq node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSLT node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSGT node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSLE node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSGE node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSNot node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSTest node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSAdd node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSSub node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSMult node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSDiv node, Object data) {
    read(node);
    return data;
  }

  public Object visit(SSNeg node, Object data) {
    read(node);
    return data;
  }

  /**
   * Leaf visits read nothing, because their one value was consumed in read when the node was
   * created and no child count is stored for them.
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
