/*
 * Gives state-like editables their handling of connections left with an open end. The hanging set
 * is handed in first. connect then tests each open end against the edited state's bounds and
 * attaches it to, or detaches it from, the original state. validate checks every connection now
 * touching that state, so it sees only what connect has already attached.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Editable of a state-like element (state, branch, final and history state). The transitions and
 * pointers with an open end (hanging) take this state as that end while the end lies within the
 * state's bounds, and let it go when it no longer does.
 */
public abstract class AbstractBaseStateEditable<T extends BaseState> extends AbstractStateChartEditable<T>
		implements TransitionConnectable {

	/**
	 * Empty until setHangingTransitions is called, so a state with no open ends connects and
	 * validates with no extra work.
	 */
	private Set<EditableStateConnection> hangingTransitions = Collections.emptySet();
	/**
	 * Refilled by each connect call.
	 */
	private final PrecisionRectangle stateBounds = new PrecisionRectangle();

	protected AbstractBaseStateEditable(T model) {
		super(model);
	}

	@Override
	public void setHangingTransitions(Set<EditableStateConnection> transitions) {
		this.hangingTransitions = transitions;
	}

	/**
	 * Attaches each hanging end lying in the edited state's bounds to the original state, detaches
	 * those attached to it that no longer lie there. The selection may be null.
	 */
	@Override
	public void connect(Set<AbstractModelElement> selection) {
		// The bounds come from the edited copy, so ends are tested against where the state is
		// being moved or resized to.
		StateChartHelper.getBoundsOf(stateBounds, getModel());
		// Ends are attached to the origin, not the copy, so connections point at the real state.
		IConnectable state = (IConnectable) getOrigin();
		for (EditableStateConnection connection : hangingTransitions) {
			if (connection.isSourceHanging()) {
				if (stateBounds.contains(connection.getSourcePoint())) {
					connection.setSource(state);
				} else if (connection.getSource() == state) {
					connection.setSource(null);
				}
			}
			if (connection.isTargetHanging()) {
				if (stateBounds.contains(connection.getTargetPoint())) {
					connection.setTarget(state);
				} else if (connection.getTarget() == state) {
					connection.setTarget(null);
				}
			}
		}
	}

	/** A state keeps its connections when it is moved: nothing to let go. */
	@Override
	public void drop(Set<AbstractModelElement> selection) {
	}

	/**
	 * Valid where the state may lie and where each hanging connection it took may end on it.
	 */
	@Override
	public boolean validate(Set<AbstractModelElement> elements) {
		if (!super.validate(elements)) {
			return false;
		}
		IConnectable state = (IConnectable) getOrigin();
		for (EditableStateConnection connection : hangingTransitions) {
			// Connections attached to other states are skipped here.
			if ((connection.getSource() == state || connection.getTarget() == state)
					&& !StateChartHelper.validateTransition(connection.getSource(), connection.getTarget())) {
				return false;
			}
		}
		return true;
	}
}
