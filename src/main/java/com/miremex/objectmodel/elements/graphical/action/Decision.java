/*
 * A branching block holding a condition code, the first blocks of its true and false branches, and
 * an appearance number. Each is set through a setter that fires a change named by the field's
 * @PropertyName. Only the head of each branch is stored here.
 * ActionChartUtilities.isReturnRequired walks both branches to decide whether control leaves the
 * decision. The default size is 60 by 40.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A condition with a true and a false branch. The appearance (0, 1, 2, 4, 5, 6) places the
 * branches: its bit 4 mirrors the layout left to right (see LayoutDecisionActions).
 */
public class Decision extends AbstractActionElement implements OMDecision {

	/**
	 * Each text is both a field's property name and the event name its setter fires.
	 */
	public static final String TRUE_ACTION = "True Action";
	public static final String FALSE_ACTION = "False Action";
	public static final String APPEARANCE = "Appearance of Decision Elements";

	@PropertyName("Decision Condition Code")
	private String conditionCode = "";

	@PropertyName(TRUE_ACTION)
	private AbstractActionElement trueAction;

	@PropertyName(FALSE_ACTION)
	private AbstractActionElement falseAction;

	/**
	 * Starts at 0. The setter stores any int without checking it against the listed values.
	 */
	@PropertyName(APPEARANCE)
	private int appearance;

	public Decision() {
		super(60, 40);
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public void setConditionCode(String conditionCode) {
		String old = this.conditionCode;
		this.conditionCode = conditionCode;
		firePropertyChange("Decision Condition Code", old, conditionCode);
	}

	/** The first block of the true branch, or null. */
	public AbstractActionElement getTrueAction() {
		return trueAction;
	}

	/**
	 * Sets only the branch head. The head's previous is not pointed back at the decision here.
	 */
	public void setTrueAction(AbstractActionElement trueAction) {
		AbstractActionElement old = this.trueAction;
		this.trueAction = trueAction;
		firePropertyChange(TRUE_ACTION, old, trueAction);
	}

	/** The first block of the false branch, or null. */
	public AbstractActionElement getFalseAction() {
		return falseAction;
	}

	public void setFalseAction(AbstractActionElement falseAction) {
		AbstractActionElement old = this.falseAction;
		this.falseAction = falseAction;
		firePropertyChange(FALSE_ACTION, old, falseAction);
	}

	public int getAppearance() {
		return appearance;
	}

	public void setAppearance(int appearance) {
		int old = this.appearance;
		this.appearance = appearance;
		firePropertyChange(APPEARANCE, old, appearance);
	}
}
