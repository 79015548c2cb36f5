/*
 * Base for editable cranes. It adds a target element that a crane is linked to and an abstract
 * coverage test that each subclass implements. Connect logic in subclasses assigns the target
 * directly or through setTarget.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditableCrane<T extends AbstractGraphicalElement> extends AbstractOriginableEditable<T> {

    /**
     * Element the crane is linked to, or null when none; EditableCrane.connect fills it and drop
     * clears it.
     */
    protected AbstractModelElement target;

    public AbstractEditableCrane(T model) {
        super(model);
    }

    public AbstractModelElement getTarget() {
        return target;
    }

    public void setTarget(AbstractModelElement target) {
        this.target = target;
    }

    /**
     * @param model network element geometry model
     * @return true if current crane can cover point from specified model
     */
    public abstract boolean intersects(AbstractModelElement model);

    /**
     * One scratch point shared by every crane instance, since it is static.
     * EditableCrane.intersects overwrites it before reading it, so its value only means something
     * right after it is filled.
     */
    protected static PrecisionPoint relative = new PrecisionPoint();

}
