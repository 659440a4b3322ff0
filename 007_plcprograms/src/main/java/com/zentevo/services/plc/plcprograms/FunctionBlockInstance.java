package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Permet de mémoriser les entrées et sorties d'une instance d'un FB.
 *
 */
public class FunctionBlockInstance {
	/**
	 * Entrées de l'instance (<Integer, Variable>).
	 */
	private Map inputVar;
	/**
	 * sorties de l'instance(<Integer, Variable>).
	 */
	private Map outputVar;
	/** entrées/sorties de l'instance(<Integer, Variable>). */
	private Map inOutVar;
	private String name;
	private String instanceName;
	private String code;
	/** Modèle de bloc fonction. */
	private FunctionBlock fbModel;

	/**
	 * Construit l'instance de FB.
	 * @param fbModel modèle utilisé pour cette instance
	 * @param instanceName nom de l'instance
	 * @param functionBlockName  nom du modèle pour l'instance
	 * @param code code de l'instance
	 */
	public FunctionBlockInstance(FunctionBlock fbModel, String instanceName, String functionBlockName, String code) {
		// The model is only read; its variables are not changed.
		this.name = null;
		this.instanceName = null;
		this.fbModel = null;
		this.code = null;
		inputVar = new TreeMap();
		outputVar = new TreeMap();
		inOutVar = new TreeMap();
		this.fbModel = fbModel;
		this.code = code;
		name = functionBlockName;
		this.instanceName = instanceName;
		Iterator it;
		// Without a model the three maps start empty and are filled only through addInput and
		// addOutput.
		if (fbModel != null) {
			Set set = fbModel.getOutputs().entrySet();
			Variable varModel;
			Integer index;
			Variable var;
			for (it = set.iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry) it.next();
				varModel = (Variable) e.getValue();
				index = (Integer) e.getKey();
				// Each instance gets its own variable, named after the instance; the model's object
				// is left as it is.
				varModel = Variable.getVariable(instanceName, varModel.getDisplayName(), varModel.getType());
				// When a variable is already registered under this name, that variable is stored
				// at the model's index instead of the model's own object.
				var = Variable.getVariable(varModel.getName());
				if (var != null)
					varModel = var;
				outputVar.put(index, varModel);
			}
			set = fbModel.getInputs().entrySet();
			for (it = set.iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry) it.next();
				varModel = (Variable) e.getValue();
				index = (Integer) e.getKey();
				varModel = Variable.getVariable(instanceName, varModel.getDisplayName(), varModel.getType());
				var = Variable.getVariable(varModel.getName());
				if (var != null)
					varModel = var;
				inputVar.put(index, varModel);
			}
			set = fbModel.getInOuts().entrySet();
			for (it = set.iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry) it.next();
				varModel = (Variable) e.getValue();
				index = (Integer) e.getKey();
				varModel = Variable.getVariable(instanceName, varModel.getDisplayName(), varModel.getType());
				var = Variable.getVariable(varModel.getName());
				if (var != null)
					varModel = var;
				inOutVar.put(index, varModel);
			}

		}
	}

	/**
	 * Ajout d'une variable en sortie.
	 * @param currentIndex index courant
	 * @param var variable à ajouter en output
	 * @return index suivant
	 */
	public int addOutput(int currentIndex, Variable var) {
		// The slot is the model's index for this name if it has one, otherwise currentIndex.
		// Example: currentIndex 3 and model index 1 store at 1 and return 3; with no model index
		// they store at 3 and return 4.
		int indexToUse = currentIndex;
		boolean inOut = false;
		if(fbModel != null) {

			// An in/out name is stored in both inOutVar and outputVar under the same index, and it
			// replaces anything already at that index.
			inOut = isInOut(var.getDisplayName());
			Integer returnedIndex = null;
			if(inOut) {
				returnedIndex = fbModel.getInOutVariableIndexByName(var.getDisplayName());
			} else {
				returnedIndex = fbModel.getOutputVariableIndexByName(var.getDisplayName());
			}
			if(returnedIndex != null) {
				indexToUse = returnedIndex.intValue();
			}
		} else {
			//l'instance n'a pas de type
			inOut = isInOut(var.getDisplayName());
			// Without a model, the index comes from the inputs already added, so an output named
			// like an input shares that input's index.
			Integer returnedIndex = FunctionBlock.getVariableIndexByName(var.getDisplayName(), inputVar);
			if(returnedIndex != null) {
				indexToUse = returnedIndex.intValue();
			}
		}
		if (inOut) {
			Integer index = new Integer(indexToUse);
			inOutVar.put(index, var);
			outputVar.put(new Integer(indexToUse), var);
		} else {
			outputVar.put(new Integer(indexToUse), var);
		}
		// The counter moves on only when its own slot was used, including when the model's index
		// happens to equal it.
		if (indexToUse == currentIndex) {
			currentIndex++;
		}

		return currentIndex;
	}
	
	/**
	 * Ajout d'une variable en entrée.
	 * @param currentIndex index courant
	 * @param var variable à ajouter en input
	 * @return index suivant
	 */
	public int addInput(int currentIndex, Variable var) {
		int indexToUse = currentIndex;
		boolean inOut = false;
		if(fbModel != null) {
			inOut = fbModel.isInOut(var.getDisplayName());
			Integer returnedIndex = null;
			if(inOut) {
				returnedIndex = fbModel.getInOutVariableIndexByName(var.getDisplayName());
			} else {
				returnedIndex = fbModel.getInputVariableIndexByName(var.getDisplayName());
			}
			if(returnedIndex != null) {
				indexToUse = returnedIndex.intValue();
			}
		}
		if (inOut) {
			inOutVar.put(new Integer(indexToUse), var);
			inputVar.put(new Integer(indexToUse), var);
		} else {
			inputVar.put(new Integer(indexToUse), var);
		}
		if (indexToUse == currentIndex) {
			currentIndex++;
		}

		return currentIndex;
	}

	/**
	 * A name is in/out if the model says so or if an input with the same display name, ignoring
	 * case, is already stored.
	 */
	protected boolean isInOut(String name) {
		boolean inOut = false;
		if(this.fbModel != null) {
			inOut = this.fbModel.isInOut(name);
		}
		if(!inOut) {
			for(Iterator it = inputVar.entrySet().iterator();it.hasNext() && !inOut;) {
				Variable inVar = (Variable) ((Map.Entry)it.next()).getValue();
				if(inVar.getDisplayName().equalsIgnoreCase(name)) {
					inOut = true;
				}
			}
		}
		return inOut;
	}

	/**
	 * Renvoie les sorties de l'instance.
	 * {@link com.zentevo.services.plc.plcprograms.variables.Variable}
	 * @return <Integer, Variable> les sorties de l'instance
	 */
	public Map getOutputs() {
		return outputVar;
	}

	/**
	 * Renvoie les entrées de l'instance.
	 * {@link com.zentevo.services.plc.plcprograms.variables.Variable}
	 * @return <Integer, Variable> les entrées de l'instance
	 */
	public Map getInputs() {
		return inputVar;
	}

	/**
	 * Renvoie les entrées/sorties de l'instance.
	 * {@link com.zentevo.services.plc.plcprograms.variables.Variable}
	 * @return <Integer, Variable> les entrées/sorties de l'instance
	 */
	public Map getInOuts() {
		return inOutVar;
	}

	/**
	 * Renvoie le code de cette instance de fb.
	 *
	 * @return le code
	 */
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public boolean isElementary() {
		if(fbModel != null) {
			return fbModel.isElementary();
		}
		// An untyped instance counts as elementary.
		return true;
	}

	public String getFullVariableName(String varName) {
		if(varName == null) {
			// A null name still gives a usable key, for example instance FB1 gives
			// "FB1._UNKNOWN_".
			varName = "_UNKNOWN_";
		}
		StringBuffer buf = new StringBuffer(getInstanceName()).append(".").append(varName);
		return buf.toString() ;
	}

	public boolean isComputable() {
		if(this.fbModel != null) {
			return fbModel.isComputable();
		} else {
			// Without a model, only the names AND and OR can be computed. compute returns an empty
			// map for any other name.
			if("AND".equals(name) || "OR".equals(name))
				return true;
		}
		return false;
	}

	public Map compute(Collection inputs) {
		TreeMap outputs = new TreeMap();
		if(fbModel != null) {
			return fbModel.compute(inputs);
		}
		Boolean result = null;
		if("AND".equals(name)) {
			result = FBComputer.AND(inputs, false);
		} else if("OR".equals(name)) {
			result = FBComputer.OR(inputs, false);
		}
		if(result != null) {
			// Key 1 holds "true" or "false". The map stays empty when neither operator applies.
			outputs.put(new Integer(1) /* arbitrary index used */, result.toString());
		}
		return outputs;
	}
}
