/*
 * Drives the level UI with raw SWT events instead of a real pointer. The level panel is found as
 * the first child of the figure canvas, and the status line's level toolbar and label are filled
 * into a new shell. The first test creates a level, switches levels from the panel and from the
 * status-line menu, sets a visibility mode and uses a level's menu to select its contents. It also
 * checks that each level keeps its own selection and that changes undo through the workspace's
 * command stack. The second test checks the label after undo leaves no levels at all.
 */
package com.miremex.actions.level;

import static com.miremex.graphicaleditor.EditorFixture.action;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.StatusLineToolbar;
import com.miremex.actions.select.SelectElementsAction;
import com.miremex.actions.select.SelectGroupContentsAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The level panel creates levels, makes one current and sets visibility modes; so does the status line's level menu; a level's menu selects its contents or walls. */
class LevelsTest {
	/**
	 * Sends a press and release straight to the control's listeners, then flushes the fixture so
	 * the effects can be checked.
	 */
	private static void click(EditorFixture f, Control control) {
		control.notifyListeners(SWT.MouseDown, new Event());
		control.notifyListeners(SWT.MouseUp, new Event());
		f.flush();
	}

	@Test
	void thePanelCreatesSwitchesAndShowsLevelsAndALevelsMenuSelectsItsContents() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			// The level the fixture's container starts with.
			Level first = f.aoc.getCurrentLevel();
			Path shape = f.add(Path.class);
			RectangleWall wall = f.add(RectangleWall.class);
			Composite panel = (Composite) f.viewer.getFigureCanvas().getChildren()[0]; // the level panel
			// The panel's first child is the toggle; once open, its first child is the list of
			// level rows.
			click(f, panel.getChildren()[0]); // the toggle opens the panel
			Composite levels = (Composite) panel.getChildren()[0];
			Control[] rows = levels.getChildren();
			// The last row is the add-level row; the new level becomes current and is selected.
			click(f, rows[rows.length - 1]); // "add level"
			Level second = f.aoc.getCurrentLevel();
			assertNotSame(first, second);
			assertEquals(List.of(second), List.copyOf(f.viewer.getSelectedElements()));

			rows = levels.getChildren();
			// Two level rows plus the add row.
			assertEquals(3, rows.length);
			click(f, rows[0]);
			assertSame(first, f.aoc.getCurrentLevel());
			// a level's selection comes back with it, less what was deleted meanwhile
			f.viewer.setSelectionToElement(shape, true);
			// Switching away stores the shape as the first level's selection; deleting the shape
			// leaves nothing to restore on the way back.
			click(f, rows[1]);
			MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createDeleteCommand(shape));
			click(f, rows[0]);
			assertTrue(f.viewer.getSelectedElements().isEmpty());
			// Undo brings the shape back, which the select-contents check below needs.
			MiremexWorkspace.getCommandStack().undo();
			// The third control in the second level's row sets that level to HIDE_NON_CURRENT.
			click(f, ((Composite) rows[1]).getChildren()[2]);
			assertEquals(LevelVisibilityEnum.HIDE_NON_CURRENT, second.getVisibility());

			// the status line: a click on the level's name opens the level button's menu, a level picked there is current
			Shell line = new Shell(f.shell);
			StatusLineToolbar levelBar = (StatusLineToolbar) f.statusLine.find("com.miremex.actions.status.level");
			LevelLabelContributionItem name = (LevelLabelContributionItem) f.statusLine.find("com.miremex.actions.status.levelLabel");
			// Both items are filled into the shell so the label exists and can follow level
			// changes.
			levelBar.fill(line);
			name.fill(line);
			assertEquals(first.getName(), name.getText());
			name.getLabel().notifyListeners(SWT.MouseUp, new Event());
			// The level action's menu is a private field named "menu", so reflection reaches it
			// through the toolbar item's ActionContributionItem.
			java.lang.reflect.Field field = SelectLevelAction.class.getDeclaredField("menu");
			field.setAccessible(true);
			Menu menu = (Menu) field.get(((ActionContributionItem) levelBar.getToolBar().getItem(0).getData()).getAction());
			// The Show event fills the menu, so item 1 is the second level.
			menu.notifyListeners(SWT.Show, new Event());
			menu.getItem(1).notifyListeners(SWT.Selection, new Event());
			menu.setVisible(false);
			assertSame(second, f.aoc.getCurrentLevel());
			assertEquals(second.getName(), name.getText());
			// Picking a level from the menu is undoable, and undo makes the first level current
			// again.
			MiremexWorkspace.getCommandStack().undo();
			assertSame(first, f.aoc.getCurrentLevel());

			f.viewer.setSelectionToElement(first, true);
			action(f.contextMenu(), SelectGroupContentsAction.class).run();
			assertEquals(Set.of(shape, wall), Set.copyOf(f.viewer.getSelectedElements()));
			f.viewer.setSelectionToElement(first, true);
			// Select elements takes only the wall, whereas select contents also took the path.
			action(f.contextMenu(), SelectElementsAction.class).run();
			assertEquals(List.of(wall), List.copyOf(f.viewer.getSelectedElements()));

			MiremexWorkspace.getCommandStack().undo();
			// The last undo removes the level the panel made, leaving only the first one.
			assertEquals(List.of(first), List.copyOf(f.aoc.getLevels()));
		}
	}

	@Test
	void undoingTheFirstLevelsCreationLeavesTheLevelNamesEmpty() {
		try (EditorFixture f = new EditorFixture()) {
			Shell line = new Shell(f.shell);
			StatusLineToolbar levelBar = (StatusLineToolbar) f.statusLine.find("com.miremex.actions.status.level");
			LevelLabelContributionItem name = (LevelLabelContributionItem) f.statusLine.find("com.miremex.actions.status.levelLabel");
			levelBar.fill(line);
			name.fill(line);
			// Deleting the only level and then making a new one puts creation on top of the stack,
			// so the undo below leaves the model with no levels.
			MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createDeleteCommand(f.aoc.getCurrentLevel()));
			new CreateLevelAction(f.aoc).run();
			MiremexWorkspace.getCommandStack().undo();
			assertTrue(f.aoc.getLevels().isEmpty());
			// With no level left, the label is cleared to empty text.
			assertEquals("", name.getText());
		}
	}
}
