/*
 * Draws and hit-tests a rectangular wall whose top-left corner is the model's x/y, sized by Width
 * and Height and rotated about that corner. The outline is painted with the model's line colour or
 * line material, and the interior follows its filling type. update computes the axis-aligned
 * bounds of the rotated, stroke-padded rectangle and passes the line colour to createLineColor.
 * containsPoint maps the query into the rectangle's own axes. It then tests either the whole area
 * or just the frame around the outline.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class RectangleWallFigure extends AbstractShapeFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
		"x",
		"y",
    	"Rotation",
    	"Width",
    	"Height",
    	"Wall Filling Type",
    	"Line Width",
    	"Line Color",
    	"Line Style",
    	"Fill Color"
	});	
	
	protected RectangleWall model;	
	
	public RectangleWallFigure(RectangleWall model) {
		super(model);
		this.model = model;
	}	
			
	@Override
	public void paintFigure(Graphics graphics) {
		// The origin becomes the corner so the rectangle is built at (0,0) and the rotation turns
		// about that corner.
		graphics.translate((float)model.getX(), (float)model.getY());
		graphics.rotate(Utilities.getFixed45Angle(model.getRotation()));
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidthFloat((float)model.getLineWidth());
		Path path = new Path(Display.getCurrent());
		path.addRectangle(0f, 
						  0f, 
						 (float)model.getWidth(), 
						 (float)model.getHeight());		
		// With neither a line colour nor a line material nothing is drawn; a material, when set,
		// takes precedence over the colour for both the outline and a solid fill.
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
		path.dispose();
	}	

	@Override
	public void update() {
		double w2 = model.getLineColor() == null ? 0d : model.getLineWidth() / 2d;
		double x0 = model.getX() - w2;
		double x1 = model.getX() + model.getWidth() + w2;
		double y0 = model.getY() - w2;
		double y1 = model.getY() + model.getHeight() + w2;
		double points[] = { x0, y0, x1, y0, x1, y1, x0, y1 };
		// Corners rotate about the top-left model position, the same pivot painting uses.
		Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		createLineColor(model.getLineColor());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	/**
	 * Integer overload that tests with no drag tolerance.
	 */
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int draggedAt) {
		double[] points = new double[] {x, y};
		// Translating then rotating back puts the point in the rectangle's unrotated frame with
		// its corner at the origin.
		Utilities.translatePoints(points, -model.getX(), -model.getY());
		Utilities.rotatePoints(points, -model.getRotation(), 0d, 0d);		
		// Half the line width plus the drag tolerance is the margin used around the edges.
		double actualLineWidth = model.getLineWidth() / 2d + draggedAt;
		if (ModelUtilities.getFillingType(model) != WallFillingTypeEnum.NO_FILL) {
			// A filled wall hits anywhere inside; the stroke margin is added only with a line
			// colour, otherwise only the drag tolerance widens the area. Lower edges are inclusive
			// and upper edges exclusive.
			if (lineColor != null) {
				return points[0] >= -actualLineWidth && points[0] < model.getWidth() + actualLineWidth &&
					   points[1] >= -actualLineWidth && points[1] < model.getHeight() + actualLineWidth;
			} else {
				return points[0] >= -draggedAt && points[0] < model.getWidth() + draggedAt &&
					points[1] >= -draggedAt && points[1] < model.getHeight() + draggedAt;				
			}
		} else { 
			boolean outer = points[0] >= -actualLineWidth && points[0] < model.getWidth() + actualLineWidth &&
							points[1] >= -actualLineWidth && points[1] < model.getHeight() + actualLineWidth;
			boolean inner =	points[0] >= actualLineWidth && points[0] < model.getWidth() - actualLineWidth && 
							points[1] >= actualLineWidth && points[1] < model.getHeight() - actualLineWidth;
			return outer && !inner;
		}
	}
	
}
