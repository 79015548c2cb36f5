/*
 * Adapts a ServicePoint model to the editor, passing rotation reads and writes straight to the
 * model and keeping the model as its own origin.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;

import java.util.Set;

public class EditableServicePoint extends AbstractGraphicalEditable<ServicePoint> implements IOriginable, IRotatable {
    /**
     * Returned by getOrigin; set to the wrapped model at construction and replaceable through
     * setOrigin.
     */
    private AbstractModelElement origin;

    public EditableServicePoint(ServicePoint model) {
        super(model);
        setOrigin(model);
    }

    @Override
    public Set<String> getAffectedProperties() {
        return null;
    }

    @Override
    public float getRotation() {
        return model.getRotation();
    }

    @Override
    public void setRotation(float angle) {
        // The angle is stored as given, with no normalization.
        model.setRotation(angle);
    }

    @Override
    public AbstractModelElement getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(AbstractModelElement origin) {
        this.origin = origin;
    }
}
