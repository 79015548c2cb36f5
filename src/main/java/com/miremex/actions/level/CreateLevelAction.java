/*
 * Adds a new Level to an active object class through the workspace command stack and makes it the
 * current level. The execute and undo overrides keep the current level and the editor selection in
 * step with the command. After running, the action brings the properties view forward.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;

public class CreateLevelAction extends AbstractEditorAction {

	private ActiveObjectClass activeObjectClass;

	public CreateLevelAction(ActiveObjectClass containerElement) {
		setText(GraphicalEditorMessages.createLevelActionText);
		this.activeObjectClass = containerElement;

		setEnabled(true);
		setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
	}

	@Override
	public void run()	{
		final Level level = (Level) ElementCreator.create(Level.class, activeObjectClass);
		// Captured before the command runs, so undo can restore the level that was current when
		// the action was invoked.
		final Level previousLevel = activeObjectClass.getCurrentLevel();

		// The editor field may be null when the action has no editor attached, so both overrides
		// check it before touching the selection.
		CreateCommand c = new CreateCommand(activeObjectClass, level) {
			@Override
			public void undo() {
				super.undo();
				activeObjectClass.setCurrentLevel(previousLevel);

				// clear the selection, the created level is gone
				if(editor != null) {
					editor.setSelectionToElements(Collections.emptyList(), true);
				}
			}

			@Override
			public void execute() {
				super.execute();
				// The new level becomes current only after super.execute() has added it to the
				// class.
				activeObjectClass.setCurrentLevel(level);

				if(editor != null) {
					editor.setSelectionToElement(level, true);
				}
			}
		};
		MiremexWorkspace.getCommandStack().execute(c);
		// Focuses the properties view, if it opens, so the new level can be edited straight away.
		IViewPart view = ElementRefresher.showView(IPageLayout.ID_PROP_SHEET, 2);
		if (view != null) {
			view.setFocus();
		}
	}
}
