package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.swt.SWT;

/**
 * Zooms the active editor out by one step through its ZoomManager and repaints, bound to the
 * primary modifier plus '-', and is skipped when there is no editor or the canvas is disposed.
 */
public class ZoomOutAction extends AbstractEditorAction {

	public ZoomOutAction() {
		setText(GraphicalEditorMessages.zoomOut);
		setAccelerator(SWT.MOD1 + '-');
	}
	
	public void run() {
		if (editor != null && !editor.getViewer().getFigureCanvas().isDisposed()) {
			editor.getGraphicalViewer().getZoomManager().zoomOut();
			editor.getGraphicalViewer().repaint(false);
		}
	}

}
