/*
 * Keeps a stacker crane system in step with the rack storage that is its parent. Setting the
 * parent runs updateCranes, which removes or adds cranes at the end until their count equals the
 * storage's aisle count. While a storage is present, the position getters return the storage's
 * position. The three lengths are stored as values built by Lengths.of, and each setter fires a
 * change named exactly as the field's PropertyName, with the old value first. The mast type and
 * the three colours are only read here.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * The stacker cranes serving the rack storage that holds the system: its members are the cranes,
 * one per aisle (kept so when it is put into a storage and when the storage's units change), in
 * aisle order. It lies where its storage lies. The cranes run on rails along the aisles that reach
 * "STACKER_CRANE_RAIL_OFFSET" beyond the storage at both ends; a crane's base is
 * "STACKER_CRANE_BASE_LENGTH" long and stands "STACKER_CRANE_CRANE_OFFSET" from the rails' start.
 * Items enter and leave at the input and output locations.
 */
public class StackerCraneSystem extends AbstractContainerMarkup implements OMStackerCraneSystem {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 2 m. Like the other two lengths, it changes only through its setter, which stores
	 * the result of Lengths.of.
	 */
	@PropertyName("STACKER_CRANE_BASE_LENGTH")
	private UnitValue<Double, LengthUnits> baseLength = Lengths.meters(2);

	/**
	 * Starts at 0 m, so by default a crane stands right at the start of its rails.
	 */
	@PropertyName("STACKER_CRANE_CRANE_OFFSET")
	private UnitValue<Double, LengthUnits> craneOffset = Lengths.meters(0);

	/**
	 * Starts at 2 m. With it, the rails of a storage 30 m long run 34 m: 2 m beyond each end.
	 */
	@PropertyName("STACKER_CRANE_RAIL_OFFSET")
	private UnitValue<Double, LengthUnits> railOffset = Lengths.meters(2);

	/**
	 * Set in this class only by its initializer; getCraneType only reads it.
	 */
	@PropertyName("STACKER_CRANE_MAST_TYPE")
	private StackerCraneMastTypeEnum craneType = StackerCraneMastTypeEnum.SINGLE_MAST;

	/**
	 * By default items enter at the front left and leave at the front right, the two front corners
	 * opposite each other.
	 */
	@PropertyName("STACKER_CRANE_INPUT_SYSTEM_LOCATION")
	private StackerCraneIOSystemLocationEnum inputSystemLocation = StackerCraneIOSystemLocationEnum.FRONT_LEFT;

	@PropertyName("STACKER_CRANE_OUTPUT_SYSTEM_LOCATION")
	private StackerCraneIOSystemLocationEnum outputSystemLocation = StackerCraneIOSystemLocationEnum.FRONT_RIGHT;

	/**
	 * None of the three colours has a setter in this class; their values come from the
	 * initializers and are read through the getters.
	 */
	@PropertyName("STACKER_CRANE_FRAME_COLOR")
	private Integer frameColor = 0xFF696969;

	@PropertyName("STACKER_CRANE_RAIL_COLOR")
	private Integer railColor = 0xFF000000;

	@PropertyName("STACKER_CRANE_TROLLEY_COLOR")
	private Integer trolleyColor = 0xFFFF8C00;

	/** The storage the system serves (its parent), or null. */
	@Override
	public RackStorage getStorage() {
		// The pattern match gives null both when there is no parent and when the parent is some
		// other kind of element. updateCranes, getX and getY therefore check for null before they
		// use the result.
		return getParent() instanceof RackStorage storage ? storage : null;
	}

	/** The cranes, crane i running in aisle i. */
	@Override
	public List<StackerCrane> getStackerCranes() {
		// Filtered by type from the children, so any member that is not a crane is left out. The
		// order is the children's order, which updateCranes keeps as aisle order because it
		// removes and adds cranes only at the end.
		return getChildren(StackerCrane.class);
	}

