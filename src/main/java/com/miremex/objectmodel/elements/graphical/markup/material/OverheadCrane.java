/*
 * Holds an overhead crane's properties and keeps its bridges as child elements, so the bridge list
 * and count always reflect the children that currently exist. A new bridge is placed in pixels:
 * the last bridge's parking position plus the bridge width and the safety gap gives a candidate,
 * MaterialUtilities.getValidBridgeLocation turns it into a valid location, and
 * ScaleUtilities.toUnits converts that location back to a length. The length setters normalise
 * through Lengths.of and fire changes under the names in @PropertyName.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.List;

/**
 * An overhead crane: a rectangle from its position (its corner), "Length" (the runway) along x and
 * "Width" across, turned by "Rotation". Its members are its bridges, in order along the runway,
 * each "BRIDGE_WIDTH" wide and at least "BRIDGE_SAFETY_GAP" from the next
 * (MaterialUtilities.getValidBridgeLocation). "OVERHEAD_CRANE_NUMBER_OF_BRIDGES" adds bridges
 * after the last one or removes the last ones. A new crane has one bridge.
 */
public class OverheadCrane extends AbstractContainerMarkup implements OMOverheadCrane, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public so that callers use the same key that the property overrides below compare with
	 * equals.
	 */
	public static final String NUMBER_OF_BRIDGES = "OVERHEAD_CRANE_NUMBER_OF_BRIDGES";

	/**
	 * Passed to ScaleUtilities.toUnits when a new bridge's pixel location is converted back into
	 * its parking position.
	 */
	@PropertyName("Length")
	private UnitValue<Double, LengthUnits> runwayLength = Lengths.meters(20);

	/**
	 * Half of this value, in its own unit, becomes the trolley location of each new bridge.
	 */
	@PropertyName("Width")
	private UnitValue<Double, LengthUnits> craneWidth = Lengths.meters(10);

	/**
	 * The bridge width and the safety gap are added to the last bridge's position to give the
	 * candidate position of the next bridge.
	 */
	@PropertyName("BRIDGE_WIDTH")
	private UnitValue<Double, LengthUnits> bridgeWidth = Lengths.meters(1);

	@PropertyName("BRIDGE_SAFETY_GAP")
	private UnitValue<Double, LengthUnits> bridgeSafetyGap = Lengths.meters(1);

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("CRANE_STYLE")
	private OverheadCraneType type = OverheadCraneType.bridge;

	@PropertyName("GIRDER_TYPE")
	private OverheadCraneGirderType girderType = OverheadCraneGirderType.single;

	@PropertyName("CRANE_COLOR_PROP")
	private Integer color = 0xFF696969;

	@PropertyName("CRANE_TROLLEY_COLOR_PROP")
	private Integer trolleyColor = 0xFFFF8C00;

	/**
	 * Field initialisers have already run at this point, so the crane width, bridge width and gap
	 * that setNumberOfBridges reads are set.
	 */
	public OverheadCrane() {
		setNumberOfBridges(1);
	}

	/** The bridges in order along the runway. */
	@Override
	public List<OverheadCraneBridge> getBridges() {
		// The count and the placement in setNumberOfBridges both read from here, not from a stored
		// field.
		return getChildren(OverheadCraneBridge.class);
	}

	@Override
	public int getNumberOfBridges() {
		return getBridges().size();
	}

	/**
	 * Removes the last bridges, or adds bridges after the last one: each parked a bridge width and
	 * the safety gap further along (as far as the runway allows), its trolley in the middle.
	 */
	public void setNumberOfBridges(int number) {
		List<OverheadCraneBridge> bridges = getBridges();
		// Works down from the end, so the first number bridges stay and lower indices remain
		// valid. A number of zero or less removes every bridge; a number at or above the count
		// removes none.
		for (int i = bridges.size() - 1; i >= number; i--) {
			removeModelElement(bridges.get(i));
		}
		// Loops on the live count rather than a precomputed difference. Each pass adds exactly one
		// child, so going from 1 to 3 bridges takes two passes.
		while (getNumberOfBridges() < number) {
			bridges = getBridges();
			// With no bridge yet the start is negative infinity, so the candidate is negative
			// infinity too and getValidBridgeLocation alone chooses where the first bridge goes.
			// Otherwise, with the last bridge at 4 m and the defaults of 1 m width and 1 m gap,
			// the candidate is the pixel equivalent of 6 m.
			double last = bridges.isEmpty() ? Double.NEGATIVE_INFINITY
					: ScaleUtilities.toPixels(this, bridges.get(bridges.size() - 1).getParkingPosition());
			OverheadCraneBridge bridge = new OverheadCraneBridge();
			bridge.setName(getFreeElementName("bridge"));
			// Keeps the crane width's unit, so the default 10 m gives 5, which matches
			// OverheadCraneBridge's default trolley location.
			bridge.setTrolleyLocation(new UnitValue<>(craneWidth.getValue() / 2, craneWidth.getUnit()));
			// Added to the local list first so that getValidBridgeLocation sees the new bridge at
			// the last index, after the existing ones, before it becomes a child.
			bridges.add(bridge);
			double position = MaterialUtilities.getValidBridgeLocation(this, bridges, bridges.size() - 1,
					last + ScaleUtilities.toPixels(this, bridgeWidth) + ScaleUtilities.toPixels(this, bridgeSafetyGap));
			// The bridge is complete before addModelElement makes it a child of the crane.
			bridge.setParkingPosition(ScaleUtilities.toUnits(position, this, runwayLength));
			addModelElement(bridge);
		}
	}

	/** The number of bridges is no field: it is read and set through the bridges. */
	@Override
	public Object getPropertyValue(String property) {
		// Any other property is handled by the superclass.
		return NUMBER_OF_BRIDGES.equals(property) ? getNumberOfBridges() : super.getPropertyValue(property);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (NUMBER_OF_BRIDGES.equals(property)) {
			// The value is cast to Integer and then unboxed, so it must be a non-null Integer;
			// anything else throws a ClassCastException or a NullPointerException.
			setNumberOfBridges((Integer) value);
		} else {
			super.setPropertyValue(property, value);
		}
	}

	public UnitValue<Double, LengthUnits> getRunwayLength() {
		return runwayLength;
	}

	@Override
	public void setRunwayLength(IUnitValue<Double, LengthUnits> runwayLength) {
		UnitValue<Double, LengthUnits> old = this.runwayLength;
		// Only this field changes; existing bridges keep their parking positions.
		this.runwayLength = Lengths.of(runwayLength);
		firePropertyChange("Length", old, this.runwayLength);
	}

	@Override
	public UnitValue<Double, LengthUnits> getCraneWidth() {
		return craneWidth;
	}

	@Override
	public void setCraneWidth(IUnitValue<Double, LengthUnits> craneWidth) {
		UnitValue<Double, LengthUnits> old = this.craneWidth;
		// Existing bridges keep their trolley locations; only bridges added later take half of the
		// new width.
		this.craneWidth = Lengths.of(craneWidth);
		firePropertyChange("Width", old, this.craneWidth);
	}

	public UnitValue<Double, LengthUnits> getBridgeWidth() {
		return bridgeWidth;
	}

	public void setBridgeWidth(IUnitValue<Double, LengthUnits> bridgeWidth) {
		UnitValue<Double, LengthUnits> old = this.bridgeWidth;
		this.bridgeWidth = Lengths.of(bridgeWidth);
		// In this class, the bridge width is read only when new bridges are placed, so a change
		// affects only bridges added afterwards.
		firePropertyChange("BRIDGE_WIDTH", old, this.bridgeWidth);
	}

	public UnitValue<Double, LengthUnits> getBridgeSafetyGap() {
		return bridgeSafetyGap;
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

	public OverheadCraneType getType() {
		return type;
	}

	public OverheadCraneGirderType getGirderType() {
		return girderType;
	}

	public Integer getColor() {
		return color;
	}

	public Integer getTrolleyColor() {
		return trolleyColor;
	}

	@Override
	public OverheadCrane clone() {
		// Narrows the return type; the superclass does the copying.
		return (OverheadCrane) super.clone();
	}
}
