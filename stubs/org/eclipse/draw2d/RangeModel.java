// Stands in for draw2d's RangeModel; written from the project's callers.
package org.eclipse.draw2d;

import java.beans.PropertyChangeListener;

/**
 * A value within a range, as a scroll bar shows it: minimum <= value <= maximum - extent. A
 * change fires a property change named "minimum", "maximum", "extent" or "value".
 */
public interface RangeModel {
	int getMinimum();

	int getMaximum();

	int getExtent();

	int getValue();

	void setValue(int value);

	void setAll(int minimum, int extent, int maximum);

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
