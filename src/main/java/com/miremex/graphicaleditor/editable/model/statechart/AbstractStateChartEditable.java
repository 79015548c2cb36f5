/*
 * Supplies the validity check shared by all statechart editables. It hands the original element,
 * the edited copy and the elements edited alongside to StateChartHelper, and subclasses add their
 * own checks on top of its answer.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;

import java.util.Set;

/**
 * Editable of a statechart element: the edit is valid when StateChartHelper accepts the edited
 * copy beside the other elements of the class (states may not overlap unless one holds the other).
 */
public abstract class AbstractStateChartEditable<T extends AbstractStateChartElement> extends AbstractOriginableEditable<T>
		implements IValidateable {

	protected AbstractStateChartEditable(T model) {
		super(model);
	}

	/**
	 * @param elements the elements edited together with this one (not checked against it)
	 */
	@Override
	public boolean validate(Set<AbstractModelElement> elements) {
		// Subclasses that extend this call it first and fail at once when it fails, as
		// AbstractBaseStateEditable does.
		return StateChartHelper.validate(getOrigin(), getModel(), elements);
	}
}
