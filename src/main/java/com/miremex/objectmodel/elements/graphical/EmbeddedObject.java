/*
 * Keeps an embedded agent's class reference and its parameter values. syncParamValues reconciles
 * the values with the class's parameter list whenever they are read and whenever the class
 * changes. Generic properties named "Parameter Value N" go to the N-th value; all other properties
 * go to the superclass. It also holds a parameter-to-column mapping in insertion order, generic
 * parameter substitutes and a two-way link to its presentation. clone deep-copies the values and
 * substitutes and reparents them to the copy.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An agent embedded in an agent type: an instance of the referenced class ("EO_AOC_REFERENCE").
 * It keeps one value per parameter of the class (its parts, in the class's order; a null value
 * means the parameter's default), readable and settable by position as "Parameter Value N". Its
 * presentation, if any, is a separate element in the container.
 */
public class EmbeddedObject extends AbstractGraphicalElement implements OMEmbeddedObject, IReplicatable {

	public static final String PARAMETER_VALUE = "Parameter Value ";

	@PropertyName("EO_AOC_REFERENCE")
	private ClassReference<ActiveObjectClass> aocReference;

	@PropertyName("Replication")
	private boolean replicatedFlag;

	@PropertyName("In Environment")
	private boolean inEnvironment;

	/**
	 * This list is replaced by a new one whenever it is resynchronized, so a list obtained earlier
	 * can go stale after the class's parameters change.
	 */
	private ArrayList<ParamValue> paramValues = new ArrayList<>();

	private ArrayList<GenericParameterSubstitute> genericParameterSubstitutes = new ArrayList<>();

	@PropertyName("Mapping Parameter To Database Column")
	private LinkedHashMap<IReference<?>, String> parameterToDatabaseColumn = new LinkedHashMap<>();

	private EmbeddedObjectPresentation presentation;

	/** Its label sits above its icon, as the editor's creators place it. */
	public EmbeddedObject() {
		setLabel(new Label(this, 0, -15));
	}

	public EmbeddedObject(String name, OMActiveObjectClass type) {
		// Runs the default constructor first so the label exists, then sets the reference, which
		// creates values for the type's parameters.
		this();
		setName(name);
		setAocReference(new ClassReference<>((ActiveObjectClass) type));
	}

	@Override
	public ClassReference<ActiveObjectClass> getAocReference() {
		return aocReference;
	}

	/** Sets the class; the parameter values follow the parameters of the new class. */
	public void setAocReference(ClassReference<ActiveObjectClass> aocReference) {
		ClassReference<ActiveObjectClass> old = this.aocReference;
		this.aocReference = aocReference;
		// Syncing before firing lets listeners see values that already match the new class.
		syncParamValues();
		firePropertyChange("EO_AOC_REFERENCE", old, aocReference);
	}

	/**
	 * One value per parameter of the class, in the class's order: values of parameters the class
	 * no longer has are dropped, new parameters get a default (null) value.
	 */
	@Override
	public List<ParamValue> getParamValues() {
		syncParamValues();
		return paramValues;
	}

	/** The value this object gives the parameter, or null if its class has no such parameter. */
	public ParamValue getParamValue(Parameter parameter) {
		for (ParamValue v : getParamValues()) {
			if (v.getParameter() == parameter) {
				return v;
			}
		}
		return null;
	}

	private void syncParamValues() {
		ActiveObjectClass aoc = aocReference == null ? null : aocReference.getElement();
		if (aoc == null) {
			// With no class, the current values are kept as they are.
			return;
		}
		List<Parameter> parameters = aoc.getParameters();
		boolean same = parameters.size() == paramValues.size();
		// Fast path: the same length and the same parameter object at each position means nothing
		// needs to change.
		for (int i = 0; same && i < parameters.size(); i++) {
			same = paramValues.get(i).getParameter() == parameters.get(i);
		}
		if (same) {
			return;
		}
		ArrayList<ParamValue> values = new ArrayList<>();
		for (Parameter p : parameters) {
			ParamValue value = null;
			for (ParamValue v : paramValues) {
				if (v.getParameter() == p) {
					// There is no break, so if two values name one parameter, the later one wins.
					value = v;
				}
			}
			if (value == null) {
				value = new ParamValue(p, null);
				// Example: class parameters (a, b, c) with values for (b, a) rebuild as the old a
				// value, the old b value and a new null value for c.
				value.setParent(this);
			}
			values.add(value);
		}
		paramValues = values;
	}

