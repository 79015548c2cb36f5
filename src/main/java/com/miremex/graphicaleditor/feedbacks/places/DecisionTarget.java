/*
 * Insertion point at the end of one branch of a decision in an action chart. The constructor walks
 * to the last element of the chosen branch and places the target just below it. When the branch is
 * empty, it positions the target around the decision according to the decision's appearance. That
 * last element is reported as the element before and nothing as the element after, so the
 * inherited command logic only links the before side.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DecisionTarget extends PlaceTarget {
	
	private boolean trueBranch;
	private Decision decision;
	/**
	 * Last element of the chosen branch, or null when the branch has no actions. Null selects both
	 * the appearance-based placement and the branch-start commands.
	 */
	private AbstractActionElement branchEnd;
	
	public DecisionTarget(ActiveObjectClass aoc, Decision decision,
			boolean trueBranch) {
		super(aoc);
		this.decision = decision;
		this.trueBranch = trueBranch;
		branchEnd = trueBranch ? decision.getTrueAction() : decision.getFalseAction();
		
		if (branchEnd != null) {
			while (branchEnd.getNext() != null) {
				branchEnd = branchEnd.getNext();
			}
			// The target can be shown only if the branch's last element can take a successor. It
			// is placed 10 below that element's bottom edge.
			canBeVisible = ActionChartUtilities.canHaveNext(branchEnd);
			setVisible(true);
			location.setPreciseLocation(
					branchEnd.getX(), 
					branchEnd.getY() + ActionChartHelper.getElementHeight(branchEnd) + 10);
		} else {
			// the false branch is placed by the appearance with bit 4 flipped
			int app = trueBranch ? decision.getAppearance() : decision.getAppearance() ^ 4;
			// Cases 2 and 5 fall through into cases 0 and 4. x starts at the other branch's width
			// plus 20, then becomes the larger of that and half the decision width plus 20; for
			// example, a branch width of 50 and a decision width of 60 give 70. Case 4 puts the
			// same offset to the left, and values not listed leave the offset at (0,0).
			switch (app) {
			case 2:
				location.setPreciseX(ActionChartHelper.getBranchWidth(
						trueBranch ? decision.getFalseAction() : decision.getTrueAction(), true) + 20);
			case 0:
				location.setPreciseX(Math.max(location.x, decision.getWidth() / 2. + 20));
				location.setPreciseY(decision.getHeight()/ 2. + 30);
				break;
			case 1:
			case 6:
				location.setPreciseY(decision.getHeight() + 15);
				break;
			case 5:
				location.setPreciseX(ActionChartHelper.getBranchWidth(
						trueBranch ? decision.getFalseAction() : decision.getTrueAction(), false) + 20);
			case 4:
				location.setPreciseX(-Math.max(location.x, decision.getWidth() / 2. + 20));
				location.setPreciseY(decision.getHeight()/ 2. + 30);
				break;

			}
			// The offsets so far are relative to the decision; adding its position turns them into
			// absolute model coordinates.
			location.x += decision.getX();
			location.y += decision.getY();
		}
	}
	
	@Override
	public AbstractActionElement getElementBefore() {
		return branchEnd;
	}
	
	@Override
	public AbstractActionElement getElementAfter() {
		return null;
	}
	
	public Decision getDecision() {
		return decision;
	}
	
	@Override
	public void addExtraCommands(IHasExtraCommand command) {
		// An empty branch has no element to link after, so the new element becomes the decision's
		// branch start and links back to the decision itself.
		if (branchEnd == null) {
			command.addExtraCommand(new PropertyCommand(container, getDecision(), 
					trueBranch ? "True Action" : "False Action", element));
			command.addExtraCommand(new PropertyCommand(container, element, 
					"Decision Link to Previous Element", getDecision()));
		} else {
			super.addExtraCommands(command);
		}
	}
	

}
