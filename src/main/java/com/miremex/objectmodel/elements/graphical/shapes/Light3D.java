/*
 * Holds a 3D light's kind, preset, aim and spot cone as observable properties; each setter fires a
 * change under its display label with the old and new values. The light's effective type is
 * decided by getActualLightType, where the preset overrides the light's own type unless the preset
 * is CUSTOM.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A light of the 3D scene at its position: a "Light Predefined Type" or, for CUSTOM, its own
 * "Light Type"; directional and spot lights point along "Angle X" (tilt) and "Angle Z" (turn); a
 * spot lights the cone of "Cut Off Angle" degrees.
 */
public class Light3D extends AbstractShape implements OMLight3D, IElement3D {

	@PropertyName("Light Type")
	private LightTypeEnum lightType = LightTypeEnum.point;

	@PropertyName("Light Predefined Type")
	private LightPredefinedTypeEnum predefinedType = LightPredefinedTypeEnum.CUSTOM;

	@PropertyName("Angle X")
	private float angleX;

	@PropertyName("Angle Z")
	private float angleZ;

	@PropertyName("Cut Off Angle")
	private double cutOffAngle = 45;

	public Light3D() {
		// Lights exist only in the 3D scene, so the draw mode is set to 3D from the start.
		setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_3D);
	}

	/** The type in effect: that of the preset, or the own type for CUSTOM. */
	public LightTypeEnum getActualLightType() {
		// For example, SUN yields directional whatever lightType holds, while CUSTOM has no type
		// (null), so the light's own lightType is returned.
		return predefinedType.getLightType() != null ? predefinedType.getLightType() : lightType;
	}

	public LightTypeEnum getLightType() {
		return lightType;
	}

	public void setLightType(LightTypeEnum lightType) {
		LightTypeEnum old = this.lightType;
		this.lightType = lightType;
		firePropertyChange("Light Type", old, lightType);
	}

	public LightPredefinedTypeEnum getPredefinedType() {
		return predefinedType;
	}

	public void setPredefinedType(LightPredefinedTypeEnum predefinedType) {
		LightPredefinedTypeEnum old = this.predefinedType;
		this.predefinedType = predefinedType;
		firePropertyChange("Light Predefined Type", old, predefinedType);
	}

	public float getAngleX() {
		return angleX;
	}

	public void setAngleX(float angleX) {
		float old = this.angleX;
		this.angleX = angleX;
		firePropertyChange("Angle X", old, angleX);
	}

	public float getAngleZ() {
		return angleZ;
	}

	public void setAngleZ(float angleZ) {
		float old = this.angleZ;
		this.angleZ = angleZ;
		firePropertyChange("Angle Z", old, angleZ);
	}

	public double getCutOffAngle() {
		return cutOffAngle;
	}

	public void setCutOffAngle(double cutOffAngle) {
		double old = this.cutOffAngle;
		this.cutOffAngle = cutOffAngle;
		firePropertyChange("Cut Off Angle", old, cutOffAngle);
	}
}
