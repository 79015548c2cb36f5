/*
 * Checks the rules of action charts, chains of elements linked by next and previous: the by-name
 * properties that set those links and a decision's branches, which elements may start or continue
 * a chain, when a chain still needs a return, the undoable command that cuts a chain after a
 * return, and the free names given to newly created local variables and loops.
 */
package com.miremex.objectmodel.elements.graphical.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.commands.ICommand;

import org.junit.jupiter.api.Test;

class ActionChartRulesTest {

	/**
	 * Sets the link both ways and returns the later element, so a chain can be built one step per
	 * line.
	 */
	private static <T extends AbstractActionElement> T link(AbstractActionElement before, T after) {
		before.setNext(after);
		after.setPrevious(before);
		return after;
	}

	/** The names the place targets and editors use set the chain links. */
	@Test
	void chainLinksAreTheNamedProperties() {
		Decision d = new Decision();
		Code a = new Code();
		Return r = new Return();
		WhileLoop loop = new WhileLoop();
		d.setPropertyValue("True Action", a);
		d.setPropertyValue("False Action", r);
		a.setPropertyValue("Decision Link to Previous Element", d);
		// Property names are used exactly as the elements register them.
		loop.setPropertyValue("Fisrt element of loop body", d);
		d.setPropertyValue("Decision Link to Next Element", loop);
		// Since the default appearance XOR 4 comes out as 4, the default is 0 and the bit is now
		// set.
		d.setPropertyValue("Appearance of Decision Elements", d.getAppearance() ^ 4);
		assertSame(a, d.getTrueAction());
		assertSame(r, d.getFalseAction());
		assertSame(d, a.getPrevious());
		assertSame(d, loop.getBodyAction());
		assertSame(loop, d.getNext());
		assertEquals(4, d.getAppearance());
	}

	@Test
	void returnAndBreakEndChainsAndChartsHeadThem() {
		assertFalse(ActionChartUtilities.canHaveNext(new Return()));
		assertFalse(ActionChartUtilities.canHaveNext(new Break()));
		assertTrue(ActionChartUtilities.canHaveNext(new Code()));
		assertFalse(ActionChartUtilities.canHavePrevious(new ActionChart()));
		assertTrue(ActionChartUtilities.canHavePrevious(new Return()));

		// a chain falls through unless it ends with a return, or a decision both of whose branches do
		Code head = new Code();
		Decision d = link(head, new Decision());
		d.setTrueAction(new Return());
		// With the false branch empty, the decision can fall through, so a return is still needed.
		assertTrue(ActionChartUtilities.isReturnRequired(head));
		d.setFalseAction(new Break());
		// Return and Break both end their branch, so the decision ends the chain.
		assertFalse(ActionChartUtilities.isReturnRequired(head));
		// An empty chain falls through, so it needs a return.
		assertTrue(ActionChartUtilities.isReturnRequired(null));
	}

	@Test
	void consistencyCommandCutsTheChainAfterAReturnAndUndoes() {
		Code head = new Code();
		Return r = link(head, new Return());
		// Nothing follows the return yet, so there is nothing to cut and null comes back whether
		// asked from the head or the return.
		assertNull(ActionChartUtilities.createReturnConsistencyCommand(head));
		assertNull(ActionChartUtilities.createReturnConsistencyCommand(r));
		Code after = link(r, new Code());
		// With Code after the return, the command unlinks both directions.
		ICommand cut = ActionChartUtilities.createReturnConsistencyCommand(r);
		cut.execute();
		assertNull(r.getNext());
		assertNull(after.getPrevious());
		cut.undo();
		assertSame(after, r.getNext());
		assertSame(r, after.getPrevious());
	}

	/** A new local variable or loop takes a one-letter name its chain does not use yet. */
	@Test
	void createdVariablesGetFreeNames() {
		ActionChart chart = new ActionChart();
		// a takes "a", so v later gets the next free letter, "b".
		LocalVariable a = link(chart, new LocalVariable());
		a.setName("a");
		LocalVariable v = link(a, new LocalVariable());
		ForLoop loop = link(v, new ForLoop());
		loop.setInitializerCode("int i = 0");
		LocalVariable inner = new LocalVariable();
		loop.setBodyAction(inner);
		inner.setPrevious(loop);
		inner.setName("i");
		ForLoop nested = new ForLoop();
		inner.setNext(nested);
		nested.setPrevious(inner);

		// The extra commands for a newly created element pick its name; here they are executed
		// directly, not through a stack.
		ActionChartUtilities.createAdditionalCommandsForCreate(v).forEach(ICommand::execute);
		assertEquals("b", v.getName());
		// i is used by the outer loop's initializer and by inner, so the nested loop's counter
		// becomes j, written into all three parts of its header.
		ActionChartUtilities.createAdditionalCommandsForCreate(nested).forEach(ICommand::execute);
		assertEquals("int j = 0", nested.getInitializerCode());
		assertEquals("j < 10", nested.getConditionCode());
		assertEquals("j++", nested.getIterationCode());
		// A plain Code element gets no extra commands.
		assertTrue(ActionChartUtilities.createAdditionalCommandsForCreate(new Code()).isEmpty());
	}
}
