/*
 * Reuses AbstractPolygoneFeedback's drawing for an EditablePolygonNode; the class adds nothing but
 * the editable type.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.editable.markup.EditablePolygonNode;

/**
 * Feedback of a polygon node: the outline of its polygon.
 */
public class PolygoneNodeFeedback extends AbstractPolygoneFeedback<EditablePolygonNode> {

	public PolygoneNodeFeedback(EditablePolygonNode editable) {
		super(editable);
	}
}
