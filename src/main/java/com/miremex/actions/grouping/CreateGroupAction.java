/*
 * Builds a new group from the selected shapes. It enables only when every selected element is
 * IGroupable and none is already in a group. run unions the figure bounds of the selected
 * animation elements, in container order, and uses the centre of that area, snapped when snapping
 * is on, as the group's position. It then executes a CreateGroupCommand on the undo stack and
 * selects the new group.
 */
package com.miremex.actions.grouping;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateGroupCommand;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This action creates a group from selected shapes.
 */
public class CreateGroupAction extends AbstractGroupAction implements ISelectionChangedListener {

    protected ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

    /**
     * Creates a new CreateGroupAction.
     *
     */
    public CreateGroupAction(FigureCanvasViewer fcv)
    {
        super(fcv);
        setId("com.miremex.actions.edit.creategroup");
        setText(GraphicalEditorMessages.CreateGroupAction_Text);
        // An early return keeps the enablement that the overriding selectionChanged set while the
        // superclass constructor ran. Only a selection passing both checks is re-evaluated by size
        // here.
        for (AbstractModelElement de : fcv.getSelectedElements())
        {
            if (!(de instanceof IGroupable))
            {
                return;
            }

			if (((IGroupable) de).getGroup() != null)
			{
				return;
			}
        }

        setEnabled(fcv.getSelectedElements().size() > 0);
    }

    public CreateGroupAction() 
    {
        setId("com.miremex.actions.edit.creategroup");
        setText(GraphicalEditorMessages.CreateGroupAction_Text);
    }
	
	/**
	 * Will execute the action.
	 */
	public void run() 
	{
		AbstractContainerElement container = getViewer().getContainerElement();
		// areaToFill stays null until the first matching figure. Its bounds are copied so that
		// union enlarges the copy rather than the figure's own rectangle.
		Rectangle areaToFill = null;
		ArrayList<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
		for (AbstractModelElement elem : ObjModelUtils.getAnimationElements(container))
		{
			if (getViewer().getSelectedElements().contains(elem))
			{
				elements.add(elem);
				AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(elem);
				if (areaToFill == null)
				{
					areaToFill = figure.getBounds().getCopy();
				}
				else
				{
					// For example, bounds (0, 0, 10, 10) and (20, 0, 10, 10) union to (0, 0, 30,
					// 10), whose centre (15, 5) becomes the group point.
					areaToFill.union(figure.getBounds());
				}
			}
		}

	    // At least one selected animation element is required here, since areaToFill is otherwise
	    // still null.
	    PrecisionPoint point = new PrecisionPoint(areaToFill.getCenter());
	    
        if (this.getViewer().getSnapManager().isEnabled())
        {
            // When snapping is enabled, the centre goes through the snap manager before the
            // command is built.
            this.getViewer().getSnapManager().snap(point);
        }
		
		CreateGroupCommand cc = new CreateGroupCommand(container,elements,point);
		cc.executeInStack(GraphicalEditorMessages.CreateGroupAction_Text);
		// The created group replaces the selection so it can be worked with at once.
		this.getViewer().setSelectionToElement(cc.getCreatedInstance(), true);
	}
	
	public void selectionChanged(SelectionChangedEvent event) 
	{
		super.selectionChanged(event);
		// After the base check passes, any selected element that already belongs to a group
		// disables the action.
		if (this.isEnabled()){
			for (AbstractModelElement de : this.elements)
			{
				if (!(de instanceof IGroupable))
				{
					continue;
				}

				if (((IGroupable) de).getGroup() != null)
				{
					this.setEnabled(false);
					return;
				}
			}

			this.setEnabled(true);    
		}
	}
}
