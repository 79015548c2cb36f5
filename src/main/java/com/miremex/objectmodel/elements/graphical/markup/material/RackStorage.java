/*
 * Holds a rack storage's layout properties and derives values from them: the aisle count from the
 * unit count, and the overall width from the passages, units and aisles. A stacker crane system,
 * when present, is the first StackerCraneSystem child. setNumberOfUnits stores the count and fires
 * its change, then asks that system to update its cranes. The length getters return the stored
 * UnitValue objects, and getWidth builds a new one on each call.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * A storage of racks, from its position (its corner) turned by "Rotation". Across (x): the left
 * passage, then "STORAGE_RACK_NUMBER_OF_UNITS" rack units, each "STORAGE_RACK_SLOT_DEPTH" deep,
 * with an aisle ("STORAGE_RACK_AISLE_WIDTH") between every two of them (an odd last unit has its
 * own aisle after it), then the right passage. Along the aisles (y): "Length", in cells of
 * "RACK_CELL_WIDTH", with the top and bottom passages before and after the aisles' ends. When served by stacker cranes ("STORAGE_SERVICE_TYPE", selective racks only),
 * its member is a StackerCraneSystem with one crane per aisle.
 */
public class RackStorage extends AbstractContainerMarkup implements OMRackStorage, IRotatable {
	private static final long serialVersionUID = 1L;

	@PropertyName("RACK_TYPE")
	private RackTypeEnum rackType = RackTypeEnum.SELECTIVE;

	/**
	 * Starts as TRANSPORTERS. Stacker cranes are an option only with SELECTIVE racks (see
	 * RackTypeEnum).
	 */
	@PropertyName("STORAGE_SERVICE_TYPE")
	private StorageServiceTypeEnum serviceType = StorageServiceTypeEnum.TRANSPORTERS;

	/**
	 * Drives both getNumberOfAisles and getWidth; the default of 2 units gives 1 aisle.
	 */
	@PropertyName("STORAGE_RACK_NUMBER_OF_UNITS")
	private int numberOfUnits = 2;

	@PropertyName("RACK_CELL_WIDTH")
	private UnitValue<Double, LengthUnits> cellWidth = Lengths.meters(1);

	@PropertyName("STORAGE_RACK_SLOT_DEPTH")
	private UnitValue<Double, LengthUnits> slotDepth = Lengths.meters(1);

	@PropertyName("STORAGE_RACK_AISLE_WIDTH")
	private UnitValue<Double, LengthUnits> aisleWidth = Lengths.meters(3);

	@PropertyName("STORAGE_RACK_LEFT_PASSAGE")
	private UnitValue<Double, LengthUnits> leftPassage = Lengths.meters(1);

	@PropertyName("STORAGE_RACK_RIGHT_PASSAGE")
	private UnitValue<Double, LengthUnits> rightPassage = Lengths.meters(1);

	/**
	 * The top and bottom passages both default to zero, so by default the aisles run to the
	 * storage's edges.
	 */
	@PropertyName("STORAGE_RACK_TOP_PASSAGE")
	private UnitValue<Double, LengthUnits> topPassage = Lengths.meters(0);

	@PropertyName("STORAGE_RACK_BOTTOM_PASSAGE")
	private UnitValue<Double, LengthUnits> bottomPassage = Lengths.meters(0);

	/**
	 * The extent along the aisles; getWidth does not include it.
	 */
	@PropertyName("Length")
	private UnitValue<Double, LengthUnits> length = Lengths.meters(20);

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF000000;

	@Override
	public RackTypeEnum getRackType() {
		return rackType;
	}

	@Override
	public StorageServiceTypeEnum getServiceType() {
		return serviceType;
	}

	@Override
	public int getNumberOfUnits() {
		return numberOfUnits;
	}

	/** Sets the number of rack units; the stacker crane system follows with a crane per aisle. */
	public void setNumberOfUnits(int numberOfUnits) {
		int old = this.numberOfUnits;
		// The field is assigned before updateCranes runs, so anything that method reads from this
		// storage already has the new count.
		this.numberOfUnits = numberOfUnits;
		firePropertyChange("STORAGE_RACK_NUMBER_OF_UNITS", old, numberOfUnits);
		// Without a stacker crane system child, only the count changes.
		if (getStackerCraneSystem() != null) {
			getStackerCraneSystem().updateCranes();
		}
	}

	/** One aisle for every two rack units (an odd last unit gets one too). */
	public int getNumberOfAisles() {
		// Integer division rounds the half up: 2 units give 1 aisle, 3 and 4 give 2, and 0 gives
		// 0.
		return (numberOfUnits + 1) / 2;
	}

	@Override
	public UnitValue<Double, LengthUnits> getCellWidth() {
		return cellWidth;
	}

	@Override
	public UnitValue<Double, LengthUnits> getSlotDepth() {
		return slotDepth;
	}

	@Override
	public UnitValue<Double, LengthUnits> getAisleWidth() {
		return aisleWidth;
	}

	@Override
	public UnitValue<Double, LengthUnits> getLeftPassage() {
		return leftPassage;
	}

	@Override
	public UnitValue<Double, LengthUnits> getRightPassage() {
		return rightPassage;
	}

	@Override
	public UnitValue<Double, LengthUnits> getLength() {
		return length;
	}

	/** The extent across the aisles (passages, units and aisles), in the unit of the left passage. */
	@Override
	public UnitValue<Double, LengthUnits> getWidth() {
		// Each length is converted to meters before summing, so the parts may use different units.
		// With the defaults the sum is 1 + 2 × 1 + 1 × 3 + 1 = 7 m.
		double meters = Lengths.inMeters(leftPassage) + numberOfUnits * Lengths.inMeters(slotDepth)
				+ getNumberOfAisles() * Lengths.inMeters(aisleWidth) + Lengths.inMeters(rightPassage);
		// The sum in meters goes through fromBase of the left passage's unit, the same unit the
		// result is labelled with.
		return new UnitValue<>(leftPassage.getUnit().fromBase(meters), leftPassage.getUnit());
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	/** The stacker crane system serving the storage, or null. */
	public StackerCraneSystem getStackerCraneSystem() {
		// Only the first StackerCraneSystem child counts; any others are ignored, and having none
		// gives null.
		List<StackerCraneSystem> systems = getChildren(StackerCraneSystem.class);
		return systems.isEmpty() ? null : systems.get(0);
	}

	@Override
	public RackStorage clone() {
		return (RackStorage) super.clone();
	}
}
