/*
 * Holds a transition's trigger kind, icon offset and default flag as bound properties. A new
 * transition fires on timeout, places its icon 10 along the line and is not the default. The
 * default flag is stored per transition, and this class does not compare it with other transitions
 * leaving the same branch.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A transition between statechart nodes, fired by its trigger. Of the transitions leaving a
 * branch, one may be the default, taken when no other is.
 */
public class Transition extends AbstractStateChartConnection implements OMTransition {

	@PropertyName("Trigger Type")
	private TriggerEnum trigger = TriggerEnum.timeout;

	@PropertyName("Icon Offset")
	private double iconOffset = 10;

	@PropertyName("Default Transition")
	private boolean defaultTransition;

	public Transition() {
		// Every new transition starts with its label hidden.
		setShowLabel(false);
	}

	@Override
	public TriggerEnum getTrigger() {
		return trigger;
	}

	public void setTrigger(TriggerEnum trigger) {
		TriggerEnum old = this.trigger;
		this.trigger = trigger;
		firePropertyChange("Trigger Type", old, trigger);
	}

	/** Distance along the line from its first point to the trigger icon. */
	public double getIconOffset() {
		return iconOffset;
	}

	/**
	 * Any value is stored, including a negative one or one beyond the line's length.
	 */
	public void setIconOffset(double iconOffset) {
		double old = this.iconOffset;
		this.iconOffset = iconOffset;
		firePropertyChange("Icon Offset", old, iconOffset);
	}

	@Override
	public boolean isDefaultTransition() {
		return defaultTransition;
	}

	public void setDefaultTransition(boolean defaultTransition) {
		boolean old = this.defaultTransition;
		this.defaultTransition = defaultTransition;
		firePropertyChange("Default Transition", old, defaultTransition);
	}
}
