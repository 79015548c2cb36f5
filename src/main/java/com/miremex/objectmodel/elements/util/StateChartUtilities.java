/*
 * Decides by geometry alone whether a statechart state contains other states: isComposite scans
 * the statechart elements of the state's agent class and tests their coordinates with the strict
 * inside check.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.State;

/**
 * Helpers over statecharts.
 */
public final class StateChartUtilities {
	private StateChartUtilities() {
	}

	/**
	 * A state is composite when another state of the statechart (a state, branch, final or history
	 * state; not a transition or pointer) lies inside it, off its border: another state with its whole
	 * rectangle, any other with its position.
	 */
	public static boolean isComposite(State state) {
		// A state that is not placed directly in an agent class has nothing to scan and is never
		// composite.
		if (!(state.getParent() instanceof ActiveObjectClass aoc)) {
			return false;
		}
		for (AbstractStateChartElement e : aoc.getStateChartElements()) {
			// Only BaseState elements count; another State needs both its top-left and
			// bottom-right corners inside, while other kinds need only their position.
			if (e != state && e instanceof BaseState && inside(state, e.getX(), e.getY())
					&& (!(e instanceof State s) || inside(state, s.getX() + s.getWidth(), s.getY() + s.getHeight()))) {
				return true;
			}
		}
		return false;
	}

	private static boolean inside(State state, double x, double y) {
		// The comparisons are strict, so a point exactly on the border is outside and states that
		// touch or share an edge do not nest.
		return x > state.getX() && y > state.getY() && x < state.getX() + state.getWidth() && y < state.getY() + state.getHeight();
	}
}
