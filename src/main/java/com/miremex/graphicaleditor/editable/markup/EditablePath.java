/*
 * Editable path that links its ends to nearby elements. connect attaches the source and target
 * points, then relinks hanging storages and cranes; setPoints repeats that relinking after the
 * geometry changes. Storage and crane candidate sets start empty and are supplied by callers
 * through the setters. Until then, those relinking steps do nothing.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.ui.PointListUtils;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;

public class EditablePath extends EditableConnectableSegments<Path> implements IConnectCrane, MarkupConnectable {

    /**
     * Storages that may be connected to the path as its source or target
     */
    private Set<EditableStorage> hangingStorages = Collections.emptySet();

    /**
     * Cranes that may be connected to this path
     */
    private Set<IEditable> hangingCranes = Collections.emptySet();

    public EditablePath(Path model) {
        super(model);
    }

    @Override
    public void setPoints(PointList points) {
        super.setPoints(points);
        connectStorage();
        // Reshaping the path can change which storages and cranes touch it, so both are
        // re-evaluated after the new points are stored.
        connectCranes(model, getOrigin());
    }

    @Override
    public void connect(Set<AbstractModelElement> modelElements) {
        connectSource(getSourcePoint(), modelElements);
        connectTarget(getTargetPoint(), modelElements);
        connectStorage();
        connectCranes(model, getOrigin());
    }

    protected void connectStorage() {
        // Each storage is first detached from this path, then reattached only if it is adjacent. A
        // storage that no longer touches the path therefore loses its link, and one that still
        // does gets it back.
        for (EditableStorage editableStorage: hangingStorages) {
            if (editableStorage.getTarget() == getOrigin()) {
                editableStorage.getModel().setTarget(null);
            }
            if (editableStorage.getSource() == getOrigin()) {
                editableStorage.getModel().setSource(null);
            }
            // The true flag selects the adjacency test for the target side; false below selects
            // the source side. Neither branch overwrites a link that points to another element.
            if (editableStorage.getTarget() == null &&
                    PointListUtils.isAdjacent(getModel(), editableStorage.getModel(), true)) {
                editableStorage.getModel().setTarget(getOrigin());
            }
            if (editableStorage.getSource() == null &&
                    PointListUtils.isAdjacent(getModel(), editableStorage.getModel(), false)) {
                editableStorage.getModel().setSource(getOrigin());
            }
        }
    }

    public void setHangingStorages(Set<EditableStorage> hangingStorages) {
        this.hangingStorages = hangingStorages;
    }

    @Override
    public void setHangingCranes(Set<IEditable> hangingCranes) {
        this.hangingCranes = hangingCranes;
    }

    @Override
    public Set<IEditable> getHangingCranes() {
        return hangingCranes;
    }
}
