/*
 * Finds the top-left corner of an agent type's icon by scanning its icon elements; of and hasIcon
 * share the private filter, which reruns over the type's levels on every call.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * The icon origin of an agent type: where its icon (the elements marked "Embedded Icon", labels
 * aside) starts, as the embedded object figure places it: the smallest x and the smallest y of
 * their positions, each snapped down to 10 ({@link PointGeometry#snap}). An embedded object at
 * (x, y) shows the icon so that this origin lies at (x, y).
 */
public class IconOrigin {

	/** The icon origin of the class; (0, 0) when it has no icon elements. */
	public static GPrecisionPoint of(OMActiveObjectClass aoc) {
		// MAX_VALUE marks that no element was seen yet; the first element sets both minima, so
		// testing x alone below is enough.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		for (AbstractGraphicalElement e : iconElements(aoc)) {
			minX = Math.min(minX, e.getX());
			minY = Math.min(minY, e.getY());
		}
		if (minX == Double.MAX_VALUE)
			return new GPrecisionPoint();
		// Math.floor before the int cast rounds negative values down: -4.2 gives -5, where a plain
		// cast would give -4.
		return new GPrecisionPoint(PointGeometry.snap((int) Math.floor(minX)), PointGeometry.snap((int) Math.floor(minY)));
	}

	/** True when the class has elements that make up its icon. */
	public static boolean hasIcon(OMActiveObjectClass aoc) {
		return !iconElements(aoc).isEmpty();
	}

	private static java.util.List<AbstractGraphicalElement> iconElements(OMActiveObjectClass aoc) {
		java.util.List<AbstractGraphicalElement> result = new java.util.ArrayList<>();
		// aoc must be an ActiveObjectClass, or the cast throws ClassCastException.
		for (AbstractGraphicalElement e : ((ActiveObjectClass) aoc).getElementsInLevels(AbstractGraphicalElement.class))
			if (!(e instanceof Label) && e.isEmbeddedIcon())
				result.add(e);
		return result;
	}
}
