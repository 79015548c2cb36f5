/*
 * Wraps a container link in the generic graphical editing behaviour and tags it with the
 * INotClonable marker interface.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.objectmodel.elements.graphical.ContainerLink;

public class EditableContainerLink extends AbstractGraphicalEditable<ContainerLink> implements INotClonable {
	public EditableContainerLink(ContainerLink m) {
		super(m);
	}
}
