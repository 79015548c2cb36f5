/*
 * Four tests build model elements directly and wrap them in their editables. Each checks that an
 * edit made through the editable lands on the model in the expected shape: a state catching and
 * releasing a hanging transition's end, a segment start moved while its end stays put, an
 * escalator height split between escalators and balustrades, and a flow valve index that follows
 * its point. Every test makes its own objects, so nothing is shared between them.
 */
package com.miremex.graphicaleditor.editable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableFlowStatistics;
import com.miremex.graphicaleditor.editable.model.statechart.EditableState;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

/** Rules the editables rest on (flow valves, hanging transitions, segments and escalators). */
class EditablesTest {

	/** A state dropped over a transition's free end takes it; moved away, it lets it go. */
	@Test
	void stateTakesAndLetsGoTheFreeEndOfAHangingTransition() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		State state = new State();
		state.setX(500);
		state.setY(500);
		aoc.addModelElement(state);
		Transition transition = new Transition();
		PointList points = new PointList();
		points.addPoint(new PrecisionPoint(0, 0));
		points.addPoint(new PrecisionPoint(100, 0));
		transition.setPointList(points);
		aoc.addModelElement(transition);

		// The editable works on a clone, and setOrigin points it back at the real transition; the
		// assertions read the clone's ends, which connect sets to the original state rather than
		// to stateCopy.
		Transition copy = (Transition) transition.clone();
		// The anonymous subclass makes arePointsChanging answer false, so connect runs with no
		// points edit under way.
		EditableTransition hanging = new EditableTransition(copy) {
			@Override
			public boolean arePointsChanging() {
				return false;
			}
		};
		hanging.setOrigin(transition);
		Set<EditableStateConnection> transitions = new LinkedHashSet<>();
		transitions.add(hanging);
		State stateCopy = (State) state.clone();
		EditableState editable = new EditableState(stateCopy);
		editable.setOrigin(state);
		editable.setHangingTransitions(transitions);

		// At (90, -10) the transition's end (100, 0) lies 10 right of and 10 below the state's
		// corner, while its start (0, 0) lies left of it, so only the target is taken.
		editable.setPosition(90, -10);
		editable.connect(null);
		assertSame(state, copy.getTarget());
		assertNull(copy.getSource(), "the start of the transition lies outside the state");
		// At (300, 300) the end (100, 0) is far outside the state, so connect drops the target
		// again.
		editable.setPosition(300, 300);
		editable.connect(null);
		assertNull(copy.getTarget());
	}

	/** Moving a difference segment's start keeps its end where it was. */
	@Test
	void movingTheStartOfASegmentKeepsItsEnd() {
		FlowStatistics line = new FlowStatistics();
		line.setX(10);
		line.setY(20);
		line.setDX(100);
		line.setDY(0);
		EditableFlowStatistics editable = new EditableFlowStatistics(line);
		// The point is read against the old position: (30, 40) moves the start to (40, 60), and
		// the deltas become (70, -40) so the end stays at (110, 20).
		editable.setPoint(new PrecisionPoint(30, 40), 0);
		assertEquals(40, line.getX(), 1e-9);
		assertEquals(60, line.getY(), 1e-9);
		assertEquals(110, line.getX() + line.getDX(), 1e-9);
		assertEquals(20, line.getY() + line.getDY(), 1e-9);
	}

	/** An escalator group is as high as its escalators and the balustrades between them. */
	@Test
	void escalatorHeightKeepsTheInternalBalustrades() {
		EscalatorGroup group = new EscalatorGroup();
		group.setNumberOfEscalators(3);
		group.setWidth(10);
		group.setInternalBalustradeWidth(2);
		EditableEscalator editable = new EditableEscalator(group);
		// Three escalators of width 10 and the two balustrades of 2 between them give 3 * 10 + 2 *
		// 2 = 34.
		assertEquals(34, editable.getHeight(), 1e-9);
		// The balustrades keep their width, so the escalators share what is left: (49 - 4) / 3 =
		// 15 each.
		editable.setHeight(49);
		assertEquals(15, group.getWidth(), 1e-9);
		assertEquals(2, group.getInternalBalustradeWidth(), 1e-9);
		assertEquals(editable.getWidth(), group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength(), 1e-9);
	}

	/** A flow's valve stays on its point when another point is removed, and never sits on the last point. */
	@Test
	void flowValveStaysOnItsPointAndOffTheEnds() {
		Flow flow = new Flow();
		PointList points = new PointList();
		for (int x = 0; x <= 400; x += 100) {
			points.addPoint(new PrecisionPoint(x, 0));
		}
		flow.setPointList(points);
		// The points run from (0, 0) to (400, 0) in steps of 100, so index 3 is (300, 0).
		flow.setValveIndex(3);
		EditableFlow editable = new EditableFlow(flow);
		editable.removePoint(1);
		assertEquals(2, flow.getValveIndex(), "still on (300, 0)");
		// Removing (400, 0) makes (300, 0) the last point, so the valve moves back to index 1,
		// (200, 0).
		editable.removePoint(3);
		assertEquals(1, flow.getValveIndex(), "(300, 0) is now the last point");
	}
}
