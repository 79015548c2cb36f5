/*
 * Contributes a separator and a flat tool bar to the status line. Actions added beforehand appear
 * once fill builds the controls, and update refreshes them afterwards.
 */
package com.miremex.actions;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A tool bar in the status line (a separator, then a flat tool bar with the actions added to it).
 */
public class StatusLineToolbar extends ContributionItem {

	/**
	 * Owns the tool bar control: the manager creates it in fill and disposes it in dispose.
	 */
	private final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
	private Label separator;

	public StatusLineToolbar(String id) {
		super(id);
	}

	public void add(IAction action) {
		toolBarManager.add(action);
	}

	/** The tool bar, or null before the item is filled into the status line. */
	public ToolBar getToolBar() {
		return toolBarManager.getControl();
	}

	@Override
	public void fill(Composite parent) {
		// fill can run again when the status line is rebuilt; each control is made only when
		// missing or disposed, so a second call adds no duplicates.
		if (separator == null || separator.isDisposed()) {
			separator = new Label(parent, SWT.SEPARATOR);
			separator.setLayoutData(new StatusLineLayoutData());
		}
		ToolBar toolBar = toolBarManager.getControl();
		if (toolBar == null || toolBar.isDisposed()) {
			toolBar = toolBarManager.createControl(parent);
			toolBar.setLayoutData(new StatusLineLayoutData());
		}
		// A forced update lays out the items whether they were added before or after the control
		// existed.
		toolBarManager.update(true);
	}

	@Override
	public void update() {
		toolBarManager.update(true);
	}

	@Override
	public void dispose() {
		toolBarManager.dispose();
		// The manager does not own the separator, so it is disposed here.
		if (separator != null) {
			separator.dispose();
		}
		super.dispose();
	}
}
