/*
 * Builds the replacement element for AbstractConvertCommand's swap: a RectangleNode from a
 * Rectangle, or a PolygonNode from a Polyline. Size or points and line colour come from the
 * source. ConvertHelper then adds the absolute position, rotation, draw mode and name.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Converts rectangles and polylines to area markup elements
 */
public class ConvertToAreasCommand extends AbstractConvertCommand {

	public ConvertToAreasCommand(AbstractContainerElement container, AbstractModelElement root){
		super(container, root);
	}

	@Override
	protected AbstractModelElement create(AbstractModelElement element){
		// Any other element type leaves el null, so copyGraphicalProperties does nothing and
		// create returns null, which makes doit move nothing.
		AbstractGraphicalElement el = null;
		if(element instanceof Rectangle){
			Rectangle src = (Rectangle)element;
			RectangleNode rect = (RectangleNode) ElementCreator.create(RectangleNode.class, getContainer());
			rect.setWidth(src.getWidth());
			rect.setHeight(src.getHeight());
			rect.setLineColor(src.getLineColor());
			el = rect;
		} else if(element instanceof Polyline){
			Polyline src = (Polyline)element;
			PolygonNode poly = (PolygonNode) ElementCreator.create(PolygonNode.class, getContainer());		
			// A copy is taken so that rotating the points leaves the source polyline's list
			// unchanged.
			PointList points = src.getPointList().getCopy();
			// Conversion should work regardless of rotation
			float rotation = ConvertHelper.getRotaion(src);
			// One reusable point is read, rotated by the summed rotation of the polyline and its
			// groups, and written back for each index, so the rotation is built into the polygon's
			// coordinates.
			PrecisionPoint p = new PrecisionPoint();
			for(int i = 0; i < points.size(); i++){
				points.getPoint(p, i);
				PointGeometry.rotate(p, rotation);
				points.setPoint(p, i);
			}
			poly.setPointList(points);
			poly.setLineColor(src.getLineColor());
			el = poly;
		}

		ConvertHelper.copyGraphicalProperties(element, el);
		return el;
	}
}
