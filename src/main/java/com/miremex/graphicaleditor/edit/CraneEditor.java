/*
 * Edits a crane with the generic handles plus a trolley handle, a jib handle and two blocked-zone
 * handles. The matching jib, trolley and zone operations are created on request. Zone handles
 * exist only while the model's blocked zone is enabled. A listener on the model rebuilds the
 * handles whenever that flag changes, so they appear and disappear with it. The editable must be
 * an EditableCrane and the model a Crane.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.handles.CraneJibHandle;
import com.miremex.graphicaleditor.handles.CraneTrolleyHandle;
import com.miremex.graphicaleditor.handles.CraneZoneHandle;
import com.miremex.graphicaleditor.operations.CraneJibOperation;
import com.miremex.graphicaleditor.operations.CraneTrolleyOperation;
import com.miremex.graphicaleditor.operations.CraneZoneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

public class CraneEditor extends GenericEditor {

    /**
     * Any "CRANE_BLOCKED_ZONE_ENABLED" event triggers a full handle rebuild, whatever its old or
     * new value.
     */
    private PropertyChangeListener blockedZoneListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("CRANE_BLOCKED_ZONE_ENABLED".equals(evt.getPropertyName())) {
                recreateHandles();
            }
        }
    };

    protected void createHandles() {
        super.createHandles();
        handles.add(new CraneTrolleyHandle((EditableCrane) editable));
        handles.add(new CraneJibHandle((EditableCrane) editable));
        // Reads the flag from the model each time handles are built, so a rebuild picks up the
        // current setting.
        if (((Crane)model).isBlockedZoneEnabled()){
            handles.add(new CraneZoneHandle((EditableCrane) editable,1));
            handles.add(new CraneZoneHandle((EditableCrane) editable,2));
        }
    }

    public CraneEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    public <T extends IOperation> T createOperation(Class<T> operationClass) {
        // Each operation gets the editable cast to EditableCrane. Classes are compared by
        // identity, so subclasses fall through to the generic factory.
        if (operationClass == CraneJibOperation.class)
            return (T) new CraneJibOperation((EditableCrane) editable);
        if (operationClass == CraneTrolleyOperation.class)
            return (T) new CraneTrolleyOperation((EditableCrane) editable);
        if (operationClass == CraneZoneOperation.class)
            return (T) new CraneZoneOperation((EditableCrane) editable);
        return super.createOperation(operationClass);
    }

    public void activate() {
        // The listener is attached before the base activation. The crane is then connected with an
        // empty set once the base activation has finished.
        model.addPropertyChangeListener(blockedZoneListener);
        super.activate();
        ((EditableCrane)editable).connect(Collections.emptySet());
    }

    public void deactivate() {
        // The listener is detached before the base deactivation runs.
        model.removePropertyChangeListener(blockedZoneListener);
        super.deactivate();
    }
}
