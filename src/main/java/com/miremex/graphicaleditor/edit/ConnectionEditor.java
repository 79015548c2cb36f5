/*
 * Edits a connection through point handles for its interior points, two connection handles for its
 * ends and an optional label handle. While the editor is active, it listens to the model for
 * point-list changes. It rebuilds the handles when the number of points differs from the stored
 * count, because each interior point needs its own handle.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.geometry.PointList;

public class ConnectionEditor extends GenericEditor {

    private Connection connection;

    private int pointCount = 0;

    /**
     * Only "pointlist changed" events whose new value is a PointList are considered. Other
     * properties, and a null or non-PointList value, leave the handles as they are.
     */
    private PropertyChangeListener pointListListener = new PropertyChangeListener(){
        public void propertyChange(PropertyChangeEvent evt) {
            if ("pointlist changed".equals(evt.getPropertyName()) && evt.getNewValue() instanceof PointList){
                if (((PointList)evt.getNewValue()).size() != pointCount){
                    // points changed
                    recreateHandles();
                }
            }
        }
    };

    public ConnectionEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
        // The editable must be a Connection, or construction fails with ClassCastException.
        connection = (Connection)element;
    }

    public void activate() {
        super.activate();
        // The listener is registered after the base activation and removed after the base
        // deactivation, so it is attached only while the editor is active.
        model.addPropertyChangeListener(pointListListener);
    }

    public void deactivate() {
        super.deactivate();
        model.removePropertyChangeListener(pointListListener);
    }

    /**
     * Does not call super, so the only handles are the ones added here. All point handles depend
     * on PointMoveOperation support.
     */
    protected void createHandles(){

        if (supportsOperation(PointMoveOperation.class)){

            if (editable instanceof IPointable) {
                IPointable pointable = (IPointable) editable;
                // The first and last points are skipped because the two ConnectionHandles below
                // cover them. With 4 points, PointHandles go to indices 1 and 2. With 2 points or
                // fewer, no PointHandle is added.
                for (int i = 1; i < pointable.getPointsCount() - 1; i++) {
                    handles.add(new PointHandle(editable, i));
                }
            }

            handles.add(new ConnectionHandle(connection, 0));
            handles.add(new ConnectionHandle(connection, 1));
        }

        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editable));
        }
    }
}
