/*
 * Edits a GIS model whose shape is a list of points, turning drags into GIS-specific handles and
 * operations and into a command that also records point-list clean-up. createHandles asks the
 * editable for its current indexes and builds one point handle per index; routes get two
 * connection handles in place of their end points. createCommand lets the parent build the usual
 * command. When exactly one point has moved, it also attaches a PropertyCommand with a new point
 * list, in which the points lying between the moved point and its neighbouring indexes are
 * removed.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.GISConnectionHandle;
import com.miremex.graphicaleditor.handles.point.GISPointHandle;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.GISConnectionOperation;
import com.miremex.graphicaleditor.operations.point.GISPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class GISPointableEditor extends PointableEditor {

	/**
	 * The model cast once in the constructor; createCommand reads the stored point list from it.
	 */
	AbstractPointableGIS pointable;
	/**
	 * The same editable as the parent's, cast once so the GIS index and point methods can be
	 * called on it.
	 */
	AbstractEditablePointableGIS<?> pointableEditable;

	public GISPointableEditor(AbstractModelElement model, IEditable editable) {
		super(model, editable);
		pointable = (AbstractPointableGIS) model;
		pointableEditable = (AbstractEditablePointableGIS<?>) editable;
	}
	
	@Override
	protected void createHandles() {
		if (supportsOperation(PointMoveOperation.class)) {
			// updateIndexes must run before getIndexes, so that the handles match the editable's
			// current points.
			pointableEditable.updateIndexes();
			List<Integer> list = pointableEditable.getIndexes();
			boolean isRouteConnection = pointableEditable instanceof EditableGISRoute;
			// Walks the indexes from last to first, so handles for higher indexes are added first.
			for (int i=list.size()-1; i>=0; --i) {
				int k = list.get(i);
				// For a route, its first and last points get no point handle; the two connection
				// handles added below stand for its ends.
				if (isRouteConnection && (k==0 || k==pointableEditable.getPointsCount()-1)) continue;
				handles.add(new GISPointHandle(pointableEditable, k));
			}
			if (isRouteConnection) {
				handles.add(new GISConnectionHandle((EditableGISRoute)pointableEditable, 0));
				handles.add(new GISConnectionHandle((EditableGISRoute)pointableEditable, 1));
			}
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(pointableEditable));
		}
	}
	
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		// Only supported operations get a GIS-specific instance. Everything else, including
		// unsupported classes, is left to the parent.
		if (supportsOperation(operationClass)) {
			if (operationClass == ConnectionOperation.class) {
				return (T)new GISConnectionOperation(pointableEditable);
			} else if (operationClass == PointMoveOperation.class) {
				return (T)new GISPointMoveOperation(pointableEditable);
			} else if (operationClass.isAssignableFrom(MoveOperation.class)) {
				return (T)new GISMoveOperation(pointableEditable);
			}
		}
		return super.createOperation(operationClass);
	}
	
	@Override
	public EditCommand createCommand() {
		List<Integer> indexes = pointableEditable.getIndexes();
		PointList plNew = pointableEditable.getPoints();		
		PointList plOld = pointable.getPointList();

		PointList plResult = null;
		
		// The comparison runs only when there are indexes and no point was added or removed, so
		// the two lists line up index by index.
		if (indexes != null  && pointableEditable.getIndexes().size()>0  &&  plOld.size() == plNew.size()) {
			PrecisionPoint pOld = new PrecisionPoint();
			PrecisionPoint pNew = new PrecisionPoint();
			int wasIndex = -1;
			//find single difference
			for (int i=0; i<plOld.size(); ++i) {
				plOld.getPoint(pOld, i);
				plNew.getPoint(pNew, i);
				if (!pOld.equals(pNew)) {
					// A second difference resets wasIndex to -1 and stops the loop, so a change to
					// several points gets no clean-up.
					if (wasIndex>=0) {
						wasIndex=-1;
						break;
					}
					wasIndex=i;
				}
			}
			//if found
			if (wasIndex>0){
				plResult = plNew.getCopy();
				// With false, the moved point itself stays and only the points between it and its
				// neighbouring indexes go.
				removeIntermidiatePoints(plResult, wasIndex, false, indexes);
			}
		}

		EditCommand result = super.createCommand();
		
		if (plResult!=null) {
			// The clean-up is added as an extra command on top of the parent's command.
			result.addExtraCommand(new PropertyCommand(getContainerElement(), pointable, "pointlist changed", plResult));
		}
		
		return result;
	}

	/**
	 * @param plResult point list to remove points from
	 * @param i - index to change
	 * @param actualIndex - if false, we don't remove i itself
	 * @param indexes actual points indexes
	 * @return true if intermediate points existed on both sides of i
	 */
	public static boolean removeIntermidiatePoints(PointList plResult, int i, boolean actualIndex, List<Integer> indexes) {
		// Worked example: with indexes [0,3,6] and i=3, currIndex is 1, prevI is 0 and nextI is 6.
		// It removes points 5 and 4, then point 3 if actualIndex is true, then points 2 and 1. It
		// returns true because both 6>4 and 0<2 hold.
		boolean result = false;
		int currIndex = indexes.indexOf(i);
		int prevI = currIndex;
		int nextI = currIndex;
		if (currIndex>0) prevI = indexes.get(currIndex-1);
		// At either end of indexes, the missing neighbour stays equal to currIndex, the position
		// within the list rather than a point index.
		if (currIndex<indexes.size()-1) nextI = indexes.get(currIndex+1);									
		
		// Points are removed from the highest index downward, and the upper side goes before i and
		// the lower side. Each removal therefore leaves the indexes still to be removed unchanged.
		for (int k=nextI-1; k>i; --k) {
			plResult.removePoint(k);
		}
		if (actualIndex) 	plResult.removePoint(i);
		
		for (int k=i-1; k>prevI; --k) {
			plResult.removePoint(k);
		}
		if (nextI>i+1 && prevI<i-1) result=true;	
		
		return result;
	}
	
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if (operationClass == ConnectionOperation.class) {
			// Connections are offered only when the editable is a Connection; every other class is
			// left to the parent.
			return pointableEditable instanceof Connection;
		}
		
		return super.supportsOperation(operationClass);
	}
	
}
