/*
 * Renders a rectangle node that is rotated about its top-left corner. A fill material takes
 * precedence over a fill color, and a line material over a styled line color. update() builds an
 * axis-aligned box around the rotated corners in absolute coordinates and refreshes the cached
 * fill and line colors. paintFigure and containsPoint both decide what to draw or hit from those
 * cached colors.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class RectangleNodeFigure extends AbstractShapeFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			"x", 
			"y",
			"Rotation",
			"Width",
			"Height",
			"Line Color",
			"Line Width",
			"Line Style",
			"Fill Color");
	
	protected RectangleNode model;
	
	public RectangleNodeFigure(RectangleNode model) {
		super(model);
		this.model = model;
	}
	
	@Override
	public void paintFigure(Graphics g) {
		// Translating first and then rotating lets the path be built at the origin with just width
		// and height.
		g.translate((float) model.getX(), (float) model.getY());
		g.rotate(Utilities.getFixed45Angle(model.getRotation()));
		g.setAntialias(SWT.ON);
		
		Path path = new Path(Display.getCurrent());
		path.addRectangle(0f, 0f, (float) model.getWidth(), (float) model.getHeight());
		
		// With neither a material nor a fill color, the interior is left unpainted.
		if (model.getFillMaterial() != null) {
			g.setBackgroundPattern(Utilities.getPatternForMaterial(model.getFillMaterial(), getAlpha()));
			g.fillPath(path);
		} else if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPath(path);
		}

		g.setLineAttributes(new LineAttributes((float) model.getLineWidth()));
		
		if (model.getLineMaterial() != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));
			g.drawPath(path);
		} else if (lineColor != null) {
			// The line style is applied only in the color branch and is dropped after drawing, so
			// it does not carry over into later painting on the same Graphics.
			Utilities.applyLineStyle(g, model.getLineStyle(), model.getLineWidth());
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
			g.drawPath(path);
			Utilities.dropLineStyle(g);
		}
		
		path.dispose();
	}
	
	@Override
	public void update() {
		// Half the line width is added only when a line color is set; for example, line width 4
		// pushes every corner out by 2.
		double widthVector = model.getLineColor() == null ? 0 : model.getLineWidth() / 2;
		double x1 = model.getX() - widthVector;
		double x2 = model.getX() + model.getWidth() + widthVector;
		double y1 = model.getY() - widthVector;
		double y2 = model.getY() + model.getHeight() + widthVector;
		
		double[] points = new double[] { x1, y1, x2, y1, x2, y2, x1, y2};
		// The rotation pivot is (x,y), matching the translate-then-rotate in paintFigure, before
		// the corners are converted out of the group.
		Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
		Utilities.convertToAbsolute(points, model.getGroup());
		Utilities.findBoundsOfPoints(bounds, points);
		
		createFillColor(model.getFillColor());
		createLineColor(model.getLineColor());
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int precision) {
		// Applies the inverse of update()'s transform (group-relative, then translated, then
		// rotated back), so the test runs on the unrotated local rectangle.
		double[] point = new double[] { x, y };
		Utilities.convertToRelative(point, model.getGroup());
		Utilities.translatePoints(point, -model.getX(), -model.getY());
		Utilities.rotatePoints(point, -model.getRotation(), 0, 0);
		
		double bw = model.getLineWidth() / 2 + precision;
		// A filled rectangle hits anywhere inside, grown by half the line width plus precision
		// when an outline exists, or by precision alone otherwise. Unfilled, only a band of width
		// bw on each side of the border hits: with width 100, line width 2 and precision 3, bw =
		// 4, so x in [-4,104) hits but x in [4,96) does not.
		if (fillColor != null || model.getFillMaterial() != null) {
			if (lineColor != null) {
				if (point[0] >= -bw && point[0] < model.getWidth() + bw  && 
						point[1] >= -bw && point[1] < model.getHeight() + bw)
					return true;
			} 
			else if (point[0] >= -precision 					&& point[0] < model.getWidth()  + precision &&
					point[1] >= -precision 						&& point[1] < model.getHeight() + precision) {
				return true;
			}
		} else if (point[0] >= -bw && point[0] < model.getWidth() + bw  && 
				point[1] >= -bw && point[1] < model.getHeight() + bw &&
				// without fill only the border is hit
				!(point[0] >= bw && point[0] < model.getWidth() - bw &&
				point[1] >= bw && point[1] < model.getHeight() - bw))
			return true;
		return false;
	}
}
