/*
 * Pairs each light preset with the type and spot angle it fixes; NaN marks that no angle is fixed.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Ready-made lights: each fixes the light type (and a spot's cut-off angle); CUSTOM takes the
 * light's own type and angle.
 */
public enum LightPredefinedTypeEnum {
	CUSTOM(null, Double.NaN), DAYLIGHT(LightTypeEnum.ambient, Double.NaN), SUN(LightTypeEnum.directional, Double.NaN),
	/**
	 * Only SPOTLIGHT fixes an angle, 30 degrees; CUSTOM fixes neither type nor angle.
	 */
	LAMP(LightTypeEnum.point, Double.NaN), SPOTLIGHT(LightTypeEnum.spot, 30);

	private final LightTypeEnum lightType;
	private final double cutOffAngle;

	LightPredefinedTypeEnum(LightTypeEnum lightType, double cutOffAngle) {
		this.lightType = lightType;
		this.cutOffAngle = cutOffAngle;
	}

	/** The type this preset fixes, or null for CUSTOM. */
	public LightTypeEnum getLightType() {
		return lightType;
	}

	public boolean isCutOffAngleSet() {
		// Checked with isNaN because NaN never equals itself, so a comparison with == would always
		// fail.
		return !Double.isNaN(cutOffAngle);
	}

	public double getCutOffAngle() {
		return cutOffAngle;
	}
}
