/*
 * Creates a collection variable from the given source elements through the inherited
 * createCollection, then refreshes it and selects it in the graphical editor's viewer.
 */
package com.miremex.actions.edit;

import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;

import java.util.Collection;

import org.eclipse.jdt.annotation.Nullable;

public class CreateCollectionFromGEAction extends AbstractCreateCollectionAction {
	private FigureCanvasViewer viewer;

	public CreateCollectionFromGEAction(Collection<AbstractModelElement> sourceElements, String sourceElmentsText,
			FigureCanvasViewer viewer) {
		super(sourceElements, sourceElmentsText);

		this.viewer = viewer;
	}

	public void run() {
		@Nullable
		CollectionVariable collection = createCollection();

		// Refresh comes before selection, so the viewer is asked to select the collection only
		// after it has been refreshed.
		ElementRefresher.refresh(collection, true);
		viewer.setSelectionToElement(collection, true);
	}
}
