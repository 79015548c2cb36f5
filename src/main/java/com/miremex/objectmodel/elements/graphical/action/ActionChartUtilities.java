/*
 * Static chain rules for action blocks: which blocks may have a next or a previous, and whether
 * control can fall out of the end of a chain. They also build the commands that complete a newly
 * placed block or cut an invalid link after a Return or Break. The checks only read links. Every
 * change is wrapped in an ICommand whose undo puts the links back as they were.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of action chart chains.
 */
public final class ActionChartUtilities {

	/**
	 * No instances: every member is static.
	 */
	private ActionChartUtilities() {
	}

	/** Return and Break end a chain: nothing may follow them. */
	public static boolean canHaveNext(AbstractActionElement element) {
		return !(element instanceof Return || element instanceof Break);
	}

	/** An ActionChart heads its chain: nothing may precede it. */
	public static boolean canHavePrevious(AbstractActionElement element) {
		return !(element instanceof ActionChart);
	}

	/**
	 * Whether control falls out of the end of the chain starting at element (so a loop draws its
	 * way back): false when the chain ends with a Return or Break, or with a decision both of
	 * whose branches end so; an empty branch falls through.
	 */
	public static boolean isReturnRequired(AbstractActionElement element) {
		// An empty chain, such as an empty decision branch, falls through, so it counts as
		// requiring the way back.
		if (element == null) {
			return true;
		}
		// Follows next links until null to reach the chain's last block. It expects the next links
		// to end.
		AbstractActionElement last = element;
		while (last.getNext() != null) {
			last = last.getNext();
		}
		if (!canHaveNext(last)) {
			return false;
		}
		// Example: Code → Decision, with the true branch ending in a Return and an empty false
		// branch. The false branch yields true, so the whole chain yields true.
		if (last instanceof Decision decision) {
			return isReturnRequired(decision.getTrueAction()) || isReturnRequired(decision.getFalseAction());
		}
		return true;
	}

	/**
	 * Commands that complete a block placed in a chart: a local variable or a counting loop gets
	 * a one-letter variable name not used in its chain. Empty for other blocks.
	 */
	public static List<ICommand> createAdditionalCommandsForCreate(AbstractActionElement element) {
		List<ICommand> result = new ArrayList<>();
		// Only these two kinds need a variable name. For every other block the list stays empty.
		if (element instanceof LocalVariable || element instanceof ForLoop) {
			result.add(ActionChartHelper.setVariableNameCommand(element));
		}
		return result;
	}

	/**
	 * A command that cuts the chain after element when element may not have a next (a Return or
	 * Break that something was linked after): element's next and that block's back link are
	 * cleared. Null when the chain is consistent.
	 */
	public static ICommand createReturnConsistencyCommand(AbstractActionElement element) {
		if (element == null || canHaveNext(element) || element.getNext() == null) {
			return null;
		}
		AbstractActionElement follower = element.getNext();
		// Recorded once, before the command runs, so execute and undo touch the follower's
		// previous only if it pointed back at element when the command was made.
		boolean backLink = follower.getPrevious() == element;
		return new ICommand() {
			@Override
			public void execute() {
				element.setNext(null);
				if (backLink) {
					follower.setPrevious(null);
				}
			}

			@Override
			public void undo() {
				// Restores the forward link unconditionally, and the back link only if it existed.
				element.setNext(follower);
				if (backLink) {
					follower.setPrevious(element);
				}
			}

			@Override
			public void redo() {
				// Redo repeats execute with the same captured blocks.
				execute();
			}

			@Override
			public String getCommandName() {
				return "";
			}
		};
	}
}
