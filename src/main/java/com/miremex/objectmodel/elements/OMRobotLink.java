/*
 * Describes a robot arm segment with a fixed name and a length that can be changed.
 */
package com.miremex.objectmodel.elements;

/**
 * A link (arm segment) of a robot.
 */
public interface OMRobotLink {
	String getName();

	double getLength();

	void setLength(double length);
}
