/*
 * Looks up which substitute in an embedded object stands for a given generic parameter.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;

/**
 * Generic parameters of agent types and their substitutes in embedded objects.
 */
public class GenericParamUtils {
	/** The embedded object's substitute of the generic parameter, or null. */
	public static GenericParameterSubstitute getGenericParameterSubstitute(EmbeddedObject eo, GenericParameter parameter) {
		for (GenericParameterSubstitute s : eo.getGenericParameterSubstitutes()) {
			// Compares by identity with the referenced element; substitutes without a reference
			// are skipped, and the first match wins.
			if (s.getGenericParameterReference() != null && s.getGenericParameterReference().getElement() == parameter) {
				return s;
			}
		}
		return null;
	}
}
