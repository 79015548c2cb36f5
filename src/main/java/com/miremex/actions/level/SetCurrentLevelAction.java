/*
 * Menu entry for one level: running it sets that level as the class's current level through a
 * property-change command on the workspace command stack. The label is the level name read once at
 * construction.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Level;

public class SetCurrentLevelAction extends AbstractEditorAction {

	private ActiveObjectClass activeObjectClass;
	private Level level;

	public SetCurrentLevelAction(ActiveObjectClass containerElement, Level level) {
		setText(level.getName());
		this.activeObjectClass = containerElement;
		this.level = level;

		setEnabled(true);
		setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
	}

	@Override
	public void run()
	{
		ICommand command;
		// The property literal here is the one the level listeners compare against, so their text
		// updates when this command changes it.
		command = PropertyChangeCommandFactory.createCommand(activeObjectClass, "CURRENT_LEVEL ", level);
		MiremexWorkspace.getCommandStack().execute(command);
	}
}
