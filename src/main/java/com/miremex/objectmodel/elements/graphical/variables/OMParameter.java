/*
 * Read-only view of a parameter, implemented by Parameter; there isUnitParameter is true exactly
 * when getUnitType is non-null, and isIgnored checks the parameter and each of its ancestors.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.UnitType;

/**
 * A parameter of an agent type.
 */
public interface OMParameter extends OMAbstractGraphicalElement {
	String getType();

	ICodeValue getDefaultValue();

	ModificatorEnum getModificator();

	ParameterEditor getParamEditor();

	boolean isUnitParameter();

	/** The type of unit of a unit parameter, else null. */
	UnitType getUnitType();

	/** Whether it or an element it lies in is excluded from the build. */
	boolean isIgnored();
}
