package com.miremex.python.dto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A space markup element (or other element) of a model structure. Polyline elements list their
 * points after the first (x, y) in absolute coordinates; parent names an element of the same
 * structure that holds it.
 */
public class ElementInstance extends InstanceBase {
	private String parent;
	private List<XY> extraPoints;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	/** The points after the first (modifiable, never null). */
	public List<XY> getExtraPoints() {
		if (extraPoints == null) {
			extraPoints = new ArrayList<>();
		}
		return extraPoints;
	}

	public void setExtraPoints(List<XY> extraPoints) {
		this.extraPoints = extraPoints;
	}
}
