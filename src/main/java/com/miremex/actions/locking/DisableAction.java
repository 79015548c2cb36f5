/*
 * A check-box editor action that turns one Disabler category (markups, shapes, links, 2D or 3D
 * elements) on or off in the active editor's figure manager, then repaints the viewer. Three
 * static maps keyed by Disabler supply the label, id and icon path that the constructor looks up.
 * setActiveEditor keeps the check mark in line with the newly active editor and enables the action
 * only for an ActiveObjectClassEditor that has a container element. run flips whether the disabler
 * is present and updates the check mark to match.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.Disabler;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.IEditorPart;

public class DisableAction extends AbstractEditorAction implements 
ISelectionChangedListener {
	
	/**
	 * The one category this instance toggles, fixed at construction.
	 */
	private Disabler disabler;
	/**
	 * Container of the current ActiveObjectClassEditor, or null; only its nullness is used, to
	 * decide enablement.
	 */
	private AbstractContainerElement containerElement;

	/**
	 * Filled once in the static block below; a Disabler with no entry here makes the constructor
	 * get null for its label, id or icon path.
	 */
	protected static Map<Disabler, String> images = new HashMap<Disabler, String>();
	protected static Map<Disabler, String> ids = new HashMap<Disabler, String>();
	protected static Map<Disabler, String> names = new HashMap<Disabler, String>();
	
	static {
		
		images.put(Disabler.MARKUPS, "icons/eview16/MarkupPalette_view.png");
		images.put(Disabler.SHAPES, "icons/eview16/PresentationPalette_view.gif");
		images.put(Disabler.LINKS, "icons/etool16/Link_edit.gif");
		images.put(Disabler.ELEMENTS_2D, "icons/etool16/ShowAxes_co.gif");
		images.put(Disabler.ELEMENTS_3D, "icons/eview16/3DPalette_view.png");

		ids.put(Disabler.LINKS, "com.miremex.actions.hide.links");
		ids.put(Disabler.SHAPES, "com.miremex.actions.hide.shapes");
		ids.put(Disabler.MARKUPS, "com.miremex.actions.hide.markups");
		ids.put(Disabler.ELEMENTS_2D, "com.miremex.actions.hide.elements2d");
		ids.put(Disabler.ELEMENTS_3D, "com.miremex.actions.hide.elements3d");
		
		names.put(Disabler.SHAPES, GraphicalEditorMessages.hideShapes);
		names.put(Disabler.LINKS, GraphicalEditorMessages.hideLinks);
		names.put(Disabler.MARKUPS, GraphicalEditorMessages.hideMarkups);
		names.put(Disabler.ELEMENTS_2D, GraphicalEditorMessages.hideElements2D);
		names.put(Disabler.ELEMENTS_3D, GraphicalEditorMessages.hideElements3D);
		
	}
	
	public DisableAction(Disabler disabler) {
		// AS_CHECK_BOX gives the item a check mark, which run and setActiveEditor keep equal to
		// whether the disabler is active.
		super(names.get(disabler), IAction.AS_CHECK_BOX);
		this.disabler = disabler;
		setId(ids.get(disabler));
		setImageDescriptor(im.findImage(images.get(disabler)));
	}

	@Override
	public void run() {
		FigureManager figureManager = editor.getGraphicalViewer()
				.getFigureManager();
		// The state is read from the figure manager rather than from isChecked, so the toggle
		// follows the viewer's real state.
		boolean state = figureManager.hasDisabler(disabler);
		if (state) {
			figureManager.removeDisabler(disabler);
		} else {
			figureManager.addDisabler(disabler);
		}
		// Checked means the disabler is now present; for example, state false leads to addDisabler
		// and the item becomes checked.
		setChecked(!state);
		editor.getGraphicalViewer().repaint(true);
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		super.setActiveEditor(action, targetEditor);
		
		// Cleared first so that an editor of any other type leaves the action disabled.
		if (containerElement != null)
			containerElement = null;
		
		if (targetEditor instanceof ActiveObjectClassEditor) {
			ActiveObjectClassEditor ed = (ActiveObjectClassEditor) targetEditor;
			containerElement = ed.getContainerElement();
			// The check mark shows the disablers of the newly active editor's viewer, not those of
			// the previous editor.
			setChecked(ed.getGraphicalViewer().getFigureManager().hasDisabler(disabler));
		}
		setEnabled(containerElement != null);
	}
	
	/**
	 * Only forwards to the superclass, because the selection has no effect on this action's state.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}
	
}
