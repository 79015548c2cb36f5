/*
 * Toggle action whose text tracks its checked state; run does nothing, so only setChecked changes
 * it.
 */
package com.miremex.actions.level;

import org.eclipse.jface.action.Action;

/**
 * Simple toggle button.
 */
public class LevelModeAction extends Action {
	
	public LevelModeAction() {
		updateText();
	}
	
	private void updateText() {
		setText(!isChecked() ? "uncheck" : "check");
	}

	@Override
	public void run() {
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateText();
	}
}
