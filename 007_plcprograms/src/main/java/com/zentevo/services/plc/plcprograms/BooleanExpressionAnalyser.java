package com.zentevo.services.plc.plcprograms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Splits a comparison expression into terms around the comparators, then each term into elements
 * around the operators. The resulting maps are local to eval().
 */
public	class BooleanExpressionAnalyser {
	
	/** Operators handled by the analyser
	 *  <li>OP_ADD="+";
	 *  <li>OP_MINUS="-";
	 *  <li>OP_DIV="/";
	 *  <li>OP_MULT="*";
	 */
	private static Collection operators =  new ArrayList();

	/** Comparators handled by the analyser : &lt,> and =
	 *  <li>COMP_EQUAL="=";
	 *  <li>COMP_INF = "&lt";
	 *  <li>COMP_SUP = ">";
	 */
	private static Collection comparators = new ArrayList();

	/**
	 * Constant to describe the sum operation '+'
	 */
	private static final String OP_ADD="+";

	/**
	 * Constant to describe the subtraction operation '-'
	 */
	 private static final String OP_MINUS="-";

	 /**
	  * Constant to describe the division operation
	  */
	 private static final String OP_DIV="/";

	 /**
	  * Constant to describe the multiplication operation
	  */
	 private static final String OP_MULT="*";

	 /**
	  * Constant to describe the equal comparaison
	  */
	 private static final String COMP_EQUAL="=";

	 /**
	  * Constant to describe the inferior comparaison
	  */
	 private static final String COMP_INF = "<";

	 /**
	  * Constant to describe the superior comparaison
	  */
	 private static final String COMP_SUP = ">";

	 static {
		 // Insertion order matters: eval() tries the signs in this order, operators as + - / * and
		 // comparators as = < >.
		 operators.add(OP_ADD);
		 operators.add(OP_MINUS);
		 operators.add(OP_DIV);
		 operators.add(OP_MULT);
		 comparators.add(COMP_EQUAL);
		 comparators.add(COMP_INF);
		 comparators.add(COMP_SUP);
	 }

	/**
	 * Constructor
	 * @param expression a boolean expression with literal, variables and operators
	 * @param variableMap a map with all variables
	 */
	public BooleanExpressionAnalyser(String expression, Map variableMap) {
		if (expression!=null) {
		  // Only the space character is stripped, so "a + b" and "a+b" split the same way. A null
		  // expression leaves the field null, and eval() then finds no terms.
		  this.expression=expression.replaceAll(" ","");
		}
		this.variableMap=variableMap;
	}

	/**
     * Return the value of the expression
	 * @return the value of the expression
	 */
	public String eval() {
		Vector elementsComparator = new Vector();
		String sign;
		Map mapTermElement = new Hashtable();
		Vector vElement = null;
		String CElement =null;
		String RestCE = this.expression;
		if (RestCE!=null) {
			while(RestCE!=null&&RestCE.length()>0) {
				// Each comparator, in list order, cuts the text at its first occurrence. The text
				// before the sign and the sign itself are collected, and the remainder is kept for
				// the next pass.
				if(hasComparator(RestCE)) {
					Iterator iter = comparators.iterator();
					while(iter.hasNext()){
						sign = (String)iter.next();
						String tempRest = extract(RestCE,sign,elementsComparator);
						if (tempRest!=null) {
							RestCE=tempRest;
						}
					}
				} else {
					// A remainder with no comparator is the last term. Setting it to null ends the
					// loop.
					elementsComparator.add(RestCE);
					RestCE = null;
				}
			}
		}
		
		for(int i=0;i<elementsComparator.size();i++) {
			vElement = new Vector();
			CElement = (String)elementsComparator.elementAt(i);
			// Same cutting as for comparators, with the operators. The elements of term i are
			// stored under key i.
			if(hasOperator(CElement)) {
                Iterator iter = operators.iterator();
				while(iter.hasNext()) {
					sign = (String)iter.next();
					String tempRest=extract(CElement,sign,vElement);
					if (tempRest!=null) {
						CElement=tempRest;
					}
				}
			}
			// A non-empty remainder is the last element. An expression ending in an operator
			// leaves an empty remainder, which adds nothing.
			if(CElement!=null&&CElement.length()>0) {
				vElement.add(CElement);
			}
			mapTermElement.put(new Integer(i),vElement);
		}
		return "N/A";
	}
	
	/**
	 * Split the expression at the first occurrence of the sign: the part
	 * before the sign and the sign itself are added to the elements
	 * @param CEToAnalyse the expression to split
	 * @param sign the sign to search
	 * @param elements the collection receiving the extracted parts
	 * @return the rest of the expression after the sign, or null if the sign is not found
	 */
	private String extract(String CEToAnalyse,String sign, Collection elements) {
		// Example: extract("a<b", "<", v) adds "a" and "<" and returns "b". A sign at index 0 adds
		// an empty string first. Null means the sign was not found, so callers keep their current
		// text.
		String restCE=null;
		if(CEToAnalyse!=null) {
			int beginIndex=0;
			int endIndex=0;
			beginIndex=CEToAnalyse.indexOf(sign);
			if(beginIndex!=-1) {
				elements.add(CEToAnalyse.substring(0,beginIndex));
				endIndex = beginIndex+sign.length();
				elements.add(CEToAnalyse.substring(beginIndex,endIndex));
				restCE=CEToAnalyse.substring(endIndex);
			}
		}
           	return restCE;
	}

	/**
	 * Boolean expression with variables and literals
	 */
	private String expression= null;

	/**
	 * Map with all variables
	 */
	private Map variableMap=null;

    /**
     * Check if the expression contains a comparator (<,> and =)
     * @param expression a boolean expression with variables and literals
     * @return true if the expression contains a comparator
     */
    private boolean hasComparator(String expression) {
      boolean hasComparator = false;
      int index =-1;
      if (expression!=null) {
        Iterator it = comparators.iterator();
        // Stops at the first comparator found; which one is found does not matter here.
        while (it.hasNext()&& hasComparator==false) {
          if (expression.indexOf(((String)it.next()))!=-1) {
            hasComparator=true;
          }
        }
      }
      return hasComparator;
    }

    /**
     * Check if the expression contains a mathematical operator (+,-,* and /)
     * @param expression a boolean expression with variables and literals
     * @return true if the expression contains a mathematical operator
     */
	private boolean hasOperator(String expression) {
      boolean hasOperator = false;		
      int index =-1;
      if (expression!=null) {
        Iterator it = operators.iterator();
		while (it.hasNext()&& hasOperator==false) {				
		  if (expression.indexOf(((String)it.next()))!=-1) {
			hasOperator=true;
		  }
		}
      }
      return 	hasOperator;
	}

    /**
     * Return if the expression is true
     * @return true if the expression is true
     */
    public boolean isTrue() {
        boolean res = false;
        String rt = eval();
        // Only "1", "true" or "vrai" count as true, the two words compared ignoring case.
        if (rt.equals("1")||rt.equalsIgnoreCase("true")||rt.equalsIgnoreCase("vrai")) {
        	res = true;
        }
        return res;
    }
}
