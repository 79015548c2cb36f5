/*
 * Tracks a drag as a start point and a current point, with optional validation that decides
 * whether the result is kept. setStartLocation must be called before update, because it creates
 * validatedLocation. setLocation clears the valid flag, so each new position needs setValid(true)
 * again. When validation is on, update records the position only if it is valid, and commit
 * reverts to the start if it is not. rollback always returns to the start.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.SnapManager;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;

public abstract class AbstractEditOperation implements IOperation {

	private Point startLocation;
	private Point location;
	private Point validatedLocation;
	private int modifiers;
	private SnapManager snapManager;
	private boolean validation = false;
	private boolean valid = false;

	protected final static int CTRL = SWT.MOD1;
	protected final static int SHIFT = SWT.MOD2;
	protected final static int ALT = SWT.MOD3;

	public void setStartLocation(Point point) {
		startLocation = point;
		// A copy, because update writes into validatedLocation's fields and would otherwise move
		// the start point too.
		validatedLocation = startLocation.getCopy();
	}

	public void setLocation(Point point) {
		location = point;
		// Any new position counts as unvalidated until setValid(true) is called for it.
		valid = false;
	}
	
	public Point getLocation() {
		return location;
	}

	public Point getStartLocation() {
		return startLocation;
	}

	public Dimension getDelta() {
		// Current minus start: a start of (10,10) and a location of (15,7) give (5,-3).
		return location.getDifference(startLocation);
	}

	@Override
	public void commit() {
		if (isValidation() && !isValid()) {
			// The start object itself is assigned, not a copy, so location and startLocation are
			// then the same Point.
			location = startLocation;
			update();
		}
	}

	@Override
	public void rollback() {
		location = getStartLocation();
		update();
	}

	@Override
	public void update() {
		if (isValidation() && isValid()) {
			validatedLocation.x = location.x;
			validatedLocation.y = location.y;
		}
	}
	
	public String getStatusMessage() {
		return "";
	}
	
	public String getCoordinatesMessage() {
		return "";
	}

	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	public int getModifiers() {
		return modifiers;
	}

	public boolean isModifier(int modifier) {
		// Bitwise test, so a mask holding CTRL and SHIFT answers true for SHIFT alone.
		if ((getModifiers() & modifier) > 0) {
			return true;
		}
		return false;
	}

	public void setSnapManager(SnapManager manager) {
		snapManager = manager;
	}

	public SnapManager getSnapManager() {
		return snapManager;
	}
	
	public void setValidation(boolean validation) {
		this.validation = validation;
	}
	
	public boolean isValidation() {
		return validation;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public boolean isValid() {
		return valid;
	}
}
