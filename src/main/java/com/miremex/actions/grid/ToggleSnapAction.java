/*
 * This check-box action switches the graphical viewer's snap manager on or off. The check state
 * follows the manager when the editor changes and is written to it on run.
 */
package com.miremex.actions.grid;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public class ToggleSnapAction extends AbstractEditorAction
{
	public ToggleSnapAction()
	{
		super(GraphicalEditorMessages.ToggleSnapAction_Text,IAction.AS_CHECK_BOX);
		setId("com.miremex.actions.grid.enablegrid");
		setImageDescriptor(im.findImage("icons/etool16/EnableGrid_co.gif"));
		// The action starts checked before any editor is known; setActiveEditor then copies the
		// manager's real state.
		this.setChecked(true);
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		super.setActiveEditor(action, targetEditor);
		if (this.isEnabled())
		{
			this.setChecked(this.editor.getGraphicalViewer().getSnapManager().isEnabled());
		}
	}
	
	@Override
	public void run() 
	{
		// Without an editor, the toggle only changes the check mark.
		if (editor != null) 
		{
			editor.getGraphicalViewer().getSnapManager().setEnabled(this.isChecked());
		}
	}
}
