package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.operations.IOperationable;

/**
 * GenericEditor reads the viewer in activate and deactivate, so setViewer must come before
 * activate.
 */
public interface IEditor extends IOperationable {

	/**
	 * Activates editor.
	 */
	public void activate();

	/**
	 * Decativates editor.
	 */
	public void deactivate();

	/**
	 * Setups viewer for this editor.
	 * @param viewer - viewer instance.
	 */
	public void setViewer(FigureCanvasViewer viewer);

	/**
	 * returns viewer of this editor.
	 * @return viewer.
	 */
	public FigureCanvasViewer getViewer();
}
