package com.miremex.codefield;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.javatuples.Pair;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * Changes the code written in the code fields of model elements.
 */
public class CodeProcessingUtils {
	/**
	 * In every code field (property holding a code value) of the element and of all elements
	 * below it, replaces each pattern's matches by its replacement (in the order given). Changed
	 * values are set as properties (their change events fire).
	 */
	public static void changeCodeFieldsDeep(OMAbstractModelElement root, List<Pair<Pattern, String>> replacements) {
		List<AbstractModelElement> elements = new java.util.ArrayList<>(ObjModelUtils.collectElements((AbstractModelElement) root));
		elements.add(0, (AbstractModelElement) root);
		for (AbstractModelElement element : elements) {
			for (String property : propertyNames(element)) {
				if (element.getPropertyValue(property) instanceof ICodeValue value && value.getCode() != null) {
					String code = value.getCode();
					for (Pair<Pattern, String> r : replacements) {
						code = r.getValue0().matcher(code).replaceAll(r.getValue1());
					}
					if (!code.equals(value.getCode())) {
						element.setPropertyValue(property, value.withCode(code));
					}
				}
			}
		}
	}

	/** The names of the element's properties (its fields marked with {@link PropertyName}). */
	private static Set<String> propertyNames(AbstractModelElement element) {
		Set<String> names = new LinkedHashSet<>();
		for (Class<?> c = element.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				PropertyName p = f.getAnnotation(PropertyName.class);
				if (p != null) {
					names.add(p.value());
				}
			}
		}
		return names;
	}
}
