/*
 * Checks the state-chart rules held in StateChartHelper: which source and target pairs a
 * transition may join, where a transition end lands on a state's outline, and how a Transition
 * registers with its ends and copies its points when cloned.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractContainerElement;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

class StateChartRulesTest {

	@Test
	void finalAndHistoryStatesAreNoSourcesAndBranchesNoLoops() {
		State s = new State();
		Branch b = new Branch();
		// Final and history states may never start a transition, and a branch may not loop to
		// itself, while a plain state may.
		assertFalse(StateChartHelper.validateTransition(new FinalState(), s));
		assertFalse(StateChartHelper.validateTransition(new HistoryState(), s));
		assertFalse(StateChartHelper.validateTransition(b, b));
		assertTrue(StateChartHelper.validateTransition(s, s));
		assertTrue(StateChartHelper.validateTransition(b, new FinalState()));
		// With both ends null the check passes.
		assertTrue(StateChartHelper.validateTransition(null, null));
	}

	/** An end attached to a state lands on its border, away from its corners. */
	@Test
	void transitionEndSnapsToTheStateBorder() {
		State s = new State();
		s.setX(0);
		s.setY(0);
		s.setWidth(100);
		s.setHeight(40);
		PrecisionPoint end = new PrecisionPoint(3, 20);
		// The end point is changed in place: it starts inside the 100 by 40 state at (3, 20), and
		// with the reference point above the state at (3, -50) it moves onto the top edge, y 0,
		// while x is pushed from 3 to 10, clear of the corner at (0, 0).
		StateChartHelper.findConnectablePoint(s, end, new PrecisionPoint(3, -50));
		assertEquals(0, end.preciseY(), 1e-9);
		assertEquals(10, end.preciseX(), 1e-9);
	}

	/** Branches see the transitions that leave them; a transition keeps its own copy of its points. */
	@Test
	void transitionsLeaveTheirSourceAndKeepTheirPoints() {
		AbstractContainerElement aoc = new AbstractContainerElement() {
		};
		Branch b = new Branch();
		State s = new State();
		Transition t = new Transition();
		aoc.addModelElement(b);
		aoc.addModelElement(s);
		aoc.addModelElement(t);
		// Setting source and target registers the transition with both elements, so the branch
		// lists it as outgoing and the state as incoming.
		t.setSource(b);
		t.setTarget(s);
		assertEquals(List.of(t), b.getOutgoingConnections());
		assertEquals(List.of(t), s.getIncomingConnections());

		PointList points = new PointList(new int[] { 0, 0, 30, 0 });
		t.setPointList(points);
		// The clone shares the source element but not the point list.
		Transition copy = (Transition) t.clone();
		assertNotSame(t.getPointList(), copy.getPointList());
		assertSame(b, copy.getSource());
		assertEquals(2, copy.getPointList().size());
	}
}
