/*
 * A block that ends its chain: canHaveNext is false for it. It holds one flag choosing between
 * break and continue, and its setter fires a change under the flag's property name. The default
 * size is 80 by 30.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * Leaves the enclosing loop, or with "continue" starts its next pass. Nothing can follow it.
 */
public class Break extends AbstractActionElement implements OMBreak {

	/**
	 * False by default, so a new Break leaves the loop rather than continuing.
	 */
	@PropertyName("Decision Break is Continue")
	private boolean continueFlag;

	public Break() {
		super(80, 30);
	}

	public boolean isContinue() {
		return continueFlag;
	}

	public void setContinue(boolean value) {
		boolean old = this.continueFlag;
		this.continueFlag = value;
		firePropertyChange("Decision Break is Continue", old, value);
	}
}
