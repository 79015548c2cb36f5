/*
 * Keeps a traffic light's switching type and two parallel lists, the controlled lines and their
 * rows of states, which callers edit through the returned lists; clone detaches both lists from
 * the original.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

import java.util.ArrayList;
import java.util.List;

/**
 * A traffic light of a junction (its parent): it controls "Lines" (stoplines, lane connectors)
 * and switches them through its phases; "States" has one row per line and one column per phase.
 */
public class TrafficLight extends AbstractMarkup implements OMTrafficLight, IRoadElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Type")
	private TrafficLightType type = TrafficLightType.FIXED_PHASES;

	@PropertyName("Lines")
	private ArrayList<ITrafficLightLine> lines = new ArrayList<>();

	@PropertyName("States")
	private ArrayList<List<TrafficLightState>> states = new ArrayList<>();

	public TrafficLight() {
	}

	public TrafficLightType getType() {
		return type;
	}

	/** The lines the light controls, in the order of the rows of its states. */
	public List<ITrafficLightLine> getLines() {
		// This is the live list. Adding or removing a line must go together with the matching row
		// of getStates, since rows are matched to lines by index.
		return lines;
	}

	/** Per line (row) the state it shows in each phase (column). */
	public List<List<TrafficLightState>> getStates() {
		return states;
	}

	@Override
	public TrafficLight clone() {
		TrafficLight copy = (TrafficLight) super.clone();
		// Copies the line list and every state row, so editing the clone's table leaves the
		// original's alone; the line objects themselves are shared.
		copy.lines = new ArrayList<>(lines);
		copy.states = new ArrayList<>();
		for (List<TrafficLightState> row : states) {
			copy.states.add(new ArrayList<>(row));
		}
		return copy;
	}
}
