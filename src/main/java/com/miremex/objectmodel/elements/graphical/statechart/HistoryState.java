/*
 * Stores whether the history state is shallow or deep as a bound property, starting shallow. The
 * setter fires a "Type" event with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * Returns into the last active state of its composite state (shallow) or of the deepest level
 * (deep); centred on its x, y, no transition may leave it.
 */
public class HistoryState extends BaseState implements OMHistoryState {

	@PropertyName("Type")
	private HistoryStateTypeEnum type = HistoryStateTypeEnum.shallow;

	public HistoryState() {
	}

	public HistoryStateTypeEnum getType() {
		return type;
	}

	public void setType(HistoryStateTypeEnum type) {
		HistoryStateTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}
}
