/*
 * Turns a rack storage model's length values into editor pixels and back for the handles. Getters
 * convert through toPixels, which maps a missing value to 0. Setters go through setPixels, which
 * keeps the unit already stored. The width adds up the aisles and the unit slot depths, the height
 * is the aisle length, and rotation passes straight to the model.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

/**
 * Editable of a rack storage, in pixels by the scale of its agent type, turned about its position
 * (a corner). Across (width): the rack units of slot depth with the aisles between them; along
 * (height): the length of the aisles. Around the body lie the passages: before and after the
 * aisles' ends (top, bottom) and the access zone on both sides (the left and right passages).
 */
public class EditableRackStorage extends AbstractOriginableEditable<RackStorage> implements IRotatable {

	/**
	 * Property names that the passage and depth accessors read and write; the top and bottom names
	 * are package-private, so other classes in this package can use them.
	 */
	static final String TOP_PASSAGE = "STORAGE_RACK_TOP_PASSAGE";
	static final String BOTTOM_PASSAGE = "STORAGE_RACK_BOTTOM_PASSAGE";
	private static final String LEFT_PASSAGE = "STORAGE_RACK_LEFT_PASSAGE";
	private static final String RIGHT_PASSAGE = "STORAGE_RACK_RIGHT_PASSAGE";
	private static final String SLOT_DEPTH = "STORAGE_RACK_SLOT_DEPTH";

	public EditableRackStorage(RackStorage model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	/** Rack units and aisles across the storage. */
	public double getWidth() {
		// A NaN product counts as 0, so the rack units alone still give a width. Example: 2 aisles
		// of 30 px plus 3 units of 20 px depth give 60 + 60 = 120 px.
		double aisles = MaterialUtilities.getNumberOfAisles(model) * toPixels(model.getAisleWidth());
		return (Double.isNaN(aisles) ? 0 : aisles) + model.getNumberOfUnits() * getSlotDepth();
	}

	/** Length of the aisles. */
	public double getHeight() {
		return toPixels(model.getLength());
	}

	public double getCellWidth() {
		return MaterialUtilities.getCellWidthPx(model);
	}

	public double getSlotDepth() {
		return toPixels(model.getSlotDepth());
	}

	public double getTopPassage() {
		return getPixels(TOP_PASSAGE);
	}

	public void setTopPassage(double value) {
		setPixels(TOP_PASSAGE, value);
	}

	public double getBottomPassage() {
		return getPixels(BOTTOM_PASSAGE);
	}

	public void setBottomPassage(double value) {
		setPixels(BOTTOM_PASSAGE, value);
	}

	/** The access zone on either side: the left passage (the right one is kept equal). */
	public double getAccessZone() {
		return MaterialUtilities.getLeftPassagePx(model);
	}

	/**
	 * Writes both sides, so getAccessZone, which reads only the left, describes both.
	 */
	public void setAccessZone(double value) {
		setPixels(LEFT_PASSAGE, value);
		setPixels(RIGHT_PASSAGE, value);
	}

	/** Depth of the first rack unit: the slot depth of every unit. */
	public double getFirstUnitDepth() {
		return getSlotDepth();
	}

	public void setFirstUnitDepth(double value) {
		setPixels(SLOT_DEPTH, value);
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}

	private double toPixels(IUnitValue<Double, LengthUnits> value) {
		// A null value yields 0 px, so an unset passage reads as no passage.
		return value == null ? 0 : ScaleUtilities.toPixels(model, value);
	}

	@SuppressWarnings("unchecked")
	private double getPixels(String property) {
		// Reads the raw property as a length and converts it through toPixels, so a null property
		// gives 0.
		return toPixels((IUnitValue<Double, LengthUnits>) model.getPropertyValue(property));
	}

	/** Sets the property in the unit it has (meters when it has none yet). */
	@SuppressWarnings("unchecked")
	private void setPixels(String property, double pixels) {
		// The old value is read only for its unit: a passage stored in centimetres stays in
		// centimetres after a drag, and the pixels are converted by the model's scale.
		IUnitValue<Double, LengthUnits> old = (IUnitValue<Double, LengthUnits>) model.getPropertyValue(property);
		model.setPropertyValue(property, ScaleUtilities.toUnits(pixels, model, old == null ? LengthUnits.METER : old.getUnit()));
	}
}
