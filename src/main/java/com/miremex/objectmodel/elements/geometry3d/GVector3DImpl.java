/*
 * Stores a height next to a GPrecisionPoint's exact x and y; equals and hashCode add the height to
 * the inherited comparison.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;

/**
 * A 3D point with its own values: a precise point with a height.
 */
public class GVector3DImpl extends GPrecisionPoint implements Vector3D {
	private static final long serialVersionUID = 1L;

	private double z;

	public GVector3DImpl() {
	}

	public GVector3DImpl(double x, double y, double z) {
		super(x, y);
		this.z = z;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public boolean equals(Object o) {
		// Double.compare treats two NaN heights as equal and tells 0.0 apart from -0.0.
		return super.equals(o) && o instanceof Vector3D v && Double.compare(v.getZ(), z) == 0;
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + Double.hashCode(z);
	}
}
