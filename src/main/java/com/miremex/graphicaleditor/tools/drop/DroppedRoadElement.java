/*
 * Drag support for road markup that must sit on a road or a road network. The candidate targets
 * are every road and road network on the class's current level, and the target is the road found
 * at the pointer location. On drop, the element is moved under that target, and side-road elements
 * then rebuild their segments.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Element that can be dropped onto Road or RoadNetwork 
 */
public class DroppedRoadElement<T extends AbstractRoadMarkup> extends AbstractDroppedOffsetElement<T> {

	public DroppedRoadElement(DropTool tool, T element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass cls) {
		// The search covers only the current level; roads on other levels are not candidates.
		return ObjModelUtils.findElementsOfTypes(cls.getCurrentLevel(), Road.class, RoadNetwork.class);
	}

	@Override
	protected IContainer findTarget(ActiveObjectClass cls, PrecisionPoint location) {
		return ToolUtilities.findRoad(cls, location);
	}

	@Override
	protected void makeChanges() {
		// If the parent is already the target, nothing is changed. The cast to
		// AbstractModelElement assumes the target is one.
		if (element.getParent() != target) {
			element.setParent((AbstractModelElement)target);
			// createSegments runs only after reparenting, so it works from the new parent.
			if (editable instanceof AbstractEditableSideRoadElement) {
				((AbstractEditableSideRoadElement)editable).createSegments();
			}
		}
	}

}
