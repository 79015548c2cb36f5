/*
 * Unlocks every locked animation layer element in the viewer's container, regardless of the
 * selection. For an ActiveObjectClass that has a scale, that scale is counted as well, joined to
 * the container's elements through a JointCollection. The action is enabled when any of these
 * elements is locked; this is checked at construction and again on each selectionChanged, while
 * the label stays fixed. run builds one PropertyCommand per locked element into a CompoundCommand,
 * executes it as one step, then selects the participating elements.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class UnlockAllAction extends AbstractViewerAction implements
ISelectionChangedListener {
	
	public UnlockAllAction(FigureCanvasViewer viewer) {
		super(viewer);
		setId("com.miremex.actions.locking.lock");
		updateEnabled(viewer);
		// The label is fixed because the set of elements does not depend on the selection.
		setText(GraphicalEditorMessages.unlockAllShapes);
	}

	private void updateEnabled(FigureCanvasViewer viewer) {
		setEnabled(false);
		// Scans the whole container rather than the selection; a selection change only triggers
		// this recheck.
		Collection<? extends AbstractAnimationLayerElement> collection = getLockableElements(viewer);
		for (AbstractAnimationLayerElement element : collection) {
			if (element.isLock()) {
				setEnabled(true);
				break;
			}
		}
	}
	
	// Animation layer elements of the container, plus the scale of an active object class
	private Collection<? extends AbstractAnimationLayerElement> getLockableElements(FigureCanvasViewer viewer) {
		AbstractContainerElement container = viewer.getContainerElement();
		Collection<AbstractAnimationLayerElement> collection = ObjModelUtils.getAnimationLayerElements(container);
		// The scale is added only when the container is an ActiveObjectClass and getScale returns
		// non-null, so no null element enters the collection.
		if (container instanceof ActiveObjectClass && ((ActiveObjectClass) container).getScale() != null) {
			ActiveObjectClass environment = (ActiveObjectClass) container;
			List<AbstractAnimationLayerElement> scale = new ArrayList<AbstractAnimationLayerElement>();
			scale.add(environment.getScale());
			// The container's elements and a one-element list holding the scale are combined into
			// a single iterable collection.
			collection = new JointCollection<AbstractAnimationLayerElement>(collection, scale);
		}
		return collection;
	}
	
	@Override
	public void run() {
		AbstractContainerElement parent = getViewer().getContainerElement();
		CompoundCommand<PropertyCommand> command = new CompoundCommand<PropertyCommand>(parent, -1) {
			// After undo the elements are locked again, so the selection is cleared.
			protected void undoEpilogue() {
				getViewer().setSelectionEmpty(true);				
			}
		};
		// The elements are read again at run time, so anything added since the last enablement
		// check is included.
		for (AbstractAnimationLayerElement element : getLockableElements(getViewer())) {
			if (element.isLock()) {
				PropertyCommand propCommand = new PropertyCommand(parent, element, "Lock Shape",
						false);
				command.addCommand(propCommand);
			}
		}
		if (!command.isEmpty()) {
			// For example, three locked shapes give three commands and the plural label, while a
			// single locked scale gives the singular one.
			command.executeInStack(command.getCommands().size() > 1 ? 
					GraphicalEditorMessages.unlockShapesCommand : GraphicalEditorMessages.unlockShapeCommand);
			// After unlocking, the selection is set from the elements that took part in the
			// command.
			command.selectParticipatedElements(getViewer());
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnabled(getViewer());
	}

}
