/*
 * Base for alignment actions: it listens to a viewer's selection, keeps the selected model
 * elements that are not connections together with the viewer's container, and enables itself only
 * when at least two such elements are selected. Setting a viewer moves the listener to that
 * viewer, caches its container and replays its current selection, so the element set and enabled
 * state are current before any run. Subclasses read the shared elements and container fields when
 * they run.
 */
package com.miremex.actions.align;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractAlignAction extends AbstractViewerAction
	implements ISelectionChangedListener
{
	/**
	 * Field initializers run before any subclass constructor body, so this is ready when
	 * subclasses call configure.
	 */
	protected ImageManager imageManager = ImageManager
		.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	/**
	 * Replaced on every selection event; while the action is disabled it may hold only part of the
	 * selection.
	 */
	protected Collection<AbstractModelElement> elements;
	protected AbstractContainerElement container;
	
	protected AbstractAlignAction()
	{
	}
	
	protected AbstractAlignAction(FigureCanvasViewer viewer)
	{
		super(viewer);
		setViewer(viewer);
	}

	/**
	 * @see com.miremex.actions.AbstractViewerAction#setViewer(com.miremex.graphicaleditor.
	 * FigureCanvasViewer)
	 */
	@Override
	public void setViewer(FigureCanvasViewer viewer)
	{
		// Detaching from the previous viewer first means a viewer that is set twice never holds
		// this listener twice.
		if (getViewer() != null)
			getViewer().removeSelectionChangedListener(this);
		super.setViewer(viewer);
		getViewer().addSelectionChangedListener(this);
		container = getViewer().getContainerElement();
		// A synthetic event built from the viewer's current selection computes elements and
		// enablement right away, before any real selection change arrives.
		selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.
	 * jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		if (event.getSelection() instanceof StructuredSelection)
		{
			StructuredSelection selection = (StructuredSelection)event.getSelection();
			// A set, so an element that appears twice in the selection counts once toward the
			// two-element minimum.
			elements = new HashSet<AbstractModelElement>();
			boolean allElements = true;

			for (Object object : selection.toList())
			{
				// One connection or non-model object disables the whole action. For example, two
				// shapes plus a connector stay disabled, while two shapes alone enable it.
				if (object instanceof AbstractModelElement && !(object instanceof IConnection))
				{
					AbstractModelElement element = (AbstractModelElement)object;
					elements.add(element);
				}
				else
				{
					allElements = false;
					break;
				}
			}
			
			if (allElements && elements.size() > 1)
			{
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}
	
}
