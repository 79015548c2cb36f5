package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.PathPositions;

/**
 * Station to be dropped onto Conveyor or ConveyorNetwork. In this case, we need to 
 * additionally adjust length. Ratio to be used for computation of new length is 0.8
 * for Conveyor 
 */
public class DroppedStation extends DroppedMaterialElement<ConveyorSimpleStation> {


	/**
	 * Stations dropped on a Conveyor are shortened until they fit within 80% of its path length.
	 */
	private static final double LENGTH_RATIO = 0.8;
	private UnitValue<Double, LengthUnits> length;

	public DroppedStation(DropTool tool, ConveyorSimpleStation element) {
		super(tool, element);
		// The original length is kept so that each reparent starts again from it, and earlier
		// halving does not build up.
		length = element.getLength();
	}

	@Override
	protected void makeChanges() {
		// Must be read before super.makeChanges(), because that call reparents the element.
		boolean parentChanged = element.getParent() != target;
		super.makeChanges();
		if (parentChanged) {
			element.setLength(length);

			if (target instanceof Conveyor) {
				double maxLength = PathPositions.getLength((Conveyor)target) * LENGTH_RATIO;
				EditableStation es = new EditableStation(element);
				double l = es.getLength();
				// Halves until the length fits. For example, length 10 on a path of 10 has a
				// maximum of 8, so it becomes 5.
				while (l > maxLength) {
					l /= 2;
				}
				if (es.getLength() != l) {
					es.setLength(l); 
				}
			}
		} 
	}
	
}
