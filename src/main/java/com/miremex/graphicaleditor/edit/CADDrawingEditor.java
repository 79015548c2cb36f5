/*
 * Gives a CAD drawing element eight resize handles and leaves activation, operations and commands
 * to GenericEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class CADDrawingEditor extends GenericEditor {

    public CADDrawingEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    /**
     * Replaces the inherited handle set without calling super. These eight resize handles are the
     * only handles, and no supportsOperation check gates them.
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
}