	/** Put into a storage, the system gets a crane for each of its aisles. */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		// The parent must be stored first. updateCranes reads it through getStorage, so calling it
		// earlier would size the cranes to the old storage, or to none.
		super.setParent(parent);
		updateCranes();
	}

	/** Adds or removes cranes at the end until there is one per aisle of the storage. */
	void updateCranes() {
		RackStorage storage = getStorage();
		// Without a storage there is no aisle count, so the cranes are left as they are.
		if (storage == null) {
			return;
		}
		// Read once. The loop walks from the highest index down, so each removal takes the current
		// last crane and cranes 0 to n-1 keep their aisles. Example: with 4 cranes and 2 aisles, i
		// runs 3 then 2, leaving cranes 0 and 1.
		List<StackerCrane> cranes = getStackerCranes();
		for (int i = cranes.size() - 1; i >= storage.getNumberOfAisles(); i--) {
			removeModelElement(cranes.get(i));
		}
		// Re-reads the cranes on each pass, so the count includes the crane just added. With 1
		// crane and 3 aisles it runs twice. With 0 aisles the loop above has removed every crane
		// and this loop adds none.
		while (getStackerCranes().size() < storage.getNumberOfAisles()) {
			AbstractModelElement crane = new StackerCrane();
			crane.setName(getFreeElementName("stackerCrane"));
			addModelElement(crane);
		}
	}

	/** The system lies at its storage's position. */
	@Override
	public double getX() {
		// Returns the element's own coordinate only when it has no storage parent. Moving the
		// storage therefore moves the system without any update here.
		return getStorage() != null ? getStorage().getX() : super.getX();
	}

	@Override
	public double getY() {
		// Same rule as getX.
		return getStorage() != null ? getStorage().getY() : super.getY();
	}

	@Override
	public UnitValue<Double, LengthUnits> getBaseLength() {
		return baseLength;
	}

	public void setBaseLength(IUnitValue<Double, LengthUnits> baseLength) {
		UnitValue<Double, LengthUnits> old = this.baseLength;
		// The field is a UnitValue, so the argument, typed only as IUnitValue, goes through
		// Lengths.of before it is stored.
		this.baseLength = Lengths.of(baseLength);
		// Fired after the field has changed, under the same name as the field's PropertyName.
		// setCraneOffset and setRailOffset follow the same order.
		firePropertyChange("STACKER_CRANE_BASE_LENGTH", old, this.baseLength);
	}

	@Override
	public UnitValue<Double, LengthUnits> getCraneOffset() {
		return craneOffset;
	}

	@Override
	public void setCraneOffset(IUnitValue<Double, LengthUnits> craneOffset) {
		UnitValue<Double, LengthUnits> old = this.craneOffset;
		this.craneOffset = Lengths.of(craneOffset);
		firePropertyChange("STACKER_CRANE_CRANE_OFFSET", old, this.craneOffset);
	}

	@Override
	public UnitValue<Double, LengthUnits> getRailOffset() {
		return railOffset;
	}

	@Override
	public void setRailOffset(IUnitValue<Double, LengthUnits> railOffset) {
		UnitValue<Double, LengthUnits> old = this.railOffset;
		this.railOffset = Lengths.of(railOffset);
		firePropertyChange("STACKER_CRANE_RAIL_OFFSET", old, this.railOffset);
	}

	public StackerCraneMastTypeEnum getCraneType() {
		return craneType;
	}

	public StackerCraneIOSystemLocationEnum getInputSystemLocation() {
		return inputSystemLocation;
	}

	public void setInputSystemLocation(StackerCraneIOSystemLocationEnum location) {
		StackerCraneIOSystemLocationEnum old = inputSystemLocation;
		inputSystemLocation = location;
		firePropertyChange("STACKER_CRANE_INPUT_SYSTEM_LOCATION", old, location);
	}

	public StackerCraneIOSystemLocationEnum getOutputSystemLocation() {
		return outputSystemLocation;
	}

	public void setOutputSystemLocation(StackerCraneIOSystemLocationEnum location) {
		StackerCraneIOSystemLocationEnum old = outputSystemLocation;
		outputSystemLocation = location;
		firePropertyChange("STACKER_CRANE_OUTPUT_SYSTEM_LOCATION", old, location);
	}

	public Integer getFrameColor() {
		return frameColor;
	}

	public Integer getRailColor() {
		return railColor;
	}

	public Integer getTrolleyColor() {
		return trolleyColor;
	}

	@Override
	public StackerCraneSystem clone() {
		return (StackerCraneSystem) super.clone();
	}
}
