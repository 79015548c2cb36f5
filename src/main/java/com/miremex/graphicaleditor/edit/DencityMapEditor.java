/*
 * Edits a density map with an optional rotate handle and four resize handles whose size never
 * drops below 4. Each handle is added only when the matching operation is supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class DencityMapEditor extends GenericEditor {

    public DencityMapEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    protected void createHandles(){
        // The list is emptied first, so repeated calls never leave stale or duplicate handles.
        handles.clear();
        if (supportsOperation(RotateOperation.class)) {
            handles.add(new RotateHandle(this.editable));
        }

        if (supportsOperation(ResizeOperation.class)) {
            // Uses four of the direction codes that the eight-handle editors use.
            handles.add(new MinSizeResizeHandle(editable, 1));
            handles.add(new MinSizeResizeHandle(editable, 3));
            handles.add(new MinSizeResizeHandle(editable, 12));
            handles.add(new MinSizeResizeHandle(editable, 4));
        }
    }

    class MinSizeResizeHandle extends ResizeHandle{

        public MinSizeResizeHandle(IEditable element, int direction) {
            super(element, direction);
        }

        /**
         * Keeps the inherited handle size but raises it to at least 4. An inherited size of 2
         * becomes 4, and a size of 6 stays 6.
         */
        protected int getHandleSize(){
            return Math.max(super.getHandleSize(), 4);
        }
    }
}
