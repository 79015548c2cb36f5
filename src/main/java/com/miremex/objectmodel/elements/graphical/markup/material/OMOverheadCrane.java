/*
 * Declares the overhead crane contract: its bridges and their count, plus the crane width and
 * runway length as lengths with units. The runway length can be set through this interface but not
 * read.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

/**
 * An overhead crane: bridges running along a runway (its length) across the crane width.
 */
public interface OMOverheadCrane extends OMAbstractMarkup {
	List<? extends OMOverheadCraneBridge> getBridges();

	int getNumberOfBridges();

	IUnitValue<Double, LengthUnits> getCraneWidth();

	void setCraneWidth(IUnitValue<Double, LengthUnits> craneWidth);

	void setRunwayLength(IUnitValue<Double, LengthUnits> runwayLength);
}
