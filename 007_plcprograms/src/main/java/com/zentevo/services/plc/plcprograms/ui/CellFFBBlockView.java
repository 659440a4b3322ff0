/*
 * Paints a function block cell in ladder (LD) or FBD mode. It draws the instance name above a
 * white-filled box, the type name inside it, input pins on the left and output pins on the right,
 * each with its label and, when monitoring is on, its runtime value. paint first works out the
 * geometry, then walks the cell's rows twice, once for inputs and once for outputs, and hands each
 * pin to paintPinVar. Boolean pin values gathered during the paint go into changeValues, which
 * fireValueChange passes to the cell and then empties at the end of paint.
 */
package com.zentevo.services.plc.plcprograms.ui;

import com.schneiderautomation.dt.DT;
import com.zentevo.services.plc.plcprograms.BooleanStatus;
import com.zentevo.services.plc.plcprograms.FBComputer;
import com.zentevo.services.plc.plcprograms.FunctionBlock;
import com.zentevo.services.plc.plcprograms.FunctionBlockInstance;
import com.zentevo.services.plc.plcprograms.utils.PlcMathLogic;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class CellFFBBlockView extends CellView {

  /**
   * Compared with cell.getCodeMode() to switch between ladder and FBD geometry.
   */
  private static final int CODE_LD = 0;
  private static final int CODE_FBD = 1;
  /**
   * Alignment codes passed to CellViewUtils painting calls and used as paintPinVar's typeFlag.
   */
  private static final int ALIGN_LEFT = 0;
  private static final int ALIGN_CENTER = 1;
  private static final int ALIGN_RIGHT = 2;

  /**
   * When false, input rows whose display name is EN and output rows whose display name is ENO are
   * not drawn; it stays true if the enEnO property is absent.
   */
  private boolean showEno = true;
  private String name = null;
  private String fbTypeName = null;
  /**
   * Variable name to "true"/"false", filled during one paint. TreeMap keeps keys sorted, so
   * fireValueChange reports them by name, and a repeated name keeps only its last value.
   */
  private Map changeValues = new TreeMap();

  protected void init() {
    if (cell != null) {
      String enEnO = cell.getProperty("enEnO");
      if (enEnO != null) {
        // Any value other than "true", in any letter case, turns EN/ENO display off.
        showEno = "true".equalsIgnoreCase(enEnO);
      }
      name = cell.getProperty("instanceName");
      fbTypeName = cell.getProperty("typeName");
    }
  }

  public void paint(Graphics g) {
    if (cell == null) {
      return;
    }

    prePaint(g);

    Point2D absLoc = getAbsoluteLocation();
    double x = absLoc.getX();
    double y = absLoc.getY();

    int lineMarging = 2;
    double title_hgt2FB = 1.0 / 3.0;
    double type_hgt2FB = 2.0 / 3.0;
    double type_x2FB = 0.1;
    double addWidth = 0.1;

    int fontSize = CellViewUtils.getFontSize(getHeight(), cell.getCodeMode());

    // Cell dimensions are multiplied by the view's width and height. For example, with getWidth()
    // 20 and a cell width of 3, LD gives rectWdh (int)(20*2.9)=58, plus type_x
    // (int)(0.1*20*2.5)=5, for 63.
    double realWidth = cell.getWidth() - 0.1;
    double realHeight = cell.getHeight();

    int type_x = (int) (type_x2FB * getWidth() * 2.5);
    int title_hgt = (int) (title_hgt2FB * getHeight());
    int rectWdh = (int) (getWidth() * realWidth);

    // In FBD the font is scaled by 11, the box loses two units of width, and both the left offset
    // and the title band become one full unit. In LD the box instead grows by type_x.
    if (cell.getCodeMode() == CODE_FBD) {
      fontSize *= 11;
      rectWdh -= getWidth() * 2;
      type_x = getWidth();
      title_hgt = getHeight();
    } else {
      rectWdh += type_x;
    }
    // The title band is taken off the total height so the box starts below the instance name.
    int rectHgt = (int) (getHeight() * realHeight) - title_hgt;
    double type_hgt = (int) (type_hgt2FB * getHeight());

    //Draws Function block contour
    CellViewUtils.drawLine(x + type_x, y + title_hgt, x + type_x + rectWdh, y + title_hgt, g);

    //Draws Function block name (if specified)
    if (name != null) {
      // The instance name is drawn left-aligned, one font size above the box's top edge.
      CellViewUtils.paintString(x + 1, y + title_hgt - fontSize, fontSize, name, ALIGN_LEFT, g);
    }
    CellViewUtils.drawLine(x + type_x, y + (rectHgt + title_hgt), x + type_x + rectWdh, y + (rectHgt + title_hgt), g);

    CellViewUtils.drawLine(x + type_x, y + title_hgt, x + type_x, y + (title_hgt + rectHgt), g);
    CellViewUtils.drawLine(x + type_x + rectWdh, y + title_hgt, x + type_x + rectWdh, y + (title_hgt + rectHgt), g);

    // The fill sits one pixel inside the outline so the border stays visible; the saved colour is
    // restored for the text that follows.
    Color svColor = g.getColor();
    g.setColor(Color.white);
    CellViewUtils.fillRect(x + type_x + 1, y + title_hgt + 1, rectWdh - 1, rectHgt - 1, g);
    g.setColor(svColor);

    double pinType_y = y + type_hgt;
    if (cell.getCodeMode() == CODE_FBD) {
      pinType_y = y + (getHeight() * 2);
    }
    if (fbTypeName != null) {
      // The type name is truncated to the box width minus 2 and centred horizontally in the box.
      fbTypeName = CellViewUtils.trunckString(fbTypeName, fontSize, rectWdh - 2, g);
      CellViewUtils.paintString(x + type_x + (rectWdh / 2), pinType_y, fontSize, fbTypeName, ALIGN_CENTER, g);

      FunctionBlockInstance fbi = cell.getFunctionBlockInstance();
      if (fbi != null) {
        // Blocks that are not elementary get a second pair of vertical lines, lineMarging pixels
        // inside the box.
        if (!fbi.isElementary()) {
          CellViewUtils.drawLine(x + type_x + lineMarging, y + title_hgt, x + type_x + lineMarging, y + (title_hgt + rectHgt), g);
          CellViewUtils.drawLine(x + type_x + rectWdh - lineMarging, y + title_hgt, x + type_x + rectWdh - lineMarging, y + (title_hgt + rectHgt), g);
        }

        // Collects the values of input rows from row 1 onward; these become the operands passed
        // for the output in row 1.
        Collection inputs = new Vector();
        double inPinYInit = x + (addWidth * getWidth());
        double inPinX = 0.0;

        // col indexes pin rows; the getInputs, getOutputs and getInOuts maps are keyed by an
        // Integer row.
        for (int col = 0; col < cell.getHeight(); col++) {
          inPinX = inPinYInit;
          int rowPin = 0;
          Integer intPin = new Integer(col);
          Variable varIn = (Variable) fbi.getInputs().get(intPin);
          double col2 = cell.getCol() + cell.getWidthCol();
          double row2 = cell.getRow() + col + 1.0;
          // An in/out variable is used for this row only when the row has no plain input.
          boolean inOutIO = (fbi.getInOuts().get(intPin) != null);
          if (varIn == null) {
            varIn = (Variable) fbi.getInOuts().get(intPin);
          }

          if (varIn != null && (showEno || !varIn.getDisplayName().equalsIgnoreCase("EN"))) {
            // If Variable.getVariable finds a variable with the same name, it replaces the pin's
            // variable.
            Variable var = Variable.getVariable(varIn.getName());
            if (var != null) {
              varIn = var;
            }

            // Pins start one unit below the block top and are one unit apart, plus two thirds of a
            // unit in LD or two units in FBD. With getHeight() 30 in LD, row 2 gives y+30+60+20 =
            // y+110.
            double pinY = y + getHeight() + (getHeight() * col) + type_hgt;
            if (cell.getCodeMode() == CODE_FBD) {
              pinY = y + getHeight() + (getHeight() * col) + ((getHeight() * 2));
            }

            // In LD the wire starts a tenth of a unit left of the cell when a left link exists,
            // otherwise 0.15 unit inside it. In FBD it stays at x plus a tenth of a unit.
            boolean hasLink =  cell.hasLeftLink(cell.getCol(), row2, false);
            if (cell.getCodeMode() == CODE_LD) {
              if (hasLink) {
                inPinX = (x) - (addWidth * getWidth());
              } else {
                inPinX = (x) + (addWidth * getWidth() * 1.5);
              }
            }

            if (!hasLink) {
              // The FB link check only changes the hasLink flag passed on; the wire start was
              // already chosen.
              hasLink = cell.isFBLinkAt((int) cell.getCol(), (int) row2);
            }

            // An inverted pin gets a white circle of diameter lgtInv just before the box edge, and
            // its wire stops at the circle.
            if (varIn.isInvertedPin()) {
              int lgtInv = (int) (addWidth * getWidth());

              if (cell.getCodeMode() == CODE_FBD) {
                lgtInv = (int) ((addWidth * getWidth()) * 4);
              }

              double y2paint = pinY - (lgtInv / 2);

              CellViewUtils.paintCircle(x + type_x - lgtInv, y2paint, lgtInv, Color.white, g);
              CellViewUtils.drawLine(inPinX, pinY, (x + type_x - lgtInv), pinY, g);
            } else {
              CellViewUtils.drawLine(inPinX, pinY, x + type_x, pinY, g);
            }

            String name = varIn.getDisplayName();

            // When the row also has an output, or the pin is in/out, the label is cut to half the
            // box width so both labels fit.
            if (fbi.getOutputs().get(intPin) != null || inOutIO == true) {
              name = CellViewUtils.trunckString(name, fontSize, rectWdh / 2 - 1, g);
            }

            // The label is drawn 3 px inside the left edge, vertically centred on the pin; the
            // instance text is right-aligned at inPinX.
            String value = paintPinVar(g, fontSize, fbi, name, varIn, x + type_x + 3, pinY - fontSize / 2,
                    ALIGN_LEFT, inPinX, ALIGN_RIGHT, null, varIn.isInvertedPin(), col2, row2,
                    inOutIO, rectWdh - 7, (int) pinY, hasLink);

            // A value that FBComputer.getBoolean cannot parse is recorded as "false". Input names
            // are stored as given, while output names are lowercased.
            if (value != null) {
              Boolean b = FBComputer.getBoolean(value);
              boolean bboolean = false;
              if (b != null) {
                bboolean = b.booleanValue();
              }
              changeValues.put(varIn.getName(), Boolean.toString(bboolean));
            }

            // Row 0 is never added to the compute operands.
            if (col > 0) {
              if (value != null) {
                inputs.add(value);
              }
            }
          }
        }

        double outPinXInit = x + rectWdh + type_x;
        double outPinX = outPinXInit;

        // Output wires start at the box's right edge and reach a tenth of a unit further in LD, or
        // a full unit further in FBD.
        if (cell.getCodeMode() == CODE_LD) {
          outPinXInit = outPinX + ((getWidth() * addWidth));
        } else {
          outPinXInit = outPinX + (getWidth());
        }

        for (int col = 0; col < cell.getHeight(); col++) {
          outPinX = outPinXInit;

          Integer colInt = new Integer(col);
          Variable varOut = (Variable) fbi.getOutputs().get(colInt);
          int aleRow = 0;
          boolean inOutIO = (fbi.getInOuts().get(colInt) != null);

          if (varOut == null) {
            varOut = (Variable) fbi.getInOuts().get(colInt);
          }

          if (varOut != null && (showEno || !varOut.getDisplayName().equalsIgnoreCase("ENO"))) {
            double pinX2paint = x + rectWdh + type_x;
            double pinY = y + getHeight() + (getHeight() * col) + type_hgt;
            if (cell.getCodeMode() == CODE_FBD) {
              pinY = y + getHeight() + (getHeight() * col) + ((getHeight() * 2));
            }
            double draw_outPinX = outPinX;

            double col2 = cell.getCol() + cell.getWidthCol();
            double row2 = cell.getRow() + col + 1.0;
            // A block narrower than two units looks for its right link one column further along.
            int extraCol = ((cell.getWidth() >= 2) ? 0 : 1);
            boolean hasLink =  cell.hasRightLink(col2 + extraCol, row2);

            if (cell.getCodeMode() == CODE_LD) {
              if (hasLink) {
                // When linked in LD, the wire runs all the way to the cell's right boundary at
                // widthCol+extraCol units.
                draw_outPinX = (x) + (getWidth() * (cell.getWidthCol() + extraCol));
              }
            }
            if (!hasLink) {
              hasLink = cell.isFBLinkAt((int) cell.getCol() + 1, (int) row2);
            }

            if (varOut.isInvertedPin()) {
              int lgtInv = (int) (addWidth * getWidth());
              if (cell.getCodeMode() == CODE_FBD) {
                lgtInv = (int) ((addWidth * getWidth()) * 4);
              }

              CellViewUtils.paintCircle(pinX2paint, pinY - (lgtInv / 2), lgtInv, Color.white, g);
              CellViewUtils.drawLine(pinX2paint + lgtInv, pinY, draw_outPinX, pinY, g);
            } else {
              CellViewUtils.drawLine(pinX2paint, pinY, draw_outPinX, pinY, g);
            }

            String name = varOut.getDisplayName();

            // Mirrors the input side: the label is halved when the same row also has an input or
            // is in/out.
            if (fbi.getInputs().get(new Integer(col)) != null || inOutIO == true) {
              name = CellViewUtils.trunckString(name, fontSize, rectWdh / 2 - 1, g);
            }

            // Only row 1 receives the collected inputs, so only that output's value can come from
            // fb.compute.
            String value = paintPinVar(g, fontSize, fbi, name, varOut,
                    pinX2paint - 2, pinY - fontSize / 2, ALIGN_RIGHT, draw_outPinX,
                    ALIGN_LEFT, col == 1 ? inputs : null, varOut.isInvertedPin(), col2, row2, false, rectWdh, (int) pinY, hasLink);

            if (value != null) {
              Boolean b = FBComputer.getBoolean(value);
              if (b != null) {
                // Unlike inputs, unparsable output values are not recorded at all.
                changeValues.put(varOut.getName().toLowerCase(), b.toString());
              }
            }

          }
        }
      }
    }
    postPaint(g);
    // Runs after postPaint, so the cell is told about every value gathered during this paint.
    fireValueChange();
  }

  /**
   * Draws one pin label and, when the pin has a parameter name, its instance text. Every path
   * returns the resolved value for computable blocks and null otherwise.
   */
  private String paintPinVar(Graphics g, int fontSize, FunctionBlockInstance fb, String name, Variable var, double x, double y, int align, double pinDestX, int typeFlag, Collection operators, boolean isInverted, double colPos, double rowPos, boolean inIO, int lgt, int pinY, boolean hasLink) {

    String inst = var.getParamName();
    String label = var.getName();

    // The value starts as the runtime value of the variable name. When no operators are given and
    // the parameter has its own runtime value, that value wins, and a boolean one is combined with
    // the inversion flag through PlcMathLogic.xand.
    String value = cell.getRTValue(label);
    String asignValue = cell.getRTValue(inst);

    Boolean b = null;
    if (operators == null && asignValue != null) {
      value = asignValue;

      b = FBComputer.getBoolean(value);
      if (b != null) {
        value = Boolean.toString(PlcMathLogic.xand(b == null ? false : b.booleanValue(), isInverted == false));
      }
    }

    // For a computable block given operands, the value becomes entry 1 of fb.compute's result.
    if (fb.isComputable() && operators != null) {
      Map vars = fb.compute(operators);
      value = (String) vars.get(new Integer(1));
    }

    // The monitored drawing applies only when monitoring is on, the pin is not excluded by
    // FunctionBlock.isNotMonitoredPin, and a value exists.
    if (CellView.isMonitored() && !FunctionBlock.isNotMonitoredPin(name) && value != null) {
      prePaint(g);

      if (var.isBoolean()) {
        Boolean aboolean = FBComputer.getBoolean(value);
        boolean booleanValue = false;
        if (aboolean != null) {
          booleanValue = aboolean.booleanValue();
        }

        // The on/off colour is applied only to pins with neither a link nor a parameter.
        if (!hasLink && inst == null) {
          if (booleanValue) {
            g.setColor(CellViewColors.getColorOn());
          } else {
            g.setColor(CellViewColors.getColorOff());
          }
        }
        // The value is normalised to "true"/"false"; an unparsable value becomes "false", while
        // the cell status records NA.
        value = Boolean.toString(booleanValue);
        BooleanStatus status;
        if (aboolean != null) {
          status = booleanValue ? BooleanStatus.TRUE : BooleanStatus.FALSE;
        } else {
          status = BooleanStatus.NA;
        }

        // The status is written at this pin's column and row.
        cell.setCellStatus(colPos, rowPos, status);
        // A block one column wide also writes the status to the next column.
        if (cell.getWidthCol() <= 1)
        {
          cell.setCellStatus(colPos + 1, rowPos, status);
        }
      } else if (inst == null) {
        // A non-boolean pin without a parameter shows its own variable as the instance.
        inst = label;
      }

      int aux = CellViewUtils.paintString(x, y, fontSize, name, align, g);

      if (inIO) {
        // An in/out pin gets a line through the box after its label, of length lgt minus twice the
        // label width; for example, lgt 51 and a 12 px label give 27 px.
        int aux2 = lgt - 2 * aux;
        CellViewUtils.drawLine(x + aux + 1, pinY, x + aux + 1 + aux2, pinY, g);
      }
      postPaint(g);
    } else {
      int aux = CellViewUtils.paintString(x, y, fontSize, name, align, g);

      if (inIO) {
        int aux2 = lgt - 2 * aux;
        CellViewUtils.drawLine(x + aux + 1, pinY, x + aux + 1 + aux2, pinY, g);
      }
    }
    if (inst != null) // is an instance 
    {
      Color grey = getBackground();
      
      // A text box at the destination point switches the background to the text box colour.
      if (cell.hasTextBoxAtPoint(getWidth(), getHeight(), pinDestX, y)) {
        grey = BACKGROUND_TEXTBOX_COLOR;
      }

      String instName = inst;
      if (inst != null) {
        int maxWidth = 0;
        double inPinX = pinDestX - x;
        // On the input side the width is limited by free space to the left of the cell. On the
        // output side it is the free space to the right, minus the distance already covered and
        // the pin span beyond one unit. Other flags use the full string width, so nothing is cut.
        if (typeFlag == ALIGN_RIGHT) {
          maxWidth = (int) cell.getLeftWidthAllowed(colPos, rowPos) * getWidth();
        } else if (typeFlag == ALIGN_LEFT) {
          double fixCellPos = colPos - 1;
          if (cell.getWidthCol() <= 1) {
            fixCellPos = colPos;
          }
          maxWidth = (int) (cell.getRightWidthAllowed(fixCellPos, rowPos) * getWidth() - inPinX - (lgt - getWidth()));
        } else {
          maxWidth = CellViewUtils.getStringWidth(fontSize, instName, g);
        }

        instName = CellViewUtils.trunckString(inst, fontSize, maxWidth, g);
      }

      if (CellView.isMonitored()) {
        Variable localVar = cell.getVariable(inst);
        if (localVar != null){
            var = localVar;
        }
            
        String strInstValue = cell.getRTValue(inst);
        // Wrapped in single quotes when the local variable's type equals the name DT gives for
        // type code 9.
        if (strInstValue != null && localVar != null && localVar.getType() == DT.toName((short) 9)) {
          strInstValue = new StringBuffer("'").append(strInstValue).append("'").toString();
        }

        String computedValue = null;
        if (fb.isComputable() && operators == null) {
          computedValue = strInstValue;
        }

        CellViewUtils.paintVariable(pinDestX, y, fontSize, var, instName, strInstValue, grey, typeFlag, g);

        // Records the drawn rectangle and the formatted runtime text under inst through
        // addTextPosition.
        addTextPosition(inst, CellViewUtils.getRectangle((int) pinDestX, (int) y, fontSize, instName, typeFlag, g),
                UIConstants.getStringRtValue(var, strInstValue));

        if (fb.isComputable()) {
          return value;
        }
        return computedValue;
      }

      // Without monitoring only the truncated instance name is drawn.
      CellViewUtils.paintString(pinDestX, y, fontSize, instName, grey, typeFlag, g);
    }

    if (fb.isComputable()) {
      return value;
    }
    return null;
  }

  /**
   * Synchronized so the entries are passed to cell.monitoredVariableChanged in key order without
   * interleaving. Clearing afterwards means each paint reports only its own values.
   */
  private synchronized void fireValueChange() {
    for (Iterator i = changeValues.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();

      String value = entry.getValue().toString();
      String name = entry.getKey().toString();

      cell.monitoredVariableChanged(name, value);
    }

    changeValues.clear();
  }
}
