/*
 * Base of stocks, flows and auxiliaries: it keeps the formula code, the array flag with references
 * to dimensions, and the owned shadows. Its lists are never handed out: getters return copies and
 * setters store copies, so changes go only through the setters and the shadow methods, which fire
 * property changes. Dimensions are kept as references and resolved anew on each call of
 * getDimensions.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A system dynamics variable (stock, flow, auxiliary): a formula, optionally an array over
 * dimensions, and shadows.
 */
public abstract class DynamicVariable extends Variable implements IShadowable {

	@PropertyName("Expression")
	private String formula = "";

	@PropertyName("Array")
	private boolean array;

	@PropertyName("Dimensions")
	private List<IReference<Dimension>> dimensionReferences = new ArrayList<>();

	private List<Shadow> shadows = new ArrayList<>();

	protected DynamicVariable() {
	}

	/** The code that gives the variable's value. */
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		String old = this.formula;
		this.formula = formula;
		firePropertyChange("Expression", old, formula);
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		boolean old = this.array;
		this.array = array;
		firePropertyChange("Array", old, array);
	}

	/** The references to the dimensions of the array (a copy). */
	public List<IReference<Dimension>> getDimensionReferences() {
		return new ArrayList<>(dimensionReferences);
	}

	/**
	 * old is taken before the field is replaced, and the event carries a further copy, so a
	 * listener cannot alter the stored list through it.
	 */
	public void setDimensionReferences(List<IReference<Dimension>> dimensionReferences) {
		List<IReference<Dimension>> old = getDimensionReferences();
		this.dimensionReferences = new ArrayList<>(dimensionReferences);
		firePropertyChange("Dimensions", old, getDimensionReferences());
	}

	/** The dimensions the references resolve to, in order; unresolved ones are left out. */
	public List<Dimension> getDimensions() {
		List<Dimension> result = new ArrayList<>();
		// For references [A, B, C] where B is unresolved, the result is [A, C]; with no references
		// or none resolved it is empty.
		for (IReference<Dimension> r : dimensionReferences) {
			if (r.isResolved()) {
				result.add(r.getElement());
			}
		}
		return result;
	}

	@Override
	public List<Shadow> getShadows() {
		return new ArrayList<>(shadows);
	}

	/** Fires "Child added" with the shadow (like a container), so the editor draws it. */
	@Override
	public void addShadow(Shadow shadow) {
		// Duplicates are found by equals; adding the same shadow again changes nothing and fires
		// nothing.
		if (!shadows.contains(shadow)) {
			shadows.add(shadow);
			// The parent is set before the event, so a listener already sees the shadow owned by
			// this variable, and Shadow.getName returns this variable's name.
			shadow.setParent(this);
			firePropertyChange(AbstractContainerElement.CHILD_ADDED, null, shadow);
		}
	}

	@Override
	public void removeShadow(Shadow shadow) {
		// Fires only when the shadow was in the list; removing one that is not there is silent.
		if (shadows.remove(shadow)) {
			firePropertyChange(AbstractContainerElement.CHILD_REMOVED, shadow, null);
		}
	}

	/** A copy whose shadows are copies too, owned by it. */
	@Override
	public DynamicVariable clone() {
		DynamicVariable copy = (DynamicVariable) super.clone();
		// Both lists are replaced so the copy and the original never share them; otherwise a
		// shadow added to one would show in the other.
		copy.dimensionReferences = new ArrayList<>(dimensionReferences);
		copy.shadows = new ArrayList<>();
		for (Shadow s : shadows) {
			Shadow c = (Shadow) s.clone();
			// Each copied shadow gets the copy as parent, so it takes its name from the copy, not
			// from the original.
			c.setParent(copy);
			copy.shadows.add(c);
		}
		return copy;
	}
}
