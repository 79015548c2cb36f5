// Stands in for draw2d's DefaultRangeModel; written from the project's callers.
package org.eclipse.draw2d;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** The range model a viewport scrolls with; the value is kept within the range. */
public class DefaultRangeModel implements RangeModel {
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	/**
	 * All four values start at 0 here, unlike draw2d's DefaultRangeModel, which starts with a
	 * maximum of 100 and an extent of 20, so an untouched model clamps every setValue to 0.
	 */
	private int minimum, maximum, extent, value;

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getExtent() {
		return extent;
	}

	public int getValue() {
		return value;
	}

	/** Sets the value, held between the minimum and maximum - extent. */
	public void setValue(int v) {
		v = Math.max(minimum, Math.min(maximum - extent, v));
		int old = value;
		value = v;
		listeners.firePropertyChange("value", old, v);
	}

	public void setAll(int min, int ext, int max) {
		int oldMin = minimum, oldExt = extent, oldMax = maximum;
		minimum = min;
		extent = ext;
		maximum = max;
		listeners.firePropertyChange("minimum", oldMin, min);
		listeners.firePropertyChange("extent", oldExt, ext);
		listeners.firePropertyChange("maximum", oldMax, max);
		setValue(value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
