package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.PathPositions;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Base for editables placed at an offset along a parent segment. When the parent is a segment, x
 * and y are computed from the stored offset, and setPosition turns a dropped point back into an
 * offset before storing the position. Offsets are snapped through the viewer's snap manager when
 * it is enabled, or rounded otherwise. Without a segment parent, the inherited position handling
 * applies unchanged.
 */
public abstract class EditableOffset<T extends AbstractGraphicalElement & IOffset> extends AbstractOriginableEditable<T> {

    /**
     * Reusable point filled by getX and getY; each getter recomputes it, so its content is only
     * valid right after the call.
     */
    protected PrecisionPoint tmp = new PrecisionPoint();

    public EditableOffset(T model) {
        super(model);
    }

    @Override
    public double getX() {
        if (model.getParent() instanceof ISegmentModel) {
            // Converts the stored offset into a point on the parent segment; only the x part is
            // used here.
            PathPositions.getPointAtOffset((ISegmentModel) model.getParent(),  tmp, getOffset());
            return tmp.preciseX();
        } else {
            return super.getX();
        }
    }

    @Override
    public double getY() {
        if (model.getParent() instanceof ISegmentModel) {
            PathPositions.getPointAtOffset((ISegmentModel) model.getParent(), tmp, getOffset());
            return tmp.preciseY();
        } else {
            return super.getY();
        }
    }

    public double getOffset() {
        return model.getOffset();
    }

    @Override
    public void setPosition(double x, double y) {
        if (model.getParent() instanceof ISegmentModel) {
            // The point is projected to an offset along the segment first, and the plain position
            // is still stored afterwards by super.setPosition.
            setOffset(PathPositions.getOffsetOfPoint((ISegmentModel) model.getParent(), new PrecisionPoint(x, y)));
        }
        super.setPosition(x, y);
    }

    public void setOffset(double offset) {
        // The snap setting comes from the viewer showing the origin; with no viewer, the offset is
        // only rounded.
        FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
        if (viewer != null && viewer.getSnapManager().isEnabled()) {
            offset = viewer.getSnapManager().getSnapped(offset);
        } else {
            offset = Utilities.getRounded(offset);
        }
        model.setOffset(offset);
    }
}
