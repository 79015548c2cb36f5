/*
 * Wraps a Label so the editor sees it at absolute coordinates while the model stores its position
 * relative to the owning editable. The constructor links both sides: the label's model parent
 * becomes the owner's model, and the owner is handed this label. Reads of x and y add the owner's
 * current position, and writes subtract it and round, so moving the owner carries the label along.
 * The displayed text and visibility come from the parent element.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public  class EditableLabel extends AbstractGraphicalEditable<Label> {

	/**
	 * Only these four property names are reported as changed by edits of a label.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x","y","Width","Height");
	private AbstractGraphicalEditable<? extends AbstractGraphicalElement> parentEditable;
	
	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
	
	public EditableLabel(Label label, AbstractGraphicalEditable<? extends AbstractGraphicalElement> parentEditable) {
		super(label);
		this.parentEditable = parentEditable;
		label.setParent(parentEditable.getModel());
		parentEditable.setLabel(this);
	}

	@Override
	public double getX() {
		return super.getX() + parentEditable.getX();
	}

	@Override
	public double getY() {
		return super.getY() + parentEditable.getY();
	}

	@Override
	public void setX(double value) {
		// Example: with the owner at x=100, dropping the label at 130 stores the offset 30 after
		// rounding, and getX then returns 30+100=130.
		super.setX(Utilities.getRounded(value - parentEditable.getX()));
	}

	@Override
	public void setY(double value) {
		super.setY(Utilities.getRounded(value - parentEditable.getY()));
	}

	/**
	 * Builds the label text from the parent's name and appends an array marker. Replicated
	 * elements get " [..]" with a leading space, while array variables, array parameters and
	 * shadows of array variables get "[..]" without one.
	 */
	public String getText() {
		String text = model.getParent().getName();
		if (model.getParent() instanceof IReplicatable) {
			if (ModelUtilities.isReplicated((IReplicatable) model.getParent())) {
				text = text + " [..]";
			}
		} else if (model.getParent() instanceof DynamicVariable) {
			if (((DynamicVariable) model.getParent()).isArray()) {
				text = text + "[..]";
			}
		} else if (model.getParent() instanceof Shadow) {
			Shadow s = (Shadow) model.getParent();
			// For a Shadow, the array check is made on the Shadow's own parent.
			if (s.getParent() instanceof DynamicVariable) {
				if (((DynamicVariable) s.getParent()).isArray()) {
					text = text + "[..]";
				}
			}
		} else if (model.getParent() instanceof Parameter) {
			if (ModelUtilities.isArray((Parameter) model.getParent())) {
				text = text + "[..]";
			}
		}

		return text;
	}

	/**
	 * Visibility is decided by the parent element's show-label flag, so the parent must be an
	 * AbstractGraphicalElement.
	 */
	public boolean isVisible() {
		return ((AbstractGraphicalElement) model.getParent()).isShowLabel();
	}
}
