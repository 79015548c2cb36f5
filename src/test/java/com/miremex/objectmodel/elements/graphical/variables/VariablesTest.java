/*
 * Covers variable elements: a stock variable owning its shadows and how cloning carries that
 * ownership, a parameter editor's tree of hide conditions and its copy on clone, and the natural
 * sort order of variables. Elements sit in a throwaway container so connections can be attached.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.connections.Link;

import java.util.List;

import org.junit.jupiter.api.Test;

class VariablesTest {

	/** Shadows belong to their variable, bear its name and carry links of their own. */
	@Test
	void shadowsAreOwnedByTheirVariable() {
		AbstractContainerElement aoc = new AbstractContainerElement() {
		};
		StockVariable stock = new StockVariable();
		stock.setName("population");
		aoc.addModelElement(stock);
		Shadow shadow = new Shadow();
		// Adding a shadow makes the stock its parent and gives it the stock's name.
		stock.addShadow(shadow);
		assertSame(stock, shadow.getParent());
		assertEquals("population", shadow.getName());
		assertEquals(List.of(shadow), stock.getShadows());

		Link link = new Link();
		aoc.addModelElement(link);
		// Only the target is set, yet the shadow records the link as incoming and the link reports
		// itself as initial.
		link.setTarget(shadow);
		assertEquals(List.of(link), shadow.getIncomingConnections());
		assertTrue(link.isInitial());

		// Cloning the stock also clones its shadows and makes the new stock the parent of each
		// copy.
		StockVariable copy = stock.clone();
		assertNotSame(shadow, copy.getShadows().get(0));
		assertSame(copy, copy.getShadows().get(0).getParent());
		stock.removeShadow(shadow);
		assertTrue(stock.getShadows().isEmpty());
	}

	/** A copied parameter's hide conditions can be remapped without touching the original's. */
	@Test
	void parameterCopyHasItsOwnEditorAndConditions() {
		Parameter other = new Parameter();
		Parameter p = new Parameter();
		LogicalTreeNode tree = new LogicalTreeNode(LogicalOperator.OR);
		LogicalTreeNode nested = new LogicalTreeNode(LogicalOperator.AND);
		nested.add(new HideCondition(other, new CodeValue("true")));
		tree.add(nested);
		tree.add(new HideCondition(other, new CodeValue("false")));
		p.getParamEditor().setHideConditionsTree(tree);
		// getFlattened collects the leaf conditions across nesting levels: one under the AND node
		// and one directly under the OR root make 2.
		assertEquals(2, tree.getFlattened().size());

		Parameter copy = p.clone();
		Parameter replacement = new Parameter();
		// forEach walks the copied tree's conditions; the original's still point at other, so the
		// clone holds its own HideCondition objects.
		copy.getParamEditor().getHideConditionsTree().forEach(c -> c.setParameter(replacement));
		assertTrue(copy.getParamEditor().getHideConditionsTree().getFlattened().stream().allMatch(c -> c.getParameter() == replacement));
		assertTrue(p.getParamEditor().getHideConditionsTree().getFlattened().stream().allMatch(c -> c.getParameter() == other));
		// A fresh node with no children is empty.
		assertTrue(new LogicalTreeNode(LogicalOperator.OR).isEmpty());
	}

	@Test
	void variablesSortByName() {
		AuxVariable b = new AuxVariable();
		b.setName("b");
		AuxVariable a = new AuxVariable();
		a.setName("A");
		List<Variable> list = new java.util.ArrayList<>(List.of(b, a));
		// Sorting uses Variable's natural order by name; A before b is what both plain character
		// order and a case-insensitive order give.
		java.util.Collections.sort(list);
		assertEquals(List.of(a, b), list);
	}
}
