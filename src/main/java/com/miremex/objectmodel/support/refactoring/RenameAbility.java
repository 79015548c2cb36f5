/*
 * Decides whether renaming an element needs refactoring of code, according to whether the element,
 * or a shadow's parent, belongs to a model.
 */
package com.miremex.objectmodel.support.refactoring;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;

/**
 * How an element can be renamed: plainly, or with refactoring of the code that uses its name.
 */
public enum RenameAbility {
	/** Only the name changes: nothing refers to it by name. */
	SIMPLE,
	/** Code of the model may use the name, so renaming should update that code too. */
	REFACTORING;

	/**
	 * REFACTORING for an element of a model (its name is a name in the model's code); a shadow
	 * stands for the variable it shows. SIMPLE for an element outside any model.
	 */
	public static RenameAbility get(AbstractModelElement element) {
		// For a shadow, its parent is checked instead; a parentless shadow, or any element whose
		// model is null, gets SIMPLE.
		AbstractModelElement named = element instanceof Shadow ? element.getParent() : element;
		return named != null && named.getModel() != null ? REFACTORING : SIMPLE;
	}
}
