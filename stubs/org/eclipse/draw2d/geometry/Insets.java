// Stands in for draw2d's Insets; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

/** Space kept free inside a figure's bounds on each side. */
public class Insets implements Serializable {
	private static final long serialVersionUID = 1L;

	public int top, left, bottom, right;

	public Insets() {
	}

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
