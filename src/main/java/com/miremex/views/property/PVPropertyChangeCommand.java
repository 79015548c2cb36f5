/*
 * Lets the properties view pass its selection as a plain ISelection. The constructor casts it to
 * IStructuredSelection before handing it to PropertyChangeCommand.
 */
package com.miremex.views.property;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

import com.miremex.objectmodel.commands.PropertyChangeCommand;

/**
 * The properties view's change of a property of the selected elements: the model's property
 * change command, taking the view's selection.
 */
public class PVPropertyChangeCommand extends PropertyChangeCommand {
	public PVPropertyChangeCommand(ISelection selection, String property, Object value) {
		super((IStructuredSelection) selection, property, value);
	}
}
