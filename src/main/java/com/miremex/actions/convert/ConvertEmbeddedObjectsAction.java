/*
 * Converts a fixed list of embedded objects in the viewer's container into ordinary elements
 * through a static helper, then selects the results.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

import java.util.Collection;
import java.util.List;

public class ConvertEmbeddedObjectsAction extends AbstractViewerAction
{
    private List<EmbeddedObject> embeddedObjects;

    public ConvertEmbeddedObjectsAction(FigureCanvasViewer viewer,
            List<EmbeddedObject> embeddedObjects, String name)
    {
        super(viewer);
        this.embeddedObjects = embeddedObjects;
        setId("com.miremex.actions.edit.convertembeddedobjects");
        setText(name);
    }

    @Override
    public void run()
    {
        AbstractContainerElement container = getViewer().getContainerElement();
        // Without a container there is nothing to convert into, so the action returns without
        // changing anything.
        if (container == null)
            return;
        Collection elems = ConvertEOsAction.getConvertedElements(
                container, embeddedObjects);

        // A null or empty result leaves the current selection untouched.
        if (elems != null && !elems.isEmpty())
        {
            // select only new elements and deselect original embedded objects
            getViewer().setSelectionToElements(elems, true);
        }
    }
}
