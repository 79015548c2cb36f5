/*
 * Shows a connectable variable as the shadow of its parent element, drawn at the variable's
 * position. The constructor builds an editable for the model's parent, and FeedbackFactory makes a
 * shadow feedback for it. Paint, bounds, operation and scale are all handed to that inner
 * feedback. They are then shifted by the scaled offset between the variable and the parent, so
 * that the inner shape appears where the variable is.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ShadowFeedback extends AbstractFeedback {
	private EditableConnectableVariable connectable;
	private AbstractFeedback shadowFeedback;
	private AbstractGraphicalEditable parentEditable;
	
	private Rectangle shadowBounds = new Rectangle();
	
	public ShadowFeedback(EditableConnectableVariable v) {	
		connectable = v;
		// The parent of the variable's model must map to an AbstractGraphicalEditable, or this
		// cast fails while the feedback is being built.
		parentEditable = (AbstractGraphicalEditable) EditableFactory.createEditable(v.getModel().getParent()); 
		shadowFeedback = (AbstractFeedback) FeedbackFactory.createShadowFeedback(parentEditable);
	}

	@Override
	protected void paintFigure(Graphics gfx) {
		// The origin moves by the variable's offset from the parent, so the parent's shadow draws
		// around the variable.
		gfx.translate(Utilities.getScaled(connectable.getX() - parentEditable.getX(), scale),
				Utilities.getScaled(connectable.getY() - parentEditable.getY(), scale));
		shadowFeedback.paint(gfx);
	}

	@Override
	public Rectangle getBounds() {
		// The inner bounds are copied, not shared, before they are shifted by the same offset
		// paintFigure uses.
		bounds.setBounds(shadowFeedback.getBounds());
		bounds.translate(Utilities.getScaled(connectable.getX() - parentEditable.getX(), scale),
                Utilities.getScaled(connectable.getY() - parentEditable.getY(), scale));
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		// The inner feedback gets the same operation state, so its outline style matches this
		// one's.
		shadowFeedback.setOperation(operation, satellite);
		repaint();
	}

	@Override
	public void setScale(double scale) {
		super.setScale(scale);
		shadowFeedback.setScale(scale);
		repaint();
	}

}
