/*
 * Gives read access to an embedded object's class reference and its parameter values. The wildcard
 * types let implementations return their own concrete lists.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.List;

/**
 * An agent embedded in an agent type (a block, a population): an instance of the referenced class
 * with its own parameter values.
 */
public interface OMEmbeddedObject extends OMAbstractGraphicalElement {
	ClassReference<? extends OMActiveObjectClass> getAocReference();

	List<? extends OMParamValue> getParamValues();
}
