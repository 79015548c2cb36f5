/*
 * Holds a reference to the container's agent type as a property that fires changes, and starts
 * with its own label. The reference is null until it is set.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.ClassReference;

/**
 * The link of an agent type to the agent that contains its agents, of the type "Container Type".
 */
public class ContainerLink extends AbstractGraphicalElement implements OMContainerLink {

	@PropertyName("Container Type")
	private ClassReference<ActiveObjectClass> aocReference;

	public ContainerLink() {
		// The label is created in the constructor, so every instance has one.
		setLabel(new Label(this));
	}

	public ClassReference<ActiveObjectClass> getAocReference() {
		return aocReference;
	}

	public void setAocReference(ClassReference<ActiveObjectClass> aocReference) {
		ClassReference<ActiveObjectClass> old = this.aocReference;
		this.aocReference = aocReference;
		firePropertyChange("Container Type", old, aocReference);
	}
}
