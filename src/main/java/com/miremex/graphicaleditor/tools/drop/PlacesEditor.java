/*
 * Generic editor that can show one feedback figure for each model element in a given collection
 * while it is active. The helper exists only when a collection is passed. activate hands it the
 * viewer and activates it before the superclass does, and deactivate releases it first.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;

/**
 * Editor for elements which dynamically support possible drop position
 * by highlighting specific markup elements.
 */
public class PlacesEditor extends GenericEditor {

	/**
	 * Protected, so subclasses can reach it; it is null when no collection was given.
	 */
	protected PlacesHelper helper;

	public PlacesEditor(AbstractModelElement element, IEditable editable) {
		super(element, editable);
	}

	public PlacesEditor(AbstractModelElement element, IEditable editable, 
			final Collection<? extends AbstractModelElement> elements) {
		super(element, editable);
		// A null collection gives no helper. An empty one gives a helper that adds no figures.
		if (elements != null) {
			helper = new PlacesHelper() {

				@Override
				public void createPlaces(List<IFigure> figures) {
					// The collection is read each time places are created, so its contents at that
					// moment decide what is shown.
					for (AbstractModelElement e : elements) {
						
						// Each element gets a fresh editable and feedback. The cast assumes the
						// factory returns an AbstractFeedback.
						AbstractFeedback f = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(e));
						// Each feedback is scaled to the current zoom before it is added.
						f.setScale(getViewer().getZoomManager().getZoom());
						f.getBounds();
						figures.add(f);
					}
				}
			};
		}
	}

	@Override
	public void activate() {
		if (helper != null) {
			helper.setViewer(getViewer());
			helper.activate();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (helper != null) {
			helper.deactivate();
		}
		super.deactivate();
	}
}
