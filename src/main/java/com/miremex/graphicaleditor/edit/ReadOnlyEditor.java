/*
 * Shows an element's feedback while active but allows no edits. activate builds the feedback
 * through FeedbackFactory, adds a bounds feedback around it except for EditableEO, puts both on
 * the feedback layer and follows the zoom. deactivate removes both and the zoom listener.
 * supportsOperation always returns false and createCommand returns null. createOperation returns
 * an empty anonymous operation for any requested class.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.HashMap;
import java.util.Map;

public class ReadOnlyEditor extends AbstractEditor {
	
	protected AbstractFeedback feedback;
	AbstractFeedback boundsFeedback;
	protected IEditable editable;
	protected AbstractModelElement model;

	/**
	 * Both fields are checked for null: the bounds feedback is null for EditableEO, and both are
	 * null after deactivate.
	 */
	protected ZoomListener zoomListener = new ZoomListener() {
		
		@Override
		public void zoomChanged(double zoom) {
			if (feedback != null) {
				feedback.setScale(zoom);
			}
			if (boundsFeedback != null) {
				boundsFeedback.setScale(zoom);
			}
		}
	};

	public ReadOnlyEditor(AbstractModelElement model, IEditable editable) {
		this.editable = editable;
		this.model = model;
	}
	
	@Override
	public void activate() {
		Map<AbstractModelElement, IEditable> editTargets = new HashMap<AbstractModelElement, IEditable>(1, 1f);
		editTargets.put(model, editable);
		feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
		if (!(editable instanceof EditableEO)) {
			boundsFeedback = new BoundsFeedback(feedback);
		}
		// The factory result may be null, so the feedback is added to the layer only when one was
		// created.
		if (feedback != null) {
			getViewer().getFeedbackLayer().add(feedback);
		}
		if (boundsFeedback != null) {
			getViewer().getFeedbackLayer().add(boundsFeedback);
		}
		getViewer().getZoomManager().addZoomListener(zoomListener);
		// Calling the listener once with the current zoom, for example 2.0, scales the new
		// feedbacks before the first repaint.
		zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
		super.activate();
		getViewer().getFeedbackLayer().repaint();
	}

	@Override
	public void deactivate() {
		// The isActivated guard makes a repeated deactivate a no-op; nulling the fields keeps the
		// zoom listener from touching removed figures.
		if (isActivated()) {
			if (feedback != null) {
				getViewer().getFeedbackLayer().remove(feedback);
			}
			if (boundsFeedback != null) {
				getViewer().getFeedbackLayer().remove(boundsFeedback);
			}
			feedback = null;
			boundsFeedback = null;
			getViewer().getZoomManager().removeZoomListener(zoomListener);
			super.deactivate();
			getViewer().getFeedbackLayer().repaint();
			getViewer().getHandleLayer().repaint();
		}
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		// Any requested class gets an operation with AbstractEditOperation's default behaviour.
		return (T) new AbstractEditOperation() {
		};
	}

	@Override
	public boolean supportsOperation(
			Class<? extends IOperation> operation) {
		return false;
	}

	@Override
	public EditCommand createCommand() {
		return null;
	}
}
