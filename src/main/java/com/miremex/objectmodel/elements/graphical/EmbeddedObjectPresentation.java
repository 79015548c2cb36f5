/*
 * Holds the settings of an embedded object's presentation: rotation, scale type, a GIS position
 * and two GIS scale thresholds. Each setter reads the old value, stores the new one, then fires a
 * property change named with the field's @PropertyName text and carrying both values, so listeners
 * can react. The owning embedded object is linked through the package-private setOwner, which
 * fires nothing. The constructor gives the element a label whose parent is this element.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * The presentation of an embedded object: the shapes of the owner's class, drawn at this element's
 * position, rotated and scaled ("Embedded Object Presentation Scale Type"). On a GIS map it is
 * placed by latitude and longitude and drawn only while the map's scale is at most the fixed-size
 * threshold (at real size up to the real-size threshold).
 */
public class EmbeddedObjectPresentation extends AbstractAnimationLayerElement
		implements OMEmbeddedObjectPresentation, IGroupable, IRotatable {

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Embedded Object Presentation Scale Type")
	private EoPresentationScaleTypeEnum scaleType = EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED;

	@PropertyName("Latitude")
	private double latitude;

	@PropertyName("Longitude")
	private double longitude;

	/**
	 * Defaults are 5000 for real size and 100000 for fixed size. The setters accept any long and
	 * do not compare the two thresholds.
	 */
	@PropertyName("GIS scale for real Embedded Object Presentation size")
	private long realSizeScaleValue = 5000;

	@PropertyName("GIS scale for fixed Embedded Object Presentation size")
	private long fixedSizeScaleValue = 100000;

	private EmbeddedObject owner;

	public EmbeddedObjectPresentation() {
		setLabel(new Label(this));
	}

	/** The embedded object this presentation shows (set by EmbeddedObject.setPresentation). */
	@Override
	public EmbeddedObject getOwner() {
		return owner;
	}

	/**
	 * Package-private, so only code in this package can link a presentation to its owner.
	 */
	void setOwner(EmbeddedObject owner) {
		this.owner = owner;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		// The old value is read before the field is overwritten so the event carries both. The
		// event name must stay equal to the field's @PropertyName text, and every other setter
		// here follows the same pattern.
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	public EoPresentationScaleTypeEnum getScaleType() {
		return scaleType;
	}

	public void setScaleType(EoPresentationScaleTypeEnum scaleType) {
		EoPresentationScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		firePropertyChange("Embedded Object Presentation Scale Type", old, scaleType);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		double old = this.latitude;
		this.latitude = latitude;
		firePropertyChange("Latitude", old, latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		double old = this.longitude;
		this.longitude = longitude;
		firePropertyChange("Longitude", old, longitude);
	}

	public long getRealSizeScaleValue() {
		return realSizeScaleValue;
	}

	public void setRealSizeScaleValue(long realSizeScaleValue) {
		long old = this.realSizeScaleValue;
		this.realSizeScaleValue = realSizeScaleValue;
		firePropertyChange("GIS scale for real Embedded Object Presentation size", old, realSizeScaleValue);
	}

	public long getFixedSizeScaleValue() {
		return fixedSizeScaleValue;
	}

	public void setFixedSizeScaleValue(long fixedSizeScaleValue) {
		long old = this.fixedSizeScaleValue;
		this.fixedSizeScaleValue = fixedSizeScaleValue;
		firePropertyChange("GIS scale for fixed Embedded Object Presentation size", old, fixedSizeScaleValue);
	}
}
