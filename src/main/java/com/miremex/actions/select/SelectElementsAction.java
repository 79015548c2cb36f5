/*
 * Selects those children of a container that pass a type filter. The constructor fixes the filter
 * and the container's runtime class, loads the matching children and enables itself if any match.
 * selectionChanged later swaps in a newly selected container of that exact class and reloads the
 * list. run hands the cached list to the viewer.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectElementsAction extends AbstractViewerAction implements ISelectionChangedListener {

	private IContainer container;
	/**
	 * Starts as an empty list so the size checks and run work before any load has happened.
	 */
	private List<AbstractModelElement> elements = Collections.emptyList();
	private Predicate<AbstractModelElement> filter;	
	private Class<? extends IContainer> containerClass;

	public SelectElementsAction() {
		setText(GraphicalEditorMessages.selectLevelElements);
		setId("com.miremex.actions.select.selectwalls");
		setEnabled(false);
	}
	
	public SelectElementsAction(FigureCanvasViewer viewer, IContainer container, Class<?> containerClass) {
		this();
		setViewer(viewer);
		this.container = container;
		// Runtime class of the first container; selectionChanged accepts only elements of exactly
		// this class, not subclasses.
		this.containerClass = container.getClass();
		// The lambda reads the constructor argument containerClass, which shadows the field, so a
		// child passes when its class is that argument's type or a subtype of it.
		this.filter = (AbstractModelElement o) -> {
			return containerClass.isAssignableFrom(o.getClass());
		};
		
		loadElements();		
		if (elements.size() > 0) {
			setEnabled(true);
		}
		if (container instanceof Level) {
			setText(GraphicalEditorMessages.selectLevelElements);
		} else if(container instanceof RoadNetwork) {
			setText(GraphicalEditorMessages.selectRoadNetworkElements);
		}
	}
	
	/**
	 * Rebuilds the list from the current container's children, so container and filter must both
	 * be set first, or the stream throws a NullPointerException.
	 */
	private void loadElements() {
		elements = container.getChildren().stream().filter(filter).collect(Collectors.toList());
	}

	@Override	
	public void selectionChanged(SelectionChangedEvent event) {
		// Disabled first, so any selection other than a single matching container with matching
		// children leaves the action off, while the previous container and list stay cached.
		setEnabled(false);
		if(!getViewer().selectionIsEmpty() && getViewer().getSelectedElements().size() == 1) {
			AbstractModelElement element = getViewer().getSelectedElements().iterator().next();
			if (element.getClass().equals(containerClass)) {
				container = (IContainer)element;
				loadElements();		
				if (elements.size() > 0) {
					setEnabled(true);
				}
			}
		}
	}
	
	public void run() {
		if (getViewer() != null && container != null) {
			getViewer().setSelectionToElements(elements, true);
		}
	}

}
