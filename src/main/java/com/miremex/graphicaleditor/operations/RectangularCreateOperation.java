/*
 * Sizes and positions a resizable element so that it fills the box spanned by the start location
 * and the pointer. When the two points coincide, it restores the element's first size at the start
 * location. The position is the box centre minus the element's centre delta, and that delta is
 * turned by the element's rotation when the element has one. Like the base class, it then marks
 * the start location as set and stores the validation result.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * Creation of a resizable element: it spans the rectangle between the start location and the
 * location. Until the pointer leaves the start location the element keeps its own size, placed at
 * the start location.
 */
public class RectangularCreateOperation extends CreateOperation {

	/**
	 * The size the element had on the first update, captured once and reused whenever the pointer
	 * returns to the start location.
	 */
	private Dimension initialSize;
	/**
	 * A scratch buffer reused on every update, so that rotatePoints can turn the centre delta in
	 * place.
	 */
	private final double[] delta = new double[2];

	public RectangularCreateOperation(IEditable editable) {
		super(editable);
	}

	@Override
	public void updateEditable() {
		IResizable resizable = (IResizable) editable;
		IPositionable positionable = (IPositionable) editable;
		if (initialSize == null) {
			initialSize = resizable.getSize();
		}
		double x0 = getStartLocation().preciseX();
		double y0 = getStartLocation().preciseY();
		double x1 = getLocation().preciseX();
		double y1 = getLocation().preciseY();
		if (x0 == x1 && y0 == y1) {
			resizable.setSize(initialSize);
			positionable.setPosition(Utilities.getRounded(x0), Utilities.getRounded(y0));
		} else {
			// Absolute differences make the box independent of the drag direction; for example,
			// dragging from (10, 20) to (4, 30) gives width 6 and height 10.
			resizable.setSize(Utilities.getRounded(Math.abs(x1 - x0)), Utilities.getRounded(Math.abs(y1 - y0)));
			// the position is where the centre of the box lies less the editable's centre delta
			double[] centerDelta = resizable.getCenterDelta();
			delta[0] = centerDelta[0];
			delta[1] = centerDelta[1];
			if (editable instanceof IRotatable) {
				Utilities.rotatePoints(delta, ((IRotatable) editable).getRotation(), 0, 0);
			}
			// Math.min gives the box's top-left corner. In the example the box centre x is 4 + 3 =
			// 7, and the position x is 7 minus delta[0].
			positionable.setPosition(Utilities.getRounded(Math.min(x0, x1) + resizable.getWidth() / 2 - delta[0]),
					Utilities.getRounded(Math.min(y0, y1) + resizable.getHeight() / 2 - delta[1]));
		}
		startLocationSet = true;
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(Collections.emptySet()));
		}
	}
}
