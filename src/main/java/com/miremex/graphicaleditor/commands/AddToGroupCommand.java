/*
 * Moves a groupable graphical element out of its current ordered parent into a group and makes its
 * coordinates relative to that group. doit records the old parent, the following sibling and the
 * old X/Y/Z, then subtracts the summed offsets of the group and every enclosing group. undo
 * removes the element from the group, restores the saved coordinates and reinserts it before the
 * recorded sibling. Both steps run inside a workspace transaction.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;

public class AddToGroupCommand extends ElementCommand
{
    private Group group;
    private IOrderableContainer container;
    private AbstractModelElement followingElement;
    private IGroupable groupable;
    
    /**
     * Absolute coordinates from before grouping, restored by undo. oldZ stays 0 for elements that
     * are not IShape3D.
     */
    private double oldX = 0;
    private double oldY = 0;
    private double oldZ = 0;
    
    public AddToGroupCommand(
            AbstractContainerElement container,
            Group group,
            IGroupable modelElement)
    {
        super(container, (AbstractModelElement) modelElement);
        this.group = group;
        this.groupable = modelElement;
        
    }
    
    public void doit()
    {
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            AbstractGraphicalElement el = (AbstractGraphicalElement) groupable;
            // The current parent must implement IOrderableContainer, otherwise the cast throws.
            container = (IOrderableContainer) el.getParent();
            // Captured before removal, so undo can put the element back at its original position
            // among its siblings.
            followingElement = container.getFollowingElement(el);
            
            container.removeModelElement( el);
            group.addModelElement(el);
            oldX = el.getX();
            oldY = el.getY();
            if (el instanceof IShape3D)
            {
                oldZ = ((IShape3D)el).getZ();
            }
            double x = 0;
            double y = 0;
            double z = 0;
            Group parent = group;
            // Walks up the group chain, adding each level's offset. Example: a group at (10,20)
            // inside a group at (100,0) gives (110,20), so an element at (150,50) is stored as
            // (40,30).
            while (parent != null)
            {
                x += parent.getX();
                y += parent.getY();
                z += parent.getZ();
                parent = parent.getGroup();
            }
            el.setX(oldX - x);
            el.setY(oldY - y);
            if (el instanceof IShape3D)
            {
                ((IShape3D)el).setZ(oldZ - z);
            }
        }
        finally {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
    }
    
    /**
     * execute command
     */
    public void execute()
    {
        doit();
    }
    
    /**
     * execute command as redo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#redo()
     */
    public void redo()
    {
        // Recomputes everything from the current model, re-reading the parent, the sibling and the
        // coordinates rather than reusing the values from the first run.
        doit();
        super.redo();
    }
    
    /**
     * execute command as undo operation
     * 
     * @see com.miremex.objectmodel.commands.ICommand#undo()
     */
    public void undo()
    {
        boolean acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {
            AbstractGraphicalElement el = (AbstractGraphicalElement) groupable;
            group.removeModelElement(el);
            el.setX(oldX);
            el.setY(oldY);
            if (el instanceof IShape3D)
            {
                ((IShape3D)el).setZ(oldZ);
            }
            // Reinserting before the saved sibling restores the original order. It depends on the
            // container and followingElement captured by the last doit.
            container.insertBefore(el, followingElement);
            super.undo();
        }
        finally {
            if(acquired)
            {
                MiremexWorkspace.getWorkspace().endTransaction();
            }
        }
    }
}
