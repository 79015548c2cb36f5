/*
 * Resets the active editor's zoom to 100% and repaints, bound to the platform's primary modifier
 * plus 0; it does nothing when no editor is set or the canvas is disposed.
 */
package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.swt.SWT;

public class Zoom100Action extends AbstractEditorAction {

	public Zoom100Action() {
		setText(GraphicalEditorMessages.zoom100);
		setAccelerator(SWT.MOD1 + '0');
	}

	public void run() {
		if (editor != null && !editor.getViewer().getFigureCanvas().isDisposed()) {
			editor.getGraphicalViewer().getZoomManager().setZoom(1.0);
			editor.getGraphicalViewer().repaint(false);
		}
	}

}
