/*
 * Drag support for material markup that must sit on a conveyor or a conveyor network. The
 * candidate targets are every conveyor and conveyor network on the class's current level, and the
 * actual target is the conveyor found at the pointer location. On drop, the element is moved under
 * that target, and a conveyor split then has its segments rebuilt.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Element that can be dropped onto Conveyor or ConveyorNetwork 
 */
public class DroppedMaterialElement<T extends AbstractMarkup & IOffset> extends AbstractDroppedOffsetElement<T> {

	public DroppedMaterialElement(DropTool tool, T element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass cls) {
		// Only the current level is searched, so conveyors on other levels are never offered as
		// candidates.
		return ObjModelUtils.findElementsOfTypes(cls.getCurrentLevel(), Conveyor.class, ConveyorNetwork.class);
	}

	@Override
	protected IContainer findTarget(ActiveObjectClass cls, PrecisionPoint location) {
		return ToolUtilities.findConveyor(cls, location);
	}

	@Override
	protected void makeChanges() {
		// Reparenting happens only when the target differs from the current parent, so dropping
		// back onto the same conveyor changes nothing. The cast assumes the target is a model
		// element.
		if (element.getParent() != target) {
			element.setParent((AbstractModelElement)target);
			// Segments are rebuilt after setParent, so they are built against the new parent;
			// other editables get no extra step.
			if (editable instanceof EditableConveyorSplit) {
				((EditableConveyorSplit)editable).createSegments();
			}
		}
	}
}
