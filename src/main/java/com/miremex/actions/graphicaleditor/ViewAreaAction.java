/*
 * Offers a drop-down of the active editor's view areas, opened from a toolbar item or a parent
 * menu. setActiveEditor tracks the container element of an ActiveObjectClassEditor and listens to
 * it for enablement. Each time a menu is built or shown it gets a "scroll to origin" entry, then,
 * if the container has view areas, a separator and one GotoViewAreaAction per area in the order
 * ModelUtilities.sortList returns. Each getMenu overload keeps its own menu and disposes it on the
 * next call, and a click on the tool item pops the control menu up under the item in runWithEvent,
 * while run does nothing.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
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

public class ViewAreaAction extends AbstractEditorAction implements IMenuCreator, IWorkbenchWindowPulldownDelegate2
{

	public ViewAreaAction()
	{
		// AS_DROP_DOWN_MENU makes JFace ask the menu creator, set to this object below, for the
		// drop-down contents.
		super(GraphicalEditorMessages.ViewAreaAction_Text,IAction.AS_DROP_DOWN_MENU);
		setMenuCreator(this);
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		super.setActiveEditor(action, targetEditor);
		// The action detaches from the previous editor's container first, so switching editors
		// leaves no listener on the old model.
		if (containerElement != null)
		{
			containerElement.removePropertyChangeListener(containerListener);
			containerElement = null;
		}
		if (targetEditor instanceof ActiveObjectClassEditor)
		{
			ActiveObjectClassEditor casted = (ActiveObjectClassEditor) targetEditor;
			containerElement = casted.getContainerElement();
			// Only an ActiveObjectClassEditor gets a listener; any other editor, or null, leaves
			// containerElement null and the action disabled.
			containerElement.addPropertyChangeListener(containerListener);
		}
		this.setEnabled(containerElement != null);
    }

	public Menu getMenu(Menu parent) 
	{
		// Each call throws away the menu this overload built last time, so at most one such menu
		// is alive.
		if (dropDownMenu != null)
		{
			dropDownMenu.dispose();
		}
		dropDownMenu = new Menu(parent);
		attachMenuListener(dropDownMenu);
		populateMenu(dropDownMenu);
		return dropDownMenu;
	}

	private void populateMenu(final Menu m) 
	{
		// With no editor, the menu is left empty.
		if (getEditor() == null)
			return;

		Action a = new Action(GraphicalEditorMessages.ViewAreaAction_ScrollToOrigin)
		{
			@Override
			public void run()
			{
				getEditor().getViewer().getFigureCanvas().scrollTo(0, 0);
			}
		};
		ActionContributionItem item2 = new ActionContributionItem(a);
		item2.fill(m, -1);

		AbstractContainerElement cont = getEditor().getContainerElement();
		// With no view areas, the menu holds only the scroll entry, with no trailing separator.
		if (cont.getViewAreas().size() > 0)
		{
			new Separator().fill(m, -1);
		}
		else
		{ 
			return;
		}

		// For example, three view areas give the scroll entry, a separator and three goto entries,
		// appended in that order since every fill uses index -1.
		List<ViewArea> va = ModelUtilities.sortList(cont.getViewAreas());
		for (ViewArea el : va) 
		{
			GotoViewAreaAction aa = new GotoViewAreaAction(el, getEditor().getViewer());
			ActionContributionItem item = new ActionContributionItem(aa);
			item.fill(m, -1);
		}	
	}

	private void attachMenuListener(final Menu m) 
	{
		m.addMenuListener(new MenuAdapter()
		{
			// The menu is rebuilt each time it opens, so view areas added or removed since it was
			// created show up. The old items are disposed first because populateMenu only appends.
			public void menuShown(MenuEvent e) {
				//Remove all previous items
				Menu menu = (Menu) e.widget;
				MenuItem[] items = menu.getItems();
				for (int i=0; i< items.length;i++)
				{
					items[i].dispose();
				}
				populateMenu(m);
			}
		});
	}

	public void dispose() {}

	public Menu getMenu(Control parent) 
	{
		if (controlMenu != null)
		{
			controlMenu.dispose();
		}
		controlMenu = new Menu(parent);
		attachMenuListener(controlMenu);
		populateMenu(controlMenu);
		return controlMenu;
	}

	/**
	 * ActionUtilities.applyChanges runs for every event, but only a ToolItem source opens the
	 * menu.
	 */
	public final void runWithEvent(Event event) {
		ActionUtilities.applyChanges();
		Widget widget = event.widget;
		if (widget instanceof ToolItem) 
		{
			ToolItem ti = ((ToolItem) widget);
			controlMenu = getMenu(ti.getParent());
			Rectangle bounds = ti.getBounds();
			// The item's bottom-left corner is mapped to display coordinates so the menu opens
			// just under the button. For example, bounds (10, 0, 24, 22) give the parent point
			// (10, 22).
			Point point = ti.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			controlMenu.setLocation(point.x, point.y);
			controlMenu.setVisible(true);
		}
	}

	@Override
	public void run() 
	{
		//All is done in runWithEvent
	}
	
	public void init(IWorkbenchWindow window) {}

	private Menu dropDownMenu;
	private Menu controlMenu;
	private AbstractContainerElement containerElement; 
	
	/**
	 * Enablement is re-evaluated only on "Child added" or "Child removed" events, and is then true
	 * exactly when the container has at least one view area.
	 */
	private PropertyChangeListener containerListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt) 
		{
			if ("Child added".equals(evt.getPropertyName()) || "Child removed".equals(evt.getPropertyName()))
			{
				setEnabled(containerElement.getViewAreas().size()>0);
			}
		}
	};
}
