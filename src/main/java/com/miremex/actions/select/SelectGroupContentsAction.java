/*
 * Selects the graphical children of a group, network, railyard, conveyor network or level. The
 * constructor fixes the first container, enables the action only if it has children and picks the
 * menu label from the container's type. selectionChanged retargets the action to a single selected
 * element of one of those types, and run selects the current container's children.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectGroupContentsAction extends AbstractViewerAction implements ISelectionChangedListener {

	private IGraphicalContainer container;
	
	public SelectGroupContentsAction() {
		setText(GraphicalEditorMessages.selectGroupContents);
		setId("com.miremex.actions.select.selectgroupcontents");
		setEnabled(false);
	}
	
	public SelectGroupContentsAction(FigureCanvasViewer viewer, IGraphicalContainer container) {
		this();
		setViewer(viewer);
		this.container = container;
		
		if (container.getGraphicalChildren().size() > 0) {
			setEnabled(true);
		}
		// The title stays empty for any other container type and replaces the label set by the
		// no-argument constructor.
		String title = "";
		if (container instanceof Group) {
			title = GraphicalEditorMessages.selectGroupContents;
		} else if (container instanceof Network || container instanceof RoadNetwork || container instanceof Railyard || container instanceof ConveyorNetwork) {
			title = GraphicalEditorMessages.selectNetworkContents;
		} else if(container instanceof Level) {
			title = GraphicalEditorMessages.selectLevelContents;
		}
		setText(title);
	}
	

	public void selectionChanged(SelectionChangedEvent event) {
		// Disabled up front and re-enabled only for a single selected container that has children;
		// otherwise the old container is kept.
		setEnabled(false);
		if(!getViewer().selectionIsEmpty() && getViewer().getSelectedElements().size() == 1) {
			AbstractModelElement element = getViewer().getSelectedElements().iterator().next();
			// The label chosen in the constructor is not updated here when the container changes
			// to another type.
			if(element instanceof Group || element instanceof Network || element instanceof RoadNetwork || element instanceof Railyard || element instanceof ConveyorNetwork || element instanceof Level) {
				container = (IGraphicalContainer)element;
				if (container.getGraphicalChildren().size() > 0) {
					setEnabled(true);
				}
			}			
		}
	}
	
	public void run() {
		if (getViewer() != null && container != null) {
			// The children are read when run is called rather than cached, so children changed
			// since the last selection event are included.
			getViewer().setSelectionToElements(container.getGraphicalChildren(), true);
		}
	}

}
