/*
 * Edits a station placed along a conveyor path. The model stores the offset of the station's far
 * end, while the editor works with the offset of its start. setPosition projects a point onto the
 * parent path, keeps the station within the path, and stores the offset snapped or rounded.
 * getPointByOffset and createSegments turn offsets back into geometry on the parent path. validate
 * rejects stations of non-positive length, any station on a reversible conveyor, and overlaps with
 * sibling stations that are not in the ignore set.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.PathPositions;
import com.miremex.ui.SegmentOffsetter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Station Editable
 */
public class EditableStation extends EditableOffset<ConveyorSimpleStation> implements IValidateable {

    /** Scratch point of setPosition (the model's point type, for the offset lookup). */
    private final GPrecisionPoint tmp2 = new GPrecisionPoint();

    public EditableStation(ConveyorSimpleStation element) {
        super(element);
    }

    @Override
    public void setPosition(double x, double y) {
        // When the parent is not a segment model, only the raw x and y are stored.
        if (model.getParent() instanceof ISegmentModel) {
            ISegmentModel parent = (ISegmentModel) model.getParent();
            tmp2.setPreciseLocation(x, y);
            double pos = PathPositions.getOffsetOfPoint(parent, (OMPoint2D) tmp2);
            // The end of the station is its start plus its length.
            double offset = pos + getLength();
            double length = PathPositions.getLength(parent);

            // A station running past the path end is pulled back so its end meets the path end.
            // For example, with a path of 100, a station of 20 and a start of 90, the end is 110,
            // so the start becomes 80.
            if (PointGeometry.isGreater(offset, length)) {
                pos = length - getLength();
            }

            // This test uses the end computed before the first clamp, so it resets the start to 0
            // only when that original end was negative.
            if (PointGeometry.isGreater(0, offset)) {
                pos = 0;
            }

            // setOffset adds the length back before storing.
            setOffset(pos);
        }

        // The raw point is stored even when the offset was clamped.
        model.setX(x);
        model.setY(y);
    }

    /**
     * Get length of the station
     */
    public double getLength() {
        return MaterialUtilities.getStationLength(getOrigin(), model);
    }

    @Override
    public void setOffset(double offset) {
        // Converts the start offset to the stored end offset, so snapping or rounding applies to
        // the end, not the start.
        double pos = offset + getLength();
        FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
        // A null viewer or a disabled snap manager falls back to plain rounding.
        if (viewer != null && viewer.getSnapManager().isEnabled()) {
            pos = viewer.getSnapManager().getSnapped(pos);
        } else {
            pos = Utilities.getRounded(pos);
        }
        model.setOffset(pos);
    }

    @Override
    public double getOffset() {
        // The inverse of setOffset: the start equals the stored end minus the length.
        return model.getOffset() - getLength();
    }

    public PrecisionPoint getPointByOffset(PrecisionPoint p, double o) {
        // p is filled in place, and created when null, only on a segment parent. Otherwise it is
        // returned as given, possibly null.
        if (model.getParent() instanceof ISegmentModel) {
            if (p == null) {
                p = new PrecisionPoint();
            }
            ISegmentModel m = (ISegmentModel) model.getParent();
            PathPositions.pointAt(m, p, o);
        }
        return p;
    }

    public List<ShiftedSegment> createSegments() {
        List<ShiftedSegment> segments = Collections.emptyList();
        if (model.getParent() instanceof ISegmentModel) {
            ISegmentModel parent = (ISegmentModel) model.getParent();
            // Cuts the piece of the parent path that runs from the start offset over the station
            // length. Without a segment parent the result is an empty list.
            segments = SegmentOffsetter.cutSegments(parent.getSegments(), getOffset(), getLength());
        }

        return segments;
    }

    public void setLength(double value) {
        // The value is rounded first and kept in the model's current length unit.
        value = Utilities.getRounded(value);
        LengthUnits unit = (LengthUnits) model.getLength().getUnit();
        IUnitValue<Double, LengthUnits> unitValue = UnitUtilities.getUnitValue(getOrigin(), value, unit);
        model.setLength(unitValue);
    }

    private static boolean overlaps(double l1, double r1, double l2, double r2) {
        // This is true when an end of (l2, r2) lies strictly inside (l1, r1) or both ranges
        // coincide; touching ends do not count. Callers test both orders.
        return l1 < l2 && l2 < r1 || l1 < r2 && r2 < r1 || l1 == l2 && r1 == r2;
    }

    /**
     * Validation method
     */
    @Override
    public boolean validate(Set<AbstractModelElement> others) {
        // Stations whose parent is not an orderable container always validate.
        if (model.getParent() instanceof IOrderableContainer) {
            double leftMine = model.getOffset() - getLength();
            double rightMine = model.getOffset();
            // A zero or negative length is invalid.
            if (leftMine >= rightMine) {
                return false;
            }
            IOrderableContainer conveyor = (IOrderableContainer) model.getParent();

            if (conveyor instanceof OMConveyor) {
                // A reversible conveyor accepts no stations at all.
                boolean reversible = ModelUtilities.isConveyorReversible((Conveyor) conveyor);
                if (reversible) {
                    return false;
                }
            }

            for (OMAbstractModelElement element : (Collection<OMAbstractModelElement>) (Collection) conveyor.getGraphicalChildren()) {
                // Skips this station by reference, along with any elements the caller asked to
                // ignore.
                if (element instanceof ConveyorSimpleStation && element != model && !others.contains(element)) {
                    ConveyorSimpleStation station = (ConveyorSimpleStation) element;
                    double rightStation = station.getOffset();
                    // The sibling's length uses the one-argument getStationLength, not the
                    // origin-based form used by getLength.
                    double leftStation = rightStation - MaterialUtilities.getStationLength(station);

                    // Both orders are needed. With this station at 10–50 and another at 0–100,
                    // only the second call finds 10 inside 0–100. Ranges that merely touch, such
                    // as 0–10 and 10–20, pass.
                    if ((overlaps(leftMine, rightMine, leftStation, rightStation) || overlaps(leftStation, rightStation, leftMine, rightMine))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
