/*
 * Common base for service units. It adds only a protected constructor to AbstractServicesElement,
 * so instances come only from subclasses.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A place where pedestrians are served (a service point or line), drawn in its services'
 * "Service color".
 */
public abstract class AbstractServiceUnit extends AbstractServicesElement {
	private static final long serialVersionUID = 1L;

	protected AbstractServiceUnit() {
	}
}
