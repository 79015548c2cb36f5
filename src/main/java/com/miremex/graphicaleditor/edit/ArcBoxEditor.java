/*
 * Box-mode arc editor with rotate, four resize, center, label and two arc end-point handles, plus
 * ArcAngleOperation on request. createDefaultEditor builds an ArcDefaultEditor on the same model
 * and editable, and ArcDefaultEditor.createBoxEditor leads back, so the two modes switch into each
 * other.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ArcBoxEditor extends GenericEditor
{
    private EditableArc arc;

    public ArcBoxEditor(AbstractModelElement model, IEditable editable)
    {
        super(model, editable);
        this.arc = (EditableArc) editable;
    }

    @Override
    protected void createHandles()
    {
        // Handles are rebuilt from an empty list on each call.
        handles.clear();
        if (supportsOperation(RotateOperation.class))
        {
            handles.add(new RotateHandle(editable));
        }
        if (supportsOperation(ResizeOperation.class))
        {
            handles.add(new ResizeHandle(editable, 13));
            handles.add(new ResizeHandle(editable, 15));
            handles.add(new ResizeHandle(editable, 5));
            handles.add(new ResizeHandle(editable, 7));
        }
        if (supportsOperation(MoveOperation.class) && editable instanceof ICenterable)
        {
            double[] delta = ((ICenterable) editable).getCenterDelta();
            // The center handle is offered only when getCenterDelta returns exactly (0, 0).
            if (delta[0] == 0 && delta[1] == 0)
            {
                handles.add(new CenterHandle(editable));
            }
        }
        if (supportsOperation(LabelMoveOperation.class))
        {
            handles.add(new LabelHandle(editable));
        }
        // Both end-point handles are added whatever supportsOperation reports.
        handles.add(new ArcEndPointHandle(arc, 5));
        handles.add(new ArcEndPointHandle(arc, 6));
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operationClass)
    {
        if (operationClass == ArcAngleOperation.class)
        {
            return (T) new ArcAngleOperation(arc);
        }
        else
        {
            // Every other class, ArcEndPointOperation included, is left to GenericEditor.
            return super.createOperation(operationClass);
        }
    }

    public ArcDefaultEditor createDefaultEditor()
    {
        return new ArcDefaultEditor(model, editable);
    }
}
