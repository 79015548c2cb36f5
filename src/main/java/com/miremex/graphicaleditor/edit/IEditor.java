package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.operations.IOperationable;
import com.miremex.objectmodel.elements.AbstractContainerElement;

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

	/**
	 * The container the editor works in when it has no viewer (else the viewer's container).
	 */
	public void setContainer(AbstractContainerElement container);

	/**
	 * Activates the editor without a viewer: its editables, satellites and the recording of their
	 * changes, no figures or handles; createCommand then gives the command of what changed.
	 */
	public void activateSimple();
}
