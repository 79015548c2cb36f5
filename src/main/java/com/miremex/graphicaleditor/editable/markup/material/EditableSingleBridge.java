/*
 * Presents an overhead crane bridge's parking position and trolley location in pixels for editing,
 * converting them to and from model units with ScaleUtilities. Bridge positions are clamped by
 * MaterialUtilities on both read and write. getPosition places the one-dimensional bridge location
 * on the x axis, rotates it by the parent crane's rotation, and makes it absolute relative to that
 * crane. setPosition undoes those steps in reverse order and keeps only the x coordinate. When the
 * parent is not an OverheadCrane, points pass through untransformed.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSingleBridge extends AbstractOriginableEditable<OverheadCraneBridge> {
    private EditableOverheadCrane editableCrane;

    public EditableSingleBridge(OMOverheadCraneBridge model) {
        super((OverheadCraneBridge) model);
    }

    /**
     * Builds a new crane wrapper on every call while the parent is an OverheadCrane. Otherwise it
     * returns whatever an earlier call stored, which is null if none did.
     */
    public EditableOverheadCrane getEditableCrane() {
        if (getOrigin().getParent() instanceof OverheadCrane) {
            editableCrane = new EditableOverheadCrane((OverheadCrane) getOrigin().getParent());
        }
        return editableCrane;
    }

    public double getBridgeLocation() {
        // The stored parking position is converted to pixels and then clamped, so an out-of-range
        // stored value is reported inside bounds without the model being changed.
        double bridgePos = ScaleUtilities.toPixels(getOrigin(), getModel().getParkingPosition());
        return MaterialUtilities.getValidBridgeLocation(getOrigin(), bridgePos);
    }

    public void setBridgeLocation(double bridgePos) {
        //impose bounds on a location
        bridgePos = MaterialUtilities.getValidBridgeLocation(getOrigin(), bridgePos);
        // The origin's current parking position is passed as the unit reference for the conversion
        // back to model units.
        model.setParkingPosition(ScaleUtilities.toUnits(bridgePos, getOrigin(), getOrigin().getParkingPosition()));
    }

    public double getTrolleyLocation() {
        // Unlike the bridge location, the trolley location is not clamped on either read or write.
        return ScaleUtilities.toPixels(getOrigin(), getModel().getTrolleyLocation());
    }

    public void setTrolleyLocation(double value) {
        model.setTrolleyLocation(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getTrolleyLocation()));
    }

    @Override
    public Point getPosition() {
        double bridgePos = getBridgeLocation();
        // The bridge moves only along the crane's local x axis, so the local point starts at y =
        // 0.
        PrecisionPoint point = new PrecisionPoint(bridgePos, 0);

        if (getOrigin().getParent() instanceof OverheadCrane) {
            OverheadCrane crane = (OverheadCrane) getOrigin().getParent();
            // Rotation must come before toAbsolute, because it turns the point about the crane's
            // local origin.
            PointGeometry.rotate(point, crane.getRotation());
            PointGeometry.toAbsolute(point, crane);
        }

        return point;
    }

    @Override
    public void setPosition(double x, double y) {
        PrecisionPoint point = new PrecisionPoint(x, y);

        if (getOrigin().getParent() instanceof OverheadCrane) {
            OverheadCrane crane = (OverheadCrane) getOrigin().getParent();
            // Translating by the crane location times -1 undoes toAbsolute, and the negative
            // rotation undoes the rotate. This is the reverse of the order used in getPosition.
            PointGeometry.translateByLocation(point, crane, -1.0);
            PointGeometry.rotate(point, -crane.getRotation());
        }

        // The local y is dropped, and setBridgeLocation clamps x before storing it.
        setBridgeLocation(point.preciseX());
    }
}
