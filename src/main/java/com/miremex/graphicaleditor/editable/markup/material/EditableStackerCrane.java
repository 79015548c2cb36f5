/*
 * Wraps a single stacker crane for editing, taking its width and height from the owning system
 * wrapper rather than from the crane itself. That system wrapper is either injected through
 * setEditableSystem, which EditableStackerCraneSystem does when it builds its crane list, or
 * created from the parent on first use and cached.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;

public class EditableStackerCrane extends AbstractOriginableEditable<StackerCrane> {
    private EditableStackerCraneSystem editableSystem;

    public EditableStackerCrane(OMStackerCrane model) {
        super((StackerCrane) model);
    }

    public void setEditableSystem(EditableStackerCraneSystem editableSystem) {
        this.editableSystem = editableSystem;
    }

    /**
     * Returns null when nothing was injected and the parent is not a StackerCraneSystem. In that
     * case getWidth and getHeight throw a NullPointerException.
     */
    public EditableStackerCraneSystem getEditableStackerCraneSystem() {
        if (this.editableSystem != null) {
            return this.editableSystem;
        }

        OMAbstractModelElement parent = getOrigin().getParent();
        if (parent instanceof StackerCraneSystem) {
            StackerCraneSystem craneSystem = (StackerCraneSystem) parent;
            editableSystem = new EditableStackerCraneSystem(craneSystem);
        }
        return editableSystem;
    }

    public double getWidth() {
        return getEditableStackerCraneSystem().getSingleCraneWidth();
    }

    public double getHeight() {
        // Each crane is as tall as the whole system, rail offsets included.
        return getEditableStackerCraneSystem().getSingleCraneHeight();
    }
}
