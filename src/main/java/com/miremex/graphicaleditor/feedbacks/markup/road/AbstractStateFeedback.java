/*
 * Gives road feedbacks a switchable State that selects their colour and line style. Each State
 * constant answers which state a click leads to, which colour to use and which line style to draw
 * with. Constants that do not override these fall back to staying the same, FEEDBACK_COLOR and a
 * solid line. Subclasses read the protected state field while painting.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class AbstractStateFeedback extends AbstractFeedback {

	/**
	 * Clicks pair states: exist and remove toggle, add and fake toggle, and red and green toggle.
	 * Every other state stays where it is. remove borrows fake's light grey and custom style, and
	 * add borrows exist's white.
	 */
	public enum State {
		remove {
			public State clicked() { return exist; }
			
			public Color getColor() { return fake.getColor(); }
			
			public int getLineStyle() { return fake.getLineStyle(); }
		},
		add {
			public State clicked() { return fake; }
			
			public Color getColor() { return exist.getColor(); }
		},
		exist {
			public State clicked() { return remove; }
			
			public Color getColor() { return ColorConstants.white; }
		},
		fake {
			public State clicked() { return add; }
			
			public Color getColor() { return ColorConstants.lightGray; }
			
			public int getLineStyle() { return SWT.LINE_CUSTOM; }
		},
		red {
			public State clicked() { return green; }
			
			public Color getColor() { return ColorConstants.red; }
		},
		green {
			public State clicked() { return red; }
			
			public Color getColor() { return FigureConstants.TRAFFIC_LIGHT_GREEN; }
		},
		yellow {
			public Color getColor() { return ColorConstants.yellow; }
		},
		/**
		 * higlight and none keep every default.
		 */
		higlight,
		higlightBorder {
			public int getLineStyle() { return SWT.LINE_CUSTOM;  };
		},
		none;

		public State clicked() {
			return this;
		}

		public Color getColor() {
			return FEEDBACK_COLOR;
		}

		public int getLineStyle() {
			return SWT.LINE_SOLID;
		}
	}

	/**
	 * Starts at none, which subclasses treat as their unstyled look.
	 */
	protected State state = State.none;

	public void setState(State value) {
		state = value;
	}

	public State getState() {
		return state;
	}
}
