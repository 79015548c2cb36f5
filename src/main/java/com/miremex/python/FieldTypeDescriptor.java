/*
 * Maps either a Java field class or a parameter's type name to a SupportedTypes kind, paired with
 * the extra string that the kind's code templates read. The class overload checks concrete classes
 * first, then enums, then the value interfaces in a fixed order, and anything unmatched becomes
 * NONE. Callers use NONE to skip properties, as AIDescriptorsJsonGenerator does for element
 * fields.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.geometry.OMPointList;

import java.util.Date;
import java.util.Locale;

/**
 * The kind of a property for the generated Python API and what the kind needs besides: the Python
 * class of an enum, "value type/unit class" of a unit value, the Python type of a code value's
 * value, the unit class of a unit parameter.
 */
record FieldTypeDescriptor(SupportedTypes type, String additionalValue) {

	static FieldTypeDescriptor create(SupportedTypes type) {
		// additionalValue stays null for kinds whose templates do not read it.
		return new FieldTypeDescriptor(type, null);
	}

	/** By a Java field type; NONE for types the API does not carry. */
	static FieldTypeDescriptor create(Class<?> c) {
		// Only the listed boxed and primitive types are recognised; long, byte and char fall
		// through to NONE.
		if (c == boolean.class || c == Boolean.class) {
			return create(SupportedTypes.BOOLEAN);
		} else if (c == int.class || c == Integer.class || c == short.class || c == Short.class) {
			return create(SupportedTypes.INTEGER);
		} else if (c == double.class || c == Double.class || c == float.class || c == Float.class) {
			return create(SupportedTypes.DOUBLE);
		} else if (c == String.class) {
			return create(SupportedTypes.STRING);
		} else if (c == Date.class) {
			return create(SupportedTypes.DATE);
		} else if (c.isEnum()) {
			// An enum carries its Python class name, which the ENUM templates use both as the
			// constructor and as the value prefix.
			return new FieldTypeDescriptor(SupportedTypes.ENUM, Wrapper.getClassName(c));
		} else if (ICodeUnitValue.class.isAssignableFrom(c)) {
			return create(SupportedTypes.CODEUNITVALUE);
		} else if (ICodeValue.class.isAssignableFrom(c)) {
			return create(SupportedTypes.CODEVALUE);
		} else if (IUnitValue.class.isAssignableFrom(c)) {
			return create(SupportedTypes.UNITVALUE);
		} else if (OMPointList.class.isAssignableFrom(c)) {
			return create(SupportedTypes.POINTS);
		}
		return create(SupportedTypes.NONE);
	}

	/** By a parameter's type name ("double", "int", "boolean", "String", ...); NONE for others. */
	static FieldTypeDescriptor create(String typeName) {
		// Trimmed and lower-cased with the root locale, so the match ignores case and the default
		// locale; " Integer " gives INTEGER, and "long" gives NONE.
		return switch (typeName.trim().toLowerCase(Locale.ROOT)) {
			case "boolean" -> create(SupportedTypes.BOOLEAN);
			case "int", "integer", "short" -> create(SupportedTypes.INTEGER);
			case "double", "float" -> create(SupportedTypes.DOUBLE);
			case "string" -> create(SupportedTypes.STRING);
			default -> create(SupportedTypes.NONE);
		};
	}
}
