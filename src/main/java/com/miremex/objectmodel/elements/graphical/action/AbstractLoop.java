/*
 * Adds a condition code and the head of a body chain to an action block, and sets the default loop
 * size of 100 by 30. Both setters fire changes under their fields' property names. The subclasses
 * add only their type, or in ForLoop's case extra code fields.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A loop: a condition and a body chain whose first block has the loop as its previous.
 */
public abstract class AbstractLoop extends AbstractActionElement {

	/**
	 * This string is both the body field's property name and the event name its setter fires, so
	 * it acts as a key and must stay as it is.
	 */
	public static final String BODY_ACTION = "Fisrt element of loop body";

	@PropertyName("Decision Condition Code")
	private String conditionCode = "";

	@PropertyName(BODY_ACTION)
	private AbstractActionElement bodyAction;

	protected AbstractLoop() {
		super(100, 30);
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public void setConditionCode(String conditionCode) {
		String old = this.conditionCode;
		this.conditionCode = conditionCode;
		firePropertyChange("Decision Condition Code", old, conditionCode);
	}

	/** The first block of the body, or null. */
	public AbstractActionElement getBodyAction() {
		return bodyAction;
	}

	/**
	 * Only this link is set. The body block's previous is not pointed at the loop here, so callers
	 * must link that side.
	 */
	public void setBodyAction(AbstractActionElement bodyAction) {
		AbstractActionElement old = this.bodyAction;
		this.bodyAction = bodyAction;
		firePropertyChange(BODY_ACTION, old, bodyAction);
	}
}