	/** "Parameter Value N" is the value of the N-th parameter (from 0). */
	@Override
	public Object getPropertyValue(String property) {
		ParamValue v = paramValue(property);
		// A name with the prefix but an index out of range falls through to the superclass.
		return v != null ? v.getValue() : super.getPropertyValue(property);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		ParamValue v = paramValue(property);
		if (v != null) {
			ICodeValue old = v.getValue();
			// The value must be an ICodeValue or null, else the cast throws ClassCastException.
			v.setValue((ICodeValue) value);
			firePropertyChange(property, old, value);
		} else {
			super.setPropertyValue(property, value);
		}
	}

	private ParamValue paramValue(String property) {
		if (property == null || !property.startsWith(PARAMETER_VALUE)) {
			return null;
		}
		// Example: "Parameter Value 2" gives index 2, the third value. A suffix that is not a
		// whole number makes Integer.parseInt throw NumberFormatException.
		int i = Integer.parseInt(property.substring(PARAMETER_VALUE.length()).trim());
		List<ParamValue> values = getParamValues();
		return i >= 0 && i < values.size() ? values.get(i) : null;
	}

	/**
	 * For an object that reads agents from a database: which parameter (first) takes which column
	 * (second), in order.
	 */
	public List<Pair<IReference<?>, String>> getMappingParameterToDatabaseColumn() {
		List<Pair<IReference<?>, String>> result = new ArrayList<>();
		// Builds a new list on each call, so editing the result does not change the mapping.
		parameterToDatabaseColumn.forEach((parameter, column) -> result.add(new Pair<>(parameter, column)));
		return result;
	}

	public void setMappingParameterToDatabaseColumn(List<Pair<IReference<?>, String>> mapping) {
		LinkedHashMap<IReference<?>, String> old = parameterToDatabaseColumn;
		parameterToDatabaseColumn = new LinkedHashMap<>();
		for (Pair<IReference<?>, String> p : mapping) {
			// A parameter given twice keeps its first position and takes its last column, as
			// LinkedHashMap.put does for an existing key.
			parameterToDatabaseColumn.put(p.getFirst(), p.getSecond());
		}
		firePropertyChange("Mapping Parameter To Database Column", old, parameterToDatabaseColumn);
	}

	public List<GenericParameterSubstitute> getGenericParameterSubstitutes() {
		// Returns the live list; changes made to it apply directly, without a property change.
		return genericParameterSubstitutes;
	}

	@Override
	public boolean isReplicatedFlag() {
		return replicatedFlag;
	}

	public void setReplicatedFlag(boolean replicatedFlag) {
		boolean old = this.replicatedFlag;
		this.replicatedFlag = replicatedFlag;
		firePropertyChange("Replication", old, replicatedFlag);
	}

	/** Whether the agents live in the environment of the agent type that holds this object. */
	public boolean isInEnvironment() {
		return inEnvironment;
	}

	public void setInEnvironment(boolean inEnvironment) {
		boolean old = this.inEnvironment;
		this.inEnvironment = inEnvironment;
		firePropertyChange("In Environment", old, inEnvironment);
	}

	public EmbeddedObjectPresentation getPresentation() {
		return presentation;
	}

	/** Links the presentation both ways: its owner becomes this object. */
	public void setPresentation(EmbeddedObjectPresentation presentation) {
		this.presentation = presentation;
		if (presentation != null) {
			// Passing null clears only this side; the previous presentation keeps its owner.
			presentation.setOwner(this);
		}
	}

	@Override
	public EmbeddedObject clone() {
		EmbeddedObject copy = (EmbeddedObject) super.clone();
		copy.paramValues = new ArrayList<>();
		for (ParamValue v : paramValues) {
			// Each value is cloned and given the copy as its parent, so the copy owns its own
			// values.
			ParamValue c = (ParamValue) v.clone();
			c.setParent(copy);
			copy.paramValues.add(c);
		}
		// The copy gets its own map, but the key and column-name objects are shared with the
		// original.
		copy.parameterToDatabaseColumn = new LinkedHashMap<>(parameterToDatabaseColumn);
		copy.genericParameterSubstitutes = new ArrayList<>();
		for (GenericParameterSubstitute s : genericParameterSubstitutes) {
			GenericParameterSubstitute c = s.clone();
			c.setParent(copy);
			copy.genericParameterSubstitutes.add(c);
		}
		return copy;
	}
}
