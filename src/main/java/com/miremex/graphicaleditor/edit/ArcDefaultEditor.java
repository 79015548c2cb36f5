/*
 * Default arc editor with a middle-point handle and two end-point handles, plus rotate, center and
 * label handles where allowed, and ArcEndPointOperation and ArcMiddlePointOperation on request.
 * createBoxEditor builds an ArcBoxEditor on the same model and editable.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.graphicaleditor.handles.ArcMiddlePointHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ArcDefaultEditor extends GenericEditor
{
    private EditableArc arc;

    public ArcDefaultEditor(AbstractModelElement model, IEditable editable)
    {
        super(model, editable);
        this.arc = (EditableArc) editable;
    }

    @Override
    protected void createHandles()
    {
        handles.clear();
        // An arc with equal width and height gets no rotate handle; e.g. a 50×50 arc has none even
        // if rotation is supported.
        if (arc.getHeight() != arc.getWidth() && supportsOperation(RotateOperation.class))
        {
            handles.add(new RotateHandle(editable));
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
        // These three handles are added whatever supportsOperation reports.
        handles.add(new ArcMiddlePointHandle(arc));
        handles.add(new ArcEndPointHandle(arc, 1));
        handles.add(new ArcEndPointHandle(arc, 2));
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operationClass)
    {
        if (operationClass == ArcEndPointOperation.class)
        {
            return (T) new ArcEndPointOperation(arc);
        }
        else if (operationClass == ArcMiddlePointOperation.class)
        {
            return (T) new ArcMiddlePointOperation(arc);
        }
        else
        {
            // Any class other than the two arc point operations goes to GenericEditor.
            return super.createOperation(operationClass);
        }
    }

    public ArcBoxEditor createBoxEditor()
    {
        return new ArcBoxEditor(model, editable);
    }
}
