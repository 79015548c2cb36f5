/*
 * Converts lengths between length units and pixels, using the Scale of the agent class an element
 * belongs to. getScale finds that scale by climbing the parent chain. Every conversion goes
 * through pixels per meter: the scale's pixels per unit divided by meters per unit. toPixels
 * multiplies meters by that factor and toUnits divides by it, so the two undo each other for the
 * same element and unit. The remaining methods derive ruler readings and drawing factors for 3D
 * objects and embedded presentations from the same factor.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Conversions between lengths in units and pixels. Every agent class has a Scale (a ruler): so
 * many pixels per length unit (Scale.getCanonicalScale()). An element is converted with the scale of
 * the agent class it belongs to.
 */
public final class ScaleUtilities {
	private ScaleUtilities() {
	}

	/** Pixels per length unit of the scale. */
	public static double getRulerScale(Scale scale) {
		return scale.getCanonicalScale();
	}

	/** Pixels per length unit of a scale being edited (the edited copy and its original). */
	public static double getRulerScale(Scale edited, Scale original) {
		return getRulerScale(edited);
	}

	/** The ruler's length in its length units. */
	public static double getRulerUnitLength(Scale scale) {
		// The ruler's pixel length over pixels per unit; for example, a 100 pixel ruler at 10
		// pixels per unit reads 10 units.
		return scale.getLength() / getRulerScale(scale);
	}

	/** The ruler's length in units while it is edited (the edited copy and its original). */
	public static double getRulerUnitLength(Scale edited, Scale original) {
		return getRulerUnitLength(edited);
	}

	/** The name of the scale's length units, e.g. "meters". */
	public static String getUnitsName(Scale scale) {
		return scale.getLengthUnits().getText();
	}

	/** Meters in one length unit of the scale. */
	public static double getMetricCoef(Scale scale) {
		return scale.getLengthUnits().toBase(1);
	}

	/** Pixels per meter of the scale. */
	public static double getPixelsPerMeter(Scale scale) {
		// For example, a scale in kilometers showing 5 pixels per kilometer has a metric
		// coefficient of 1000 and gives 0.005 pixels per meter.
		return getRulerScale(scale) / getMetricCoef(scale);
	}

	/**
	 * The scale an element is measured with: the element itself if it is a Scale, else the one of
	 * the agent class it belongs to, else that of a new agent class.
	 */
	private static Scale getScale(OMAbstractModelElement element) {
		// A Scale is measured with itself, so its own length converts with its own factor.
		if (element instanceof Scale s) {
			return s;
		}
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			// An agent class without a scale is passed over, and the search goes on to its
			// ancestors.
			if (e instanceof ActiveObjectClass aoc && aoc.getScale() != null) {
				return aoc.getScale();
			}
		}
		// Elements with no scaled agent class above them all share one default Scale, whose factor
		// is whatever a new Scale has.
		return DefaultScale.SCALE;
	}

	/** The scale of a new agent class, made when first needed. */
	private static final class DefaultScale {
		/**
		 * Created once, when DefaultScale is first initialised under Java's class initialisation
		 * rules, not when ScaleUtilities loads.
		 */
		static final Scale SCALE = new Scale();
	}

	public static double toPixels(OMAbstractModelElement element, IUnitValue<Double, LengthUnits> value) {
		return toPixels(element, value.getValue(), value.getUnit());
	}

	public static double toPixels(OMAbstractModelElement element, double value, LengthUnits unit) {
		// Converts to meters first and then to pixels; for example, 2 m at 20 pixels per meter
		// gives 40 pixels.
		return unit.toBase(value) * getPixelsPerMeter(getScale(element));
	}

	/** Pixels as a length in the unit of the given value. */
	public static UnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element, IUnitValue<Double, LengthUnits> unitOf) {
		return toUnits(pixels, element, unitOf.getUnit());
	}

	public static UnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element, LengthUnits unit) {
		// The reverse of toPixels: pixels to meters through the element's scale, then meters to
		// the requested unit.
		return new UnitValue<>(unit.fromBase(pixels / getPixelsPerMeter(getScale(element))), unit);
	}

	/** Pixels per meter of the 3D object's class times the object's own scale factor. */
	public static double getObject3DSclae(Object3D object) {
		return getPixelsPerMeter(getScale(object)) * object.getScale();
	}

	/**
	 * The factor an embedded object's presentation is drawn with: with an automatically calculated
	 * scale, the pixels per meter of the class it is shown in over those of the embedded class, so
	 * the presentation keeps its real size; otherwise 1.
	 */
	public static double getEOPScale(EmbeddedObjectPresentation presentation) {
		if (presentation.getScaleType() != EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
			return 1;
		}
		// The embedded class is the agent class that the presentation's owner refers to; the
		// presentation's own scale is that of the class it is drawn in.
		ActiveObjectClass embedded = presentation.getOwner().getAocReference().getElement();
		// For example, 10 pixels per meter where the presentation is shown over 5 in the embedded
		// class gives 2, doubling the drawing.
		return getPixelsPerMeter(getScale(presentation)) / getPixelsPerMeter(getScale(embedded));
	}
}
