/*
 * Editor for an attractor, with an AttractorHandle, a label handle and support for both rotations.
 * When built with createPlaces true, a PlacesHelper gathers an AttractorPlace for each attractable
 * element of an ActiveObjectClass container, scaled to the current zoom. Activation starts the
 * helper before the editor's own activation, and deactivation stops it before the editor's.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.places.AttractorPlace;
import com.miremex.graphicaleditor.handles.AttractorHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;

import java.util.List;

import org.eclipse.draw2d.IFigure;

public class AttractorEditor extends GenericEditor
{

    /**
     * Null unless the three-argument constructor got true; activate and deactivate check for that.
     */
    PlacesHelper placesHelper;

    public AttractorEditor(AbstractModelElement model, IEditable editable)
    {
        super(model, editable);
    }
    public AttractorEditor(AbstractModelElement model, IEditable editable, boolean createPlaces)
    {
        super(model, editable);
        if(createPlaces)
            this.placesHelper = new PlacesHelper(){
                @Override
                public void createPlaces(List<IFigure> places)
                {
                    AbstractContainerElement container = getViewer().getContainerElement();
                    // Containers that are not an ActiveObjectClass yield no places.
                    if(container instanceof ActiveObjectClass)
                    {
                        for(IAttractable attractable : ToolUtilities.getAttractableElements((ActiveObjectClass)container))
                        {
                            AttractorPlace place = new AttractorPlace(attractable);
                            place.setScale(getViewer().getZoomManager().getZoom());
                            place.getBounds();
                            places.add(place);
                        }
                    }
                }
            };
    }

    @Override
    protected void createHandles()
    {
        handles.add(new AttractorHandle(editable));
        if (supportsOperation(LabelMoveOperation.class))
        {
            handles.add(new LabelHandle(editable));
        }
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operationClass)
    {
        // RotateOperation and RotateXZOperation are always reported as supported; any other class
        // is decided by GenericEditor.
        if (operationClass == RotateOperation.class)
        {
            return true;
        }
        if (operationClass == RotateXZOperation.class)
        {
            return true;
        }
        return super.supportsOperation(operationClass);
    }

    @Override
    public void activate()
    {
        if(placesHelper != null)
        {
            // The viewer is handed over on each activate, so setViewer has to be called first.
            placesHelper.setViewer(getViewer());
            placesHelper.activate();
        }
        super.activate();
    }

    @Override
    public void deactivate()
    {
        if(placesHelper != null)
            placesHelper.deactivate();
        super.deactivate();
    }

}
