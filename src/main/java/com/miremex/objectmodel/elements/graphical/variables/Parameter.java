/*
 * Holds every property of an agent type's parameter, from its type and default code to its units,
 * change code and snapshot flag, and owns a ParameterEditor describing its run-time control. Each
 * annotated field has a setter that takes the old value before assigning and fires a property
 * change under the annotated name; the argument list is copied both in and out. The editor is not
 * an annotated property and has no setter: callers change it through the object getParamEditor
 * returns.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of an agent type: a value of its type that each agent may set differently (its
 * default value otherwise). A dynamic parameter is re-evaluated on each read and an action one is
 * code run on call; both take arguments. A unit parameter's value has a unit of its unit type.
 */
public class Parameter extends Variable implements OMParameter {

	@PropertyName("Type")
	private String type = "double";

	@PropertyName("Default Value")
	private ICodeValue defaultValue = new CodeValue("");

	@PropertyName("Modificator")
	private ModificatorEnum modificator = ModificatorEnum.STATIC;

	@PropertyName("Arguments")
	private List<MethodArgument> arguments = new ArrayList<>();

	/**
	 * Both unit fields start null; the parameter becomes a unit parameter once a unit type is set,
	 * and setting it back to null turns that off.
	 */
	@PropertyName("Unit Type")
	private UnitType unitType;

	@PropertyName("Unit")
	private IUnitEnum unitOfValue;

	@PropertyName("On Change Code")
	private String onChangeCode = "";

	@PropertyName("Save In Snapshot")
	private boolean saveInSnapshot = true;

	@PropertyName("System Dynamics Array")
	private boolean systemDynamicsArray;

	@PropertyName("Hidden")
	private boolean hidden;

	private ParameterEditor paramEditor = new ParameterEditor();

	public Parameter() {
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public ICodeValue getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(ICodeValue defaultValue) {
		ICodeValue old = this.defaultValue;
		this.defaultValue = defaultValue;
		firePropertyChange("Default Value", old, defaultValue);
	}

	@Override
	public ModificatorEnum getModificator() {
		return modificator;
	}

	public void setModificator(ModificatorEnum modificator) {
		ModificatorEnum old = this.modificator;
		this.modificator = modificator;
		firePropertyChange("Modificator", old, modificator);
	}

	/** The arguments of a dynamic or action parameter (the list is a copy, the arguments are not). */
	public List<MethodArgument> getArguments() {
		return new ArrayList<>(arguments);
	}

	public void setArguments(List<MethodArgument> arguments) {
		// old is taken before the field changes and the event carries another copy, so a listener
		// cannot change the stored arguments.
		List<MethodArgument> old = getArguments();
		this.arguments = new ArrayList<>(arguments);
		firePropertyChange("Arguments", old, getArguments());
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	public void setUnitType(UnitType unitType) {
		UnitType old = this.unitType;
		this.unitType = unitType;
		firePropertyChange("Unit Type", old, unitType);
	}

	@Override
	public boolean isUnitParameter() {
		// Derived, not stored: only the unit type decides it, and unitOfValue is not consulted.
		return unitType != null;
	}

	/** The unit of the default value of a unit parameter. */
	public IUnitEnum getUnitOfValue() {
		return unitOfValue;
	}

	public void setUnitOfValue(IUnitEnum unitOfValue) {
		IUnitEnum old = this.unitOfValue;
		this.unitOfValue = unitOfValue;
		firePropertyChange("Unit", old, unitOfValue);
	}

	/** Code run when the value of the parameter is changed. */
	public String getOnChangeCode() {
		return onChangeCode;
	}

	public void setOnChangeCode(String onChangeCode) {
		String old = this.onChangeCode;
		this.onChangeCode = onChangeCode;
		firePropertyChange("On Change Code", old, onChangeCode);
	}

	public boolean isSaveInSnapshot() {
		return saveInSnapshot;
	}

	public void setSaveInSnapshot(boolean saveInSnapshot) {
		boolean old = this.saveInSnapshot;
		this.saveInSnapshot = saveInSnapshot;
		firePropertyChange("Save In Snapshot", old, saveInSnapshot);
	}

	/** Whether the parameter is an array over system dynamics dimensions. */
	public boolean isSystemDynamicsArray() {
		return systemDynamicsArray;
	}

	public void setSystemDynamicsArray(boolean systemDynamicsArray) {
		boolean old = this.systemDynamicsArray;
		this.systemDynamicsArray = systemDynamicsArray;
		firePropertyChange("System Dynamics Array", old, systemDynamicsArray);
	}

	/** Whether the parameter is hidden from the users of its agent type. */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		boolean old = this.hidden;
		this.hidden = hidden;
		firePropertyChange("Hidden", old, hidden);
	}

	@Override
	public ParameterEditor getParamEditor() {
		return paramEditor;
	}

	@Override
	public boolean isIgnored() {
		// Walks from the parameter up through getParent until the parent is null; a parameter that
		// is not excluded itself but lies in an excluded agent type still gives true. False comes
		// only when no element on the chain is excluded.
		for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e.isExcludeFromBuild()) {
				return true;
			}
		}
		return false;
	}

	/** A copy with its own arguments and its own parameter editor. */
	@Override
	public Parameter clone() {
		Parameter copy = (Parameter) super.clone();
		// A fresh list of new MethodArgument objects built from name and type, so changing an
		// argument of the copy leaves the original alone.
		copy.arguments = new ArrayList<>();
		for (MethodArgument a : arguments) {
			copy.arguments.add(new MethodArgument(a.getName(), a.getType()));
		}
		// Without this the copy and the original would share one editor, and a change to the label
		// or hide conditions of one would show in both.
		copy.paramEditor = paramEditor.clone();
		return copy;
	}
}
