/*
 * Draws a road-markup traffic-light icon at the model's x/y: a gray polygon body, three stacked
 * red, yellow and green lenses, and a small white stand. It also reports bounds that match.
 * paintFigure moves the coordinate system to the light's position and then by ICON_DELTA, and
 * drawStand and the static drawOval helper draw relative to that origin. update repeats the same
 * 40 by 30 size and ICON_DELTA offset, so a change to either must be made in both methods.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class TrafficLightFigure extends AbstractFigure {

	private TrafficLight light;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Rotation"});
	
	public static final PointList TRAFFIC_LIGHT_OUTLINE;
	
	private static final PointList housingOutline = new PointList();
	private static final PointList visorOutline = new PointList();
	private static final Color frameColor = new Color(null, 80, 80, 80); 

	/**
	 * Public and not final, yet TRAFFIC_LIGHT_OUTLINE is built from it only once, when the class
	 * initialises, while paintFigure and update read it on every call.
	 */
	public static PrecisionPoint ICON_DELTA = new PrecisionPoint(0, -5);
	
	static {
		housingOutline.addPoint(0, 0);
		housingOutline.addPoint(2, -1);
		housingOutline.addPoint(4, -5);
		housingOutline.addPoint(10, -5);
		housingOutline.addPoint(12, -1);
		housingOutline.addPoint(15, 0);
		housingOutline.addPoint(15, 3);
		housingOutline.addPoint(0, 3);
		
		visorOutline.addPoint(0, 0);
		visorOutline.addPoint(2, -1);
		visorOutline.addPoint(12, -1);
		visorOutline.addPoint(15, 0);
		visorOutline.addPoint(15, 3);
		visorOutline.addPoint(0, 3);
		
		TRAFFIC_LIGHT_OUTLINE = PointGeometry.translatePoints(new PointList(new int[] {
				0, 		9,
				9, 		0,
				40, 	0,
				40, 	30,
				0, 		30,
			}),
			(Point) ICON_DELTA
		);
	}
	
	public TrafficLightFigure(TrafficLight light) {
		super(light);
		this.light = light;
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.translate((float) light.getX(), (float) light.getY());
		
		graphics.setLineWidth(1);
		
		int w = 40;
		
		Color frame = frameColor;
		graphics.setForegroundColor(frame);
		graphics.setBackgroundColor(frame);
		graphics.fillPolygon(TRAFFIC_LIGHT_OUTLINE);
		
		// A second shift by ICON_DELTA puts the origin at the offset top-left of the body box, so
		// the lenses and stand below are placed relative to that corner rather than the model
		// point.
		graphics.translate(ICON_DELTA);
		
		// spotlights stacked vertically near the right edge
		PrecisionPoint lensCenter = new PrecisionPoint();
		int rim = 3;
		// With rim 3 the centres are (34, 7), (34, 15) and (34, 23). The step of 8 leaves 2 pixels
		// between the 6-pixel lenses, and their right edge sits 3 pixels inside the 40-pixel body.
		int lensX = w - 3 - rim;
		int lensY = rim + 4;
		int lensStep = 2 * rim + 2;
		lensCenter.setLocation(lensX, lensY);
		drawOval(graphics, null, ColorConstants.red, lensCenter, rim);
		lensCenter.translate(0, lensStep);
		drawOval(graphics, null, ColorConstants.yellow, lensCenter, rim);
		lensCenter.translate(0, lensStep);
		drawOval(graphics, null, ColorConstants.green, lensCenter, rim);
		
		drawStand(graphics, 16, 16);
	}
	
	private void drawStand(Graphics graphics, int x, int y) {
		graphics.setLineWidth(1);
		graphics.setLineJoin(SWT.JOIN_ROUND);
		Color white = ColorConstants.white;
		Color frame = TrafficLightFigure.frameColor;
		
		// Everything below is relative to the stand centre; the opposite translate at the end
		// gives the caller its origin back.
		graphics.translate(x, y);
		
		int r = 4;
		int h = 2;
		int w = 7;
		
		Rectangle main = new Rectangle(-w, -h, 2 * w, 2 * h);
		graphics.setForegroundColor(white);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRoundRectangle(main, r, r);
		graphics.drawRoundRectangle(main, r, r);
		
		w -= 2;
		h = 6;
		
		graphics.drawPolyline(new int[] { -(w + 2), 1, -w + 1, -h, w - 1, -h, w + 2, 1 });
		
		r = 1;
		Rectangle legTop = new Rectangle(-r, -1, 2 * r, 2 * 3);
		Rectangle legBot = new Rectangle(legTop);
		legTop.translate(-w, 0);
		legBot.translate(w, 0);

		r = 2;
		graphics.setForegroundColor(white);
		graphics.setBackgroundColor(white);
		graphics.fillRoundRectangle(legTop, r, r);
		graphics.fillRoundRectangle(legBot, r, r);

		PrecisionPoint legTopP = new PrecisionPoint(-w, 0);
		PrecisionPoint legBotP = new PrecisionPoint(+w, 0);
		drawOval(graphics, frame, frame, legTopP, 1);
		drawOval(graphics, frame, frame, legBotP, 1);

		
		graphics.translate(-x, -y);
	}
	
	public static void drawOval(Graphics g, Color borderColor, Color fillColor, PrecisionPoint point, double radius) {
		// The box starts empty at (0, 0), is moved to the point and grown by the radius on every
		// side, so a centre of (34, 7) with radius 3 gives (31, 4, 6, 6). Fill comes before the
		// border so the outline lands on top, and a null colour skips that step.
		Rectangle bounds = new Rectangle();
        bounds.translate(point);
        bounds.expand(radius, radius);
        if (fillColor != null) {
            g.setBackgroundColor(fillColor);
            g.fillOval(bounds);
        }
        if (borderColor != null) {
            g.setForegroundColor(borderColor);
            g.drawOval(bounds);
        }
	}
	
	@Override
	public void update() {
		double width = 40.0;
		double height = 30.0;
		double shadowExpand = 0.0;
		// shadowExpand is 0, so the position is just the rounded model point. After the ICON_DELTA
		// shift the bounds span x to x + 40 and y - 5 to y + 25, matching the 40 by 30 outline
		// points and the offset passed with them.
		bounds.x = (int) Math.round(light.getX() - shadowExpand / 2);
		bounds.y = (int) Math.round(light.getY() - shadowExpand / 2);
		bounds.translate(ICON_DELTA);
		bounds.width = (int) Math.floor(width + shadowExpand);
		bounds.height = (int) Math.floor(height + shadowExpand);
	}

}
