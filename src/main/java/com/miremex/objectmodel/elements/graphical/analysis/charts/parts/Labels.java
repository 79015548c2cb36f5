/*
 * Axis label part owned by a chart: where the horizontal and vertical labels sit and their
 * nullable ARGB text color. Each setter fires a change under its field's annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * Where a chart puts the labels of its horizontal and vertical axes, and their color. Part of its chart (the chart is its parent).
 */
public class Labels extends AbstractModelElement {

	/**
	 * The defaults put horizontal labels at the bottom and vertical labels on the left; the
	 * setters do not check that a position suits its axis.
	 */
	@PropertyName("Labels Horizontal Position")
	private LabelsPositionEnum horLabelsPosition = LabelsPositionEnum.BOTTOM;

	@PropertyName("Labels Vertical Position")
	private LabelsPositionEnum verLabelsPosition = LabelsPositionEnum.LEFT;

	/**
	 * 0xFF000000 is opaque black; Integer allows null.
	 */
	@PropertyName("Labels Text Color")
	private Integer textColor = 0xFF000000;

	public Labels() {
	}

	public LabelsPositionEnum getHorLabelsPosition() {
		return horLabelsPosition;
	}

	public void setHorLabelsPosition(LabelsPositionEnum horLabelsPosition) {
		LabelsPositionEnum old = this.horLabelsPosition;
		this.horLabelsPosition = horLabelsPosition;
		firePropertyChange("Labels Horizontal Position", old, horLabelsPosition);
	}

	public LabelsPositionEnum getVerLabelsPosition() {
		return verLabelsPosition;
	}

	public void setVerLabelsPosition(LabelsPositionEnum verLabelsPosition) {
		LabelsPositionEnum old = this.verLabelsPosition;
		this.verLabelsPosition = verLabelsPosition;
		firePropertyChange("Labels Vertical Position", old, verLabelsPosition);
	}

	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		Integer old = this.textColor;
		this.textColor = textColor;
		firePropertyChange("Labels Text Color", old, textColor);
	}
}
