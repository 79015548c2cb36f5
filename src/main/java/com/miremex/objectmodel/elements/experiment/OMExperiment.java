/*
 * Describes an experiment that resolves to its root agent type, or to null when it has none.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * An experiment of a model: runs the model from its root agent type.
 */
public interface OMExperiment extends OMAbstractModelElement {
	OMActiveObjectClass getActiveObjectClass();
}
