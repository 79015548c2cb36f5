/*
 * Selects an embedded object's presentation element through ElementRefresher instead of the
 * viewer. The action is enabled from the start, and the static isValid lets callers check
 * beforehand whether a presentation exists.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.ui.GraphicalEditorMessages;

public class SelectPresentationAction extends AbstractViewerAction {

	private EmbeddedObject embeddedObject;
		
	public SelectPresentationAction(FigureCanvasViewer viewer, EmbeddedObject eo) {
		super(viewer);
		setText(GraphicalEditorMessages.selectPresentation);
		this.embeddedObject = eo;
		setEnabled(true);
	}
	
	/**
	 * Returns whether getPresentation gives a non-null value; a null embeddedObject throws.
	 */
	public static boolean isValid(EmbeddedObject embeddedObject) {
		EmbeddedObjectPresentation presentation = embeddedObject.getPresentation();
		if(presentation != null) {
			return true;				
		}
		return false;
	}
	
	public void run() {
		EmbeddedObjectPresentation presentation = embeddedObject.getPresentation();
		// Checked again here, so nothing is selected when the object has no presentation.
		if(isValid(this.embeddedObject)) {
			ElementRefresher.selectElement(presentation);				
		}
	}

}
