/*
 * This is the base of the grouping actions bound to a FigureCanvasViewer. It registers itself as
 * the viewer's selection listener and, on each change, rebuilds the elements set from a structured
 * selection. It enables itself only if that selection is non-empty and every item is IGroupable.
 * Subclasses override selectionChanged to narrow or replace this rule and read the viewer in run.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractGroupAction extends AbstractViewerAction implements ISelectionChangedListener 
{
	protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	protected Set<AbstractModelElement> elements;
	protected AbstractContainerElement container;
	
	public AbstractGroupAction(AbstractContainerElement container, Set<AbstractModelElement> elements)
	{
		super();
		this.elements = elements;
		this.container = container;
	}

	/**
	 * Without a viewer, the action stays disabled.
	 */
	public AbstractGroupAction() {
		setEnabled(false);
	}

	public AbstractGroupAction(FigureCanvasViewer fcv) {
		super(fcv);
		// Calling setViewer here registers the listener and computes the initial enablement, which
		// runs a subclass's overriding selectionChanged during construction.
		setViewer(fcv);
	}

	public void setViewer(FigureCanvasViewer viewer) 
	{
		// Unregistering from the old viewer first keeps the action attached to a single viewer.
		if (getViewer() != null) 
		{
			getViewer().removeSelectionChangedListener(this);
		}
		super.setViewer(viewer);    
		getViewer().addSelectionChangedListener(this);
		// An event is built from the viewer's current selection so enablement is right before the
		// first real change.
		selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
	}

	public void selectionChanged(SelectionChangedEvent event) 
	{
		if (event.getSelection() instanceof StructuredSelection)
		{
			boolean enabled = true;
			StructuredSelection sel = (StructuredSelection) event.getSelection();
			
			if (sel.isEmpty())
			{
				enabled = false;
			}

			// The set is replaced on every event, and the loop stops at the first non-IGroupable
			// item. For example, [A, a non-groupable item, B] leaves elements as {A} and disables
			// the action.
			elements = new HashSet<AbstractModelElement>();
			for (Object o: sel.toList()){
				if (!(o instanceof IGroupable))
				{
					enabled = false;
					break;
				} 
				else
				{
					elements.add((AbstractModelElement) o);
				}
			}
			setEnabled(enabled);
		}
		else
		{
			// Any selection that is not a StructuredSelection disables the action.
			setEnabled(false);
		}
	}
}
