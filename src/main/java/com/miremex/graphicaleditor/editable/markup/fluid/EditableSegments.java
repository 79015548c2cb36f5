/*
 * Lets the editor edit the points of any graphical element that is both a polyline and a segment
 * model. Reads come from the model's point list, and getPoints returns a copy, so changes reach
 * the model only through setPoints.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * The type bound lets one class cover every model type that has all three capabilities, instead of
 * one class per type.
 */
public class EditableSegments<T extends AbstractGraphicalElement & IPolylineModel & ISegmentModel> 
						extends AbstractOriginableEditable<T> implements IPointable {
			
	public EditableSegments(T model) {
		super(model);
	}

	public Point getPoint(int i) {
		return model.getPointList().getPoint(i);
	}

	public PointList getPoints() {
		return model.getPointList().getCopy();
	}

	public void setPoints(PointList points) {
		model.setPointList(points);
	}

	public int getPointsCount() {
		return model.getPointList().size();
	}
}
