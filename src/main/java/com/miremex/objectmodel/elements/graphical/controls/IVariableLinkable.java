/*
 * Lets code set a control's variable link without knowing its class; AbstractLinkableControl
 * implements both setters, and each fires a property change.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.VariableReference;

/**
 * A control whose value can be linked to a variable of the agent type ("Link To" on, "Link" the
 * variable): the control then shows and changes the variable.
 */
public interface IVariableLinkable {
	void setLink(VariableReference link);

	void setLinkTo(boolean linkTo);
}
