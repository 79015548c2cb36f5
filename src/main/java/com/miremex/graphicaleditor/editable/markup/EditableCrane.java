/*
 * Editable tower crane whose jib length and trolley location are model values converted to pixels
 * for the origin's scale. Validation uses these pixel values and an optional blocked angular zone.
 * connect links the crane to an overlapping path found by CraneFigure and drop unlinks it.
 * intersects tells whether a segment lies within jib reach. Rotation is fixed at 0 and has no
 * center offset.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import java.util.Set;

public class EditableCrane extends AbstractEditableCrane<Crane> implements Connectable, ICenterable, IValidateable {

    public EditableCrane(Crane model) {
        super(model);
    }

    public double getLenght() {
        // Converts the jib length to pixels using the scale of the origin element.
        return ScaleUtilities.toPixels(getOrigin(), getModel().getJibLength());
    }

     public double getTrolletLocation() {
         return ScaleUtilities.toPixels(getOrigin(), getModel().getTrolleyLocation());
     }

    public double getHeight() {
        // Drawn height is a fifteenth of the pixel length, so a 300 px jib gives 20.
        return getLenght() / 15.;
    }

    @Override
    public double[] getCenterDelta() {
        return Utilities.ZERO_DELTA;
    }

    public float getRotation() {
        return 0;
    }

    public void setRotation(float rotation) {
    }


    @Override
    public boolean validate(Set<AbstractModelElement> modelElements) {
        double lenght = getLenght();
        double trolletLocation = getTrolletLocation();
        // Valid only when the length is positive, the trolley location is positive, and the
        // trolley does not lie past the jib end.
        boolean validate = PointGeometry.isGreater(lenght, 0) && trolletLocation > 0  && lenght >= trolletLocation;
        if (model.isBlockedZoneEnabled()) {
            // The jib angle measured from the blocked zone's start must exceed the zone's span.
            // For example, start 30 and span 90: jib 150 gives 120 and stays valid, while jib 100
            // gives 70 and fails, assuming normalization leaves those values unchanged.
            validate &= PointGeometry.normalizeAngle(model.getJibAngle() - model.getBlockedZoneStartAngle()) > model.getBlockedZoneAngle();
        }
        return validate;
    }

    /**
     * Connects Crane to the markup element, first that intersects the bound of the crane.
     */
    @Override
    public void connect(Set<AbstractModelElement> modelElements) {
        // The search uses the origin's level, the crane position and the jib length in pixels, and
        // writes the field directly without calling setTarget.
        target = CraneFigure.findOverlapPath(getOrigin().getLevel(), getPosition(), getLenght());
    }

    @Override
    public void drop(Set<AbstractModelElement> modelElements) {
        setTarget(null);
    }


    @Override
    public boolean intersects(AbstractModelElement model) {
        if (model instanceof ISegmentModel) {
            ISegmentModel segment = (ISegmentModel) model;
            AbstractGraphicalElement graphicalModel = (AbstractGraphicalElement) model;
            // Fills the shared scratch point with the crane location, then shifts it into the
            // segment element's own coordinates before measuring the distance.
            PointGeometry.getLocation(getModel(), relative);
            relative.translate(-graphicalModel.getX(), -graphicalModel.getY());
            double offset = PathPositions.getDistance(segment, relative);
            // Covered when the distance from the crane to the segment is at most the jib length.
            // Any model that is not a segment is never covered.
            return (getLenght() >= offset);
        } else {
            return false;
        }
    }
}
