/*
 * Shows one point handle per point of a pointable element, plus a label handle when supported, and
 * rebuilds them when the number of points changes. activate registers a listener on the model
 * element and deactivate removes it. The listener compares the new point list's size with
 * pointsCount, which createHandles records. On a mismatch, updateHandles takes the old handles off
 * the handle layer, recreates them, applies the current zoom and adds them back.
 * createCompaundEditor wraps the same element and editable in a PolylineEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.geometry.PointList;

public class PointableEditor extends GenericEditor implements ICreateCompaundEditor {

	/**
	 * Number of points the current handles were created for; it stays 0 when point moves are not
	 * supported.
	 */
	protected int pointsCount = 0;
	private AbstractModelElement modelElement;

	@Override
	public PolylineEditor createCompaundEditor() {
		return new PolylineEditor(modelElement, editable);
	}

	public PointableEditor(AbstractModelElement modelElement, IEditable editable) {
		super(modelElement, editable);
		this.modelElement = modelElement;
	}

	@Override
	public void activate() {
		super.activate();
		modelElement.addPropertyChangeListener(pointListListener);
	}
	
	@Override
	public void deactivate() {
		modelElement.removePropertyChangeListener(pointListListener);
		super.deactivate();
	}	

	@Override
	protected void createHandles() {
		if (supportsOperation(PointMoveOperation.class)) {
			IPointable pointable = (IPointable) this.editable;
			// Each handle is bound to one point index, so an element with 3 points gets handles 0,
			// 1 and 2 and pointsCount becomes 3.
			for (int i = 0; i < pointable.getPointsCount(); i++) {
				handles.add(new PointHandle(this.editable, i));
			}
			pointsCount = pointable.getPointsCount();
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}

	protected void updateHandles() {
		// Handles are removed from the layer before the list is cleared, because once cleared the
		// old figures can no longer be found to remove.
		for (AbstractHandle h : handles)
			getViewer().getHandleLayer().remove(h);
		handles.clear();
		createHandles();
		double scale = getViewer().getZoomManager().getZoom();
		// The zoom scale is set on each new handle before it is added, so it matches the current
		// view.
		for (AbstractHandle h : handles) {
			h.setScale(scale);
			getViewer().getHandleLayer().add(h);
		}

		getViewer().getFeedbackLayer().repaint();
	}

	private PropertyChangeListener pointListListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only "pointlist changed" events carrying a PointList count; a change from 4 points
			// to 4 keeps the handles, while 4 to 5 rebuilds them.
			if ("pointlist changed".equals(evt.getPropertyName())) {
				if (evt.getNewValue() instanceof PointList) {
					PointList pl = (PointList) evt.getNewValue();
					if (pl.size() != pointsCount) {
						updateHandles();
					}
				}
			}
		}
	};
}
