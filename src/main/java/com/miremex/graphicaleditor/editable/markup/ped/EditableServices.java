/*
 * Gives a services element only the moving behaviour of AbstractOriginableEditable; it adds no
 * resize, rotate or point editing of its own.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;

import java.util.Set;

/**
 * Editable of a service (with lines or with areas): edited as a network of its service points and
 * queues (NetworkEditor), moved by its position.
 */
public class EditableServices extends AbstractOriginableEditable<Services> {

	public EditableServices(Services model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
}
