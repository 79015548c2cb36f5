/*
 * Adds the selected shapes to one Group, fixed at construction and used as the action's label, as
 * a single undo step. run collects the viewer's selected animation elements in container order and
 * wraps one AddToGroupCommand per element in a CompoundCommand that never combines with other
 * commands. It executes that on the stack with a singular or plural undo label and then reselects
 * the same elements.
 */
package com.miremex.actions.grouping;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AddToGroupCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This action adds selected shapes to an existing group.
 */
public class AddToExistingGroupAction extends AbstractGroupAction 
{

	/**
	 * Group to which selected shapes should be added 
	 */
	private Group group;

	public AddToExistingGroupAction(FigureCanvasViewer viewer, Group group) 
	{
		super(viewer);
		this.group = group;
		setId("com.miremex.actions.edit.addtogroup");
		setText(group.getName());
		// Overriding selectionChanged replaces the base IGroupable check, so enablement comes only
		// from updateEnabled.
		updateEnabled(viewer);
	}

    public void selectionChanged(SelectionChangedEvent event) 
    {
        updateEnabled(getViewer());
    }

    /**
     * The action stays enabled whatever the viewer or selection.
     */
    private void updateEnabled(FigureCanvasViewer viewer) {
        setEnabled(true);
    }

    /**
     * This form sets only the id and a generic label; no group is assigned.
     */
    public AddToExistingGroupAction() 
    {
        setId("com.miremex.actions.edit.addtogroup");
        setText(GraphicalEditorMessages.AddToExistingGroupAction_Text);
    }

    @Override
    public void run() 
    {
        AbstractContainerElement container = getViewer().getContainerElement();
		ArrayList<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
        // Walking the container's animation elements instead of the selection keeps container
        // order and drops selected items that are not among them.
        for (AbstractModelElement elem : ObjModelUtils.getAnimationElements(container))
        {
            if (getViewer().getSelectedElements().contains(elem))
            {
                elements.add(elem);
            }
        }

        // Returning false from isCombinableWithCommand keeps this batch a separate undo entry.
        CompoundCommand ccommand = new CompoundCommand<AddToGroupCommand>(container, -1) 
        {

			@Override
			public boolean isCombinableWithCommand(ICommand c) {
				
				return false;
			}      	
        };

        for (AbstractModelElement elem : elements)
        {
            // Every collected element must be IGroupable, or this cast throws ClassCastException.
            IGroupable e = (IGroupable) elem;  
			AddToGroupCommand cc = new AddToGroupCommand(container, group, e);
			ccommand.addCommand(cc);
        }

        String typeOfSelection;
        int size = elements.size();
        // Two or more elements use GroupAction_Shapes between the prefix and suffix; one or none
        // use GroupAction_Shape.
        if (size > 1)
        {
            typeOfSelection = GraphicalEditorMessages.GroupAction_Shapes;
        }
        else
        {
            typeOfSelection = GraphicalEditorMessages.GroupAction_Shape;
        }
        String undoMessage = GraphicalEditorMessages.AddToGroupAction_UndoPrefix + typeOfSelection + GraphicalEditorMessages.AddToGroupAction_UndoSuffix;
        ccommand.executeInStack(undoMessage);
        // Reselecting after execution keeps the newly grouped shapes selected.
        this.getViewer().setSelectionToElements(elements, true);
    }
}
