/*
 * Describes a model as a container of agent types and experiments that also reports the name of
 * its file.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.experiment.OMExperiment;

import java.util.List;

/**
 * A model: its agent types and experiments, stored in a file.
 */
public interface OMModel extends OMAbstractContainerElement {
	/**
	 * Returns the agent types; the experiments returned next point into these types through their
	 * roots.
	 */
	List<? extends OMActiveObjectClass> getActiveObjectClasses();

	List<? extends OMExperiment> getExperiments();

	String getFileName();
}
