/*
 * Base class for the z-order actions. It holds a container and a set of selected elements, which
 * subclasses pass to an OrderCommand in run(). Once attached through setViewer, it listens to the
 * viewer. On each selection change it rebuilds the element set and enables itself only when every
 * selected item is an animation-layer element with one shared parent. The two-argument constructor
 * instead takes the container and elements as given.
 */
package com.miremex.actions.order;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class AbstractOrderAction extends AbstractViewerAction implements ISelectionChangedListener
{
    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    /**
     * Replaced by a new HashSet on every selection change, so an item selected twice is held once.
     */
    protected Collection <AbstractModelElement> elements;
    protected AbstractContainerElement container;

    public AbstractOrderAction()
    {
        setEnabled(false);
    }

    public AbstractOrderAction(int style)
    {
        super(style);
        setEnabled(false);
    }

    public AbstractOrderAction(AbstractContainerElement container, Collection <AbstractModelElement> elements)
    {
        this.elements = elements;
        this.container = container;
    }

    public AbstractOrderAction(FigureCanvasViewer viewer)
    {
        super(viewer);
        setViewer(viewer);
    }

    @Override
    public void setViewer(FigureCanvasViewer viewer)
    {
        // Detaching from the previous viewer first stops that viewer's selection events from
        // changing this action after the switch.
        if (getViewer() != null)
            getViewer().removeSelectionChangedListener(this);
        super.setViewer(viewer);
        getViewer().addSelectionChangedListener(this);
        container = getViewer().getContainerElement();

        // Replays the viewer's current selection so the elements and enabled state match the new
        // viewer at once.
        selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        if (event.getSelection() instanceof StructuredSelection)
        {
            StructuredSelection selection = (StructuredSelection)event.getSelection();
            boolean hasParent = true;
            AbstractModelElement firstParent = null;

            elements = new HashSet<AbstractModelElement>();
            for (Object item : selection.toList())
            {
                if (item instanceof AbstractModelElement)
                {

                    AbstractModelElement am = (AbstractModelElement)item;
                    // The first accepted element fixes firstParent. A later element with a
                    // different parent, or one that is not an animation-layer element, ends the
                    // loop and disables the action.
                    if ((am instanceof AbstractAnimationLayerElement) && (firstParent == null || am.getParent() == firstParent))
                    {
                        elements.add(am);
                        firstParent = am.getParent();
                    }
                    else
                    {
                        hasParent = false;
                        break;
                    }
                }
                else
                {
                    hasParent = false;
                    break;
                }
            }

            // An empty selection never enters the loop, so the action is enabled with an empty
            // element set.
            setEnabled(hasParent);
        }
        else
        {
            setEnabled(false);
        }
    }
}
