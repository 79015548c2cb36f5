/*
 * Holds the drawing settings shared by wall markup: line colour, width and material, the filling
 * of the inside and the height used in 3D. Each setter stores the new value and then fires a
 * change with the old and new value under the name on its field's annotation, so the string in the
 * setter and the one in the annotation must stay the same.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * A wall pedestrians cannot pass: drawn "Line Width" thick in "Line Color" (or "Line
 * Material"), its inside filled by "Wall Filling Type"; "Z-Height" high in 3D.
 */
public abstract class AbstractWall extends AbstractMarkup implements ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so a colour can be absent; setLineColor stores null as given.
	 */
	@PropertyName("Line Color")
	private Integer lineColor = 0xFF404040;

	@PropertyName("Line Width")
	private double lineWidth = 2;

	/**
	 * Starts as null, so no material is set until one is chosen.
	 */
	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Starts as NO_FILL; the setter stores any value, null included.
	 */
	@PropertyName("Wall Filling Type")
	private WallFillingTypeEnum fillingType = WallFillingTypeEnum.NO_FILL;

	/**
	 * Starts at 30, and the setter does not check its sign.
	 */
	@PropertyName("Z-Height")
	private double zHeight = 30;

	protected AbstractWall() {
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	/** The filling set; ModelUtilities.getFillingType gives the one that applies. */
	public WallFillingTypeEnum getFillingType() {
		return fillingType;
	}

	public void setFillingType(WallFillingTypeEnum fillingType) {
		WallFillingTypeEnum old = this.fillingType;
		this.fillingType = fillingType;
		firePropertyChange("Wall Filling Type", old, fillingType);
	}

	/** The height of the wall (pixels). */
	public double getZHeight() {
		return zHeight;
	}

	public void setZHeight(double zHeight) {
		double old = this.zHeight;
		this.zHeight = zHeight;
		firePropertyChange("Z-Height", old, zHeight);
	}
}
