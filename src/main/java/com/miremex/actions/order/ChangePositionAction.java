/*
 * Drop-down toolbar action that runs one of four z-order choices and lets the user switch among
 * them from a menu. positionByAction pairs each inner action with its position code. currentAction
 * picks which code run() passes to OrderCommand, using this action's own container and elements,
 * not the inner action's. Choosing a menu item finds its action by the item ID, copies that
 * action's id, text and image onto this one, and runs it, so the button then repeats the last
 * choice.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

public class ChangePositionAction extends AbstractOrderAction
{

    /**
     * A LinkedHashMap keeps insertion order, which populateMenu relies on to fix the order of menu
     * entries.
     */
    Map <AbstractOrderAction, Integer> positionByAction = new LinkedHashMap <AbstractOrderAction, Integer>();
    AbstractOrderAction currentAction;
    private Menu menu;

    public ChangePositionAction()
    {
        super(IAction.AS_DROP_DOWN_MENU);
        setId("com.miremex.actions.zorder.bringforward");
        setText(GraphicalEditorMessages.bringForward);
        setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
        initActions();
    }

    private void initActions()
    {
        currentAction = new BringForwardAction();
        positionByAction.put(new SendToBackAction(), 3);
        positionByAction.put(new SendBackwardAction(), 4);
        positionByAction.put(new BringToFrontAction(), 2);
        // Inserted last and made the default current action, matching the id, text and image set
        // in the constructor.
        positionByAction.put(currentAction, 1);
    }

    @Override
    public void run()
    {
        Integer position = positionByAction.get(currentAction);
        new OrderCommand(container, elements, position).executeInStack(getText());
    }

    final public void runWithEvent(Event event)
    {
        // An event with both coordinates at zero runs the current choice directly; any other event
        // on a ToolItem opens the menu instead.
        if (event.x == 0 && event.y == 0)
        {
            run();
        }
        else
        {
            Widget widget = event.widget;
            if (widget instanceof ToolItem)
            {
                ToolItem dropDown = (ToolItem)widget;
                menu = getMenu(((ToolItem)widget).getParent());
                Rectangle bounds = dropDown.getBounds();
                // Anchors the menu at the item's bottom-left corner, converted from toolbar
                // coordinates to display coordinates.
                Point location = dropDown.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
                menu.setLocation(location.x, location.y);
                menu.setVisible(true);
            }

        }
    }

    public Menu getMenu(Control parent)
    {
        // Built once for the first parent passed and reused on later calls, whatever parent they
        // pass.
        if (menu == null)
        {
            menu = new Menu(parent);
            populateMenu();
        }
        return menu;
    }

    private void populateMenu()
    {
        for (AbstractOrderAction action : positionByAction.keySet())
        {
            addMenuItem(action);
        }

    }

    private void addMenuItem(final AbstractOrderAction action)
    {
        // Inserting each item at index 0 reverses map order, so the menu lists the BringForward,
        // BringToFront, SendBackward and SendToBack actions from top to bottom.
        MenuItem item = new MenuItem(menu, SWT.NONE, 0);
        // The position code doubles as the item ID, which the selection listener below uses to
        // find the action again.
        item.setID(positionByAction.get(action));
        item.setImage(action.getImageDescriptor().createImage());
        item.setText(action.getText());

        item.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e)
            {
                Widget widget = e.widget;
                if (widget instanceof MenuItem)
                {
                    Integer position = ((MenuItem)widget).getID();
                    AbstractOrderAction findAction = null;
                    for (Map.Entry <AbstractOrderAction, Integer> orderData : positionByAction.entrySet())
                    {
                        if (orderData.getValue().equals(position))
                        {
                            findAction = orderData.getKey();
                            break;
                        }
                    }
                    if (findAction != null)
                    {
                        currentAction = findAction;
                        setId(currentAction.getId());
                        setText(currentAction.getText());
                        setImageDescriptor(currentAction.getImageDescriptor());
                        run();
                    }
                }
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {

            }
        });
    }
}
