/*
 * This check-box action shows or hides the grid of the active editor's "Grid Layer". The check
 * state is read from the layer when the editor changes and pushed back to it on run.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleGridAction extends AbstractEditorAction
{
	public ToggleGridAction()
	{
		super(GraphicalEditorMessages.ToggleGridAction_Text, IAction.AS_CHECK_BOX);
		setId("com.miremex.actions.grid.showgrid");
		setImageDescriptor(im.findImage("icons/etool16/ShowGrid_co.gif"));
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		super.setActiveEditor(action, targetEditor);
		// The layer is consulted only when the superclass enabled the action for this editor.
		if (this.isEnabled())
		{
			GridLayer gl = (GridLayer)this.editor.getGraphicalViewer().getLayer("Grid Layer");
			this.setChecked(gl.isGridVisible());
		}
	}

	@Override
	public void run() 
	{
		// Without an editor, run changes nothing; otherwise it repaints so the grid change shows
		// at once.
		if (editor != null) 
		{
			GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
			gl.setGridVisible(this.isChecked());
			gl.repaint();
		}
	}
}
