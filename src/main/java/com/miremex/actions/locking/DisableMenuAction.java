/*
 * A drop-down toolbar action that groups five DisableAction children, one for each Disabler. It
 * serves as its own IMenuCreator: getMenu disposes any earlier menu, builds a new SWT Menu, fills
 * it with one ActionContributionItem per child, and adds a listener that rebuilds the items each
 * time the menu is shown. When runWithEvent is triggered by a ToolItem, it opens that menu just
 * below the tool item. setActiveEditor enables the drop-down only for an ActiveObjectClassEditor
 * with a container element and passes the editor on to every child, so their check marks follow
 * it.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.Disabler;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class DisableMenuAction extends AbstractEditorAction implements IMenuCreator, IWorkbenchWindowPulldownDelegate2 {

	private AbstractContainerElement containerElement;
    
	/**
	 * The single menu currently owned; each getMenu call disposes it and replaces it, so only one
	 * exists at a time.
	 */
	private Menu menu;
	
	/**
	 * Created once in the constructor and reused by every rebuilt menu; this list order is the
	 * order of the menu items.
	 */
	List<AbstractEditorAction> actions = new ArrayList<AbstractEditorAction>();

	public DisableMenuAction() {
		// AS_DROP_DOWN_MENU together with setMenuCreator(this) makes the toolbar ask this object
		// for the drop-down contents.
		super(GraphicalEditorMessages.hideMenu, AS_DROP_DOWN_MENU);
		setImageDescriptor(im.findImage("icons/eview16/MarkupPalette_view.png"));
		setMenuCreator(this);
		
		actions.add(new DisableAction(Disabler.MARKUPS));
		actions.add(new DisableAction(Disabler.SHAPES));
		actions.add(new DisableAction(Disabler.LINKS));
		actions.add(new DisableAction(Disabler.ELEMENTS_2D));
		actions.add(new DisableAction(Disabler.ELEMENTS_3D));
	}

	public void run() {
		
	}

	public final void runWithEvent(Event event) {
		ActionUtilities.applyChanges();
		Widget w = event.widget;
		// The menu opens only for a click on a tool item; events from any other widget do nothing
		// here.
		if (w instanceof ToolItem) {
			ToolItem item = (ToolItem) w;
			// getMenu disposes the previous menu, so every click gets a newly built one.
			menu = getMenu(((ToolItem)w).getParent());
			Rectangle rect = item.getBounds();
			// Bottom-left corner of the tool item in its parent's coordinates; bounds (40, 0, 24,
			// 22) give (40, 22), which toDisplay then converts to screen coordinates so the menu
			// drops directly below the button.
			Point pt = new Point(rect.x, rect.y + rect.height);
			pt = item.getParent().toDisplay(pt);
			menu.setLocation(pt.x, pt.y);
			menu.setVisible(true);
		}
	}
	
	private void fillMenu(Menu m) {
		// With no active editor, the menu is left empty.
		if (getEditor() == null) return;
		for (AbstractEditorAction action : actions) {
			// Index -1 appends the item at the end; the child actions are shared, so their current
			// checked and enabled state shows in every rebuilt menu.
			new ActionContributionItem(action).fill(m, -1);
		}
	}
	
	public void init(IWorkbenchWindow window) {
	}
	
	// Rebuilds the menu items each time the menu is shown
	private void addRefreshListener(Menu parentMenu) {
		final Menu menu = parentMenu;
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// The old items are disposed before refilling so entries are not duplicated, and
				// each showing picks up state changes made since the last one.
				MenuItem[] items = ((Menu)e.widget).getItems();
				for (int i = 0; i < items.length; i++)
					items[i].dispose();
				fillMenu(menu);
			}
		});
	}
	
	public void dispose() {		
	}
	
	public Menu getMenu(Control parent) {
		// Used by the toolbar; it shares the menu field with the Menu-parent variant below, so
		// calling either one disposes the menu made by the other.
		if (menu != null)
			menu.dispose();
		this.menu = new Menu(parent);
		addRefreshListener(this.menu);
		fillMenu(this.menu);
		return this.menu;
	}
	
	/**
	 * Variant for a cascading parent menu; it follows the same dispose, build, listen and fill
	 * order as the Control variant.
	 */
	public Menu getMenu(Menu parent) {
		if (menu != null)
			menu.dispose();
		this.menu = new Menu(parent);
		addRefreshListener(this.menu);
		fillMenu(this.menu);
		return this.menu;
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		super.setActiveEditor(action, targetEditor);
		
		// Cleared so that an editor of any other type leaves the drop-down disabled.
		if (containerElement != null)
			containerElement = null;
		
		if (targetEditor instanceof ActiveObjectClassEditor) {
			ActiveObjectClassEditor ed = (ActiveObjectClassEditor) targetEditor;
			containerElement = ed.getContainerElement();
		}
		setEnabled(containerElement != null);
		// Children get the editor even while the menu is closed, so their check marks are already
		// correct when it opens.
		for (AbstractEditorAction childAction : actions) {
			childAction.setActiveEditor(action, targetEditor);
		}
	}
}
