/*
 * Holds a station placed along a conveyor by its inherited offset, with a length in units,
 * colours, materials and a library controller. The length goes through Lengths.of so the field is
 * always a UnitValue or null. As in Conveyor, the controller is parented to its station in the
 * constructor and again in clone, so every station holds a controller of its own.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A station on a stretch of its conveyor where items are processed: the stretch ends at the
 * station's "Offset" (pixels from the conveyor's start) and is "Length" long (in units). Its
 * library block sets how it works (delay, capacity, ...).
 */
public class ConveyorSimpleStation extends AbstractMaterialMarkup implements OMConveyorSimpleStation, ILibraryControlledElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Length")
	private UnitValue<Double, LengthUnits> length = Lengths.meters(2);

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF000000;

	@PropertyName("Fill Color")
	private Integer fillColor = 0x80FFD700;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	private LibraryElementController libraryController = new LibraryElementController();

	public ConveyorSimpleStation() {
		// Links the controller back to the station right after creation.
		libraryController.setParent(this);
	}

	public UnitValue<Double, LengthUnits> getLength() {
		return length;
	}

	public void setLength(IUnitValue<Double, LengthUnits> length) {
		UnitValue<Double, LengthUnits> old = this.length;
		// Another IUnitValue is rebuilt as a UnitValue and null stays null; the event carries the
		// stored value.
		this.length = Lengths.of(length);
		firePropertyChange("Length", old, this.length);
	}

	public Integer getLineColor() {
		return lineColor;
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public LibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public ConveyorSimpleStation clone() {
		ConveyorSimpleStation copy = (ConveyorSimpleStation) super.clone();
		// The controller is cloned and re-parented so that the copy does not share, or point back
		// through, the original's controller.
		copy.libraryController = (LibraryElementController) libraryController.clone();
		copy.libraryController.setParent(copy);
		return copy;
	}
}
