/*
 * Adds a draw mode, 2D by default, and a lock flag to graphical elements. Each is changed through
 * a setter that fires a property change with the old and new value under its property name.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;

/**
 * Base of the presentation and space markup elements: they are drawn in 2D, 3D or both
 * ("Shape Draw Mode") and can be locked against selection in the editor ("Lock Shape").
 */
public abstract class AbstractAnimationLayerElement extends AbstractGraphicalElement implements OMAbstractAnimationLayerElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Shape Draw Mode")
	private ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D;

	@PropertyName("Lock Shape")
	private boolean lock;

	protected AbstractAnimationLayerElement() {
		// Hides the label by default. This goes through the setter, so it fires a change just as a
		// later call would.
		setShowLabel(false);
	}

	public ShapeDrawModeEnum getDrawMode() {
		return drawMode;
	}

	public void setDrawMode(ShapeDrawModeEnum drawMode) {
		ShapeDrawModeEnum old = this.drawMode;
		this.drawMode = drawMode;
		firePropertyChange("Shape Draw Mode", old, drawMode);
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		boolean old = this.lock;
		this.lock = lock;
		firePropertyChange("Lock Shape", old, lock);
	}
}
