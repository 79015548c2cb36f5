/*
 * Binds an experiment to its root agent type through a ClassReference and holds its time settings
 * in a separate object. Changing the root fires a "Root" event. The time settings are changed in
 * place, without events, and clone copies them so the two experiments do not share them.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.ClassReference;

/**
 * An experiment of a model: its root agent type and the model time of its runs.
 */
public class Experiment extends AbstractModelElement implements OMExperiment {
	/**
	 * Held as a reference, not the class itself; getActiveObjectClass resolves it on each call.
	 */
	@PropertyName("Root")
	private ClassReference<ActiveObjectClass> root;

	/**
	 * There is no setter: callers edit the returned object directly, and no property event
	 * follows.
	 */
	private ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();

	public Experiment() {
	}

	public Experiment(String name, ActiveObjectClass root) {
		super(name);
		this.root = new ClassReference<>(root);
	}

	/** The root agent type, or null. */
	@Override
	public ActiveObjectClass getActiveObjectClass() {
		// Returns null when the experiment has no root, for example after the no-argument
		// constructor.
		return root == null ? null : root.getElement();
	}

	public ClassReference<ActiveObjectClass> getRoot() {
		return root;
	}

	public void setRoot(ClassReference<ActiveObjectClass> root) {
		ClassReference<ActiveObjectClass> old = this.root;
		this.root = root;
		firePropertyChange("Root", old, root);
	}

	public ExperimentModelTimeProperties getModelTimeProperties() {
		return modelTimeProperties;
	}

	@Override
	public Experiment clone() {
		Experiment copy = (Experiment) super.clone();
		// Gives the clone its own time settings, so editing them on one experiment leaves the
		// other unchanged.
		copy.modelTimeProperties = modelTimeProperties.copy();
		return copy;
	}
}
