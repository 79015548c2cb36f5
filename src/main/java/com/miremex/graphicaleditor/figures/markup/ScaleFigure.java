/*
 * Draws a ruler: a baseline with end ticks, value and unit labels, intermediate labels at a
 * rounded step, alternating black and white bands, and a pixels-per-meter caption. It hides itself
 * when the parent agent type's space is GIS. Painting scales the Graphics by 1/zoom and multiplies
 * model lengths by zoom, so text and ticks keep a fixed on-screen size. update() measures the
 * label texts to size the rotated bounds, and zoomChanged stores the zoom and reruns update().
 * Font metrics are read once, at class load, from a GC on the current display.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ScaleFigure extends AbstractFigure implements ZoomListener {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x",
			"y",
			"Width",
			"Length",
			"Type",
			"Length Model",
			"Length Units",
			"Scale",
			"Inherited From Parent Agent Type",
			"Rotation");
	
	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	private Scale scale;
	private double zoom = 1;
	
	/**
	 * Set in the static block so the labels sit above the tick marks by one character height plus
	 * 2.
	 */
	public static final int LABEL_POSITION_Y;
	public static final int PIXEL_PER_METER_POSITION_Y = 5;
	public static final int PIXEL_PER_METER_POSITION_X = 10;
	public static final int MARK_HEIGHT = 7;
	public static int CHAR_HEIGHT;
	public static int CHAR_WIDTH;

	static {
		GC gc = new GC(Display.getCurrent());
		FontMetrics fm = gc.getFontMetrics();
		CHAR_WIDTH = fm.getAverageCharWidth();
		CHAR_HEIGHT = fm.getHeight();
		LABEL_POSITION_Y = -MARK_HEIGHT - CHAR_HEIGHT - 2;
		gc.dispose();
	}

	public ScaleFigure(Scale scale) {
		super(scale);
		this.scale = scale;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Visibility is recomputed on every update, so a change of space type takes effect on the
		// next update.
		setVisible(!isGisSpace());
		GC gc = new GC(Display.getCurrent());
		Point point = gc.textExtent(Utilities.formatDoulbe(ScaleUtilities
				.getRulerUnitLength(scale)));

		Point unitLabel = gc.textExtent(ScaleUtilities.getUnitsName(scale));
		Point sizeLabel = gc.textExtent(Utilities.getPixelsPerMeterText(scale));
		int charWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		
		// The pixel sizes of the text plus 10 pixels of padding are divided by zoom to get model
		// units; for example, a 60-pixel label at zoom 2 gives w = 35.
		double b = 5 * 2;
		double w = (Math.max(point.x, unitLabel.x) + b) / zoom; // text length
		double h = (Math.abs(LABEL_POSITION_Y) + b) / zoom;
		double left = scale.getX() - (b + charWidth) / zoom;
		// The right edge covers whichever is longer, the ruler or the pixels-per-meter caption,
		// plus room for the end label.
		double right = scale.getX()
				+ Math.max(scale.getLength(), (sizeLabel.x + PIXEL_PER_METER_POSITION_X) / zoom) + w;
		double top = scale.getY() - h;
		double bottom = scale.getY() + h;
		
		double[] points = new double[] { left, top, right, top, right, bottom, left, bottom };
		Utilities.rotatePoints(points, scale.getRotation(), scale.getX(), scale.getY());
		Utilities.findBoundsOfPoints(bounds, points);
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT,
				SWT.JOIN_MITER));
		g.translate((float)scale.getX(), (float)scale.getY());
		
		g.rotate(scale.getRotation());
		
		// After this scale, model lengths are multiplied by zoom; for example, length 100 at zoom
		// 2 draws to pixel 200, which the scale maps back to 100 model units.
		g.scale(1.0 / zoom);

		double length = scale.getLength();
		g.drawLine(0, 0, (int) (length * zoom), 0);
		g.drawLine(0, -MARK_HEIGHT, 0, 0);
		g.drawLine((int) (length * zoom), -MARK_HEIGHT, (int) (length * zoom),
				0);

		String lengthUnitsValue = Utilities.formatDoulbe(ScaleUtilities
				.getRulerUnitLength(scale));
		String lengthUnitsName = ScaleUtilities.getUnitsName(scale);

		int lengthUnitsLabelX = (int) ((length * zoom) + CHAR_WIDTH);
		// The "0" label is centred roughly under the origin by shifting it left by 1.5 average
		// character widths plus 2.
		g.drawText("0", -(CHAR_WIDTH + CHAR_WIDTH / 2 + 2), LABEL_POSITION_Y);
		g.drawText(lengthUnitsValue, lengthUnitsLabelX, LABEL_POSITION_Y);
		g.drawText(lengthUnitsName, lengthUnitsLabelX, LABEL_POSITION_Y
				+ CHAR_HEIGHT + 3);
		drawRulerLabels(g, CHAR_WIDTH);

		// The band period is the nice step converted by the ruler scale; side -3 places the bands
		// 3 pixels above the baseline.
		drawAlternatingBands(g, findNiceStep(ScaleUtilities.getRulerUnitLength(scale))
				* ScaleUtilities.getRulerScale(scale), -3);

		g.drawText(Utilities.getPixelsPerMeterText(scale), PIXEL_PER_METER_POSITION_X,
				PIXEL_PER_METER_POSITION_Y);

	}

	private boolean isGisSpace() {
		if (scale.getParent() instanceof ActiveObjectClass
				&& ModelUtilities.getSpaceType((ActiveObjectClass) scale.getParent()) == SpaceTypeEnum.GIS) {
			return true;
		}
		return false;
	}
	
	private void drawRulerLabels(Graphics g, int charWidth) {
		double rulerUnitLength = ScaleUtilities.getRulerUnitLength(scale);
		double labelWidthRange = 2;
		double step = findNiceStep(rulerUnitLength);

		// Estimates the widest label (twice the step) plus one character; the loop runs only while
		// the on-screen step exceeds this width, so crowded labels are dropped altogether.
		int textWidth = charWidth
				* (Utilities.formatDoulbe(labelWidthRange * step).length() + 1);
		double rulerScale = ScaleUtilities.getRulerScale(scale);

		for (double d = step; step * rulerScale*zoom  > textWidth && d < rulerUnitLength; d += step) {
			String label = Utilities.formatDoulbe(d);
			int labelWidth = label.length() * charWidth;
			double x = d * rulerScale*zoom  - labelWidth / 2;
			// Skips a label whose half-width would reach the end label.
			if ((rulerUnitLength - d)*zoom * rulerScale > labelWidth/2)
				g.drawText(label, (int) x, LABEL_POSITION_Y);
		}
	}

	private void drawAlternatingBands(Graphics g, double gapSize, double side) {
		int length = (int) scale.getLength();

		// Each band is half a step wide, and the last one is cut to the remainder; for example,
		// length 23 and half-step 5 give bands i = 0..4, and the last is 23 % 5 = 3 wide.
		gapSize /= 2;

		for (int i = 0; i < length / gapSize; i++) {
			double bandWidth = gapSize*zoom ;
			int x = (int) (gapSize * i * zoom);
			if (gapSize * (i + 1) > length)
				bandWidth = (length % gapSize)*zoom ;
			// Odd bands are filled black; even bands are white and also get a tick line of length
			// 2*side from the baseline.
			if (i % 2 == 1) {
				g.setBackgroundColor(ColorConstants.black);
				g.setForegroundColor(ColorConstants.black);	
			} else {
				g.setBackgroundColor(ColorConstants.white);
				g.setForegroundColor(ColorConstants.black);
				g.drawLine(x, 0, x, (int) (side * 2));
			}
			g.fillRectangle(x, 0, (int) bandWidth,
					(int) side);
			g.drawRectangle(x, 0, (int) bandWidth,
					(int) side);
		}
	}

	/**
	 * Picks the largest of 1, 2 or 5 times 10^a that lies below half the size, where a is the
	 * decade of that half. Size 30 gives half 15, steps 10, 20, 50 and result 10; size 12 gives
	 * half 6, steps 1, 2, 5 and result 5. The sign of size is restored at the end.
	 */
	private double findNiceStep(double size) {
		double length = Math.abs(size) / 2;
		double a = Math.floor(Math.log(length) / Math.log(10));

		double[] steps = { 1 * Math.pow(10, a), 2 * Math.pow(10, a), 5 * Math.pow(10, a) };
		double[] ds = new double[steps.length];
		for (int i = 0; i < ds.length; i++)
			ds[i] = length - steps[i];
		int result = 0;
		for (int i = 0; i < ds.length; i++)
			if (ds[i] > 0 && ds[i] < ds[result])
				result = i;
		return (Math.signum(size) * steps[result]) ;
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		update();
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int precision) {
		// In the ruler's unrotated frame, the hit area spans from -1 to length+1 along the ruler
		// and from -21 to 11 across it.
		double[] point = new double[] { x, y };
		Utilities.translatePoints(point, -scale.getX(), -scale.getY());
		Utilities.rotatePoints(point, -scale.getRotation(), 0, 0);
		double b = 1;
		if (point[0] >= -b								&& point[0] < scale.getLength() + b &&
				point[1] >= -b - 20 	&& point[1] < 10 + b)
			return true;
		return false;
	}
}
