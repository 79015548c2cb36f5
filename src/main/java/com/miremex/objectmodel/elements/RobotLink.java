/*
 * Implements OMRobotLink as a serializable segment whose name is fixed at construction and whose
 * length can change.
 */
package com.miremex.objectmodel.elements;

/**
 * A link (arm segment) of a robot: its name and length.
 */
public class RobotLink implements OMRobotLink, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * The length is not checked anywhere here; zero or negative values are stored as given.
	 */
	private double length;

	public RobotLink(String name, double length) {
		this.name = name;
		this.length = length;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public double getLength() {
		return length;
	}

	@Override
	public void setLength(double length) {
		// No event is fired, because this class has no listener support of its own.
		this.length = length;
	}
}
