/*
 * Drop-down toolbar action whose text is the current level name. Its menu lists every level of the
 * active class, checks the current one, and ends with a separator and a create-level entry. The
 * menu is built once per parent control and reused until it is disposed. Its items are rebuilt
 * each time it is about to show, so the list always reflects the levels at that moment.
 * setActiveEditor enables the action and attaches the workspace listener only when the editor's
 * container is an ActiveObjectClass.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Level;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;

public class SelectLevelAction extends AbstractEditorAction implements ISelectionChangedListener {

	private PropertyChangeListener editorListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Reacts only to the active editor's container and the same level property literal
			// used by SetCurrentLevelAction, then copies the new level name into the button text.
			if(editor != null && evt.getSource() == editor.getContainerElement()) {
				if("CURRENT_LEVEL ".equals( evt.getPropertyName() )) {
					AbstractContainerElement ce = editor.getContainerElement();
					if(ce instanceof ActiveObjectClass) {
						ActiveObjectClass aoc = (ActiveObjectClass) ce;
						setText(aoc.getCurrentLevel() != null ? aoc.getCurrentLevel().getName() : "");
					}
				}
			}
		}
	};
	/**
	 * Display coordinates where the menu pops up; openMenu recomputes it on each open.
	 */
	private Point menuLocation = new Point(0, 0);
	private Menu menu; 
	
	public SelectLevelAction() {
		super("", IAction.AS_DROP_DOWN_MENU);
		setEnabled(false);
		setId("com.miremex.actions.SelectLevelAction");
		setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
	}

	public Menu getMenu(Control parent) {
		MenuManager menuManager = new MenuManager("#PopupMenu");
		Menu rv = menuManager.createContextMenu(parent);

		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// Clearing first stops items from a previous showing piling up.
				manager.removeAll();
				if(editor != null) {
					AbstractContainerElement ce = editor.getContainerElement();
					if(ce instanceof ActiveObjectClass) {
						ActiveObjectClass aoc = (ActiveObjectClass) ce;
						// getLevels is cast unchecked through the raw Collection; each element is
						// then treated as a Level.
						for(Level l : (Collection<Level>) (Collection) aoc.getLevels()) {
							SetCurrentLevelAction a = new SetCurrentLevelAction(aoc, l);
							// Only the level identical to the current one gets a check mark.
							a.setChecked(l == aoc.getCurrentLevel());
							manager.add(a);
						}
						manager.add(new Separator());
						CreateLevelAction a = new CreateLevelAction(aoc);
						// The create action gets the same editor, so its execute and undo can
						// update that editor's selection.
						a.setActiveEditor(a, editor);
						manager.add(a);
					}
				}
			}
		});
		return rv;
	}

	/**
	 * Left empty because clicks arrive through runWithEvent, which opens the menu instead.
	 */
	@Override
	public void run() {
	}

	public final void runWithEvent(Event event) {
		Widget widget = event.widget;
		// Events from any widget other than a ToolItem are ignored, because the menu needs the
		// item's bounds to be positioned.
		if(widget instanceof ToolItem) {
			ToolItem item = (ToolItem)widget;
			openMenu(item);
		}
	}

	public void openMenu(ToolItem item) {
		createMenu(item);
		Rectangle bounds = item.getBounds();
		// Places the menu one pixel below the item's bottom-left corner; for bounds x=10, y=0,
		// height=22 the local point is (10, 23) before conversion to display coordinates.
		menuLocation = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height + 1));
		showMenu();
	}

	private void showMenu() {
		menu.setLocation(menuLocation.x, menuLocation.y);
		menu.setVisible(true);
	}

	private void createMenu(ToolItem item) {
		// A menu is created only when none exists or the old one was disposed; otherwise the
		// existing one is reused.
		if (menu == null || menu.isDisposed()) {
			menu = getMenu(item.getParent());
		}
	}
	
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		super.setActiveEditor(action, targetEditor);
		// Enabled only for editors whose container is an ActiveObjectClass, since the menu and
		// text both need that class's levels.
		boolean b = (editor != null && editor.getContainerElement() instanceof ActiveObjectClass);
		setEnabled(b);
		if (b) {
			ActiveObjectClass aoc = (ActiveObjectClass) editor.getContainerElement();
			setText(aoc.getCurrentLevel() != null ? aoc.getCurrentLevel().getName() : "");
			MiremexWorkspace.getWorkspace().addPropertyChangeListener(editorListener);
		} else {
			// Other editors detach the listener so the text stops following a class that is no
			// longer active.
			MiremexWorkspace.getWorkspace().removePropertyChangeListener(editorListener);
		}
	}
}
