/*
 * Edits a Flow connection whose path is a point list stored in the model relative to the flow's
 * own x and y. Each point edit copies the list with getPoints, changes the copy and writes it back
 * with setPoints. The first and last points go through the source and target setters instead.
 * Removing points keeps the model's valve index on a point, and normalize and drop move the flow's
 * position or re-anchor its ends.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableFlow extends EditableConnection<Flow>
{
	private boolean pointsInitialized = false;
	/**
	 * Scratch point reused by setPoint(double, double, int) and insertPoint(int, int, int) so that
	 * no point is allocated per call; its coordinates are overwritten each time.
	 */
	private PrecisionPoint precisePoint = new PrecisionPoint();

	public EditableFlow(Flow model) {
		super(model);
	}

	private void initPoints()
	{
		pointsInitialized = true;
	}

	//========== Points ==========
	
	@Override
	public Point getPoint(int i)
	{
		if (!pointsInitialized)
		{
			initPoints();
		}
		
		return model.getPointList().getPoint(i);
	}

	@Override
	public PointList getPoints()
	{
		if (!pointsInitialized)
		{
			initPoints();
		}

		// Returns a copy, so callers can edit it freely; changes reach the model only through
		// setPoints.
		return model.getPointList().getCopy();
	}

	@Override
	public void setPoints(PointList points)
	{
		model.setPointList(points);
	}

	@Override
	public void setPoint(Point p, int i)
	{
		// End points arrive relative to the flow but are passed on shifted by the flow's x and y.
		// For example, p = (10, 5) on a flow at (100, 200) sets the source point to (110, 205).
		if (i == 0)
		{
			Point rp = p.getCopy();
			rp.translate(new PrecisionPoint(getX(), getY()));
			setSourcePoint(rp);
		}
		else if (i == getPointsCount()-1)
		{
			Point rp = p.getCopy();
			rp.translate(new PrecisionPoint(getX(), getY()));

			setTargetPoint(rp);
		}
		else
		{
			// Inner points stay relative and are replaced in a copy of the list, which is then
			// written back.
			PointList ps = getPoints();
			ps.setPoint(p, i);
			setPoints(ps);
		}
	}

	@Override
	public void setPoint(double x, double y, int i)
	{
		precisePoint.setPreciseX(x);
		precisePoint.setPreciseY(y);
		setPoint(precisePoint, i);
	}

	@Override
	public void addPoint(double x, double y)
	{
		PointList ps = getPoints();
		ps.addPoint(new PrecisionPoint(x, y));
		setPoints(ps);
	}

	@Override
	public void addPoint(Point p)
	{
		addPoint(p.x, p.y);
	}

	@Override
	public void insertPoint(Point p, int i)
	{
		PointList ps = getPoints();
		ps.insertPoint(p, i);
		setPoints(ps);
	}

	public void insertPoint(int x, int y, int i)
	{
		precisePoint.x = x;
		precisePoint.y = y;
		insertPoint(precisePoint, i);
	}

	@Override
	public void removePoint(int i)
	{
		PointList ps = getPoints();
		// The valve index is read before removal so that it can be compared with the removed index
		// afterwards.
		int valveIndex = model.getValveIndex();
		ps.removePoint(i);
		setPoints(ps);

		// ps.size() is the size after removal. The valve shifts down when the removed point was at
		// or before it, or when the removed point followed the valve and was the one before the
		// last. For example, with 5 points and the valve at 2, removing 3 leaves 4 points, and 3
		// equals the new last index, so the valve becomes 1.
		if (i <= valveIndex || 
				( i == ps.size() - 1 && valveIndex == i-1))
		{
			//If it was sticked to deleted point 
			int newValveIndex = valveIndex - 1;
			// The index is clamped to at least 1, so the valve is never moved onto the first
			// point.
			if (newValveIndex < 1) newValveIndex = 1;
			model.setValveIndex(newValveIndex);
		}
	}

	@Override
	public int getPointsCount()
	{
		return model.getPointList().size();
	}
	
	//========== End of Points ==========

	@Override
	public void normalize(IEditable parent)
	{
		PointList pointList = model.getPointList();
		Point p = pointList.getFirstPoint();
		// Moves the flow's position onto its first point and shifts every point back by the same
		// amount, so the first point becomes (0, 0) while position plus point stays the same. For
		// example, a first point of (5, -3) on a flow at (100, 100) moves the flow to (105, 97).
		if (p.x != 0 || p.y != 0)
		{
			PointList newPointList = pointList.getCopy();
			super.setX(getX() + p.x);
			super.setY(getY() + p.y);
			newPointList.translate(-p.x, -p.y);
			model.setPointList(newPointList);
		}
	}

	@Override
	public void drop(Set<AbstractModelElement> droppedModels)
	{
		PointList newPointList = null;
		// A source that was not dropped with the flow re-anchors the first point to the source's
		// position relative to the flow.
		if (getSource() != null && !droppedModels.contains(model.getSource()) 
				&& getSource() instanceof AbstractGraphicalElement)
		{
			AbstractGraphicalElement source = (AbstractGraphicalElement) getSource();
			newPointList = model.getPointList().getCopy();
			newPointList.setPoint(new Point(source.getX() - getX(), source.getY() - getY()), 0);
		}
		if (getTarget() != null && !droppedModels.contains(model.getTarget())
				&& getTarget() instanceof AbstractGraphicalElement)
		{
			AbstractGraphicalElement target = (AbstractGraphicalElement) getTarget();
			// The list is copied at most once, so source and target changes land in the same copy.
			if (newPointList == null)
			{
				newPointList = model.getPointList().getCopy();
			}
			newPointList.setPoint(new Point(target.getX() - getX(), target.getY() - getY()), 
					newPointList.size()-1);
		}
		// The model is written only when at least one end was re-anchored.
		if (newPointList != null)
		{
			model.setPointList(newPointList);
		}
		
		super.drop(droppedModels);
	}
	
	@Override
	public boolean validate(Set<AbstractModelElement> droppedModels)
	{
		// Validity is decided by ConnectionHelper from the source, target and flow alone;
		// droppedModels is not consulted.
		return ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel());
	}
}
