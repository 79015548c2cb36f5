/*
 * Draws an attractor marker (a small circle with a crosshair and a rotation arrow) centred on its
 * position, and keeps it at a constant screen size by dividing by the zoom factor. zoomChanged
 * stores the factor, clamped to at least 1, and calls update, which sizes the bounds. paintFigure
 * and containsPoint read the same factor, so the bounds, the drawing and the hit area all shrink
 * together in model units as the view zooms in. Positions are offset by the parent's position when
 * the parent is IAttractable.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;

public class AttractorFigure extends AbstractShapeFigure implements ZoomListener {

	private Attractor attractor;
	private double zoomFactor = 1;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x", "y",
			"Rotation"
	});
	
	/**
	 * Their sum, 12, is how far the second hit point lies from the centre, in screen pixels before
	 * dividing by the zoom factor.
	 */
	public static int LINE_LENGTH = 7;
	public static int LINE_OFFSET = 5;

	public AttractorFigure(Attractor attractor) {
		super(attractor);
		this.attractor = attractor;
	}
	
	@Override
	public void update() {
		// The box is a fixed 50 pixels on screen: at zoom factor 2 it is 25 units wide, and its
		// left edge is the absolute x minus 12.5, rounded.
		double zoom = 1 / zoomFactor;

		final double SIZE = 50;

		double width = SIZE * zoom;
		double height = SIZE * zoom;
		bounds.x = (int) Math.round(getAbsoluteX() - width / 2);
		bounds.y = (int) Math.round(getAbsoluteY() - height / 2);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	public boolean containsPoint(double x, double y, int delta) {
		double cx = getAbsoluteX();
		double cy = getAbsoluteY();
		
		// Negating the rotation puts the point straight below the centre at rotation 90, because y
		// grows downward; at zoom 1 it lies 12 units away.
		double phi = -attractor.getRotation() * Math.PI / 180;
		double r = (LINE_LENGTH + LINE_OFFSET) / zoomFactor;
		double lx = r * Math.cos(phi) + cx;
		double ly = -r * Math.sin(phi) + cy;
	
		double dcl = Math.hypot(cx - x, cy - y);
		double dll = Math.hypot(lx - x, ly - y);
		
		// A hit is a point within delta plus 4 screen pixels of the centre, or within delta plus 2
		// of the rotation point.
		double mindc = delta + 4 / zoomFactor;
		double mindl = delta + 2 / zoomFactor;
		
		if (dcl < mindc || dll < mindl) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void paintFigure(Graphics f) {
		f.translate((float) getAbsoluteX(), (float) getAbsoluteY());
		// All coordinates below are screen pixels around the attractor's centre.
		f.scale(1 / zoomFactor);

		f.setAntialias(SWT.ON);
		f.setLineWidthFloat(1);
		
		f.setBackgroundColor(ColorConstants.white);
		f.setForegroundColor(ColorConstants.black);

		int rOval = 3;
		f.drawOval(-rOval, -rOval, 2 * rOval, 2 * rOval);
		
		double hzSize = 0.5;
		int zero = 0;
		float pzOffs = 0.5f;
		
		// The half-pixel shift for the 1x1 centre square is undone right after, so the ticks and
		// the arrow use the unshifted origin.
		f.translate(pzOffs, pzOffs);
		f.drawRectangle(new PrecisionRectangle(-hzSize, -hzSize, 2 * hzSize, 2 * hzSize));
		f.translate(-pzOffs, -pzOffs);
		
		int smallLineX = 4;
		int bigLineX = 7;

		f.drawLine(smallLineX, zero, bigLineX, zero);
		f.drawLine(-smallLineX, zero, -bigLineX, zero);
		f.drawLine(zero, -smallLineX, zero, -bigLineX);
		f.drawLine(zero, smallLineX, zero, bigLineX);

		float rot = attractor.getRotation() + 90;
		DrawUtilities.drawAttractorArrow(f, rot);
	}
	
	private double getAbsoluteX() {
		double x = attractor.getX();
		AbstractModelElement parent = attractor.getParent();
		if (parent instanceof IAttractable) {
			x += ((AbstractGraphicalElement) parent).getX();
		}
		return x;
	}
	
	private double getAbsoluteY() {
		double y = attractor.getY();
		AbstractModelElement parent = attractor.getParent();
		if (parent instanceof IAttractable) {
			y += ((AbstractGraphicalElement) parent).getY();
		}
		return y;
	}

	@Override
	public void zoomChanged(double zoomFactor) {
		this.zoomFactor = Math.max(1, zoomFactor);
		update();
	}
}
