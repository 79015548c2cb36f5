/*
 * The counterpart of locking: unlocks the selected animation layer elements that are currently
 * locked. Enablement requires at least one selected locked AbstractAnimationLayerElement, and the
 * label is plural when more than one element is selected; both are recomputed at construction and
 * on each selectionChanged. run collects one PropertyCommand per locked element into a
 * CompoundCommand and executes it as one step. Afterwards the selection is set from the elements
 * that took part, and undo clears the selection.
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

public class UnlockAction extends AbstractViewerAction implements
ISelectionChangedListener {
	
	public UnlockAction(FigureCanvasViewer viewer) {
		super(viewer);
		setId("com.miremex.actions.locking.lock");
		updateEnabled(viewer);
		updateText();
	}

	private void updateEnabled(FigureCanvasViewer viewer) {
		// Starts disabled; the loop stops at the first locked animation layer element.
		setEnabled(false);
		for (AbstractModelElement element : viewer.getSelectedElements()) {
			if (element instanceof AbstractAnimationLayerElement &&
					((AbstractAnimationLayerElement) element).isLock()) {
				setEnabled(true);
				break;
			}
		}
	}

	private void updateText() {
		// Counts the whole selection, including elements that are not locked or not animation
		// layer elements.
		setText(getViewer().getSelectedElements().size() > 1 ? 
				GraphicalEditorMessages.unlockShapes : GraphicalEditorMessages.unlockShape);
	}
	
	@Override
	public void run() {
		AbstractContainerElement container = getViewer().getContainerElement();
		CompoundCommand<PropertyCommand> command = new CompoundCommand<PropertyCommand>(container, -1) {
			// After an undo the shapes are locked again, so they are removed from the selection
			// rather than left selected.
			protected void undoEpilogue() {
				getViewer().setSelectionEmpty(true);				
			}			
		};
		for (AbstractModelElement element : getViewer().getSelectedElements()) {
			if (element instanceof AbstractAnimationLayerElement &&
					((AbstractAnimationLayerElement) element).isLock()) {
				PropertyCommand propCommand = new PropertyCommand(
						container, element, "Lock Shape", false);
				command.addCommand(propCommand);
			}
		}
		// No step is executed when the selection contains no locked element.
		if (!command.isEmpty()) {
			command.executeInStack(command.getCommands().size() > 1 ? 
					GraphicalEditorMessages.unlockShapesCommand : GraphicalEditorMessages.unlockShapeCommand);
			// Unlike locking, which clears the selection, the viewer selection here is set from
			// the compound command's participating elements.
			command.selectParticipatedElements(getViewer());
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnabled(getViewer());
		updateText();
	}

}
