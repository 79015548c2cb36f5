/*
 * Builds one compound command from the markup the MarkupCreator makes, plus the drawing's deletion
 * when it is not kept. The command runs on the workspace command stack, so one undo reverts
 * everything.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

/**
 * Converts a CAD drawing to markup (MarkupCreator) in one undoable command: the markup goes where
 * the drawing is (its container), and the drawing is deleted unless it is to be kept.
 */
public class ConvertCADFileToMarkupAction extends Action {

	private final CADDrawing drawing;
	private final MarkupCreator creator;
	/**
	 * Cleared at the start of each run; stays empty when the drawing has no container.
	 */
	private final List<AbstractModelElement> elements = new ArrayList<>();

	public ConvertCADFileToMarkupAction(CADDrawing drawing, MarkupCreator creator) {
		this.drawing = drawing;
		this.creator = creator;
	}

	@Override
	public void run() {
		elements.clear();
		if (!(drawing.getParent() instanceof IContainer container)) {
			return;
		}
		CompoundCommand command = new CompoundCommand("Convert CAD to Markup"); //$NON-NLS-1$
		// The creator names the elements against this container but does not add them; the create
		// commands do that.
		elements.addAll(creator.createElements(container));
		for (AbstractModelElement e : elements) {
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand((AbstractModelElement) container, e));
		}
		if (!creator.getData().isKeepOriginal()) {
			// The delete follows the creates in the same command.
			command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(drawing));
		}
		// With no lines and a kept drawing, nothing is executed, so no empty undo step appears.
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
	}

	/** The markup made by the last run. */
	public List<AbstractModelElement> getElements() {
		return elements;
	}
}
