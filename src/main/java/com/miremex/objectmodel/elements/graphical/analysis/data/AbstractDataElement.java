/*
 * Gives every data-collecting element a label at offset 0, -10 and an auto update flag that is off
 * by default. The flag's setter fires an Auto Update change with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * Base of the elements that collect data while the model runs (data sets, statistics, histogram
 * data), centred on x, y with their name in a label. Charts name them in their expressions.
 */
public abstract class AbstractDataElement extends AbstractGraphicalElement {

	@PropertyName("Auto Update")
	private boolean autoUpdate;
	protected AbstractDataElement() {
		// The label is set in the constructor, so every subclass instance has it before its own
		// constructor body runs.
		setLabel(new Label(this, 0, -10));
	}

	/** Whether the element collects its data by itself while the model runs. */
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		boolean old = this.autoUpdate;
		this.autoUpdate = autoUpdate;
		firePropertyChange("Auto Update", old, autoUpdate);
	}
}
