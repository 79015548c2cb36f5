/*
 * Adds a new Shadow to a shadowable element at a given point and makes that undoable. execute
 * creates the shadow once, places it at the point and attaches it; redo attaches that same
 * instance again and undo detaches it, so getShadow returns the same object across undo and redo.
 * After redo the shadow is selected, and after undo the owning element is selected again.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

public class CreateShadowCommand extends AbstractCommand {
    protected IShadowable element;
    protected Shadow shadow;
    protected Point location;

    public CreateShadowCommand(AbstractContainerElement initialize, IShadowable element, Point location) {
        super(initialize);
        this.element = element;
        this.location = location;
    }

    @Override
    protected void redoEpilogue() {
        getOpenedEditor().getViewer().setSelectionToElement(shadow, true);
    }

    @Override
    protected void undoEpilogue() {
        // The cast requires the shadowable element to also be an AbstractModelElement.
        getOpenedEditor().getViewer().setSelectionToElement((AbstractModelElement) element, true);
    }

    @Override
    public void execute() {
        shadow = (Shadow) ElementCreator.createElement(Shadow.class, getContainer());
        shadow.setX(location.x);
        shadow.setY(location.y);
        element.addShadow(shadow);
    }

    @Override
    public void redo() {
        element.addShadow(shadow);
        super.redo();
    }

    @Override
    public void undo() {
        element.removeShadow(shadow);
        super.undo();
    }

    public Shadow getShadow() {
        return shadow;
    }
}
