/*
 * Pairs a material name with an optional ARGB colour as an immutable value that is compared by
 * both fields.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import java.util.Objects;

/**
 * One entry of a 3D object's colour table: the material of the file and the ARGB colour it is
 * drawn in (null: the file's own colour).
 */
public final class Object3DColorMapping implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String material;
	private final Integer color;

	public Object3DColorMapping(String material, Integer color) {
		this.material = material;
		this.color = color;
	}

	public String getMaterial() {
		return material;
	}

	public Integer getColor() {
		return color;
	}

	@Override
	public boolean equals(Object o) {
		// Objects.equals lets a null material or colour match null. For example, two mappings of
		// ("metal", null) are equal, and hashCode agrees because Objects.hash takes the same two
		// fields.
		return o instanceof Object3DColorMapping m && Objects.equals(material, m.material) && Objects.equals(color, m.color);
	}

	@Override
	public int hashCode() {
		return Objects.hash(material, color);
	}
}
