/*
 * Exposes a TargetLine's stored point list to the editor, reading points from the model and
 * replacing the whole list on writes, and flags a two-point line whose ends coincide as invalid.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableTargetLine  extends AbstractOriginableEditable<TargetLine> implements IPointable, IPositionable, IValidateable {

	public EditableTargetLine(TargetLine model)	{
		super(model);
	}

	@Override
	public Point getPoint(int index)	{
		return model.getPointList().getPoint(index);
	}

	@Override
	public PointList getPoints()	{
		// Returns a copy, so edits to the result do not reach the model until passed to setPoints.
		return model.getPointList().getCopy();
	}

	@Override
	public void setPoints(PointList points)	{
		model.setPointList(points);
	}

	@Override
	public int getPointsCount() {
		return model.getPointList().size();
	}

	@Override
	public boolean validate(Set<AbstractModelElement> refObjects) {
		// Only a two-point line can fail; lists of any other length, empty included, pass.
		if (model.getPointList().size() == 2)
			return !getPoint(0).equals(getPoint(1));
		return true;
	}
}
