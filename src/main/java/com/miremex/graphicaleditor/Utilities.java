/*
 * Static helpers for the graphical editor. The geometry helpers work on flat double arrays of
 * interleaved x,y pairs and on draw2d point lists: they compute bounds, rotate, translate, round
 * to the precision set in the preferences, and convert points between a group's or markup's local
 * frame and absolute coordinates. Other helpers project lat/lon to screen x,y and back through an
 * OpenMap Projection. It also builds SWT colors, material fill patterns cached per material and
 * alpha, and grayscale or translucent images, and it formats numbers. Navigation opens the editor
 * for an element's container and either selects the element or overlays a highlight, which a
 * display filter removes on the next mouse or key press. Several point-list methods reuse one
 * static scratch point, and the highlight methods share static fields, so calls to them must not
 * overlap.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.graphicaleditor.edit.BoundsFeedback;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.NestedFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.LaneConnectorFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PathPositions;
import com.miremex.ui.LineSegment;
import com.miremex.util.ColorTools;
import com.miremex.util.ErrorHandlingUtils;
import com.bbn.openmap.proj.Cylindrical;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

/**
 * Static util methods
 *
 */
public class Utilities
{
	/**
	 * Allows up to two fraction digits and uses '.' as the decimal separator whatever the default
	 * locale is. For example, 3.14159 gives "3.14" and 2.0 gives "2". formatDoulbe uses it only
	 * for values above 0.01.
	 */
	public final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
	
	/**
	 * Constant for diagonal vector direction like as Math.sqrt(2) / 2.
	 */
	public static final double SQRT2DIV2 = 1d / Math.sqrt(2d);
	/**
	 * Unit vector (0, -1). In draw2d coordinates, where y grows downward, it points up the screen.
	 */
	public static final Vector MINUS_OR_Y = new Vector(0d, -1d);
	/**
	 * These tolerances are non-final, so changing one at runtime affects every reader.
	 */
	public static double EO_AUTOCONNECT_DISTANCE = 80d;
	public static double PORT_AUTOCONNECT_TOLERANCE = 5d;
	
	/** A delta array containing (0, 0) pair for convenience */
	public static final double[] ZERO_DELTA = new double[] {0d, 0d};
	
	// PrecisionPoints \ Points conversions
	
	/**
	 * Crops off the fraction part of the coordinate.
	 */
	@Deprecated
	public static int getScaled(double d, double scaleFactor)
	{
		// The cast truncates toward zero, so negative results move up rather than down: -1.5 with
		// scale 1 gives -1, not -2.
		return (int)(d*scaleFactor); // DO NOT REFACTOR ME
	}
	
	/**
	 * Rounds off the fraction part of the coordinate according to GraphicalCoordinatesNumericPrecision.
	 * @param d The double value to round.
	 * @return The rounded double.
	 */
	public static double getRounded(double d)
	{
		// Reads the precision from the preference store on every call, so a changed preference
		// takes effect at once. What the integer means is defined by PointGeometry.round.
		return PointGeometry.round(d,MireMexPreferences.getPreferenceStore().getInt("MireMex.GraphicalCoordinatesNumericPrecision"));
	}
	
	/**
	 * Rounds off the angle according to GraphicalAnglePrecision.
	 * @param d The float value to round.
	 * @return The rounded float.
	 */
	public static float getRoundedAngle(float d)
	{
		// Uses the separate angle-precision preference and narrows the rounded double back to
		// float.
		return (float) PointGeometry.round(d,MireMexPreferences.getPreferenceStore().getInt("MireMex.GraphicalAnglePrecision"));
	}
	
	/**
	 * Rounds in place and returns the same instance, so the call can be chained.
	 */
	public static PrecisionPoint round(PrecisionPoint p)
	{
		p.setPreciseX(getRounded(p.preciseX()));
		p.setPreciseY(getRounded(p.preciseY()));
		return p;
	}
	
	/**
	 * Rounds the `step` consecutive points that start at startIndex, skipping any index outside
	 * the list. For example, startIndex -1 with step 3 on a 5-point list rounds only indices 0 and
	 * 1.
	 */
	public static void round(PointList pointList, int startIndex, int step)
	{
		for (int i = 0; i < step; i++)
		{
			int pInd = startIndex + i;
			if (pInd >= 0 && pInd < pointList.size())
			{
				// Goes through the shared scratchPoint, so this must not run at the same time as
				// the other methods that use it.
				pointList.getPoint(scratchPoint, pInd);
				round(scratchPoint);
				pointList.setPoint(scratchPoint, pInd);
			}
		}
	}
	
	/**
	 * Floors the origin and ceils the far edge, so the integer rectangle fully covers the precise
	 * one. For example, x = 1.4 and width 2.2 give x = 1, and the right edge 3.6 gives width
	 * ceil(3.6 - 1) = 3, covering 1 to 4.
	 */
	public static Rectangle getCeilBounds(Rectangle r)
	{
		Rectangle ceilBounds = new Rectangle((int)Math.floor(r.preciseX()), (int)Math.floor(r.preciseY()), 0, 0);
		
		ceilBounds.setSize((int)Math.ceil(r.preciseX() + r.preciseWidth() - ceilBounds.x()), (int)Math.ceil(r.preciseY() + r.preciseHeight() - ceilBounds.y()));
		
		return ceilBounds;
	}
	
	/**
	 * The whole array length is passed as pointCount, so every x,y pair is used.
	 */
	public static void findBoundsOfPoints(Rectangle bounds, double... points)
	{
		findBoundsOfPoints(bounds, points.length, points);
	}
	
	/**
	 * Reusable point for round(PointList, ...), convertToXY(PointList, ...) and
	 * convertToLatLon(PointList, ...). Each of those overwrites it per point, so their calls must
	 * not interleave.
	 */
	private static PrecisionPoint scratchPoint = new PrecisionPoint();
	
	/**
	 * Weighted sum of the channels, truncated to int. For example, pure red (255,0,0) gives 0.3 *
	 * 255 = 76.5, so the result is gray 76.
	 */
	public static RGB getGray(RGB color)
	{
		int grayVal = (int)(0.3*color.red + 0.59*color.green + 0.11*color.blue);
		return new RGB(grayVal, grayVal, grayVal);
	}
	
	/**
	 * pointCount counts doubles, not points, so it should be even. Below 2, the method returns and
	 * leaves bounds untouched.
	 */
	public static void findBoundsOfPoints(Rectangle bounds, int pointCount, double... points)
	{
		if(pointCount < 2)
			return;
		
		// Min and max both start from the first pair, so any value above the current max cannot
		// also be below the min; that is why the else-if is enough.
		double xMin = points[0];
		double yMin = points[1];
		double xMax = points[0];
		double yMax = points[1];
		
		// Starts at index 2 because the first pair is already used as the seed.
		for(int i = 2; i < pointCount; i += 2)
		{
			if(xMax < points[i])
				xMax = points[i];
			else if(xMin > points[i])
				xMin = points[i];
			
			if(yMax < points[i + 1])
				yMax = points[i + 1];
			else if(yMin > points[i + 1])
				yMin = points[i + 1];
		}

		// The span becomes width and height, so a single point gives a zero-size rectangle at that
		// point.
		setBoundsFromDoubles(bounds, xMin, yMin, xMax - xMin, yMax - yMin);
	}

