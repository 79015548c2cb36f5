/*
 * Base for the members of services. getServices finds the owning Services through the parent, and
 * gives null when the element has no parent or sits under anything else. Its subclasses rely on it
 * to reach the services their colours come from.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A member of services (a service unit or a queue); its colours come from its services.
 */
public abstract class AbstractServicesElement extends AbstractMarkup implements IServicesElement {
	private static final long serialVersionUID = 1L;

	protected AbstractServicesElement() {
	}

	/** The services the element belongs to (its parent), or null. */
	public Services getServices() {
		return getParent() instanceof Services services ? services : null;
	}
}
