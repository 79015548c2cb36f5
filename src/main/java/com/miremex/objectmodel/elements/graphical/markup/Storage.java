/*
 * Describes a storage rack's geometry, colours, cell layout and attached paths as bound
 * properties. Every setter keeps the old value, stores the new one and fires a change under the
 * same string its field's @PropertyName carries, so the two strings must change together. All
 * layout fields are kept whatever the type: each StorageTypeEnum value only picks which of them
 * apply, and the cell fields follow the cell definition type in the same way.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A storage of cells along a path: a grid "Width" by "Height" from its position (turned by
 * "Rotation"), with aisles "Storage Aisle Height" high beside it ("Storage Type" decides the
 * layout: one aisle above or "Aisle Below" the grid; two aisles around it, the second "Storage
 * Right Aisle Height" high; or a second grid "Storage Right Height" high beyond the aisle). The
 * cells are given by number or by width. The paths running along its aisles are its "Connection
 * Target" (the first aisle) and "Connection Source" (the second one of two).
 */
public class Storage extends AbstractMarkup implements OMStorage, IResizable, IRotatable, ILineColorable, IFillableStatic {
	private static final long serialVersionUID = 1L;

	/** The way items move along the cells of a two-aisle storage. */
	public enum DirectionEnum {
		leftToRight, rightToLeft
	}

	/**
	 * A new storage is 100 by 30 pixels, with one 10-pixel aisle above it.
	 */
	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 30;

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF808080;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFF0F0F0;

	/**
	 * oneAisle by default; the right height applies only to twoStorages and the right aisle height
	 * only to twoAisles.
	 */
	@PropertyName("Storage Type")
	private StorageTypeEnum type = StorageTypeEnum.oneAisle;

	@PropertyName("Storage Aisle Height")
	private double aisleHeight = 10;

	/**
	 * False by default, which puts a new storage's aisle above the grid; it applies only to the
	 * oneAisle layout.
	 */
	@PropertyName("Aisle Below")
	private boolean aisleBelow;

	/**
	 * Height of the second grid for twoStorages; it defaults to 30, the same as the first grid.
	 */
	@PropertyName("Storage Right Height")
	private double rightHeight = 30;

	/**
	 * Height of the second aisle for twoAisles; it defaults to 10, the same as the first aisle.
	 */
	@PropertyName("Storage Right Aisle Height")
	private double rightAisleHeight = 10;

	/**
	 * Chooses between numberOfCells and cellWidth; the other field is kept but does not apply.
	 */
	@PropertyName("Storage Cell Definition Type")
	private StorageCellsDefinitionTypeEnum cellsDefinitionType = StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS;

	/**
	 * Five cells sharing the default 100-pixel width are 20 pixels each, the same as the default
	 * cellWidth, so switching the definition type on a new storage leaves the cells as they were.
	 */
	@PropertyName("Storage Number of Cells")
	private int numberOfCells = 5;

	/**
	 * With CELL_WIDTH, as many 20-pixel cells as fit: 100 / 20 gives 5, and a 110-pixel storage
	 * would still hold 5.
	 */
	@PropertyName("Storage Cell Width")
	private double cellWidth = 20;

	@PropertyName("Storage Direction")
	private DirectionEnum direction = DirectionEnum.leftToRight;

	/**
	 * Both connections are plain references to other Path elements; the setters only assign them
	 * without touching the path itself, and either may be null.
	 */
	@PropertyName("Connection Source")
	private Path source;

	@PropertyName("Connection Target")
	private Path target;

	public Storage() {
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	public StorageTypeEnum getType() {
		return type;
	}

	public void setType(StorageTypeEnum type) {
		StorageTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Storage Type", old, type);
	}

	public double getAisleHeight() {
		return aisleHeight;
	}

	public void setAisleHeight(double aisleHeight) {
		double old = this.aisleHeight;
		this.aisleHeight = aisleHeight;
		firePropertyChange("Storage Aisle Height", old, aisleHeight);
	}

	/** Whether the aisle of a one-aisle storage lies below its grid (else above). */
	public boolean isAisleBelow() {
		return aisleBelow;
	}

	public void setAisleBelow(boolean aisleBelow) {
		boolean old = this.aisleBelow;
		this.aisleBelow = aisleBelow;
		firePropertyChange("Aisle Below", old, aisleBelow);
	}

	/** The height of the second grid of a two-storage layout. */
	public double getRightHeight() {
		return rightHeight;
	}

	public void setRightHeight(double rightHeight) {
		double old = this.rightHeight;
		this.rightHeight = rightHeight;
		firePropertyChange("Storage Right Height", old, rightHeight);
	}

	/** The height of the second aisle of a two-aisle layout. */
	public double getRightAisleHeight() {
		return rightAisleHeight;
	}

	public void setRightAisleHeight(double rightAisleHeight) {
		double old = this.rightAisleHeight;
		this.rightAisleHeight = rightAisleHeight;
		firePropertyChange("Storage Right Aisle Height", old, rightAisleHeight);
	}

	public StorageCellsDefinitionTypeEnum getCellsDefinitionType() {
		return cellsDefinitionType;
	}

	public void setCellsDefinitionType(StorageCellsDefinitionTypeEnum cellsDefinitionType) {
		StorageCellsDefinitionTypeEnum old = this.cellsDefinitionType;
		this.cellsDefinitionType = cellsDefinitionType;
		firePropertyChange("Storage Cell Definition Type", old, cellsDefinitionType);
	}

	public int getNumberOfCells() {
		return numberOfCells;
	}

	public void setNumberOfCells(int numberOfCells) {
		int old = this.numberOfCells;
		this.numberOfCells = numberOfCells;
		firePropertyChange("Storage Number of Cells", old, numberOfCells);
	}

	public double getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(double cellWidth) {
		double old = this.cellWidth;
		this.cellWidth = cellWidth;
		firePropertyChange("Storage Cell Width", old, cellWidth);
	}

	public DirectionEnum getDirection() {
		return direction;
	}

	public void setDirection(DirectionEnum direction) {
		DirectionEnum old = this.direction;
		this.direction = direction;
		firePropertyChange("Storage Direction", old, direction);
	}

	/** The path along the second aisle of a two-aisle storage, or null. */
	public Path getSource() {
		return source;
	}

	public void setSource(Path source) {
		Path old = this.source;
		this.source = source;
		firePropertyChange("Connection Source", old, source);
	}

	/** The path along the (first) aisle, or null. */
	public Path getTarget() {
		return target;
	}

	public void setTarget(Path target) {
		Path old = this.target;
		this.target = target;
		firePropertyChange("Connection Target", old, target);
	}
}
