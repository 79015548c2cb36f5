/*
 * Maps position calls onto the wrapped graphical element's x and y, keeps a separately assigned
 * label object, and builds label text from the element's name. getPosition and setPosition go
 * through getX/getY and setX/setY, so overriding those four methods also changes the point-based
 * calls.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractGraphicalEditable<T extends AbstractGraphicalElement> extends AbstractEditable<T> {

	private EditableLabel label;

	protected AbstractGraphicalEditable(T model) {
		super(model);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public T getModel() {
		return model;
	}

	@Override
	public void setModel(AbstractModelElement model) {
		super.setModel(model);
	}

	@Override
	public double getX() {
		return ((AbstractGraphicalElement)model).getX();
	}

	@Override
	public void setX(double x) {
		((AbstractGraphicalElement)model).setX(x);
	}

	@Override
	public double getY() {
		return ((AbstractGraphicalElement)model).getY();
	}

	@Override
	public void setY(double y) {
		((AbstractGraphicalElement)model).setY(y);
	}
	
	
	/**
	 * Returns a PrecisionPoint so fractional model coordinates survive; for example, x 1.5 and y
	 * 2.25 stay unrounded.
	 */
	@Override
	public Point getPosition() {
		return new PrecisionPoint(getX(), getY());
	}

	@Override
	public void setPosition(Point pos) {
		// preciseX and preciseY keep sub-pixel values when the caller passes a PrecisionPoint.
		setPosition(pos.preciseX(), pos.preciseY());
	}

	@Override
	public void setPosition(double x, double y) {
		setX(x);
		setY(y);
	}


	@Override
	public void setLabel(EditableLabel label) {
		this.label = label;
	}
	
	@Override
	public EditableLabel getLabel() {
		return label;
	}

	@Override
	public String getLabelText() {
		// Appends " [..]" to the name when the element stands for many values, and only the first
		// matching instanceof branch runs; for example, a replicated IReplicatable named "Tank"
		// reads "Tank [..]".
		String text = model.getName();
		if (model instanceof IReplicatable) {
			if (ModelUtilities.isReplicated((IReplicatable)model)) {
				text += " [..]";
			}
		} else if (model instanceof DynamicVariable) {
			if (((DynamicVariable)model).isArray()) {
				text += " [..]";
			}
		} else if (model instanceof Shadow) {
			// A shadow gets the suffix from its parent: only a DynamicVariable parent that is an
			// array adds it.
			Shadow sh = (Shadow)model;
			if (sh.getParent() instanceof DynamicVariable && ((DynamicVariable)sh.getParent()).isArray()) {
				text += " [..]";
			}
		} else if (model instanceof Parameter) {
			if (ModelUtilities.isArray((Parameter)model)) {
				text += " [..]";
			}
		}
		return text;
	}
	
	@Override
	public boolean isLabelVisible() {
		return model.isShowLabel();
	}
	

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
}