	/**
	 * The extremes start from the int limits. An empty list leaves min above max, giving a
	 * negative width and height of roughly -4.29e9.
	 */
	public static void findBoundsOfPoints(Rectangle bounds, PointList pointList)
	{
		double xMin = Integer.MAX_VALUE;
		double yMin = Integer.MAX_VALUE;
		double xMax = Integer.MIN_VALUE;
		double yMax = Integer.MIN_VALUE;
		
		PrecisionPoint point = new PrecisionPoint();

		for (int i = 0; i < pointList.size(); i++)
		{
			pointList.getPoint(point, i);
			
			if(point.preciseX() < xMin)
				xMin = point.preciseX();
			if(point.preciseY() < yMin)
				yMin = point.preciseY();
			if(point.preciseX() > xMax)
				xMax = point.preciseX();
			if(point.preciseY() > yMax)
				yMax = point.preciseY();
		}
		
		setBoundsFromDoubles(bounds, xMin, yMin, xMax - xMin, yMax - yMin);
	}

	/**
	 * A PrecisionRectangle keeps the doubles. Otherwise each value is floored on its own through
	 * doubleToInteger, so x = 1.5 and width 2.9 give 1 and 2, and the right edge is no longer 4.4.
	 */
	private static void setBoundsFromDoubles(Rectangle bounds, double x, double y, double width, double height)
	{
		if( bounds instanceof PrecisionRectangle )
		{
			((PrecisionRectangle)bounds).setPreciseBounds(x,y,width,height);
		}
		else
		{
			bounds.setBounds(doubleToInteger(x),
					doubleToInteger(y),
					doubleToInteger(width),
					doubleToInteger(height));
		}
	}

	/**
	 * Only GISMap is handled; for any other element, bounds is left unchanged. The four corners
	 * are mapped to absolute coordinates and then boxed, so a map in a rotated group gets the
	 * axis-aligned box around its rotated corners.
	 */
	public static void findPreciseBounds(PrecisionRectangle bounds, AbstractModelElement element)
	{
		if(element instanceof GISMap)
		{
			GISMap map = (GISMap)element;
			// A margin of zero means the corners sit exactly on the map edges.
			double eps = 0d;
			double xMin = map.getX() - eps;
			double xMax = map.getX() + map.getWidth() + eps;
			double yMin = map.getY() - eps;
			double yMax = map.getY() + map.getHeight() + eps;
			
			double[] points = new double[] { xMin, yMin, xMax, yMin, xMax, yMax, xMin, yMax };
			
			// If the map has no group, convertToAbsolute matches no branch and the corners stay as
			// they are.
			Utilities.convertToAbsolute(points, map.getGroup());
			
			Utilities.findBoundsOfPoints(bounds, points);
		}
	}

	/**
	 * SWT's Path.getBounds fills the array as x, y, width, height in floats.
	 */
	public static void findBoundsOfPath(Rectangle bounds, Path path)
	{
		float[] b = new float[4];
		path.getBounds(b);
		
		setBoundsFromDoubles(bounds, b[0], b[1], b[2], b[3]);
	}

	/**
	 * Expects an even-length array; an odd length throws at points[i+1] on the last element.
	 */
	public static void translatePoints(double[] points, double dx,double dy)
	{
		for(int i=0; i < points.length; i+=2 )
		{
			points[i] += dx;
			points[i+1] += dy;
		}
	}
	
	public static void translatePoints(double[] points, Point offset)
	{
		translatePoints(points, offset.preciseX(), offset.preciseY());
	}
	
