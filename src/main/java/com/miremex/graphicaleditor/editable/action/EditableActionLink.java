/*
 * Records how a target action element is attached to a source element, so that the attachment can
 * later be undone. The constructor classifies the link by comparing origins: next element first,
 * then loop body, then the true or false action of a decision. If none of these match, linkKind
 * stays null and drop does nothing. drop sets the target's previous pointer and the matching
 * source field, then clears linkKind so that a second call has no effect.
 */
package com.miremex.graphicaleditor.editable.action;

import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;

public class EditableActionLink {
	private EditableActionElement<?> source;
	private EditableActionElement<?> target;
	private Object linkKind;
	private boolean connected;
	private AbstractActionElement linkedElement;

	public EditableActionLink(EditableActionElement<?> source,
			EditableActionElement<?> target, boolean connected, AbstractActionElement linkedElement) {
		this.source = source;
		this.target = target;
		this.connected = connected;
		this.linkedElement = linkedElement;
		if (source.getOrigin().getNext() == target.getOrigin()) {
			linkKind = "Decision Link to Next Element";
		} else {
			if (source instanceof EditableLoop) {
				if (((EditableLoop) source).getOrigin().getBodyAction() == target
						.getOrigin()) {
					linkKind = "Fisrt element of loop body";
				}
			} else if (source instanceof EditableDecision) {
				if (((EditableDecision) source).getOrigin().getTrueAction() == target
						.getOrigin()) {
					linkKind = "True Action";
				} else if (((EditableDecision) source).getOrigin()
						.getFalseAction() == target.getOrigin()) {
					linkKind = "False Action";
				}
			}
		}
	}
	
	public void drop() {
		if (linkKind != null) {
			((AbstractActionElement) target.getModel())
					.setPrevious(connected ? linkedElement : null);
			// Kinds are compared by reference, which matches because linkKind only ever holds the
			// literals assigned in the constructor.
			if (linkKind == "Decision Link to Next Element") {
				source.getModel().setNext(connected ? null : linkedElement);
			} else if (linkKind == "Fisrt element of loop body") {
				((EditableLoop) source).getModel().setBodyAction(
						connected ? null : linkedElement);
			} else if (linkKind == "True Action") {
				((EditableDecision) source).getModel().setTrueAction(
						connected ? null : linkedElement);
			} else if (linkKind == "False Action") {
				((EditableDecision) source).getModel().setFalseAction(
						connected ? null : linkedElement);
			}
			linkKind = null;
		}
	}
}
