/*
 * Substitutes a GIS-specific move operation when a move is requested and supported. Every other
 * request goes to the generic factory.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class GISPointEditor extends GenericEditor {

    public GISPointEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    public <T extends IOperation> T createOperation(Class<T> operationClass) {
        if (supportsOperation(operationClass)) {
            // This matches when the requested class is MoveOperation or one of its supertypes,
            // such as IOperation. A subclass of MoveOperation does not match and falls through to
            // the generic factory.
            if (operationClass.isAssignableFrom(MoveOperation.class)) {
                return (T) new GISMoveOperation(editable);
            }
        }
        return super.createOperation(operationClass);
    }
}
