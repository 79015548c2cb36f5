/*
 * Lets an element find its group through its parent link, so there is no separate group field to
 * keep in step.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

/**
 * An element that can belong to a group: it is in a group when its parent is a Group. Its
 * position and rotation are then relative to the group.
 */
public interface IGroupable {
	/** The group the element is in (its parent if that is a Group), or null. */
	default Group getGroup() {
		// Implementors must be AbstractModelElement subclasses; any other implementor fails this
		// cast with a ClassCastException.
		return ((AbstractModelElement) this).getParent() instanceof Group g ? g : null;
	}
}
