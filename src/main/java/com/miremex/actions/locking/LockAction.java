/*
 * A viewer action that locks the selected animation layer elements that are not locked yet.
 * Enablement and label are recomputed from the selection at construction and on every
 * selectionChanged. The action is enabled when at least one selected element is an unlocked
 * AbstractAnimationLayerElement, and the label is plural when more than one element is selected.
 * run collects one PropertyCommand per such element into a CompoundCommand, executes it on the
 * stack as a single step, then clears the selection.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class LockAction extends AbstractViewerAction implements 
ISelectionChangedListener {
	
	public LockAction(FigureCanvasViewer viewer) {
		super(viewer);
		setId("com.miremex.actions.locking.lock");
		updateEnabled(viewer);
		updateText();
	}

	private void updateEnabled(FigureCanvasViewer viewer) {
		// Starts disabled; the loop stops at the first element that can be locked.
		setEnabled(false);
		for (AbstractModelElement element : viewer.getSelectedElements()) {
			if (element instanceof AbstractAnimationLayerElement &&
					!((AbstractAnimationLayerElement) element).isLock()) {
				setEnabled(true);
				break;
			}
		}
	}

	private void updateText() {
		// This counts every selected element, not only lockable ones, so selecting one locked and
		// one unlocked shape still shows the plural label.
		setText(getViewer().getSelectedElements().size() > 1 ? 
				GraphicalEditorMessages.lockShapes : GraphicalEditorMessages.lockShape);
	}

	@Override
	public void run() {
		AbstractContainerElement container = getViewer().getContainerElement();
		CompoundCommand<PropertyCommand> command = new CompoundCommand<PropertyCommand>(container, -1) {
			// Redo clears the selection as well, matching what happens after the first execution.
			protected void redoEpilogue() {
				getViewer().setSelectionEmpty(true);
			}
		};
		for (AbstractModelElement element : getViewer().getSelectedElements()) {
			if (element instanceof AbstractAnimationLayerElement &&
					!((AbstractAnimationLayerElement) element).isLock()) {
				PropertyCommand propCommand = new PropertyCommand(
						container, element, "Lock Shape", true);
				command.addCommand(propCommand);
			}
		}
		// When no selected element qualifies, nothing is executed, so no empty step reaches the
		// stack.
		if (!command.isEmpty()) {
			// The label depends on the number of commands, meaning the shapes actually locked,
			// unlike updateText, which counts the whole selection.
			command.executeInStack(command.getCommands().size() > 1 ? 
					GraphicalEditorMessages.lockShapesCommand : GraphicalEditorMessages.lockShapeCommand);
			getViewer().setSelectionEmpty(true);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnabled(getViewer());
		updateText();
	}

}
