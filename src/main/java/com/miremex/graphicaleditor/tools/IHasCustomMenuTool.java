/*
 * Lets the active tool supply the canvas context menu entries through the given menu manager.
 */
package com.miremex.graphicaleditor.tools;

import org.eclipse.jface.action.IMenuManager;

/**
 * A tool that fills the canvas context menu itself while it is active.
 */
public interface IHasCustomMenuTool extends ITool {

	void fillContexMenu(IMenuManager manager);
}
