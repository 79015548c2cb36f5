/*
 * Bar layout part owned by a chart: the direction the bars grow and the share of each slot a bar
 * fills, each setter firing a change under its annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * How the bars of a chart grow and how much of its slot each fills (0 to 1). Part of its chart (the chart is its parent).
 */
public class Bars extends AbstractModelElement {

	@PropertyName("Bars Direction")
	private DirectionEnum direction = DirectionEnum.UP;

	/**
	 * 0.8 fills 40 of a slot 50 wide; setRelativeWidth does not check the 0 to 1 range.
	 */
	@PropertyName("Bars Relative Width")
	private double relativeWidth = 0.8;

	public Bars() {
	}

	public DirectionEnum getDirection() {
		return direction;
	}

	public void setDirection(DirectionEnum direction) {
		DirectionEnum old = this.direction;
		this.direction = direction;
		firePropertyChange("Bars Direction", old, direction);
	}

	public double getRelativeWidth() {
		return relativeWidth;
	}

	public void setRelativeWidth(double relativeWidth) {
		double old = this.relativeWidth;
		this.relativeWidth = relativeWidth;
		firePropertyChange("Bars Relative Width", old, relativeWidth);
	}
}
