/*
 * Maps the editor's width and height onto an escalator group whose size is not stored directly.
 * Width is the sum of the two landings and the moving length. Height comes from the escalator
 * count, the width of each escalator and the internal balustrade widths. The setters invert those
 * sums by changing only the moving length or the per-escalator width, clamped at zero. The
 * escalator count is read from the origin element, not the edited model.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * Editable of an escalator group, turned about its position. Along x (width) lie the lower landing,
 * the moving part and the upper landing; across (height) the escalators side by side with the
 * internal balustrades between them (the outer balustrades lie outside).
 */
public class EditableEscalator extends AbstractOriginableEditable<EscalatorGroup> implements IResizable, IRotatable {

	private final double[] centerDelta = new double[2];

	public EditableEscalator(EscalatorGroup model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	/** Landings plus the moving part. */
	@Override
	public double getWidth() {
		return model.getLowerLandingLength() + model.getLength() + model.getUpperLandingLength();
	}

	/** The moving part takes the change; the landings keep their lengths. */
	@Override
	public void setWidth(double width) {
		// Example: landings 2 and 3 with a requested width of 12 give a length of 7; a width of 4
		// would give -1, which is clamped to 0, so getWidth then reports 5, not 4.
		model.setLength(Math.max(0, width - model.getLowerLandingLength() - model.getUpperLandingLength()));
	}

	/** n escalators and the n - 1 internal balustrades between them. */
	@Override
	public double getHeight() {
		int n = getOrigin().getNumberOfEscalators();
		// Example: 3 escalators 1.0 wide with balustrades 0.2 give 3.0 + 0.4 = 3.4; with no
		// escalators the max stops a negative balustrade count and the height is 0.
		return n * model.getWidth() + Math.max(0, n - 1) * model.getInternalBalustradeWidth();
	}

	/** The escalators take the change; the internal balustrades keep their widths. */
	@Override
	public void setHeight(double height) {
		// The count is raised to at least 1, so the division is never by zero. Example: height
		// 3.4, 3 escalators, balustrade 0.2 gives (3.4 - 0.4) / 3 = 1.0.
		int n = Math.max(1, getOrigin().getNumberOfEscalators());
		model.setWidth(Math.max(0, (height - (n - 1) * model.getInternalBalustradeWidth()) / n));
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	@Override
	public void setSize(double width, double height) {
		// Width changes only the moving length and height only the escalator width, so the order
		// of these two calls does not matter.
		setWidth(width);
		setHeight(height);
	}

	/** Half the size (reused array). */
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getWidth() / 2;
		centerDelta[1] = getHeight() / 2;
		return centerDelta;
	}

	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}
}
