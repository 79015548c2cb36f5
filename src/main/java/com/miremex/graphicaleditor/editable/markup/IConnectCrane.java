/*
 * Lets a segment-like element hand a target to its hanging cranes. Each AbstractEditableCrane
 * whose target is unset, or is already this target, gets the target if it intersects the segment
 * and null otherwise.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public interface IConnectCrane {
	
	/**
	 * One instance shared by all implementers. connectCranes does not use it.
	 */
	public static final PrecisionPoint relative = new PrecisionPoint();

	void setHangingCranes(Set<IEditable> elements);
	
	Set<IEditable> getHangingCranes();
	
	default void connectCranes(ISegmentModel segment, AbstractModelElement target) {
		for(IEditable ed : getHangingCranes()) {
			AbstractEditableCrane crane = ed instanceof AbstractEditableCrane ?
					(AbstractEditableCrane)ed : null;
			if(crane == null) {
				continue;
			}
			// Cranes already bound to a different target are left untouched.
			if(crane.getTarget() == null || crane.getTarget() == target) {
				crane.setTarget(crane.intersects((AbstractModelElement)segment) ? target : null);
			}
		}
	}
}
