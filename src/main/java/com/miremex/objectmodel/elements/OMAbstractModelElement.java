/*
 * Describes the common contract of every model element: a name, a numeric id, a parent link and a
 * type name. It also gives access to properties by name and registers change listeners for them.
 * Containers, experiments and parameter values all build on this interface.
 */
package com.miremex.objectmodel.elements;

import java.beans.PropertyChangeListener;

/**
 * A model element: named, identified, placed under a parent, with properties that fire change
 * events.
 */
public interface OMAbstractModelElement {
	String getName();

	void setName(String name);

	long getId();

	OMAbstractModelElement getParent();

	/**
	 * Setting the parent is how owners attach children; Dimension, for example, calls it on each
	 * item it takes in.
	 */
	void setParent(OMAbstractModelElement parent);

	String getObjectTypeName();

	boolean isExcludeFromBuild();

	Object getPropertyValue(String property);

	void setPropertyValue(String property, Object value);

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
