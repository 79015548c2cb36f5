/*
 * Collects the property names a template may copy from an element by walking its class chain for
 * fields marked with @PropertyName, dropping the excluded names and, unless asked, properties
 * whose current value is a model element. The changed-property variant narrows that set to the
 * values that differ from a newly built instance of the same class.
 */
package com.miremex.templates;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * Which properties of an element a template can hold: all of its properties but its name and
 * place ("Name", "x", "y", "z"), and, unless asked, but those that hold model elements (a
 * template is kept apart from any model).
 */
public class ElementTemplatePropertySource {
	private static final Set<String> NOT_IN_TEMPLATES = Set.of("Name", "x", "y", "z"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static Set<String> getPropertiesForTemplate(AbstractModelElement element, boolean includeElementValues) {
		Set<String> result = new LinkedHashSet<>();
		// Subclass fields come first; the LinkedHashSet keeps that order and ignores a name found
		// again in a superclass.
		for (Class<?> c = element.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				PropertyName p = f.getAnnotation(PropertyName.class);
				if (p != null && !NOT_IN_TEMPLATES.contains(p.value())
						&& (includeElementValues || !(element.getPropertyValue(p.value()) instanceof AbstractModelElement))) {
					result.add(p.value());
				}
			}
		}
		return result;
	}

	/** The template properties whose values differ from those of a new element of the same class. */
	public static Set<String> getChangedPropertiesForTemplate(AbstractModelElement element) {
		AbstractModelElement fresh;
		try {
			fresh = element.getClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(element.getClass() + " has no public constructor without arguments", e); //$NON-NLS-1$
		}
		Set<String> result = new LinkedHashSet<>();
		for (String property : getPropertiesForTemplate(element, false)) {
			// Null-safe: two nulls count as unchanged.
			if (!Objects.equals(element.getPropertyValue(property), fresh.getPropertyValue(property))) {
				result.add(property);
			}
		}
		return result;
	}
}
