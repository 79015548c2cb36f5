/*
 * Contract for an editable connection whose ends are read and moved as absolute points and
 * attached to IConnectable elements found within a selection.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;

/**
 * Editable connection with a source end and a target end.
 *
*/
public interface Connection extends Connectable {
	
	boolean isSourceConnected();
	
	boolean isTargetConnected();

	Point getSourcePoint();
	
	Point getTargetPoint();

	void setSourcePoint(Point point);

	void setTargetPoint(Point point);

	IConnectable getSource();

	IConnectable getTarget();

	void connectSource(Point point, Set<AbstractModelElement> selection);
	
	void connectTarget(Point point, Set<AbstractModelElement> selection);
	
	
	@Override
	default void connect(Set<AbstractModelElement> selection) {
		// The source is attached before the target with the same selection, so an implementation
		// may already see the source set when it resolves the target end.
		connectSource(getSourcePoint(), selection);
		connectTarget(getTargetPoint(), selection);
	}
}
