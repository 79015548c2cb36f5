/*
 * Insertion point at the end of a loop body. The constructor walks to the body's last element and
 * places the target 15 below it. For an empty body it places the target 15 above a do-while loop
 * or 15 below any other loop. Only the before side is reported, so the inherited commands append
 * after the body's last element.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.helpers.ActionChartHelper;

public class LoopTarget extends PlaceTarget {
	
	private AbstractLoop loop;
	private AbstractActionElement bodyEnd;

	public LoopTarget(ActiveObjectClass aoc, AbstractLoop loop) {
		super(aoc);
		this.loop = loop;
		bodyEnd = loop.getBodyAction();
		
		if (bodyEnd != null) {
			while (bodyEnd.getNext() != null) {
				bodyEnd = bodyEnd.getNext();
			}
			// The target can be shown only when the body's last element accepts a successor.
			canBeVisible = ActionChartUtilities.canHaveNext(bodyEnd);
			setVisible(true);
			location.setPreciseX(bodyEnd.getX());
			location.setPreciseY(bodyEnd.getY() + ActionChartHelper.getElementHeight(bodyEnd) + 15);
		} else {
			location.setPreciseX(loop.getX());
			if (loop instanceof DoWhileLoop) {
				location.setPreciseY(loop.getY() - 15);
			} else {
				location.setPreciseY(loop.getY() + loop.getHeight() + 15);
			}
		}
	}
	
	@Override
	public AbstractActionElement getElementBefore() {
		return bodyEnd;
	}
	
	@Override
	public AbstractActionElement getElementAfter() {
		return null;
	}
	
	@Override
	public void addExtraCommands(IHasExtraCommand command) {
		// With an empty body, the new element becomes the loop's first body element and links back
		// to the loop itself as its previous element.
		if (bodyEnd == null) {
			command.addExtraCommand(new PropertyCommand(container, loop, 
					"Fisrt element of loop body", element));
			command.addExtraCommand(new PropertyCommand(container, element, 
					"Decision Link to Previous Element", loop));
		} else {
			super.addExtraCommands(command);
		}
	}

}
