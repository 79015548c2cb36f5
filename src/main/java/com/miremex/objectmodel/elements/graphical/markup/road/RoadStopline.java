/*
 * Stores the two lane borders and the junction of a stopline; each setter fires under the field's
 * property name with the old and new value.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A stopline across lanes of its road's side: from lane border "Right Lane" to lane border "Left
 * Lane" (0 = the middle of the road, the lanes count = the road's edge). A stopline made for a
 * junction ("Junction") stands where the road's lanes arrive at it and spans all of them; the
 * road places it (Road.createStopline).
 */
public class RoadStopline extends AbstractRoadMarkup implements OMRoadStopline, ITrafficLightLine {
	private static final long serialVersionUID = 1L;

	@PropertyName("Right Lane")
	private int rightLane;

	@PropertyName("Left Lane")
	private int leftLane = 1;

	@PropertyName("Junction")
	private RoadJunction junction;

	public RoadStopline() {
	}

	public int getRightLane() {
		return rightLane;
	}

	public void setRightLane(int rightLane) {
		// Stored as given: nothing keeps it at or below Left Lane or within the road's lane count.
		int old = this.rightLane;
		this.rightLane = rightLane;
		firePropertyChange("Right Lane", old, rightLane);
	}

	public int getLeftLane() {
		return leftLane;
	}

	public void setLeftLane(int leftLane) {
		int old = this.leftLane;
		this.leftLane = leftLane;
		firePropertyChange("Left Lane", old, leftLane);
	}

	/** The junction the stopline was made for, or null for a stopline placed by the user. */
	public RoadJunction getJunction() {
		return junction;
	}

	public void setJunction(RoadJunction junction) {
		RoadJunction old = this.junction;
		this.junction = junction;
		firePropertyChange("Junction", old, junction);
	}
}
