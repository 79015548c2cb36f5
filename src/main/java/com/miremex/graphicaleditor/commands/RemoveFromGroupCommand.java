/*
 * Takes an element out of its group and places it directly in the command's container while
 * keeping its on-screen position. doit saves the element's follower in the group and its
 * group-relative coordinates. It then adds the offsets of every enclosing group to convert those
 * coordinates to container coordinates. undo removes the element from the container, reinserts it
 * into the group before the saved follower, and restores the saved coordinates.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;

public class RemoveFromGroupCommand extends ElementCommand 
{
	private Group group;
	private IGroupable groupable;
	private AbstractModelElement followingElement;
	
	private double savedX = 0;
	private double savedY = 0;
	private double savedZ = 0;
	
	public RemoveFromGroupCommand(AbstractContainerElement contanient,
			IGroupable aElement) {
		super(contanient, (AbstractModelElement)aElement);
		// The group is captured at construction, before the element leaves it, so undo knows where
		// to return it.
		group = aElement.getGroup();		
		groupable = aElement;
	}
	
	public void doit() 
	{
		boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			AbstractGraphicalElement graphical = (AbstractGraphicalElement)groupable;
			
			// The follower is read before removal so that undo can put the element back at the
			// same position in the group.
			followingElement = group.getFollowingElement(graphical);
			group.removeModelElement(graphical);
			savedX = graphical.getX();
			savedY = graphical.getY();
			// Z is saved only for 3D shapes; otherwise savedZ stays 0 and is never applied.
			if (graphical instanceof IShape3D)
				savedZ = ((IShape3D)graphical).getZ();
			
			// accumulate offsets of all enclosing groups
			Group aGroup = this.group;		
			double offsetX = 0; 
			double offsetY = 0;
			double offsetZ = 0;
			// The walk goes up through the nested groups. Example: an element at x=5 in a group at
			// x=20, inside a group at x=100, ends at x=125.
			while (aGroup != null) {
				offsetX += aGroup.getX();
				offsetY += aGroup.getY();
				offsetZ += aGroup.getZ();
				aGroup = aGroup.getGroup();
			}		
			graphical.setX(savedX + offsetX);
			graphical.setY(savedY + offsetY);
			if (graphical instanceof IShape3D)
				((IShape3D)graphical).setZ(savedZ + offsetZ);
				
			ObjModelUtils.addToContainer(getContainer(), (AbstractModelElement)graphical);
		}
		finally {
			if (is_acquired)
				MiremexWorkspace.getWorkspace().endTransaction();
		}				
	}
	
	@Override
	public void execute() {
		doit();
	}
	
	@Override
	public void redo() {
		doit();
		super.redo();
	}
	
	@Override
	public void undo() {
		boolean is_acquired = MiremexWorkspace.getWorkspace().acquireTransaction();
		try {
			AbstractGraphicalElement graphical = (AbstractGraphicalElement)groupable;
			ObjModelUtils.removeFromContainer((AbstractModelElement)graphical);
			group.insertBefore((AbstractModelElement)graphical, followingElement);
			graphical.setX(savedX);
			graphical.setY(savedY);
			if (graphical instanceof IShape3D)
				((IShape3D)graphical).setZ(savedZ);		
			// Unlike the other undo paths, the base-class undo runs inside the transaction.
			super.undo();
		}
		finally {
			if (is_acquired)
				MiremexWorkspace.getWorkspace().endTransaction();
		}				
	}
	
}
