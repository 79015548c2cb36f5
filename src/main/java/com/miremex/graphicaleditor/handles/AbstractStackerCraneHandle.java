/*
 * Base for square handles that edit a stacker crane system, all routed to StackerCraneOperation;
 * each subclass reports which HandleType edit it performs and where it sits.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.StackerCraneOperation;

import org.eclipse.draw2d.Graphics;

public abstract class AbstractStackerCraneHandle extends AbstractHandle {

    private EditableStackerCraneSystem editableSystem;

    public enum HandleType {
        CRANE_OFFSET,
        RAIL_OFFSET_TOP,
        RAIL_OFFSET_BOTTOM,
        BASE_LENGTH_TOP,
        BASE_LENGTH_BOTTOM
    }

    public AbstractStackerCraneHandle(EditableStackerCraneSystem system) {
        this.editableSystem = system;
    }

    /**
     * Keeps the crane's system rather than the crane, so getEditableCrane later yields whichever
     * crane the system has selected at that time.
     */
    public AbstractStackerCraneHandle(EditableStackerCrane crane) {
        this.editableSystem = crane.getEditableStackerCraneSystem();
    }

    protected EditableStackerCraneSystem getEditable() {
        return editableSystem;
    }

    protected EditableStackerCrane getEditableCrane() {
        return getEditable().getSelectedCrane();
    }

    /**
     * Fills first and outlines on top, both one pixel narrower and shorter so the outline's extra
     * pixel stays inside bounds.
     */
    protected void paintFigure(Graphics graphics) {
        graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height -1);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height -1);
    }

    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return StackerCraneOperation.class;
    }

    public abstract HandleType getHandleType();
}
