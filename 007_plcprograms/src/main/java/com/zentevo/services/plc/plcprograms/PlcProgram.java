/*
 * Models one PLC program: its name, language type, task and section, its source text, and the
 * variables and direct-address items found in that text. The constructors take order and
 * activation condition from LogicConf and build the PlcTask and PlcSection. Together with numOrder
 * and name, these decide sort order and equality. getXmlCode yields readable source, decoding
 * zipped input and filling direct items on first use, and isUseVariable scans that text for a
 * variable and records matches. As a MonitorListener it updates the state colour when its
 * activation variable changes.
 */
package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.parser.DirectAdressParser;
import com.zentevo.services.plc.plcprograms.parser.ParserUtils;
import com.zentevo.services.plc.plcprograms.ui.tree.StateColorInterface;
import com.zentevo.services.plc.plcprograms.utils.PlcMathLogic;
import com.zentevo.services.plc.plcprograms.utils.PlcProgramUtils;
import com.zentevo.services.plc.plcprograms.utils.ZipUnzipUtils;
import com.zentevo.services.plc.plcprograms.variables.DirectItem;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public class PlcProgram implements Comparable, StateColorInterface, MonitorListener {

    public final static String TYPE_LD = "LD";
    public final static String TYPE_ST = "ST";
    public final static String TYPE_IL = "IL";
    public final static String TYPE_SFC = "SFC";
    public final static String TYPE_FBD= "FBD";

    private String sourceCode = "";
    private String name;
    private PlcSection section;
    private PlcTask task;
    private String sourceType;
    private int numOrder;
    private String codeWithoutWhiteChar = null;
    private PlcProgramContainer ctnr = null;
    private String signature = null;

    /**
     * Variables found in this program, keyed by display name; the TreeMap keeps getVariables in
     * key order and a repeated name replaces the earlier entry.
     */
    private Map variables = new TreeMap();

    /**
     * Stays true unless the program was built from a DOM node; getXmlCode decodes sourceCode only
     * while it is true.
     */
    private boolean sourceIsZip = true;
    private String parentSourceCode = null;
    private String variableConditionName = null;
    private boolean conditionIsReverse = false;
    /**
     * Keyed by upper-cased address so getItem ignores letter case.
     */
    private Map directItems = new TreeMap();
    /**
     * Set on the first getXmlCode call so direct-address extraction runs once per program.
     */
    private boolean isDirectAddressExtracted = false;
    /**
     * Only exposed through getStateColor when isConditionManaged holds; changed by
     * monitoredVariableChanged.
     */
    private Color stateColor = Color.GREEN;

    /**
     * Keeps sourceIsZip at true, so getXmlCode will unzip and decode this text.
     */
    public PlcProgram(PlcProgramContainer container, int num, String programName, String typeSection, String taskName, String sourceType,  String sourceCode, String parentSourceCode) {
        this(container, num, programName, typeSection, taskName, sourceType);
        this.sourceCode = sourceCode;
        this.parentSourceCode = parentSourceCode;
    }

    public PlcProgram(PlcProgramContainer container, int num, String programName, String typeSection, String taskName, String sourceType, Node sourceNode,  String parentSourceCode) {
        // Serialises the node to text first; clearing sourceIsZip afterwards makes getXmlCode
        // return that text unchanged.
        this(container, num, programName, typeSection, taskName, sourceType, ParserUtils.getStringRepresentation(sourceNode), parentSourceCode);
        this.sourceIsZip = false;
    }

    public PlcProgram(PlcProgramContainer container, int num, String programName, String typeSection, String taskName, String sourceType) {
        this.ctnr = container;
        this.name = programName;
        this.numOrder = num;
        // Stored configuration overrides the numOrder passed in and supplies the activation
        // variable; a logicCondition of "inverse" makes the monitor treat false as the active
        // value.
        Map config = LogicConf.getPlcProgramDesc(container.getName(), taskName, typeSection, programName);
        if (config != null) {
            this.numOrder = ((Integer) config.get("numOrder")).intValue();
            variableConditionName = (String) config.get("activationCondition");
            String s = (String) config.get("logicCondition");
            conditionIsReverse = s != null && s.equals("inverse");
        }
        // programs without a task are grouped under the events task
        String s = null;
        if (taskName == null || "".equals(taskName)) {
            s = PlcTask.ID_EVENTS;
            task = new PlcTask(s, s);
            section = new PlcSection(typeSection, s);
        } else {
            s = PlcTask.ID_TASK;
            task = new PlcTask(taskName, s);
            section = new PlcSection(typeSection, taskName);
        }
        this.sourceType = sourceType;
    }

    /**
     * Own signature when set, else the container's; null when neither is set or there is no
     * container.
     */
    public String getSignature() {
        if (signature == null && ctnr != null) {
            return ctnr.getSignature();
        }
        return signature;
    }

    public void setSignature(String s) {
        this.signature = s;
    }

    public String getVariableConditionName() {
        return variableConditionName;
    }

    /**
     * A second item whose address differs only in letter case replaces the first.
     */
    public void addItem(DirectItem item) {
        directItems.put(item.getAddress().toUpperCase(), item);
    }

    public Collection getItems() {
        return directItems.values();
    }

    public DirectItem getItem(String addr) {
        return (DirectItem) directItems.get(addr.toUpperCase());
    }

    public String getParentSourceCode() {
        return parentSourceCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isLD() {
        if (sourceType != null && sourceType.equals(TYPE_LD)) {
            return true;
        }
        return false;
    }

    public boolean isST() {
        if (sourceType != null && sourceType.equals(TYPE_ST)) {
            return true;
        }
        return false;
    }

    public boolean isIL() {
        if (sourceType != null && sourceType.equals(TYPE_IL)) {
            return true;
        }
        return false;
    }

    public boolean isSFC() {
        if (sourceType != null && sourceType.equals(TYPE_SFC)) {
            return true;
        }
        return false;
    }

    public boolean isFBD() {
        if (sourceType != null && sourceType.equals(TYPE_FBD)) {
            return true;
        }
        return false;
    }

    public PlcProgramContainer getPlcProgramContainer() {
        return ctnr;
    }

    /**
     * Decodes again on every call while sourceIsZip, since the decoded text is not stored; only
     * the extraction is guarded, handing the text and this program to DirectAdressParser once.
     */
    public String getXmlCode() {
        String s = sourceCode;
        if (sourceIsZip) {
            s = ZipUnzipUtils.unzipWithDecode(s);
        }
        if (!isDirectAddressExtracted) {
            DirectAdressParser.extractDirectAdress(s, this);
            isDirectAddressExtracted = true;
        }
        return s;
    }

    public PlcTask getTask() {
        return task;
    }

    public String getName() {
        return name;
    }

    public int getNumOrder() {
        return numOrder;
    }

    public PlcSection getSection() {
        return section;
    }

    /**
     * Returns true and records v at the first token the variable pattern matches as a whole. For
     * code "a := b*c" the tokens are a, :=, b, c, each tested lower-cased and padded as " b ". A
     * null or empty short name gives false without scanning.
     */
    public boolean isUseVariable(Variable v) {
        String name = v.getShortName();
        if (name == null || "".equals(name) || getXmlCode() == null) {
            return false;
        }
        boolean result = false;
        Pattern pattern = PlcProgramUtils.getVariablePattern(name.toLowerCase());
        String[] split = _getCodeWithOutSpaceTab().split("\\s");
        for (int i=0; i<split.length; i++) {
            Matcher m = pattern.matcher(new StringBuffer(" ").append(split[i].toLowerCase()).append(" ").toString());
            if (m.matches()) {
                result = true;
                addVariable(v);
                break;
            }
        }
        return result;
    }

     public String toString() {
         return getName();
     }

      public String _getCodeWithOutSpaceTab() {
         String result = null;
         if (result == null) {
            // Turns every asterisk and every run of whitespace into one space, so "x*y" becomes "x
            // y" and is split into two tokens.
            result = getXmlCode().replaceAll("\\*|\\s+"," ");
         }
         return result;
     }

     public void addVariable(Variable v) {
         variables.put(v.getDisplayName(), v);
     }

     public void addVariables(Collection c) {
         if (c != null) {
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
                addVariable((Variable)iter.next());
            }
         }
     }

     public Variable getVariable(String displayName) {
         return (Variable) variables.get(displayName);
     }

     public Collection getVariables() {
         return variables.values();
     }

    /**
     * Orders by numOrder, then task, section and name, each used only when earlier keys tie;
     * numOrder 3 against 5 gives -2. Anything that is not a PlcProgram compares as -1.
     */
    public int compareTo(Object o) {
        int result = -1;
        if (o != null && o instanceof PlcProgram) {
            PlcProgram program = (PlcProgram) o;
            result = getNumOrder() - program.getNumOrder();
            if (result == 0) {
                result = getTask().compareTo(program.getTask());
                if (result == 0) {
                    result = getSection().compareTo(program.getSection());
                    if (result == 0) {
                        result = getName().compareTo(program.getName());
                    }
                }
            }
        }
        return result;
    }

     /**
      * Equal exactly when compareTo returns 0, so programs with the same order, task, section and
      * name are equal even if their source differs.
      */
     public boolean equals(Object o) {
         boolean result = false;
         if (compareTo(o) == 0) {
             result = true;
         }
         return result;
     }

    /**
     * True for the section whose id is "section" or when an activation variable is configured.
     */
    public boolean isConditionManaged() {
        if (section.getId().equals(PlcSection.ID_SECTION) || variableConditionName != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for programs without a managed condition.
     */
    public Color getStateColor() {
        if (isConditionManaged()) {
            return stateColor;
        }
        return null;
    }

    public int getStateBoxWidth() {
        return 6;
    }

    public int getBoxPosition() {
        return 2;
    }

    /**
     * Acts only if the activation variable is boolean and its dynamic name under the container's
     * prefix equals the changed name, ignoring case; ctnr must be set. Green when
     * PlcMathLogic.xand of the value and !conditionIsReverse is true, red when false, yellow when
     * FBComputer.getBoolean cannot read the value. Other notifications leave the colour as it was.
     */
    public void monitoredVariableChanged(String name, String value) {
        if (variableConditionName != null) {
            Variable v = Variable.getTreeVariables(variableConditionName);
            if (v != null && v.isBoolean() && v.getDynamicName(ctnr.getPlcPrefix()).equalsIgnoreCase(name)) {
                Boolean bool = FBComputer.getBoolean(value);
                if (bool != null) {
                    if (PlcMathLogic.xand(bool, !conditionIsReverse)) {
                        stateColor = Color.GREEN;
                    } else {
                        stateColor = Color.RED;
                    }
                } else {
                    stateColor = Color.yellow;
                }
            }
        }
    }

}
