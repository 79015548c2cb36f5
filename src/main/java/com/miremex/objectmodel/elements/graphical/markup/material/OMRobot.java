/*
 * Declares the robot contract: the maximum arm reach as a length with units, the links, and the
 * end effector's initial point. Only the Y coordinate of that point has a getter here, while all
 * three coordinates have setters.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * A robot arm standing at its position: links of given lengths reaching at most the maximum arm
 * reach, its end effector starting at an initial point.
 */
public interface OMRobot extends OMAbstractMarkup {
	IUnitValue<Double, LengthUnits> getMaximumArmReach();

	void setMaximumArmReach(IUnitValue<Double, LengthUnits> reach);

	List<? extends OMRobotLink> getLinksLength();

	double getInitialEndEffectorY();

	void setInitialEndEffectorX(double x);

	void setInitialEndEffectorY(double y);

	void setInitialEndEffectorZ(double z);
}
