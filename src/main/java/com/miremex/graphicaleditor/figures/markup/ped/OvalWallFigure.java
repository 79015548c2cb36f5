/*
 * Draws and hit-tests an elliptical wall centred on the model's x/y and rotated by the model's
 * rotation. Its radii are Radius X and either Radius Y or, when the Circle flag is set, Radius X
 * again. update computes the axis-aligned bounds of the rotated shape and passes the model's line
 * colour to createLineColor. paintFigure and containsPoint read the inherited lineColor. Painting
 * builds the ellipse around the origin of a local frame, and containsPoint maps the query point
 * into that same frame before testing the ellipse equation.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class OvalWallFigure extends AbstractShapeFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
		"x",
		"y",
    	"Rotation",
    	"Line Width",
    	"Fill Color",
    	"Line Color",
    	"Line Style",
    	"Wall Filling Type",
    	"Circle",
    	"Radius X",
    	"Radius Y"
	});

	private OvalWall model;
	
	public OvalWallFigure(OvalWall model) {
		super(model);
		this.model = model;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// Moves the origin to the centre so the arc below can be built around (0,0); the rotation
		// then turns about the centre.
		graphics.translate((float)model.getX(), (float)model.getY());
		graphics.rotate(Utilities.getFixed45Angle(model.getRotation()));
		graphics.setAntialias(SWT.ON);		
		graphics.setLineWidthFloat((float)model.getLineWidth());
		Path path = new Path(Display.getCurrent());
		// addArc takes the bounding box's top-left corner and size, so the box starts at minus
		// each radius and spans twice it; a full 360-degree sweep gives the whole ellipse.
		path.addArc(-(float)model.getRadiusX(), /*y0*/ -(float)effectiveRadiusY(), 
					 2f * (float)model.getRadiusX(), 2f * (float)effectiveRadiusY(), 
					 0f, 360f);
		path.close();
		// Nothing is stroked or filled when the model has neither a line colour nor a line
		// material; when a material is set it wins over the colour, both for the outline and for a
		// solid fill.
		if (model.getLineColor() != null || model.getLineMaterial() != null) {
			if (model.getLineMaterial() != null) {
				graphics.setForegroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));				
				graphics.drawPath(path);
			} else if (lineColor != null) {					
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
				graphics.drawPath(path);
			}
			// The solid fill reuses the outline's paint; filling types other than solid and
			// hatched leave the interior empty.
			switch (ModelUtilities.getFillingType(model)) {
			case SOLID_FILL:
				if (model.getLineMaterial() != null) {
					graphics.setBackgroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));
				} else if (lineColor != null) {					
					graphics.setBackgroundColor(lineColor);
					graphics.setAlpha(lineColorAlpha);
				}
				graphics.fillPath(path);
				break;
			case HATCHED_AREA:
				DrawUtilities.fillHatchedPath(graphics, path);
				break;				
			default:
				break;
			}
		}
		// The path is created on every paint, so it is released before returning.
		path.dispose();
	}
	
	/**
	 * With the Circle flag set the Y radius is ignored and Radius X is used for both axes.
	 */
	private double effectiveRadiusY() {
		return model.isCircle() ?
			model.getRadiusX() : 
			model.getRadiusY();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// Half the line width pads every side only when a line colour is set; e.g. centre (50,50),
		// radii 10 and 5, width 2 gives the box 39..61 by 44..56 before rotation.
		double w2 = model.getLineColor() == null ? 0d : model.getLineWidth() / 2d;
		double x0 = model.getX() - model.getRadiusX() - w2;
		double x1 = model.getX() + model.getRadiusX() + w2;
		double y0 = model.getY() - effectiveRadiusY() - w2;
		double y1 = model.getY() + effectiveRadiusY() + w2;
		double points[] = { x0, y0, x1, y0, x1, y1, x0, y1 };
		// The four corners are rotated about the centre and the bounds enclose the rotated
		// corners, so the result can be larger than the ellipse itself.
		Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		createLineColor(model.getLineColor());
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}			
	
	@Override
	public boolean containsPoint(double x, double y, int draggedAt) {
		double[] points = new double[] {x, y};
		// Moving to the centre and rotating back by the model rotation puts the point in the
		// ellipse's own axes.
		Utilities.translatePoints(points, -model.getX(), -model.getY());
		Utilities.rotatePoints(points, -model.getRotation(), 0, 0);
		// The hit ring extends half the line width plus the drag tolerance both inward and outward
		// from the nominal ellipse; inner radii are clamped at zero.
		double actualLineWidth = model.getLineWidth() / 2d + draggedAt;
		double innerA = Math.max(0d, model.getRadiusX() - actualLineWidth);
		double innerB = Math.max(0d, effectiveRadiusY() - actualLineWidth);
		double outerA = model.getRadiusX() + actualLineWidth;
		double outerB = effectiveRadiusY() + actualLineWidth;
		// Coordinates are squared in place so the test x*x/(a*a) + y*y/(b*b) <= 1 needs no square
		// root. E.g. radii 10 and 5, width 2 and no tolerance give outer 11/6 and inner 9/4. Point
		// (10,0) gives 100/121 <= 1, inside the outer ellipse, and 100/81 > 1, outside the inner
		// one, so it hits. On an unfilled wall, (0,0) misses.
		points[0] *= points[0];
		points[1] *= points[1];
		boolean outer = !(points[0] / (outerA * outerA) + points[1] / (outerB * outerB) > 1); 
		if (!outer) {
			return false;
		}
		// Only an unfilled wall excludes the interior, so only the ring around the outline counts
		// as a hit.
		if (ModelUtilities.getFillingType(model) == WallFillingTypeEnum.NO_FILL) {
			boolean filled = !(points[0] / (innerA * innerA) + points[1] / (innerB * innerB) > 1);
			if (filled) {
				return false;
			}
		}
		return true;
	}

}
