package com.miremex.templates;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of property values of one kind of element, to give other elements of that kind.
 */
public class ElementTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String elementClassName;
	private final LinkedHashMap<String, Object> values;

	public ElementTemplate(String name, Class<?> elementClass, Map<String, Object> values) {
		this.name = name;
		this.elementClassName = elementClass.getName();
		this.values = new LinkedHashMap<>(values);
	}

	public String getName() {
		return name;
	}

	/** True if the template was made from an element of that class. */
	public boolean isFor(Class<?> elementClass) {
		return elementClass.getName().equals(elementClassName);
	}

	/** Property name to value, in the order saved. */
	public Map<String, Object> getValues() {
		return values;
	}
}
