/*
 * Gives a frame three resize handles and leaves everything else to GenericEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class FrameEditor extends GenericEditor {

    public FrameEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    /**
     * Replaces the inherited handles with three resize directions, and no supportsOperation check
     * gates them.
     */
    protected void createHandles(){
        handles.add(new ResizeHandle(editable, 5));
        handles.add(new ResizeHandle(editable, 1));
        handles.add(new ResizeHandle(editable, 4));
    }

    public EditCommand createCommand(){
        return super.createCommand();
    }
}
