/*
 * Toggles point editing for one model element. The label is chosen at construction from the
 * element's type and the viewer's current editor. run replaces the viewer's editor either with a
 * compound editor built by the current editor, or with a new editor that EditorFactory builds for
 * the element alone.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.CompoundEditor;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.ICreateCompaundEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.List;

public class EditPointsAction extends AbstractViewerAction {
	private AbstractModelElement element;

	public EditPointsAction(FigureCanvasViewer viewer, AbstractModelElement element) {
		super(viewer);
		this.element = element;
		IEditor currentEditor = getViewer().getCurrentEditor();
		this.setId("com.miremex.actions.editpoints");
		// Segment models count as already being edited when a CompoundEditor is current, and other
		// elements when a PolylineEditor is current; in both cases the label offers to finish.
		if (element instanceof ISegmentModel) {
			if (currentEditor instanceof CompoundEditor) {
				setText(GraphicalEditorMessages.finishEditPoints);
			} else {
				this.setText(GraphicalEditorMessages.editPoints);
			}
		} else {
			if (currentEditor instanceof PolylineEditor) {
				setText(GraphicalEditorMessages.finishEditPoints);
			} else {
				this.setText(GraphicalEditorMessages.editPoints);
			}
		}
	}

	@Override
	public void run() {
		IEditor currentEditor = getViewer().getCurrentEditor();
		// This branch tests for ICreateCompaundEditor rather than the types the constructor
		// checked, so the label and what run does are decided separately.
		if (currentEditor instanceof ICreateCompaundEditor) {
			ICreateCompaundEditor editor = (ICreateCompaundEditor) currentEditor;
			getViewer().setCurrentEditor(editor.createCompaundEditor());
		} else {
			// EditorFactory takes a list, so the single element is wrapped in a one-item list.
			List list = new ArrayList();
			list.add(element);
			getViewer().setCurrentEditor(EditorFactory.createEditor(list));
		}
	}

}
