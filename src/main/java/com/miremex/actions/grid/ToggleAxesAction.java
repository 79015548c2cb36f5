/*
 * This check-box action shows or hides the axes of the active editor's "Grid Layer". The check
 * state is copied from the layer when the editor changes and written back to it, followed by a
 * repaint, on run.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleAxesAction extends AbstractEditorAction
{
	public ToggleAxesAction()
	{
		super(GraphicalEditorMessages.ToggleAxesAction_Text, IAction.AS_CHECK_BOX);
		setId("com.miremex.actions.grid.showaxes");
		setImageDescriptor(im.findImage("icons/etool16/ShowAxes_co.gif"));
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		super.setActiveEditor(action, targetEditor);
		// The layer is read only when the superclass left the action enabled for the new editor.
		if (this.isEnabled())
		{
			GridLayer gl = (GridLayer)this.editor.getGraphicalViewer().getLayer("Grid Layer");
			this.setChecked(gl.isAxesVisible());
		}
	}

	@Override
	public void run() 
	{
		GridLayer gl = (GridLayer)editor.getGraphicalViewer().getLayer("Grid Layer");
		gl.setAxesVisible(this.isChecked());
		// The repaint makes the new axes state visible at once.
		gl.repaint();
	}
}
