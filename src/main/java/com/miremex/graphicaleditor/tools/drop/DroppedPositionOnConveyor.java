/*
 * Limits the drop targets of a position on conveyor to conveyors, including those inside networks,
 * found on the current level of the active object class. The inherited handling uses this list to
 * accept or refuse the place under the pointer.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;

import java.util.Collection;

/**
 * Position on conveyor dropped onto a conveyor: only conveyors (also those in networks) are
 * targets; elsewhere the drop is refused.
 */
public class DroppedPositionOnConveyor extends DroppedMaterialElement<PositionOnConveyor> {

	public DroppedPositionOnConveyor(DropTool tool, PositionOnConveyor element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass cls) {
		// The same search as for conveyor spurs, starting from the current level only.
		return ObjModelUtils.getElementsInContainers(cls.getCurrentLevel(), Conveyor.class, ConveyorNetwork.class);
	}
}
