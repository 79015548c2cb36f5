/*
 * Draws a jib crane: a dotted reach circle, a tint over the allowed rotation range when the reach
 * comes near a path or conveyor, the jib body by crane type, the cabin, the trolley and a shaded
 * blocked zone. update caches the dimensions from EditableCrane, the colours, the bounds, the
 * overlap flag and the jib tip point. paintFigure and containsPoint read those cached values, so
 * update has to run after a property change before drawing or hit testing. dispose releases both
 * colours.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.PathPositions;
import com.miremex.ui.LineSegment;
import com.miremex.util.CollectionUtils;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class CraneFigure extends AbstractFigure implements Disposable {

	private Crane crane;

	private boolean overlapping = false;
	private float jibLength = 0;
	private float craneHeight = 0;
	private float trolleyLocation = 0;
	private FigureColor bodyColor = new FigureColor();
	private FigureColor cabinColor = new FigureColor();
	private PrecisionPoint jibPoint = new PrecisionPoint();
	/**
	 * The segment is built once from location and jibPoint; update changes those two objects in
	 * place rather than replacing them.
	 */
	private LineSegment outline = new LineSegment(location, jibPoint);

	private EditableCrane editableCrane;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x", "y",
		"CRANE_BLOCKED_ZONE_ANGLE",
		"CRANE_BLOCKED_ZONE_START_ANGLE",
		"CRANE_BLOCKED_ZONE_ENABLED",
		"CRANE_JIB_ANGLE",
		"CRANE_JIB_LENGTH",
		"CRANE_CABIN_COLOR_PROP",
		"CRANE_COLOR_PROP",
		"CRANE_STYLE",
		"TROLLEY_LOCATION",
		"Rotation",
	});

	public CraneFigure(Crane node) {
		super(node);
		crane = node;
		editableCrane = new EditableCrane(crane);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		DrawUtilities.translateGraphics(g, crane, 1);

		float jibAngle = (float) crane.getJibAngle();
		// Clamped to at least 1 degree before it sets the sweep of both sectors.
		float blockedAngle = (float) Math.max(1, crane.getBlockedZoneAngle());
		float blockedStartAngle = (float) crane.getBlockedZoneStartAngle(); 

		float r = jibLength;
		// Tower jibs start behind the mast by a third of the reach: with r 90 the jib frame runs
		// from -30 to 90, so w is 120.
		float cabinOffset = -r / 3;

		int alpha = g.getAlpha();

		Path circle = new Path(null);
		DrawUtilities.addOval(circle, PointGeometry.ORIGIN, r);

		g.setForegroundColor(ColorConstants.black);
		g.setBackgroundColor(g.getForegroundColor());

		g.setLineWidth(0);
		g.setLineStyle(Graphics.LINE_CUSTOM);
		g.setLineDash(FigureConstants.LINE_DOTTED_PATTERN);

		g.drawPath(circle);

		// When the reach touches a path or conveyor, the allowed range is tinted at 50/255 of the
		// figure alpha, about 20 percent.
		if (overlapping) {
			g.setBackgroundColor(g.getForegroundColor());
			bodyColor.setBackground(g);
			g.setAlpha((int) (50.0 * getAlpha() / 255.0));

			// Fill the circle sector resp. full circle of theoretical jib rotation range
			if (crane.isBlockedZoneEnabled()) {
				Path sectorPath = new Path(null);
				// This sweep leaves out the blocked angle; the overlay below starts at the same
				// angle and sweeps the blocked angle the other way, so the two sectors together
				// cover the circle.
				sectorPath.addArc(-r, -r, r * 2, r * 2, -blockedStartAngle,
										360f - blockedAngle);
				sectorPath.lineTo(0, 0);
				sectorPath.close();
				g.fillPath(sectorPath);
				sectorPath.dispose();
			} else {
				g.fillPath(circle);
			}
		}

		// Alpha is restored before the body is drawn, so only the tint is translucent.
		circle.dispose();
		g.setAlpha(alpha);
		g.setLineStyle(Graphics.LINE_SOLID);

		// The body is drawn along the positive x axis in this rotated frame; the rotation is
		// undone before the blocked overlay, which uses the unrotated frame.
		DrawUtilities.rotateGraphics(g, jibAngle);

		if (bodyColor.isVisible()) {
			bodyColor.setForeground(g);
			bodyColor.setBackground(g);

			switch (crane.getType()) {
			case industrial: {
				g.setLineWidthFloat(craneHeight / 2);
				Path jib = new Path(null);
				// A solid bar 0.6 of the height wide runs from the pivot out to the reach, plus a
				// disc of radius 0.8 of the height at the pivot.
				float d = 0.6f * craneHeight;
				jib.addRectangle(0, -d / 2, r, d);
				g.fillPath(jib);
				jib.dispose();

				Path block = new Path(null);
				DrawUtilities.addOval(block, new PrecisionPoint(), 0.8 * craneHeight);
				g.fillPath(block);
				block.dispose();
			} break;
			case towerCatHead:
			case towerFlatTop: {
				float w = r - cabinOffset;
				float lineWidth = 1f / 8 * craneHeight;
				g.setLineWidthFloat(lineWidth);
				Path jib = new Path(null);
				jib.addRectangle(cabinOffset, -craneHeight / 2, w, craneHeight);
				Path truss = new Path(null);
				// There is one crossed truss cell per crane height of jib: w 120 and height 10
				// give 12 cells of step 10; below half a height the count is 0 and no cells are
				// drawn.
				int count = Math.round(w / craneHeight);
				float step = w / count;
				float x0 = cabinOffset + step / 2;
				for (int i = 0; i < count; i++) {
					truss.moveTo(x0 - step / 2 + i * step, craneHeight / 2);
					truss.lineTo(x0 + step / 2 + i * step, -craneHeight / 2);
					truss.moveTo(x0 - step / 2 + i * step, -craneHeight / 2);
					truss.lineTo(x0 + step / 2 + i * step, craneHeight / 2);
				}

				g.drawPath(jib);
				jib.dispose();

				g.setLineWidthFloat(lineWidth / 2);
				g.drawPath(truss);
				truss.dispose();

				Path block = new Path(null);
				block.addRectangle(-craneHeight / 2, -craneHeight / 2,
										 craneHeight, craneHeight);
				g.fillPath(block);
				block.dispose();
			} break;
			default: break;
			}
		}

		if (cabinVisible(crane) && cabinColor.isVisible()) {
			cabinColor.setForeground(g);
			cabinColor.setBackground(g);

			Path cabin = new Path(null);
			float d = (float) MaterialUtilities.getCraneCabinWidth(crane);
			float cw = 1.9f * d;
			// The cabin sits on the positive y side of the jib and is 1.9 times as wide as the
			// cabin width from MaterialUtilities.
			cabin.addRectangle(-cw / 2, craneHeight / 2, cw, d);
			g.fillPath(cabin);

			cabin.dispose();
		}

		if (bodyColor.isVisible()) {
			g.setForegroundColor(ColorConstants.gray);
			g.setBackgroundColor(ColorConstants.gray);

			Path trolley = new Path(null);
			float d = craneHeight;
			// The trolley is a square of side craneHeight, centred at the cached trolley distance
			// along the jib, then filled and outlined.
			trolley.addRectangle(trolleyLocation - d / 2, -d / 2, d, d);
			g.setLineWidth(1);
			g.fillPath(trolley);
			g.drawPath(trolley);
			trolley.dispose();
		}

		DrawUtilities.rotateGraphics(g, -jibAngle);

		g.setForegroundColor(ColorConstants.black);

		if (crane.isBlockedZoneEnabled()) {
			// The part outside, go over by stroke
			g.setBackgroundColor(g.getForegroundColor());
			// The blocked sector is overlaid at 40/255 of the figure alpha, whether or not the
			// crane overlaps anything.
			g.setAlpha((int) (40.0 * getAlpha() / 255.0));
			Path sectorPath = new Path(null);
			sectorPath.addArc(-r, -r, r * 2, r * 2, -blockedStartAngle,
								  -blockedAngle);
			sectorPath.lineTo(0, 0);
			sectorPath.close();
			g.fillPath(sectorPath);
			sectorPath.dispose();
		}
	}

	/**
	 * Returns true if the cabin should be visible otherwise false
	 * @param node crane
	 * @return visiblity of cabin
	 */
    public static boolean cabinVisible(Crane node) {
    	return node.getCabinColor() != null &&
							 (node.getType() == JibCraneType.towerCatHead ||
								node.getType() == JibCraneType.towerFlatTop);
	}

	@Override
	public void update() {
		// These values are cached for painting and hit testing.
		jibLength = (float) editableCrane.getLenght();
		craneHeight = (float) editableCrane.getHeight();
		trolleyLocation = (float) editableCrane.getTrolletLocation();

		bodyColor.createColor(this, crane.getColor(), null);
		cabinColor.createColor(this, crane.getCabinColor(), null);

		int buf = 5; // act as if the object's bounds were 5 pixels wider on all sides

		double zoom = 1;

		// The bounds, the overlap test and the jib tip use the jib length converted to pixels, not
		// the cached jibLength.
		double r = ScaleUtilities.toPixels(crane, crane.getJibLength());

		PointGeometry.copyLocation(crane, location);
		
		double width = 2 * r * zoom;
		double height = 2 * r * zoom;
		// The bounds are a square of side 2r centred on the crane, then grown by buf: r 100 at x
		// 300 gives x 200 and width 200, then 195 and 210.
		bounds.x = (int) Math.round(crane.getX() * zoom - width / 2);
		bounds.y = (int) Math.round(crane.getY() * zoom - height / 2);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
		bounds.expand(buf, buf);

		overlapping = findOverlapPath(crane.getLevel(), location, r) != null;

		// The jib tip is (r, 0) rotated by the jib angle, then moved to the crane location, which
		// copyLocation must have filled first.
		jibPoint.setPreciseLocation(r, 0);
		PointGeometry.rotate(jibPoint, (float) crane.getJibAngle());
		jibPoint.translate(location);
	}

	/** Returns the object if some overlaps with crane*/
	public static AbstractModelElement findOverlapPath(Level l, Point p, double r) {
		// Returns the first Path or Conveyor from the level search whose segments come within r of
		// p, or null when none does.
		AbstractMarkup result = null;
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(l);
		// Without a viewer no figure is found, so every candidate gets the full distance test.
		FigureManager fm = viewer == null ? null : viewer.getFigureManager();
		PrecisionPoint pp = new PrecisionPoint();
		for (AbstractMarkup path : (List<AbstractMarkup>) (List) ObjModelUtils.findElements(l,
				CollectionUtils.toSet(com.miremex.objectmodel.elements.graphical.markup.Path.class,
						Conveyor.class),
				false, CollectionUtils.toSet(ConveyorNetwork.class, Network.class, Level.class), false)) {
			AbstractFigure pathFigure = fm == null ? null : fm.getFigureByModelElement(path);
			// paths without a figure are always checked, others only when their bounds are near the point
			if (pathFigure != null && !pathFigure.getBounds().getExpanded(r, r).contains(p)) {
				continue;
			}

			// The point is shifted by the path's x and y before the distance test against its
			// segments.
			pp.setLocation(p);
			pp.translate(-path.getX(), -path.getY());

			if (PathPositions.getDistance((ISegmentModel) path, pp) <= r) {
				result = path;
				break;
			}
		}

		return result;
	}

	@Override
	public boolean containsPoint(double x, double y, int delta) {
		// A point inside the reach whose angle lies between the normalized start and the start
		// plus the blocked angle hits the blocked zone.
		if (crane.isBlockedZoneEnabled()) {
			Vector rp = new Vector(x - location.preciseX(), y - location.preciseY());
			double len = rp.getLength();
			double angle = PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, rp);
			double start = PointGeometry.normalizeAngle(crane.getBlockedZoneStartAngle());
			if (len <= jibLength && start <= angle &&
									angle <= start + crane.getBlockedZoneAngle()) {
				return true;
			}
		}
		// Otherwise a hit is a point within delta plus half the crane height of the jib line from
		// location to jibPoint.
		return outline.isNear(x, y, delta + craneHeight / 2);
	}

	@Override
	public void dispose() {
		bodyColor.dispose();
		cabinColor.dispose();
	}
}
