/*
 * Base for commands that act on one model element. It stores that element, which callers may
 * replace with setElement. After both redo and undo it forces a selection notification and selects
 * the element in the opened editor's viewer.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

public abstract class ElementCommand extends AbstractCommand {
    protected AbstractModelElement element;

    protected ElementCommand(AbstractContainerElement initialize, AbstractModelElement element) {
        super(initialize);
        this.element = element;
    }

    public AbstractModelElement getElement() {
        return element;
    }

    /**
     * Replacing the element also changes what the epilogues select.
     */
    public void setElement(AbstractModelElement element) {
        this.element = element;
    }

    @Override
    protected void redoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        editor.getViewer().setForcedSelectionNotification(true);
        editor.getViewer().setSelectionToElement(element, true);
    }

    @Override
    protected void undoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        editor.getViewer().setForcedSelectionNotification(true);
        editor.getViewer().setSelectionToElement(element, true);
    }
}
