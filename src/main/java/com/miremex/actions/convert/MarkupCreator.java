/*
 * Turns the lines of a CADData into markup elements that are not yet attached anywhere. The lines
 * are first joined into longer polylines. Each polyline then becomes an element of the kind chosen
 * in the settings. The element gets a name that is free both in the container and among the
 * elements made in the same call. It is placed at its first point, and its points and style are
 * set through properties. Joining repeatedly attaches any line whose end lies within the tolerance
 * of the growing line's start or end, turning it round when needed.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.MarkupSettings;
import com.miremex.ui.MarkupStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes markup of the lines of a CAD drawing (CADData, in the drawing's own place): lines whose
 * ends lie within the join tolerance of each other become one polyline, and each polyline one
 * element of the chosen kind (path, wall, road, conveyor) with a vertex per point, in the style
 * chosen (colour, width).
 */
public class MarkupCreator {

	/**
	 * The property names the style is set through (unknown ones are ignored by an element); a
	 * wall's width is its line width, a conveyor's a length at its agent type's scale.
	 */
	private static final String POINTS = "pointlist changed", LINE_COLOR = "Line Color", WIDTH = "Width", LINE_WIDTH = "Line Width"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final CADData data;
	private final MarkupSettings settings;
	private final MarkupStyle style;

	public MarkupCreator(CADData data, MarkupSettings settings, MarkupStyle style) {
		this.data = data;
		this.settings = settings;
		this.style = style;
	}

	public CADData getData() {
		return data;
	}

	/**
	 * The new elements (not added anywhere), parented to the container only for naming: each name
	 * is free in the container and among the elements made before it.
	 */
	public List<AbstractModelElement> createElements(Object container) {
		List<AbstractModelElement> result = new ArrayList<>();
		// Names given during this call; the container does not hold these elements yet, so its
		// free-name check alone would repeat a name.
		Set<String> names = new HashSet<>();
		for (double[] line : join(data.getLines(), settings.getJoinTolerance())) {
			AbstractModelElement element = ElementCreator.createElement(elementClass(), container);
			String name = element.getName();
			// Starts from the element's default name and tries the base name followed by 1, 2, and
			// so on, until neither this call nor the container has it; with the default and base+1
			// both taken, base+2 is chosen. The container must be an IContainer.
			for (int n = 1; names.contains(name) || !((IContainer) container).getFreeElementName(name).equals(name); n++) {
				name = ElementCreator.baseName(elementClass()) + n;
			}
			names.add(name);
			element.setName(name);
			AbstractGraphicalElement g = (AbstractGraphicalElement) element;
			// The element sits at the first point, and its points are offsets from it.
			g.setX(line[0]);
			g.setY(line[1]);
			PointList3D points = new PointList3D();
			for (int i = 0; i < line.length; i += 2) {
				for (int k = 0; k < 3; k++) {
					points.addPoint(new org.eclipse.draw2d.geometry.PrecisionPoint(line[i] - line[0], line[i + 1] - line[1]));
				}
			}
			element.setPropertyValue(POINTS, points);
			// A null colour, or a width of zero or less, leaves the element's default.
			if (style.getColor() != null) {
				element.setPropertyValue(LINE_COLOR, style.getColor());
			}
			if (style.getWidth() > 0) {
				// A wall takes the width as its line width; a conveyor's width is converted by
				// ScaleUtilities.toUnits with the conveyor and its current width.
				element.setPropertyValue(element instanceof Wall ? LINE_WIDTH : WIDTH,
						element instanceof Conveyor c ? ScaleUtilities.toUnits(style.getWidth(), c, c.getWidth()) : style.getWidth());
			}
			result.add(element);
		}
		return result;
	}

	private Class<? extends AbstractModelElement> elementClass() {
		// Any type not listed gives a path.
		switch (settings.getType()) {
			case WALL:
				return Wall.class;
			case ROAD:
				return Road.class;
			case CONVEYOR:
				return Conveyor.class;
			default:
				return Path.class;
		}
	}

	/**
	 * Joins polylines (x, y pairs) whose ends lie within the tolerance: a line is extended at
	 * either end by another one (turned round when needed) as long as one fits.
	 */
	public static List<double[]> join(List<double[]> lines, double tolerance) {
		List<double[]> rest = new ArrayList<>();
		for (double[] l : lines) {
			// Lines with fewer than two points (four values) are dropped.
			if (l.length >= 4) {
				rest.add(l);
			}
		}
		List<double[]> result = new ArrayList<>();
		while (!rest.isEmpty()) {
			// Greedy: the first remaining line grows for as long as anything attaches, then the
			// next remaining line starts a new polyline.
			double[] line = rest.remove(0);
			boolean joined = true;
			while (joined) {
				joined = false;
				// After each merge the scan restarts, because the new ends may meet lines already
				// passed.
				for (int i = 0; i < rest.size(); i++) {
					double[] other = rest.get(i);
					double[] merged = merge(line, other, tolerance);
					if (merged != null) {
						line = merged;
						rest.remove(i);
						joined = true;
						break;
					}
				}
			}
			result.add(line);
		}
		return result;
	}

	/** a followed by b (either turned round) when an end of a meets an end of b, else null. */
	private static double[] merge(double[] a, double[] b, double tolerance) {
		// The checks run in this order, so when several match, a's end joining b's start wins; for
		// example, a = (0,0, 1,0) and b = (1,0, 2,0) with tolerance 0 give (0,0, 1,0, 2,0).
		if (near(a, a.length - 2, b, 0, tolerance)) {
			return concat(a, b);
		}
		if (near(a, a.length - 2, b, b.length - 2, tolerance)) {
			return concat(a, reverse(b));
		}
		if (near(a, 0, b, b.length - 2, tolerance)) {
			return concat(b, a);
		}
		if (near(a, 0, b, 0, tolerance)) {
			// When both starts meet, b turned round comes first, so the joint stays at the shared
			// point.
			return concat(reverse(b), a);
		}
		return null;
	}

	private static boolean near(double[] a, int i, double[] b, int j, double tolerance) {
		// Euclidean distance, compared inclusively, so a tolerance of 0 joins only exactly equal
		// points.
		return Math.hypot(a[i] - b[j], a[i + 1] - b[j + 1]) <= tolerance;
	}

	/** a then b without b's first point (it meets a's last). */
	private static double[] concat(double[] a, double[] b) {
		// The shared point appears once and takes a's coordinates; two lines of 4 values give 6.
		double[] r = new double[a.length + b.length - 2];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 2, r, a.length, b.length - 2);
		return r;
	}

	private static double[] reverse(double[] a) {
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i += 2) {
			// Pairs are moved whole, so (0,0, 1,2) becomes (1,2, 0,0).
			r[a.length - 2 - i] = a[i];
			r[a.length - 1 - i] = a[i + 1];
		}
		return r;
	}
}
