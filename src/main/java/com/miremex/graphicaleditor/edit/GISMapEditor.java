/*
 * Gives a GIS map eight resize handles and refuses cloning, leaving all other behaviour to
 * GenericEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class GISMapEditor extends GenericEditor {

    public GISMapEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    /**
     * Adds the same eight directions as the CAD drawing editor without calling super or checking
     * operation support.
     */
    protected void createHandles() {

        handles.add(new ResizeHandle(editable, 13));
        handles.add(new ResizeHandle(editable, 15));
        handles.add(new ResizeHandle(editable, 5));
        handles.add(new ResizeHandle(editable, 7));
        handles.add(new ResizeHandle(editable, 1));
        handles.add(new ResizeHandle(editable, 12));
        handles.add(new ResizeHandle(editable, 4));
        handles.add(new ResizeHandle(editable, 3));
    }

    public boolean supportsOperation(Class<? extends IOperation> operationClass) {
        // Cloning is refused whatever the base editor would allow. Every other operation class
        // defers to it.
        if (CloneOperation.class.equals(operationClass)) return false;
        return super.supportsOperation(operationClass);
    }
}
