/*
 * Implemented by DynamicVariable, which returns copies of its shadow list and fires child added
 * and child removed events.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import java.util.List;

/**
 * A variable that can be shown again elsewhere in its diagram through shadows. The shadows are
 * owned parts: each has the variable as its parent.
 */
public interface IShadowable {
	List<Shadow> getShadows();

	/** Takes the shadow (its parent becomes this variable) unless it is already here. */
	void addShadow(Shadow shadow);

	void removeShadow(Shadow shadow);
}
