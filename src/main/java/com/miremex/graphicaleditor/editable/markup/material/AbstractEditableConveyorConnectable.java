/*
 * Computes connection bounds for editable conveyor-connectable nodes. It takes the origin's path
 * bounds and shifts them by the offset between the origin's position and the edited model's
 * position, so the bounds follow the model while it is being moved.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.ui.PointGeometry;

public abstract class AbstractEditableConveyorConnectable<T extends AbstractGraphicalElement>
        extends AbstractEditablePointNode<T>
        implements ConvweyorConnectable
{
    public AbstractEditableConveyorConnectable(T model)
    {
        super(model);
    }

    @Override
    protected void findConnectionBounds()
    {
        PathHelper.getBoundsOf(rect, getOrigin());
        rect.translate(PointGeometry.getPosition(getOrigin()).negate());
        rect.translate(PointGeometry.getPosition(getModel()));
    }
}
