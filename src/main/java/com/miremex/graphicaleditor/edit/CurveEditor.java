/*
 * Edits a curve in one of two modes. In control-point mode it builds its own curve point handles;
 * otherwise it uses the pointable editor's handles. The closed and control-points flags are copied
 * from the Curve model at construction. A model listener then keeps them current while the editor
 * is active and refreshes the handles on each change. CurvePointMoveOperation is always reported
 * as supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.CurvePointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CurveEditor extends PointableEditor {

    /**
     * Each matching event overwrites the cached flag with the event's new Boolean value before
     * updateHandles runs, so createHandles sees the new mode.
     */
    private PropertyChangeListener listener = new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent evt) {
            if ("Polyline closed".equals(evt.getPropertyName())){
                closed = (Boolean)evt.getNewValue();
                updateHandles();
            }else if ("Conrol Points".equals(evt.getPropertyName())){
                controlPoints = (Boolean)evt.getNewValue();
                updateHandles();
            }
        }
    };

    private boolean closed = false;
    private boolean controlPoints = false;

    /**
     * Holds the same object as the model argument and is typed as the model element. The listener
     * is attached to it.
     */
    private AbstractModelElement element;

    public CurveEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
        this.element = model;
        // The model must be a Curve, or construction fails with ClassCastException.
        Curve curve = (Curve)this.element;
        closed = curve.isClosed();
        controlPoints = curve.isControlPoints();
    }

    public void activate() {
        element.addPropertyChangeListener(listener);
        super.activate();
    }

    public void deactivate() {
        element.removePropertyChangeListener(listener);
        super.deactivate();
    }

    protected void createHandles() {

        if (controlPoints) {

            if (supportsOperation(PointMoveOperation.class)) {
                // Refreshes the inherited point count from the editable before the handles are
                // laid out.
                pointsCount = ((IPointable) editable).getPointsCount();

                // An open curve leaves its last two indices out of the first loop. A closed curve
                // includes every index.
                int points = pointsCount - (closed ? 0 : 2);

                // Adds handles for indices that are not multiples of 3. The second loop then adds
                // every multiple of 3 up to the full count. For a closed curve with 6 points, this
                // gives indices 1, 2, 4 and 5 first, then 0 and 3.
                for (int i = 0; i < points; i++) {
                    if (i % 3 != 0) {
                    handles.add(new CurvePointHandle(editable, i));
                    }
                }

                for (int i = 0; i < pointsCount; i+=3) {
                    handles.add(new CurvePointHandle(editable, i));
                }
            }

            if (supportsOperation(LabelMoveOperation.class)) {
                handles.add(new LabelHandle(editable));
            }
        }else{
            // With control points off, the curve is edited like any pointable element.
            super.createHandles();
        }
    }


    public boolean supportsOperation(Class<? extends IOperation> operationClass) {
        if (operationClass == CurvePointMoveOperation.class) return true;
        return super.supportsOperation(operationClass);
    }
}
