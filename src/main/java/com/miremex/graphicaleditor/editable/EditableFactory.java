/*
 * Builds an editable for a model element by looking up its runtime class in the inherited
 * editables map, then each superclass in turn. The first registered function wins, and null comes
 * back when no class matches.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.function.Function;

public class EditableFactory extends AbstractFactory {
	
	private EditableFactory() {}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static IEditable createEditable(AbstractModelElement model) {
		Class<?> c = model.getClass();

		do {
			Function f = editables.get(c);
			if (f != null) {
				return (IEditable) f.apply(model);
			} else
				c = c.getSuperclass();
		} while (c != null);
		return null;
	}

}