	/**
	 * Turns each pair around (cx, cy) by converting it to polar form and adding the angle.
	 * Positive degrees go from +x toward +y, which is clockwise on screen. For example, (1,0)
	 * turned 90 about the origin gives about (6e-17, 1). A zero angle skips the work and leaves
	 * the values bit-for-bit unchanged.
	 */
	public static void rotatePoints(double[] points, float degree, double cx, double cy)
	{
		if( degree != 0f )
		{
			for(int i=0; i < points.length; i+=2 )
			{
				double x = points[i] - cx;
				double y = points[i+1] - cy;
				double startAngle = Math.atan2(y, x);
				double angle = startAngle + Math.toRadians(degree);
				double hip = Math.sqrt(x * x + y * y);
				points[i] = cx + hip * Math.cos(angle);
				points[i + 1] = cy + hip * Math.sin(angle);
			}
		}
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and a null is never equal to a non-null.
	 */
	public static <T> boolean equals(T o1, T o2)
	{
		if(o1 == null)
			return o2 == null;
		else
			return o1.equals(o2);
	}

	public static <T> HashSet<T> createHashSet(T... items)
	{
		// The capacity equals the item count with load factor 1, so every item fits without a
		// rehash. Duplicate items collapse into one.
		HashSet<T> set = new HashSet<T>(items.length, 1f);
		for(T item : items)
			set.add(item);
		
		return set;
	}

	/**
	 * Maps local coordinates to absolute ones, innermost frame first. For a Group, each level of
	 * the chain first rotates around that group's origin and then adds its position. For example,
	 * (10,0) in a group at (100,50) rotated 90 becomes (0,10) and then (100,60). Any element that
	 * is not a Group, area markup or GISMap leaves the deltas unchanged.
	 */
	public static void convertToAbsolute(double[] delta, AbstractModelElement element)
	{
		if( element instanceof Group )
		{
			Group group = (Group)element;
			while( group != null )
			{
				rotatePoints(delta, group.getRotation(), 0d, 0d);
				translatePoints(delta, group.getX(), group.getY());
				group = group.getGroup();
			}			
		}
		else if(element instanceof AbstractAreaMarkup)
		{
			AbstractAreaMarkup markup = (AbstractAreaMarkup)element;
			// An area markup rotates first, then shifts by its position plus its first point when
			// it is pointable, because its local origin sits at that point.
			if(markup instanceof IRotatable)
				rotatePoints(delta, ((IRotatable)markup).getRotation(), 0d,0d);
			
			double px = 0d;
			double py = 0d;
			if(markup instanceof IPointable)
			{
				Point p = ((IPointable)markup).getPoint(0);
				px = p.preciseX();
				py = p.preciseY();
			}
			
			translatePoints(delta, markup.getX() + px, markup.getY() + py);
		}
		else if(element instanceof GISMap)
		{
			// A GISMap adds only its own offset, then continues through its parent group, if it
			// has one.
			GISMap map = (GISMap)element;
			translatePoints(delta, map.getX(), map.getY());
			if(map.getParent() instanceof Group)
				convertToAbsolute(delta, (Group)map.getParent());
				
		}
	}
	
	/**
	 * Wraps the point in a two-element array so it goes through the same array-based path.
	 */
	public static void convertToAbsolute(PrecisionPoint p, AbstractModelElement element)
	{
		double[] delta = new double[] {p.preciseX(), p.preciseY()};
		convertToAbsolute(delta, element);
		p.setPreciseLocation(delta[0], delta[1]);
	}
	
	public static void convertToRelative(PrecisionPoint p, AbstractModelElement element)
	{
		double[] delta = new double[] {p.preciseX(), p.preciseY()};
		convertToRelative(delta, element);
		p.setPreciseLocation(delta[0], delta[1]);
	}
	
	/**
	 * Exact inverse of convertToAbsolute. For a Group, the recursion first makes the point
	 * relative to the outer groups, then removes this group's offset and undoes its rotation. The
	 * steps run in the opposite order from the absolute conversion: (100,60) goes to (0,10) and
	 * then back to (10,0).
	 */
	public static void convertToRelative(double[] delta, AbstractModelElement element)
	{
		if(element instanceof Group)
		{
			Group group = (Group)element;
			if(group.getGroup() != null)
				convertToRelative(delta, group.getGroup());
			
			translatePoints(delta, -group.getX(), -group.getY());
			rotatePoints(delta, -group.getRotation(), 0d, 0d);
			element = group.getGroup();
		}
		else if(element instanceof AbstractAreaMarkup)
		{
			// Undoes the markup's offset and first-point shift before undoing its rotation, which
			// mirrors the order used in convertToAbsolute.
			AbstractAreaMarkup markup = (AbstractAreaMarkup)element;
			double px = 0d;
			double py = 0d;
			if(markup instanceof IPointable)
			{
				Point p = ((IPointable)markup).getPoint(0);
				px = p.preciseX();
				py = p.preciseY();
			}
			translatePoints(delta, -markup.getX() - px, -markup.getY() - py);
			float degree = 0f;
			if(markup instanceof IRotatable)
				degree = ((IRotatable)markup).getRotation();
			
			rotatePoints(delta, -degree, 0d,0d);
		}
		else if(element instanceof GISMap)
		{
			GISMap map = (GISMap)element;
			// The parent group is undone before the map offset, again the reverse of the absolute
			// conversion.
			if(map.getParent() instanceof Group)
				convertToRelative(delta, (Group)map.getParent());
			translatePoints(delta, -map.getX(), -map.getY());
		}
	}

	/**
	 * Applies the standard 2D rotation matrix to vec in place. For example, (1,0) turned 90 gives
	 * about (0,1). A zero rotation leaves the vector untouched.
	 */
	public static void rotateVectorByDegrees(Vector vec, float rotation)
	{
		if( rotation != 0f )
		{
			double angle = Math.toRadians(rotation);
			double SinA = Math.sin(angle);
			double CosA = Math.cos(angle);
			double x = vec.x * CosA - vec.y * SinA;
			double y = vec.x * SinA + vec.y * CosA;
			vec.x = x;
			vec.y = y;
		}
	}
	
	public static Color createSWTColor(int val)
	{
		// Takes the red, green and blue bytes from 0xRRGGBB and ignores any higher bits.
		// Display.getCurrent() is null off the SWT UI thread, so call this on that thread.
		return new Color(Display.getCurrent(), (val & 0xFF0000) >> 16, (val & 0x00FF00) >> 8, val & 0x0000FF);
	}

	public static java.awt.Color createAWTColor(Integer c)
	{
		// A null color passes through as null instead of throwing on unboxing.
		return c == null ? null : createAWTColor(c.intValue());
	}

	public static java.awt.Color createAWTColor(int c)
	{
		// With hasalpha set to true, the top byte of c is read as alpha, so c is treated as ARGB.
		return new java.awt.Color(c, true);
	}

	public static int getAlphaOfColor(int c)
	{
		// The arithmetic shift sign-extends, so alpha values from 128 up come out negative; adding
		// 256 brings them back. For example, 0x80FF0000 >> 24 = -128, which becomes 128.
		int alpha = c >> 24;
		
		return alpha < 0 ? alpha+256 : alpha;
	}

	public static void applyLineStyle(Graphics graphics, EnumLineStyle style, double scale)
	{
		// The dash pattern is scaled only when scale is above 1, so zooming out keeps the base
		// pattern instead of shrinking it to nothing.
		if(EnumLineStyle.DASHED.equals(style))
		{
			graphics.setLineStyle(Graphics.LINE_CUSTOM);
			graphics.setLineDash(scale > 1 ? new int[] {(int)(FigureConstants.LINE_DASHED_PATTERN[0]*scale),
		    		(int)(FigureConstants.LINE_DASHED_PATTERN[1]*scale)} : FigureConstants.LINE_DASHED_PATTERN);
		}
		if(EnumLineStyle.DOTTED.equals(style))
		{
			graphics.setLineStyle(Graphics.LINE_CUSTOM);
			graphics.setLineDash(scale > 1 ? new int[] {(int)(FigureConstants.LINE_DOTTED_PATTERN[0]*scale),
					(int)(FigureConstants.LINE_DOTTED_PATTERN[1]*scale)} : FigureConstants.LINE_DOTTED_PATTERN);
		}
		// Sets the miter join and a miter limit of 4 for every style, solid lines included. The
		// dash stays on the Graphics until dropLineStyle clears it.
		graphics.setLineJoin(Graphics.JOIN_MITER);
	    graphics.setLineMiterLimit(4);
	}
	
	public static void applyPathLineStyle(Graphics graphics, PathTypeEnum lineStyle, double scale)
	{
		// Only dashedLine changes the Graphics; the pattern is scaled only above scale 2, and the
		// line join is left as it is.
		if(PathTypeEnum.dashedLine.equals(lineStyle))
		{
			graphics.setLineStyle(Graphics.LINE_CUSTOM);
			graphics.setLineDash(scale > 2 ? new int[] {(int)(FigureConstants.PATH_DASHED_PATTERN[0]*scale),
				(int)(FigureConstants.PATH_DASHED_PATTERN[1]*scale)} : FigureConstants.PATH_DASHED_PATTERN);
		}
	}
	
	public static void dropLineStyle(Graphics graphics)
	{
		// A null dash array turns the custom dash off.
		graphics.setLineDash((int[])null);
	}
	
	/**
	 * IMPORTANT: fills the out array with DOUBLE values (from x, from y, to x, to y)
	 */
	@Deprecated
	public static void findClosestPoints(AbstractGraphicalElement from, AbstractGraphicalElement to, double[] out)
	{
		// Compares the top-left X/Y of the element pair, element to shadow, shadow to element and
		// shadow to shadow, and keeps the pair with the smallest distance. On a tie, the pair
		// found first wins. out must hold at least 4 doubles. For example, if `from` is at (0,0)
		// and `to` is at (100,0) with a shadow at (10,0), out becomes 0, 0, 10, 0.
		AbstractGraphicalElement fromElement = from;
		AbstractGraphicalElement toElement = to;
		double dist = Math.hypot(fromElement.getX() - toElement.getX(), fromElement.getY() - toElement.getY());

		if(fromElement instanceof IShadowable)
		{
			if(toElement instanceof IShadowable)
			{
				for(Shadow toShadow : ((IShadowable)toElement).getShadows())
				{
					double newDist = Math.hypot(fromElement.getX() - toShadow.getX(), fromElement.getY() - toShadow.getY());
					if(newDist < dist)
					{
						dist = newDist;
						from = fromElement;
						to = toShadow;
					}
				}
			}	
			
			for(Shadow fromShadow : ((IShadowable)fromElement).getShadows())
			{
				double newDist = Math.hypot(fromShadow.getX() - toElement.getX(), fromShadow.getY() - toElement.getY());
				if(newDist < dist)
				{
					dist = newDist;
					from = fromShadow;
					to = toElement;
				}
				
				if(toElement instanceof IShadowable)
				{
					for(Shadow toShadow : ((IShadowable)toElement).getShadows())
					{
						newDist = Math.hypot(fromShadow.getX() - toShadow.getX(), fromShadow.getY() - toShadow.getY());
						if(newDist < dist)
						{
							dist = newDist;
							from = fromShadow;
							to = toShadow;
						}
					}
				}
			}
		}
		else if(toElement instanceof IShadowable)
		{
			for(Shadow toShadow : ((IShadowable)toElement).getShadows())
			{
				double newDist = Math.hypot(fromElement.getX() - toShadow.getX(), fromElement.getY() - toShadow.getY());
				if(newDist < dist)
				{
					dist = newDist;
					from = fromElement;
					to = toShadow;
				}
			}
		}
		
		out[0] = from.getX();
		out[1] = from.getY();
		out[2] = to.getX();
		out[3] = to.getY();
	}

	public static void clearDoubleBuffering(JComponent component)
	{
		// Turns off double buffering on this component and, recursively, on every nested
		// JComponent.
		component.setDoubleBuffered(false);
		for(Component c : component.getComponents())
			if(c instanceof JComponent)
				clearDoubleBuffering((JComponent)c);
	}

	/**
	 * One image and one alpha-to-pattern cache per material, indexed by the enum ordinal.
	 */
	static Image[] materialImages = new Image[MaterialEnum.values().length];
	static HashMap<Integer, Pattern>[] materialPatterns = new HashMap[MaterialEnum.values().length];
	static {
		// The static block runs when the class is first used, so any call to Utilities loads every
		// material image from the plugin bundle.
		ImageManager manager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
		for (MaterialEnum material : MaterialEnum.values()) 
		{
			materialImages[material.ordinal()] = manager.findImage("resources/materials/" + material.getImageName() + ".png").createImage();
			materialPatterns[material.ordinal()] = new HashMap<>();
		}
	}

	/**
	 * Creates or uses pattern with image of material. It applies the given alpha to the image (for transparent look of property),
	 * alpha 120 also makes the image grayscale. Cached pattern is returned.
	 */
	public static Pattern getPatternForMaterial(MaterialEnum material, int alpha)
	{
		// Patterns are cached forever per material and alpha, so repeated calls with the same
		// alpha return the same Pattern.
		HashMap<Integer, Pattern> patterns = materialPatterns[material.ordinal()];
		Pattern pattern = patterns.get(alpha);
		
		if (pattern == null)
		{
			Image image = materialImages[material.ordinal()];
			
			//apply transparency mask for image
			if (alpha != 255)
			{
				// Alpha 255 uses the base image as is. Alpha 120 also turns it gray. Any other
				// alpha only changes the transparency.
				if (alpha == 120)
				{
					image = createALphaImage(image, alpha, true);
				}
				else
				{
					image = createALphaImage(image, alpha, false);
				}
			}
			
			pattern = new Pattern(null, image);
			patterns.put(alpha, pattern);
		}

		return pattern;
	}
	
	public static Image createALphaImage(Image image, int alpha, boolean grayscale)
	{
		// Edits the ImageData taken from the source and builds a new Image from it; the material
		// image stored in the array is not modified.
		ImageData imageData = image.getImageData();
		
        for (int x = 0; x < imageData.width; x++) 
        {
            for (int y = 0; y < imageData.height; y++) 
            {
            	if (grayscale)
            	{
            		// The gray conversion runs before the alpha is set, so the grayscale pixel
            		// keeps the new alpha.
            		imageData.setPixel(x, y, com.miremex.graphics3d.Utilities.rgb2grayscale(imageData.getPixel(x, y)));
            	}
            	imageData.setAlpha(x, y, alpha); 
            }
        }
        
        return new Image(null, imageData);
	}
	
	public static int doubleToInteger(double d) 
	{ 
		// The tiny epsilon lets values that land just under an integer through floating-point
		// error floor to that integer: 2.9999999999 gives 3, 2.5 gives 2, and -0.5 gives -1.
		return (int)Math.floor(d + 1e-9);
	}
	
	public static boolean segmentContainsPoint(PrecisionPoint p, PrecisionPoint p1, PrecisionPoint p2, double tolerance)
	{
    	// draw2d Vector(start, end) points from start to end, so `line` is p1 - p2 and `pline` is
    	// p1 - p.
    	Vector line = new Vector(p2, p1);
    	Vector pline = new Vector(p, p1);
    	
    	double len = line.getLength();
    	// The cross product divided by the length is p's distance from the infinite line, and the
    	// dot product divided by the length is how far p's projection lies from p1 toward p2. For
    	// example, p1 = (0,0), p2 = (10,0) and p = (5,2) give 2 across and 5 along, so with
    	// tolerance 3 the result is true.
    	double pdy = Math.abs(line.getCrossProduct(pline) / len);
    	double pdx = line.getDotProduct(pline) / len;
    	
    	// If p1 equals p2, the length is 0 and the division gives NaN, so every comparison fails
    	// and the result is false.
    	return pdy <= tolerance && pdx >= -tolerance && pdx < (len + tolerance);
	}
	
	public static String formatDoulbe(double value)
	{
		// Positive values above 0.01 use two fixed decimals. Smaller values and all negatives take
		// the BigDecimal path.
		if (value > 0.01)
		{
			return DECIMAL_FORMAT.format(value);
		}
		
		// new BigDecimal(double) holds the exact binary value, so HALF_UP rounding works on that
		// exact value.
		BigDecimal bDecimal = new BigDecimal(value);
		
		double absVal = Math.abs(value);
		double log10Abs = Math.log(absVal)/Math.log(10);
		// For 0.0012345, log10 is about -2.909, so this gives 2 and a scale of 5, and the result
		// is "0.00123". For -5 it gives 0, a scale of 3, and "-5".
		int log10AbsInt = (int) Math.abs(log10Abs);
		
		//log10AbsInt is about the number of zeros after the decimal point,
		//keep 3 more digits after them
		return bDecimal.setScale(log10AbsInt + 3,RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
	
	public static boolean polygonBorderContains(Point p, PointList points, PrecisionPoint areaLocation, double tolerance)
	{
		int size = points.size();
		
		//get p into the same coodrs as areaLocation
		PrecisionPoint np = new PrecisionPoint(p);
		// Moves p into the same local frame as the polygon's points before the edges are tested.
		np.translate(-areaLocation.preciseX(), -areaLocation.preciseY());
		
		//checking
    	PrecisionPoint anchor1 = new PrecisionPoint();
        PrecisionPoint anchor2 = new PrecisionPoint();
        
        for(int i = 0; i < size; i++)
        {
        	points.getPoint(anchor1, i);
        	// The modulo wraps the last index back to 0, so the closing edge from the last point
        	// to the first is tested too. An empty list tests no edges and returns false.
        	points.getPoint(anchor2, (i + 1) % size);
        	
        	if(segmentContainsPoint(np, anchor1, anchor2, tolerance))
        		return true;
        }
		
		return false;
	}

	public static Integer getReverseQueueCololr(AbstractServicesElement unit)
	{
		if (unit.getServices() instanceof ServiceWithLine)
		{
			// Uses the service's own reverse-queue color when it has a line; otherwise falls back
			// to magenta.
			return ((ServiceWithLine)unit.getServices()).getReverseQueueColor();
		}
		
		return ColorTools.getIntegerArgb(UtilitiesColor.magenta);
	}
	
	public static Integer getQueueCololr(AbstractServicesElement unit)
	{
		if (unit.getServices() instanceof ServiceWithLine)
		{
			// Uses the service's own queue color when it has a line; otherwise falls back to
			// green.
			return ((ServiceWithLine)unit.getServices()).getQueueColor();
		}
		
		return ColorTools.getIntegerArgb(UtilitiesColor.green);
	}
	
	/**
	 * For co-linear cases returns first found common point
	 */
	public static PrecisionPoint getIntersection(PrecisionPoint line1p1, PrecisionPoint line1p2, PrecisionPoint line2p1, PrecisionPoint line2p2)
	{
    	Vector ll1p1 = new Vector(line1p1);
    	Vector ll1p2 = new Vector(line1p2);
    	
    	Vector ll2p1 = new Vector(line2p1);
    	Vector ll2p2 = new Vector(line2p2);
    	
    	// Endpoint containment is tested before the line intersection so that overlapping
    	// collinear segments, which have no single crossing point, still return a point. The order
    	// of the checks decides which endpoint is returned.
    	Straight s1 = new Straight(line1p1, line1p2);
    	Straight s2 = new Straight(line2p1, line2p2);
 
    	// check containment (need for co linear cases)
    	if (s1.containsWithinSegment(ll1p1, ll1p2, ll2p1))
    		return ll2p1.toPoint();
    	else if (s1.containsWithinSegment(ll1p1, ll1p2, ll2p2))
    		return ll2p2.toPoint();
    	else if (s2.containsWithinSegment(ll2p1, ll2p2, ll1p1))
    		return ll1p1.toPoint();
    	else if (s2.containsWithinSegment(ll2p1, ll2p2, ll1p2))
    		return ll1p2.toPoint();

    	// compare intersect point
    	Vector iv = s1.getIntersection(s2);
    	// Otherwise the crossing of the two infinite lines counts only if it lies within both
    	// segments. For example, (0,0)-(10,10) against (0,10)-(10,0) gives (5,5).
    	if (iv != null && s1.containsWithinSegment(ll1p1, ll1p2, iv) && s2.containsWithinSegment(ll2p1, ll2p2, iv))
    	{
    		return iv.toPoint();
    	}

		// Null when the lines have no single crossing, or when the crossing lies outside either
		// segment.
		return null;
	}
	
	/**
	 * Returns bounds that contain all public ports
	 */
	public static PrecisionRectangle getEoBounds(EmbeddedObject eo)
	{
		// Returns null when the class reference is missing or unresolved, and also when the class
		// has no public ports. A single public port gives a zero-size rectangle at that port.
		if (eo.getAocReference() == null || !eo.getAocReference().isResolved())
		{
			return null;
		}
		
		PrecisionPoint pp = new PrecisionPoint();
		PrecisionRectangle rect = null;
		
		for(Port port: ((ActiveObjectClass) eo.getAocReference().getElement()).getPorts())
		{
			if (port.isPublicFlag())
			{
				PointGeometry.getPortLocation(eo, port, pp);
				
				if (rect == null)
				{
					rect = new PrecisionRectangle();
					// The first port sets only the location, with size 0; each later port grows
					// the box by union.
					rect.setLocation(pp);
				}
				else
				{
					rect.union(pp);
				}
			}
		}
		
		return rect;
	}
	
	public static double getWidth(AbstractModelElement selected)
	{
		// Conveyors and rail tracks get their width from their own utilities; any other element
		// gives 0.
		if (selected instanceof Conveyor)
		{
			return MaterialUtilities.getWidthInPixels((Conveyor) selected); 
		}
		else if (selected instanceof RailTrack)
		{
			return ModelUtilities.getPathWidth((RailTrack) selected);
		}
		
		return 0d;
	}
	
	public static Integer getLineColor(AbstractServiceUnit unit) {
		Services services = unit.getServices();
		// Falls back to green when the unit has no services.
		if (services == null) {
			return ColorTools.getIntegerArgb(UtilitiesColor.green);
		}
		return services.getServiceColor();
	}
	
	public static float getFixed45Angle(float angleDegress)
	{
		// Nudges by 0.01 when angle + 45 is a multiple of 90, so exact diagonals such as 45 become
		// 45.01.
		if (PointGeometry.isZero((angleDegress + 45) % 90))
		{
			angleDegress += 0.01f; // small shift to prevent equal vertical/horizontal angles
		}
		
		return angleDegress;
	}

	/**
	 * Shows model element object in GraphicalEditor
	 */
	public static void navigate(@Nullable final AbstractModelElement selected, final boolean selectInGE, boolean centerInGE)
	{
		// Null does nothing. A graphical element is selected when selectInGE is true and
		// highlighted otherwise, and the highlight is cleared on the next mouse or key press. Any
		// other element only reports an error.
		if (selected == null)
		{
			return;
		}
		
		if (selected instanceof AbstractGraphicalElement)
		{
			AbstractGraphicalElement highlighted = (AbstractGraphicalElement) selected;
			
			if (selectInGE)
			{
				selectInGe(highlighted, centerInGE);
			}
			else
			{
				highlightInGe(highlighted, centerInGE, true);
			}
		}
		else
		{
			ErrorHandlingUtils.error("does not implemented");
		}
	}
	
	public static void navigate(@Nullable final AbstractModelElement selected)
	{
		// Defaults to highlighting, not selecting, and centers the view on the element.
		navigate(selected, false, true);
	}
	
	/**
	 * selects and ensureCentred element in GE
	 */
	public static void selectInGe(AbstractGraphicalElement selected, boolean centerInGE)
	{
		// The editor is looked up for the element's parent container. Nothing else happens unless
		// that editor is an ActiveObjectClassEditor.
		AbstractModelElement container = ObjModelUtils.getParentContainer(selected);
		IEditorPart editorPart = ShowInGEAction.openGraphicalEditor(container, null);
		if (editorPart instanceof ActiveObjectClassEditor)
		{
			ActiveObjectClassEditor editor = (ActiveObjectClassEditor) editorPart;
			FigureCanvasViewer viewer = editor.getViewer();
			viewer.setSelectionToElement(selected, false);
			
			editor.ensureCentred(selected, true);
		}
	}
	
	/**
	 * Shared highlight state. Only one highlight exists at a time, and a new call replaces the
	 * previous one.
	 */
	private static Listener highlightFilter;
	private static AbstractGraphicalElement highlightedElement;
	private static AbstractFeedback highlightFeedback;
	private static boolean removeFeedbackOnEvent;
	
	public static void highlightInGe(AbstractGraphicalElement selected, boolean centerInGE, final boolean removeFeedbackOnEventP)
	{
		// Steps run in order: center, build the feedback, remove the old highlight, store the new
		// state, add the feedback to the layer, and install the filter once.
		AbstractModelElement container = ObjModelUtils.getParentContainer(selected);
		
		IEditorPart editorPart = ShowInGEAction.openGraphicalEditor(container, null);
		
		if (editorPart instanceof ActiveObjectClassEditor)
		{
			final ActiveObjectClassEditor editor = (ActiveObjectClassEditor) editorPart;
			
			if (centerInGE)
			{
				editor.ensureCentred(selected, true);
			}
			
			IEditable editable = EditableFactory.createEditable(selected);
			
			if (editable != null)
			{
				AbstractFeedback _highlightFeedback = null;
				
				// Nested containers get a NestedFeedback; every other element gets the feedback
				// that FeedbackFactory makes for its editable.
				if (ModelUtilities.isNestedContainer(selected))
				{
					_highlightFeedback = new NestedFeedback(editable);
				}
				else
				{
					_highlightFeedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
				}
				
				// Must run before highlightFeedback and highlightedElement are overwritten,
				// because removal finds the viewer through the old highlighted element.
				removeCurrentHighlatedElementFeedback();
				
				// Lane connectors draw their own border in highlight state; every other feedback
				// is wrapped in BoundsFeedback.
				if (_highlightFeedback instanceof LaneConnectorFeedback)
				{
					LaneConnectorFeedback feedback = (LaneConnectorFeedback)_highlightFeedback;
					feedback.setState(AbstractStateFeedback.State.higlightBorder);
					highlightFeedback = feedback;
				}
				else
				{
					highlightFeedback = new BoundsFeedback(_highlightFeedback);
				}
				
				highlightedElement = selected;
				removeFeedbackOnEvent = removeFeedbackOnEventP;
				FigureCanvasViewer viewer = editor.getViewer();
				
				// Matching the viewer's zoom makes the feedback line up with the figures at the
				// current zoom.
				highlightFeedback.setScale(viewer.getZoomManager().getZoom());
				
				viewer.getFeedbackLayer().add(highlightFeedback);
				
				// The filter is installed once on the first viewer's display and stays there. It
				// reads the static flag, so the most recent call's removeFeedbackOnEventP decides
				// whether a press clears the highlight.
				if (highlightFilter == null)
				{
					highlightFilter = new Listener()
					{
						@Override
						public void handleEvent(Event event)
						{
							if (removeFeedbackOnEvent)
							{
								removeCurrentHighlatedElementFeedback();
							}
							
						}
					};
					
					Display display = viewer.getFigureCanvas().getDisplay();
					display.addFilter(SWT.MouseDown, highlightFilter);
					display.addFilter(SWT.KeyDown, highlightFilter);
				}
			}
		}
	}

	/**
	 * Finds the viewer through the highlighted element. The state is cleared only when the
	 * feedback is still in that viewer's feedback layer; otherwise both fields are kept.
	 */
	public static void removeCurrentHighlatedElementFeedback()
	{
		if (highlightFeedback != null)
		{
			FigureCanvasViewer viewer = ConnectionHelper.getViewer(highlightedElement);
			
			if (viewer != null)
			{
				if (highlightFeedback.getParent() == viewer.getFeedbackLayer())
				{
					viewer.getFeedbackLayer().remove(highlightFeedback);
					highlightFeedback = null;
					highlightedElement = null;
				}
			}
		}
	}

	/*
	 * (x,y)
	 */
	public static void convertToXY(double[] latLon, Projection projection)
	{
		// Works in place: each lat,lon pair is replaced by its projected x,y.
		for(int i = 0; i < latLon.length; i+=2 )
		{
			double lat = latLon[i];
			double lng = latLon[i+1];
			
			Point2D point = projection.forward(lat, lng);
			
			latLon[i] = point.getX(); 
			latLon[i+1] = point.getY();
		}
	} 
	
	public static void convertToXY(PrecisionPoint latLon, Projection projection)
	{
		// Points hold latitude in x and longitude in y; after the call they hold the projected x
		// and y.
		double lat = latLon.preciseX();
		double lng = latLon.preciseY();
		
		Point2D point = projection.forward(lat, lng);
		
		latLon.setPreciseLocation(point.getX(), point.getY());
	}
	
	/**
	 * small trick for case planet draw >= 2
	 * @param p - coordinate to correct
	 * @param toP - center coordinate 
	 * @param projection - projection
	 */
	public static void fixCylindricalX(PrecisionPoint p, PrecisionPoint toP, Projection projection)
	{
		// Casts unconditionally, so any projection that is not Cylindrical throws
		// ClassCastException.
		Cylindrical m = (Cylindrical) projection;
		// c is the planet's pixel circumference divided by the scale. A point more than c/2 away
		// from toP is shifted by one c toward it. For example, with c = 1000, p.x = 900 and toP.x
		// = 100, dX is 800, so p.x becomes -100.
		double c = m.getPlanetPixelCircumference() / m.getScale();
		
	    double multiplier = 0;
	    double dX = p.preciseX() - toP.preciseX();
	    
	    if(dX > c / 2.0) 
	    	multiplier = -1;
	    if(dX < -c / 2.0)
	    	multiplier = 1;
	    
	    p.setPreciseX(p.preciseX() + multiplier * c);
	}
	
	public static void convertToXY(PointList latLon, Projection projection)
	{
		for(int i = 0; i < latLon.size(); i++ )
		{
			// Each point goes through the shared scratchPoint.
			latLon.getPoint(scratchPoint, i);
			
			convertToXY(scratchPoint, projection);
			
			latLon.setPoint(scratchPoint, i);
		}
		
        if (projection instanceof Cylindrical) 
        {
        	// small trick for case planet draw >= 2
            Cylindrical m = (Cylindrical) projection;
            
            double c = m.getPlanetPixelCircumference() / m.getScale();

            // Every later point is compared with the first projected point, which never changes.
            // So each point is shifted by at most one circumference to stay within half a
            // circumference of the first point.
            PrecisionPoint p1 = new PrecisionPoint();
            latLon.getPoint(p1, 0);
            
            PrecisionPoint p2 = new PrecisionPoint();
            for(int i = 1; i < latLon.size(); i++ )
            {
                double multiplier = 0;
                latLon.getPoint(p2, i);
               
                double dX = p2.preciseX() - p1.preciseX();
                if(dX > c / 2.0) 
                	multiplier = -1;
                if(dX < -c / 2.0)
                	multiplier = 1;
                
                latLon.getPoint(p2, i);
                p2.setPreciseX(p2.preciseX() + multiplier * c);
                
                latLon.setPoint(p2, i);
            }
        }
	}
	
	public static void convertToLatLon(double[] xy, Projection projection)
	{
		for(int i = 0; i < xy.length; i+=2 )
		{
			double x = xy[i];
			double y = xy[i+1];
			
			// inverse returns x as longitude and y as latitude, so the pair is swapped back into
			// the lat,lon order that convertToXY takes.
			Point2D point = projection.inverse(x, y);
			
			//here we inverse <x,y> pair to <lon, lat>
			xy[i+1] = point.getX(); 
			xy[i] = point.getY();
		}
	}
	
	public static void convertToLatLon(PrecisionPoint xy, Projection projection)
	{
		double x = xy.preciseX();
		double y = xy.preciseY();
		
		Point2D point = projection.inverse(x, y);
		
		//here we inverse <x,y> pair to <lon, lat>
		xy.setPreciseLocation(point.getY(), point.getX());
	}
	
	public static void convertToLatLon(PointList xy, Projection projection)
	{
		for(int i = 0; i < xy.size(); i++ )
		{
			// Goes through the shared scratchPoint, so this must not overlap with the other users
			// of that point.
			xy.getPoint(scratchPoint, i);
			
			convertToLatLon(scratchPoint, projection);
			
			xy.setPoint(scratchPoint, i);
		}
	}
	
	public static void scalePoints(PointList pointList, double dx, double dy, boolean round)
	{
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < pointList.size(); i++) 
		{
			pointList.getPoint(p, i);
			// Scales around the origin with separate x and y factors, then rounds to the
			// preference precision only when asked.
			p.setPreciseLocation(p.preciseX()*dx, p.preciseY()*dy);
			
			if (round)
			{
				Utilities.round(p);
			}
			
			pointList.setPoint(p, i);
		}
	}
	
	public static void rotatePoints(PointList pointList, double sin, double cos)
	{
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < pointList.size(); i++) 
		{
			pointList.getPoint(p, i);
			
			double x = p.preciseX(); 
			double y = p.preciseY();
			
			// The caller passes sin and cos so that the trigonometry is computed once for the
			// whole list. Rotation is around the origin: sin 1 and cos 0 take (1,0) to (0,1).
			// Every point is then rounded.
			double x_ = x * cos - y * sin;
			double y_ = y * cos + x * sin;
			
			p.setPreciseLocation(x_, y_);
			round(p);
			pointList.setPoint(p, i);
		}
	}
	
	public static void getCenterLatLon(AbstractModelElement element, PrecisionPoint latLon)
	{
		// Writes latitude into x and longitude into y. Other element types leave latLon unchanged,
		// and a pointable GIS element uses the first point of its list.
		if (element instanceof EmbeddedObjectPresentation)
		{
			EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) element;
			latLon.setPreciseX(eop.getLatitude());
			latLon.setPreciseY(eop.getLongitude());
		}
		else if (element instanceof AbstractPointableGIS)
		{
			AbstractPointableGIS pointable = (AbstractPointableGIS) element;
			latLon.setLocation(pointable.getPointList().getFirstPoint());
		}
		else if (element instanceof GISPoint)
		{
			GISPoint point = (GISPoint) element;
			latLon.setPreciseX(point.getLatitude());
			latLon.setPreciseY(point.getLongitude());
		}
	}
	
