/*
 * Edits an escalator group. It adds gated resize, rotate, center and label handles, then four
 * escalator handles that are always present and an internal handle that is present only when the
 * group has more than one graphical child. While the editor is active, a listener rebuilds the
 * handles whenever a child is added to or removed from the model, so the internal handle follows
 * the child count. EscalatorResizeOperation is always supported and is built on the editable cast
 * to EditableEscalator.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.EscalatorHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.EscalatorResizeOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class EscalatorEditor extends GenericEditor {

    private PropertyChangeListener childListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // Events whose source is not this model, such as changes relayed from other elements,
            // are ignored.
            AbstractModelElement el = (AbstractModelElement) evt.getSource();
            boolean childAdded = "Child added".equals(evt.getPropertyName());
            boolean childRemoved = "Child removed".equals(evt.getPropertyName());
            if (el == model && (childAdded || childRemoved)){
                // the internal handle depends on the number of children
                recreateHandles();
            }
        }
    };

    public void activate(){
        super.activate();
        // Registered after the base activation and removed after the base deactivation.
        model.addPropertyChangeListener(childListener);
    }

    public void deactivate(){
        super.deactivate();
        model.removePropertyChangeListener(childListener);
    }

    public EscalatorEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    /**
     * Does not call super, so the handle set is built entirely here.
     */
    protected void createHandles() {
        if (supportsOperation(ResizeOperation.class)) {
            // Uses the same eight direction codes as the CAD drawing and GIS map editors.
            handles.add(new ResizeHandle(editable, 13));
            handles.add(new ResizeHandle(editable, 15));
            handles.add(new ResizeHandle(editable, 5));
            handles.add(new ResizeHandle(editable, 7));
            handles.add(new ResizeHandle(editable, 1));
            handles.add(new ResizeHandle(editable, 12));
            handles.add(new ResizeHandle(editable, 4));
            handles.add(new ResizeHandle(editable, 3));
        }
        if (supportsOperation(RotateOperation.class)) {
            handles.add(new RotateHandle(this.editable));
        }

        // Requires both ResizeOperation-independent MoveOperation support and an ICenterable
        // editable.
        if (supportsOperation(MoveOperation.class) && editable instanceof ICenterable) {
                double[] delta = ((ICenterable) editable).getCenterDelta();
                // The center handle is shown only when the center offset is exactly zero on both
                // axes. An offset of (0, 2.5) hides it.
                if (delta[0] == 0 && delta[1] == 0) {
                    handles.add(new CenterHandle(this.editable));
                }
            }
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editable));
        }

        // The four escalator handles are added whatever operations are supported.
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.LOWER));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.UPPPER));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.LEFT));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.RIGHT));
        // The model must be an EscalatorGroup. With 0 or 1 children there is no internal handle,
        // and with 2 or more there is one.
        if (((EscalatorGroup) model).getGraphicalChildren().size() > 1) {
            handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.INTERNAL));
        }
    }

    public <T extends IOperation> T createOperation(Class<T> operationClass) {
        if (operationClass == EscalatorResizeOperation.class) {
            return (T) new EscalatorResizeOperation((EditableEscalator) editable);
        }
        return super.createOperation(operationClass);
    }

    public boolean supportsOperation(Class<? extends IOperation> operationClass) {
        if (operationClass == EscalatorResizeOperation.class) return true;
        return super.supportsOperation(operationClass);
    }
}
