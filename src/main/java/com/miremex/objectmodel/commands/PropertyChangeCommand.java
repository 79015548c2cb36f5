/*
 * Sets one property value on a fixed list of elements gathered at construction. execute records
 * each element's current value before setting the new one, undo writes the recorded values back in
 * reverse order, and redo sets the new value again without reading the old ones.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Sets one property to one value on every selected model element; undo gives each element back
 * the value it had before.
 */
public class PropertyChangeCommand implements ICommand {
	private final List<OMAbstractModelElement> elements = new ArrayList<>();
	private final String property;
	private final Object value;
	private final List<Object> oldValues = new ArrayList<>();
	private String commandName;

	public PropertyChangeCommand(IStructuredSelection selection, String property, Object value) {
		// Selection entries that are not model elements are skipped; an empty selection gives a
		// command that changes nothing.
		for (Object o : selection.toList()) {
			if (o instanceof OMAbstractModelElement e) {
				elements.add(e);
			}
		}
		this.property = property;
		this.value = value;
		// Default undo label, such as Change color for the property color; setCommandName can
		// replace it.
		this.commandName = "Change " + property;
	}

	public PropertyChangeCommand(OMAbstractModelElement element, String property, Object value) {
		elements.add(element);
		this.property = property;
		this.value = value;
		this.commandName = "Change " + property;
	}

	public List<OMAbstractModelElement> getElements() {
		return elements;
	}

	public String getProperty() {
		return property;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public void execute() {
		// Cleared so that a repeated execute stores fresh values, at the same indexes as elements.
		oldValues.clear();
		for (OMAbstractModelElement e : elements) {
			oldValues.add(e.getPropertyValue(property));
			e.setPropertyValue(property, value);
		}
	}

	@Override
	public void undo() {
		// Reverse order matters when one element appears twice: for the list e, e, the value
		// recorded first, the one before any change, is written last.
		for (int i = elements.size() - 1; i >= 0; i--) {
			elements.get(i).setPropertyValue(property, oldValues.get(i));
		}
	}

	@Override
	public void redo() {
		for (OMAbstractModelElement e : elements) {
			e.setPropertyValue(property, value);
		}
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
}