	public static int getEscalatorPosition(PrecisionPoint point, Escalator escalator)
	{
		if (escalator.getParent() instanceof EscalatorGroup)
		{
			EscalatorGroup escalatorGroup = (EscalatorGroup)escalator.getParent();
			
			int i = 0;
			// Finds the index by identity. If the escalator is not in the list, i ends at the list
			// size.
			for(Escalator e: escalatorGroup.getEscalators())
			{
				if (e == escalator)
					break;
				
				i++;
			}
			
			// Each earlier escalator adds one width plus one inner balustrade. For example, index
			// 2 with width 1 and balustrade 0.5 gives dy = 3.
			double dy = i * (escalatorGroup.getWidth() + escalatorGroup.getInternalBalustradeWidth());
			
			if (point != null)
			{
				point.setPreciseLocation(0, dy);
			}	
			
			return i;
		}
		
		// -1 means the escalator's parent is not an EscalatorGroup; the point is then left
		// unchanged.
		return -1;
	}
	
	public static int getDirectionSign(Escalator escalator)
	{
		// Every direction other than UP, not only DOWN, gives -1.
		return escalator.getMovementDirection() == EscalatorMovementDirection.UP ? 1: -1;
	}

	public static void scalePoints(PointList triangle, double ratio)
	{
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < triangle.size(); i++) 
		{
			triangle.getPoint(p, i);
			// Scales uniformly around the origin, not around the shape's own center.
			p.performScale(ratio);
			triangle.setPoint(p, i);
		}
	}
	
	public static String printInfo(Collection<AbstractModelElement> elements)
	{
		StringBuilder str = new StringBuilder();
		
		for(Iterator<AbstractModelElement> iterator = elements.iterator(); iterator.hasNext();)
		{
			AbstractModelElement element = iterator.next();
			// The cast runs for every element, so a non-graphical element throws
			// ClassCastException.
			AbstractGraphicalElement element2 = (AbstractGraphicalElement)element;
			
			str.append(element.getName());
			
			IEditable editable = EditableFactory.createEditable(element);
			
			if( editable instanceof IPositionable )
			{
				IPositionable p = (IPositionable)editable;
				str.append(": ");
				str.append(String.format("\tx=%f, y=%f\n", p.getX(), p.getY()));
			}
			
			str.append("Parent: " + String.valueOf(element.getParent()) + "\n");
			
			if(element instanceof IXYZ)
			{
				IXYZ e = (IXYZ)element;
				str.append(String.format("\tz=%f\n", e.getZ()));
			}
			
			str.append(String.format("\tLabel: x=%f, y=%f\n", element2.getLabel().getX(), element2.getLabel().getY()));
			
			if( editable instanceof com.miremex.graphicaleditor.editable.IRotatable )
			{
				com.miremex.graphicaleditor.editable.IRotatable e = (com.miremex.graphicaleditor.editable.IRotatable)editable;
				str.append(String.format("\trotation=%f\n", e.getRotation()));
			}
			
			if( editable instanceof IResizable )
			{
				IResizable e = (IResizable)editable;
				str.append(String.format("\twidth=%f, height=%f\n", e.getWidth(), e.getHeight()));
			}
			
			if( editable instanceof Connection )
			{
				Connection e = (Connection)editable;
				str.append(String.format("\tsource=%s, target=%s\n", e.getSource(), e.getTarget()));
			}
			
			if( editable instanceof IRotatableXZ )
			{
				IRotatableXZ e = (IRotatableXZ)editable;
				str.append(String.format("\trotX=%f, rotZ=%f\n", e.getRotationX(), e.getRotationZ()));
			}
			
			if(editable instanceof IPointable)
			{
				IPointable p = (IPointable)editable;
				PointList points = p.getPoints();
				PathUtilities.prn(points);
				
				str.append("\tPoints:");
				for(int i = 0; i < points.size(); i++)
				{
					Point point = points.getPoint(i);
					// Starts a new indented line before every third point.
					if(i % 3 == 0)
						str.append("\n\t\t");
					str.append(String.format(Locale.ENGLISH, "%.1f,%.1f, ", point.preciseX(), point.preciseY()));
				}
			}
			
			if(element instanceof ISegmentModel)
			{
				ISegmentModel sm = (ISegmentModel)element;
				str.append("\tSegments:");
				sm.getSegments().forEach(s -> str.append("\n\t" + s));
				
				// Total path length of the segments, as PathPositions computes it.
				double _i = PathPositions.getLength(sm);
				
				str.append("\n\tSegments length: " + _i + "\n");
			}
			
			if (element instanceof IConnectable)
			{
				IConnectable connectable = (IConnectable)element;
				str.append("\tIncomming Connections: \n\t\t");
				str.append(connectable.getIncomingConnections());
				str.append("\n\tOutcomming Connections: \n\t\t");
				str.append(connectable.getOutgoingConnections());
			}
		
			str.append("\n\n\tFields:");
			// Walks from the concrete class up to Object and prints only primitive-typed fields. A
			// field whose read throws is printed as a stack trace and skipped.
			for(Class c = element.getClass(); c != null; c = c.getSuperclass())
			{
				for(Field f : c.getDeclaredFields())
				{
					if (f.getType().isPrimitive())
					{
						f.setAccessible(true);
						
						try
						{
							Object val = f.get(element);
							
							str.append(String.format("\n\t\t%s : %s", f.getName(), val));
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			// The builder is never reset, so each print repeats every element reported so far.
			System.err.println(str);
		}
		
		return str.toString();
	}
	
	public static String getPixelsPerMeterText(Scale prevScale, Scale currentScale)
	{
		// The ruler scale is computed from both scales, and the unit name from the current one
		// only.
		double scale = ScaleUtilities.getRulerScale(prevScale, currentScale);
		String units = ScaleUtilities.getUnitsName(currentScale);
		String parametr = formatDoulbe(scale);

		// The message template receives the unit name first and the formatted scale second.
		return String.format(GraphicalEditorMessages.pixelsPerMeterText, units, parametr);
	}
	
	public static String getPixelsPerMeterText(Scale currentScale)
	{
		// Passing the same scale twice gives the text for the current scale on its own.
		return getPixelsPerMeterText(currentScale, currentScale);
	}
	
	public static double getMiterAngle(List<ShiftedSegment> segments, boolean isLoop)
	{
		double cosMax = 0;

		int n = segments.size();
		// A loop also checks the pair from the last segment back to the first; an open path has n
		// - 1 joints.
		int iMax = isLoop ? n : n - 1;
		
		for (int i = 0; i < iMax; i++)
		{
			ShiftedSegment s1 = segments.get(i % n);
			ShiftedSegment s2 = segments.get((i + 1) % n);

			if (s1 instanceof LineSegment && s2 instanceof LineSegment)
			{
				LineSegment ps1 = (LineSegment) s1;
				LineSegment ps2 = (LineSegment) s2;

				// The largest cosine belongs to the sharpest joint, since the cosine falls as the
				// angle grows from 0 to 180 degrees. Pairs that are not both line segments are
				// skipped.
				double g = PointGeometry.getAngleCosine(ps1.getStart(), ps2.getEnd(), ps1.getEnd());

				if (g > cosMax)
				{
					// cosMax starts at 0, so joints wider than 90 degrees never change it and the
					// result is at most 45 degrees. For example, a 60-degree joint gives acos(0.5)
					// / 2 = 30 degrees.
					cosMax = g;
				}
			}
		}
		
		// miter limit is arbitrary chosen, edges can be blurred
		return Math.max(Math.acos(cosMax) / 2, Math.toRadians(20));
	}
	
	/**
	 * Just checks the source to be non-null and non-disposed and calls <code>dispose()</code>
	 * @param resource
	 */
	public static void dispose(Resource resource)
	{
		// Null and already-disposed resources are skipped, so calling this twice is harmless.
		if (resource != null && !resource.isDisposed())
		{
			resource.dispose();
		}
	}
	
	public static void dispose(Widget widget)
	{
		// Same guard for widgets: null or disposed widgets are skipped.
		if (widget != null && !widget.isDisposed())
		{
			widget.dispose();
		}
	}
	
	public static void dispose(Widget[] widget)
	{
		if (widget != null)
		{
			// Null entries are handled by the single-widget overload.
			for (Widget w : widget)
			{
				dispose(w);
			}
		}
	}

	public static double getDelimiterLineWidth(Road mainRoad)
	{
		double laneWidth = RoadUtilities.getLaneWidth(mainRoad);
		
		// Lane width divided by 15, capped at 1. For example, a lane of 30 gives 1 and a lane of
		// 7.5 gives 0.5.
		return Math.min(1, laneWidth / 15.0); // take 15 times less than lane width
	}

	public static Rectangle findContainerBounds(FigureCanvasViewer viewer, IGraphicalContainer container, Rectangle bounds )
	{
		// A null argument gets a new rectangle; otherwise the caller's rectangle is filled and
		// returned.
		if( bounds == null )
			bounds = new Rectangle();
		
		if( !unionFigureBounds(viewer, bounds, container.getGraphicalChildren(), false) )
		{	// we have no bounds
			// When no figure is found, only the location changes, to the container's location; the
			// size keeps whatever it had, which is zero for a new rectangle.
			bounds.setLocation(PointGeometry.getLocation((AbstractModelElement)container));
		}
		
		return bounds;
	}
	
	private static boolean unionFigureBounds(FigureCanvasViewer viewer, Rectangle target, Collection<? extends AbstractModelElement> elements, boolean  has)
	{
		// The flag runs through the recursion so that the first figure found anywhere replaces the
		// target's old contents and every later one is unioned into it.
		boolean has_ = has;
		
		for (AbstractModelElement element : elements)
		{
			if( ModelUtilities.isNestedContainer(element) )
			{
				IGraphicalContainer container = (IGraphicalContainer) element;
				
				// Nested containers are not measured themselves; only their children contribute.
				if( unionFigureBounds(viewer, target, container.getGraphicalChildren(), has_) )
				{
					has_ = true;
				}
			}
			else
			{	// common leaf
				AbstractFigure elementFigure = viewer.getFigureManager().getFigureByModelElement(element);
				// Important! Do not use GraphicalEditPart.getFigure().getBounds() for not visual figure.
				// AL type figures
				if( elementFigure != null && elementFigure.isVisible() && !(elementFigure instanceof LabelFigure) )
				{	// figure maybe still not exists while deleting labels 
					if( !has_ )
					{
						target.setBounds(elementFigure.getBounds());
						has_ = true;	
					}
					else
					{
						target.union(elementFigure.getBounds());
					}
				}
			}
		}

		return has_;
	}
	
	public static PrecisionPoint getAbsoluteLocation(AbstractGraphicalElement element, PrecisionPoint p)
	{
		// When the parent is a graphical element, p receives the parent's position instead of the
		// element's own.
		if (element.getParent() instanceof AbstractGraphicalElement)
		{
			AbstractGraphicalElement parent = (AbstractGraphicalElement) element.getParent();
			
			p.setPreciseLocation(parent.getX(), parent.getY());
		}
		else
		{
			p.setPreciseLocation(element.getX(), element.getY());
		}
		
		return p;
	}
	
	public static Image createIgnoredImage(Image source)
	{
		// Changes every pixel to gray and builds a new Image on the current display; the source
		// Image object is not modified.
		ImageData imageData = source.getImageData();
		
        for (int x = 0; x < imageData.width; x++) 
        {
            for (int y = 0; y < imageData.height; y++) 
            {
            	imageData.setPixel(x, y, com.miremex.graphics3d.Utilities.rgb2grayscale(imageData.getPixel(x, y)));
            }
        }
        
		return new Image(Display.getCurrent(), imageData);
	}
}
