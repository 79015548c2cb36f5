/*
 * Draws a model Path as an editor figure, with one stroke recipe per path type (road, railroad,
 * conveyor, or a plain styled line), then end markers and any railroad switches at its ends.
 * update() rebuilds the cached SWT shape from the model's segments and recomputes bounds, so it
 * must run before paintFigure, which draws that cached shape. zoomChanged only stores the zoom
 * factor, which the railroad branch uses to snap stroke widths to whole device pixels.
 * containsPoint tests against the model path through PathPositions rather than against the cached
 * shape.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.ShiftedSegment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;

public class PathFigure extends AbstractShapeFigure implements ZoomListener {
	
	/**
	 * Shared by all instances and returned as-is by getRelevantProperties.
	 */
	private static final HashSet<String> relevantProperties = Utilities.createHashSet("x", "y",
			"pointlist changed", "Connection Source", "Connection Target",
			"Line Width", "Line Color", "Line Style", 
			"Path Type", "Width", "Path bidirection");
	
	private Path path;
	/**
	 * Holds coordinates relative to the path's x/y, which is why paintFigure translates first;
	 * owned by this figure and disposed in update() and dispose().
	 */
	private org.eclipse.swt.graphics.Path shapePath;

	public PathFigure(Path obj) {
		super(obj);
		path = obj;
	}

	@Override
	protected void paintFigure(org.eclipse.draw2d.Graphics graphics) {
		graphics.pushState();
		graphics.setAntialias(SWT.ON);
		// The translate is undone by popState at the end, so switches painted afterwards use the
		// caller's coordinates.
		graphics.translate((float) path.getX(), (float) path.getY());
		graphics.setLineJoin(SWT.JOIN_ROUND);
		
		double width = ModelUtilities.getPathWidth(path);
		
		// One tenth of the path width, floored at 0.001 so dash lengths never become zero; width
		// 20 gives 2, so the road dash becomes {12, 8}.
		float zeroWidth = Math.max((float)(width / 10.0), 0.001f);
		// Road: a gray band at full width, then a thin white dashed line along its middle.
		if (path.getPathType() == PathTypeEnum.road) {
			float[] dash = new float[] { 6 * zeroWidth, 4 * zeroWidth };
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setLineWidthFloat((float)width);
			graphics.setForegroundColor(ColorConstants.gray);
			graphics.drawPath(shapePath);
			
			graphics.setForegroundColor(ColorConstants.white);
			graphics.setLineWidthFloat(zeroWidth);
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(dash); 
			graphics.drawPath(shapePath);
			Utilities.dropLineStyle(graphics);
			graphics.setLineWidth(2);
			drawDirectionArrows(graphics, ColorConstants.gray, ColorConstants.white);
		} else if (path.getPathType() == PathTypeEnum.railroad) {
			// Railroad: a wide dashed gray stroke, a narrower solid black stroke over it, and, if
			// there is room, a white stroke with a dashed gray overlay inside that. Width 12 at
			// zoom 1 gives rhalf 6, rborder 0.5 and ramount 7; snapping turns rborder into 1, and
			// rhalf becomes 7 - 2 = 5.
			float[] dash = new float[] { zeroWidth, 4 * zeroWidth };
			float origWidth = (float)width; 
			float rhalf = (float) (width / 2.0); 
			float rborder = rhalf / 12; 
			float ramount = rhalf + 2 * rborder;

			// min 1px plus double rborder
			rborder = snapToZoom(rborder);
			ramount = snapToZoom(ramount);
			origWidth = snapToZoom(origWidth);
			
			// Keeps the border at least one device pixel wide at the current zoom.
			if (rborder * zoom < 1) {
				rborder = (float) (1.0 / zoom);
			}
			
			// If the black stroke cannot hold two borders and a core, it shrinks to one device
			// pixel and rhalf 0 fails the check below, so the white core is skipped.
			if (ramount < 3 * rborder) {
				ramount = (float) (1 / zoom);
				rhalf = 0;
			} else {
				rhalf = snapToZoom(ramount - 2 * rborder);
			}
			
			// The outer dashed stroke is widened to three device pixels when it would not show
			// beyond the black stroke and its borders.
			if (origWidth < ramount + 2 * rborder) {
				origWidth = (float) (3.0 / zoom);
			}
			
			Color border = ColorConstants.gray;
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(dash);
			graphics.setLineWidthFloat(origWidth);
			graphics.setForegroundColor(border);
			graphics.drawPath(shapePath);
			
			graphics.setLineStyle(SWT.LINE_SOLID);

			graphics.setLineWidthFloat(ramount);
			graphics.setForegroundColor(ColorConstants.black);
			graphics.drawPath(shapePath);
			
			if (rhalf >= rborder / 2.0) {
				graphics.setLineStyle(SWT.LINE_SOLID);
				graphics.setLineWidthFloat(rhalf);
				graphics.setForegroundColor(ColorConstants.white);
				graphics.drawPath(shapePath);

				graphics.setLineStyle(SWT.LINE_CUSTOM);
				graphics.setLineDash(dash);
				graphics.setLineWidthFloat(rhalf);
				graphics.setForegroundColor(border);
				graphics.drawPath(shapePath);
			}
			Utilities.dropLineStyle(graphics);
			graphics.setLineWidth(2);
			drawDirectionArrows(graphics, ColorConstants.gray, ColorConstants.darkGray);
		} else if (path.getPathType() == PathTypeEnum.conveyor) {
			float[] dash = new float[] { 5 * zeroWidth, 1 * zeroWidth };
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(dash);
			graphics.setLineWidthFloat((float)width);
			graphics.setForegroundColor(ColorConstants.gray);
			graphics.drawPath(shapePath);
			Utilities.dropLineStyle(graphics);
			graphics.setLineWidth(2);
			drawDirectionArrows(graphics, ColorConstants.gray, ColorConstants.white);
		} else if (lineColor != null) {
			graphics.setLineAttributes(new LineAttributes((float)width));
			Utilities.applyPathLineStyle(graphics, path.getPathType(), width);
			if (path.getLineMaterial() != null){
				graphics.setLineJoin(SWT.CAP_ROUND);
				graphics.setForegroundPattern(Utilities.getPatternForMaterial(
						path.getLineMaterial(), getAlpha()));
			} else {
				graphics.setLineJoin(SWT.CAP_ROUND);
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
			}
			graphics.drawPath(shapePath);
			Utilities.dropLineStyle(graphics);
			
			graphics.setLineJoin(SWT.JOIN_MITER);
			graphics.setLineStyle(SWT.LINE_SOLID);
			drawDirectionArrows(graphics, lineColor, ColorConstants.white);
		}
		
		// End markers use the line color for line and dashedLine, white for railroad and gray for
		// every other type; they are skipped only when that color is null.
		Color endsColor = lineColor;
		if (!(path.getPathType() == PathTypeEnum.line ||
				path.getPathType() == PathTypeEnum.dashedLine)) {
			endsColor = ColorConstants.gray;
		}
		if (path.getPathType() == PathTypeEnum.railroad) {
			endsColor = ColorConstants.white;
		}
		
		if (endsColor != null) {
			graphics.setBackgroundColor(endsColor);
			fillEndMarkers(graphics);
		}
		graphics.popState();
		
		// Switches at either end are painted only when the figure is fully opaque.
		if (getAlpha() == 255) {
			paintRailroadSwitch(graphics, path.getSource());
			paintRailroadSwitch(graphics, path.getTarget());
		}
	}
	
	/**
	 * Rounds a model-space length to whole device pixels: at zoom 2, 1.3 becomes round(2.6) / 2 =
	 * 1.5.
	 */
	private float snapToZoom(float val) {
		return (float) (Math.round(val * zoom) / zoom);
	}

	/**
	 * Stays 1 until zoomChanged is called.
	 */
	private double zoom = 1;

	@Override
	public void zoomChanged(double zoom) {
		// for snaping
		this.zoom = zoom;
	}

	/**
	 * Paints one arrow per segment, and none for bidirectional paths; the arrows use base, or
	 * second with a 2-pixel line when the width exceeds 5.
	 */
	private void drawDirectionArrows(Graphics graphics, Color base, Color second) {
		if (path.isBidirectional()) {
			return;
		}
		double width = ModelUtilities.getPathWidth(path);
		graphics.setLineJoin(SWT.JOIN_MITER);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setForegroundColor(base);
		if (width > 5) {
			graphics.setForegroundColor(ColorConstants.white);
			graphics.setLineWidth(2);
			graphics.setForegroundColor(second);
		}
		// Unchecked cast: every element of getSegments() is expected to be a ShiftedSegment.
		for (ShiftedSegment segment : (List<ShiftedSegment>) (List) path.getSegments()) {
			DrawUtilities.drawPathSegmentArrow(graphics, segment, 1);
		}
	}
	
	/**
	 * Null and PointNode endpoints get no marker. A RailTrack gets a full circle as wide as the
	 * path; any other path gets a 2×2 square, and because r / 2 is integer division (1), the
	 * square is centred on loc.
	 */
	private void addConnectionEndShape(org.eclipse.swt.graphics.Path path, IConnectable endpoint, Point loc) {
		if(endpoint == null || endpoint instanceof PointNode) return;
		boolean railway = this.path instanceof RailTrack;
		if (railway) {
			float radius = (float)(ModelUtilities.getPathWidth(this.path) / 2);
			path.addArc((float)(loc.preciseX() - radius),
					(float)(loc.preciseY() - radius),
					2*radius, 2*radius, 0, 360);
		} else {
			int r = 2;
			path.addRectangle((float)(loc.preciseX() - r / 2), (float)(loc.preciseY() - r / 2),
					r, r);
		}
	}
	
	/**
	 * The source marker goes at the first point, and the target marker at the third-to-last point
	 * of the point list, not the last; the temporary SWT path is disposed right after filling.
	 */
	private void fillEndMarkers(org.eclipse.draw2d.Graphics g) {
		org.eclipse.swt.graphics.Path endPath = new org.eclipse.swt.graphics.Path(null);
		PointList pathPoints = path.getPointList();
		Point pt = pathPoints.getPoint(0);
		addConnectionEndShape(endPath, path.getSource(), pt);
		pt = pathPoints.getPoint(pathPoints.size() - 3);
		addConnectionEndShape(endPath, path.getTarget(), pt);
		g.fillPath(endPath);
		endPath.dispose();
	}
	
	private void paintRailroadSwitch(Graphics graphics, IConnectable connectable) {
		if (connectable instanceof RailroadSwitch) {
			DrawUtilities.paintFigure(graphics, (AbstractModelElement) connectable);
		}
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Releases the previous native path before replacing it.
		Utilities.dispose(shapePath);
		shapePath = new org.eclipse.swt.graphics.Path(null);
		DrawUtilities.addSegmentsToPath(shapePath, path.getSegments(), 1);
		Utilities.findBoundsOfPath(bounds, shapePath);
		// Bounds reach half the path width beyond the shape, but at least 4 on each side: width 20
		// expands by 10, width 2 by 4.
		float borderSize = (float)Math.max(ModelUtilities.getPathWidth(path) / 2.0, 4);
			bounds.expand(borderSize, borderSize);
		// Bounds are in model coordinates, while shapePath stays relative to the path's x/y.
		bounds.translate(path.getX(), path.getY());
		createLineColor(path.getLineColor());
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r) {
		// Paths without a line color cannot be hit; the tolerance is r plus half the path width.
		if (path.getLineColor() != null) {
			double w = r + ModelUtilities.getPathWidth(path) / 2.0;
			return PathPositions.isNearPath(path, x, y, w);
		}
		return false;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(shapePath);
	}
}
