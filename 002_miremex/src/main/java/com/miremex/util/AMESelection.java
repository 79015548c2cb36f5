package com.miremex.util;

import org.eclipse.jface.viewers.StructuredSelection;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A selection of model elements.
 */
public class AMESelection extends StructuredSelection {
	public AMESelection(OMAbstractModelElement element) {
		super(element);
	}

	public AMESelection(OMAbstractModelElement[] elements) {
		super(elements);
	}
}
