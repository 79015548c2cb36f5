/*
 * Static helpers that carry position, rotation, name, draw mode and line or fill settings from a
 * source shape onto a newly created element during conversion. Rotation is resolved to an absolute
 * value by summing it up through every enclosing Group. Coordinates are converted through
 * Utilities.convertToAbsolute with the parent Group. Line geometry is read as a point list, and a
 * two-point Line is rebuilt as one starting at the origin. Appearance values are written only
 * where they differ from the defaults of black line, white fill and width 1, so otherwise the new
 * element keeps its own defaults.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConvertHelper {

	/**
	 * Default colours, which copyAppearance also treats as nothing to copy. They are Integer
	 * objects, so equals compares them with the boxed getter results.
	 */
	private static final Integer BLACK = 0xFF000000;
	private static final Integer WHITE = 0xFFFFFFFF;

	/**
	 * Adds the element's own rotation (0 if it is not rotatable) to the rotation of each enclosing
	 * Group, stopping at the first parent that is not a Group. For example, 10 inside a group of
	 * 30 inside a group of 5 gives 45.
	 */
	public static float getRotaion(AbstractGraphicalElement element) {
		float rotation = 0;
		if (element instanceof IRotatable)
			rotation = ((IRotatable) element).getRotation();
		AbstractModelElement parent = element.getParent();
		while (parent instanceof Group) {
			rotation += ((Group) parent).getRotation();
			parent = parent.getParent();
		}
		return rotation;
	}

	/**
	 * x and y are packed into one array because convertToAbsolute transforms the pair together. An
	 * element with no Group parent returns its own x unchanged.
	 */
	public static double getX(AbstractGraphicalElement element) {
		double x = element.getX();
		double y = element.getY();
		double[] values = new double[] { x, y };
		AbstractModelElement parent = element.getParent();
		if (parent instanceof Group) {
			Utilities.convertToAbsolute(values, (Group) parent);
		}
		return values[0];
	}

	/**
	 * Same conversion as getX, returning the y component; the pair is computed again rather than
	 * shared.
	 */
	public static double getY(AbstractGraphicalElement element) {
		double x = element.getX();
		double y = element.getY();
		double[] values = new double[] { x, y };
		AbstractModelElement parent = element.getParent();
		if (parent instanceof Group) {
			Utilities.convertToAbsolute(values, (Group) parent);
		}
		return values[1];
	}

	/**
	 * Writes the accumulated rotation of the old element and its groups; a target that is not
	 * rotatable gets nothing.
	 */
	public static void copyRotation(AbstractGraphicalElement oldElement, AbstractModelElement newElement) {
		if (newElement instanceof IRotatable)
			((IRotatable) newElement).setRotation(getRotaion(oldElement));
	}

	/**
	 * Copies only when both elements are animation-layer elements; otherwise nothing happens,
	 * including for a null newElement, since instanceof fails on null.
	 */
	public static void copyGraphicalProperties(AbstractModelElement oldElement, AbstractModelElement newElement) {
		if (oldElement instanceof AbstractAnimationLayerElement
				&& newElement instanceof AbstractAnimationLayerElement) {
			AbstractAnimationLayerElement newAnim = ((AbstractAnimationLayerElement) newElement);
			AbstractAnimationLayerElement oldAnim = ((AbstractAnimationLayerElement) oldElement);
			newAnim.setX(getX(oldAnim));
			newAnim.setY(getY(oldAnim));
			copyRotation(oldAnim, newAnim);
			newAnim.setDrawMode(oldAnim.getDrawMode());
			newElement.setName(oldAnim.getName());
		}
	}

	/**
	 * Returns null for a BaseLine that is neither a Polyline nor a Line.
	 */
	public static PointList getPointList(BaseLine line) {
		PointList pointList = null;
		if (line instanceof Polyline) {
			pointList = ((Polyline) line).getPointList();
		} else if (line instanceof Line) {
			// A Line is stored as an offset, so it becomes two points: the origin and (dx, dy).
			// For example, dx 40 and dy -10 give (0,0) and (40,-10).
			Line l = ((Line) line);
			pointList = new PrecisionPointList();
			pointList.addPoint(new PrecisionPoint());
			pointList.addPoint(new PrecisionPoint(l.getDX(), l.getDY()));
		}
		return pointList;
	}

	/**
	 * Starts from the defaults and overwrites them with whatever the old element offers, then
	 * applies to the new element, per target type, only the values that differ from a default.
	 */
	public static void copyAppearance(AbstractModelElement oldElement, AbstractModelElement newElement) {
		Integer lineColor = BLACK;
		Integer fillColor = WHITE;
		EnumLineStyle lineStyle = null;
		double lineWidth = 1d;

		if (oldElement instanceof AbstractLineStyledShape) {
			AbstractLineStyledShape sls = (AbstractLineStyledShape) oldElement;
			lineColor = sls.getLineColor();
			lineStyle = sls.getLineStyle();
			lineWidth = sls.getLineWidth();
		}

		if (oldElement instanceof IFillableStatic) {
			IFillableStatic fs = (IFillableStatic) oldElement;
			fillColor = fs.getFillColor();
		}

		if (newElement instanceof ILineColorable) {
			if (!BLACK.equals(lineColor)) {
				((ILineColorable) newElement).setLineColor(lineColor);
			}
		}

		if (newElement instanceof Path) {
			Path path = (Path) newElement;
			if (!BLACK.equals(lineColor)) {
				path.setLineColor(lineColor);
			}

			// Width and style are copied together, and only when the width is not 1, so a dashed
			// source of width 1 leaves the path type unchanged.
			if (lineWidth != 1d) {
				path.setLineWidth(lineWidth);
				if (lineStyle != null) {
					// SOLID maps to line, while DOTTED and DASHED both map to dashedLine; any
					// other style leaves the path type as created.
					switch (lineStyle) {
					case SOLID:
						path.setPathType(PathTypeEnum.line);
						break;
					case DOTTED:
					case DASHED:
						path.setPathType(PathTypeEnum.dashedLine);
						break;
					}
				}
			}
		}

		if (newElement instanceof PointNode) {
			PointNode pn = (PointNode) newElement;
			if (!BLACK.equals(lineColor)) {
				pn.setColor(lineColor);
			}
		}

		if (newElement instanceof AbstractAreaMarkup) {
			AbstractAreaMarkup areaMarkup = (AbstractAreaMarkup) newElement;
			if (!BLACK.equals(lineColor)) {
				areaMarkup.setLineColor(lineColor);
			}
			// Fill is read only from IFillableStatic sources; any other source keeps WHITE and so
			// never sets a fill.
			if (!WHITE.equals(fillColor)) {
				areaMarkup.setFillColor(fillColor);
			}

			// As for paths, the style follows the width: a source of width 1 passes on no line
			// style.
			if (lineWidth != 1d) {
				areaMarkup.setLineWidth(lineWidth);
				if (lineStyle != null) {
					areaMarkup.setLineStyle(lineStyle);
				}
			}
		}
	}
}
