/*
 * Restricts where a dropped conveyor spur may land. The inherited drop handling asks
 * findPossibleTargets for candidates and receives every conveyor on the class's current level,
 * including conveyors held inside conveyor networks.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

import java.util.Collection;

/**
 * Conveyor spur dropped onto the side of a conveyor: only conveyors (also those in networks) are
 * targets (the spur's editable takes its offset and side from the conveyor it is on; its side
 * segments are rebuilt when it comes onto another one, DroppedMaterialElement.makeChanges).
 */
public class DroppedConveyorSplit extends DroppedMaterialElement<ConveyorSpur> {

	public DroppedConveyorSplit(DropTool tool, ConveyorSpur element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass cls) {
		// The search starts from cls.getCurrentLevel(), so conveyors on other levels are never
		// offered as targets.
		return ObjModelUtils.getElementsInContainers(cls.getCurrentLevel(), Conveyor.class, ConveyorNetwork.class);
	}

}
