/*
 * Exposes a fluid pipe's point list to the editor. Reads give single points, a copy of the list or
 * its size, and setPoints hands a whole list back to the model.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableFluidPipeline extends AbstractOriginableEditable<Pipe> implements IPointable {
	
	public EditableFluidPipeline(Pipe model) {
		super(model);
	}

	public Point getPoint(int i) {
		return model.getPointList().getPoint(i);
	}

	public PointList getPoints() {
		// Edits to the returned copy change the pipe only once the list is passed back to
		// setPoints.
		return model.getPointList().getCopy();
	}

	public void setPoints(PointList points) {
		model.setPointList(points);
	}

	public int getPointsCount() {
		return model.getPointList().size();
	}
}
