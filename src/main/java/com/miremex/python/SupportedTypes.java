/*
 * Lists the property kinds of the generated Python API, each with three functions that turn a
 * FieldTypeDescriptor into a Python code snippet. The snippets convert a getter's Java result,
 * convert a setter's Python value, and give the type annotation. Kinds that need more than the
 * kind itself read FieldTypeDescriptor.additionalValue: a class name, or "value type/unit class".
 * The private helpers split that string and build the shared snippets.
 */
package com.miremex.python;

import java.util.function.Function;

/**
 * The kinds of properties the generated Python API carries, each with the Python code that
 * converts: getValue turns the Java value `result` into the Python one ("result" = as it comes),
 * setValue turns the Python `value` into what PropertyManager.setProperty takes; getPythonType and
 * setPythonType are the annotations of the getter and the setter.
 */
enum SupportedTypes {
	/**
	 * NONE passes values through unchanged and annotates them as None.
	 */
	NONE(d -> "result", d -> "value", d -> "None"),
	BOOLEAN(d -> "result", d -> "bool(value)", d -> "bool"),
	INTEGER(d -> "result", d -> "int(value)", d -> "int"),
	DOUBLE(d -> "result", d -> "float(value)", d -> "float"),
	STRING(d -> "result", d -> "str(value)", d -> "str"),
	/**
	 * Java milliseconds are divided by 1000 for fromtimestamp's seconds; a value being set is
	 * formatted as month/day/year hours:minutes:seconds text.
	 */
	DATE(d -> "datetime.fromtimestamp(result.getTime() / 1000) if result is not None else None",
			d -> "value.strftime('%m/%d/%Y %H:%M:%S')", d -> "datetime"),
	/** A Java enum; its Python StrEnum holds 'Class.CONSTANT' values. */
	ENUM(d -> "%1$s('%1$s.' + result.name()) if result is not None else None".formatted(d.additionalValue()),
			d -> "str(value)", FieldTypeDescriptor::additionalValue),
	/** Code (an expression). */
	CODEVALUE(d -> "result.getCode() if result is not None else None", SupportedTypes::codeValue, d -> "str"),
	/** Code of a parameter whose value has a Python type (additional value). */
	CODEVALUE_WITH_VALUE(d -> "result.getCode() if result is not None else None", SupportedTypes::codeValue,
			d -> d.additionalValue() + " | str"),
	/** Code with a unit of a field; additional value "value type/unit class". */
	CODEUNITVALUE(SupportedTypes::unitTuple, SupportedTypes::codeUnitValue, SupportedTypes::tupleType),
	/** Code with a unit of a unit parameter; additional value = the unit class. */
	CODEUNITVALUE_WITH_VALUE(SupportedTypes::unitTuple, SupportedTypes::codeUnitValue,
			d -> "Tuple[float | str, %s]".formatted(d.additionalValue())),
	/** A number with a unit; additional value "value type/unit class". */
	UNITVALUE(d -> unitTuple(d).replace("getCode()", "getValue()"),
			d -> "self.workspace.getPropertyManager().getUnitValue(%s(value[0]), str(value[1]))"
					.formatted(d.additionalValue().split("/")[0]), SupportedTypes::tupleType),
	/** A parameter with predefined values; the Python StrEnum (additional value) holds the codes. */
	ENUM_CODE(d -> "%s(result.getCode()) if result is not None else None".formatted(d.additionalValue()),
			SupportedTypes::codeValue, FieldTypeDescriptor::additionalValue),
	/** A point list: (x, y, z) triples relative to the element. */
	POINTS(d -> "[(p.getX(), p.getY(), p.getZ()) for p in result] if result is not None else None",
			d -> "self.workspace.getPropertyManager().getPointsList(reduce(lambda a, p: a + [float(p[0]), float(p[1]), float(p[2]) if len(p) > 2 else 0.0], value, []))",
			d -> "List[Tuple[float, float, float]]"),
	/** A robot's links, as their lengths. */
	ROBOT_LINKS(d -> "list(result) if result is not None else None", d -> "[float(v) for v in value]", d -> "List[float]");

	final Function<FieldTypeDescriptor, String> getValue;
	final Function<FieldTypeDescriptor, String> setValue;
	final Function<FieldTypeDescriptor, String> getPythonType;
	final Function<FieldTypeDescriptor, String> setPythonType;

	/**
	 * A single type function serves both annotations, so the getter and setter of a property
	 * always declare the same Python type.
	 */
	SupportedTypes(Function<FieldTypeDescriptor, String> getValue, Function<FieldTypeDescriptor, String> setValue,
			Function<FieldTypeDescriptor, String> pythonType) {
		this.getValue = getValue;
		this.setValue = setValue;
		this.getPythonType = pythonType;
		this.setPythonType = pythonType;
	}

	/** Python booleans are written as Java code (true/false). */
	private static String codeValue(FieldTypeDescriptor d) {
		// str(True) would give "True", so booleans are lowered to the true/false form of Java
		// code.
		return "self.workspace.getPropertyManager().getCodeValue(str(value).lower() if isinstance(value, bool) else str(value))";
	}

	private static String codeUnitValue(FieldTypeDescriptor d) {
		// The Python value is a (code, unit) pair, and both parts are passed as strings.
		return "self.workspace.getPropertyManager().getCodeUnitValue(str(value[0]), str(value[1]))";
	}

	/** (code, unit member); the unit class is the last part of the additional value. */
	private static String unitTuple(FieldTypeDescriptor d) {
		String unit = unitClass(d);
		// With additional value "float/TimeUnits", the unit member is rebuilt as
		// TimeUnits('TimeUnits.' + the Java unit's name); UNITVALUE reuses this text with
		// getCode() replaced by getValue().
		return "(result.getCode(), %1$s('%1$s.' + result.getUnit().name())) if result is not None else None".formatted(unit);
	}

	private static String tupleType(FieldTypeDescriptor d) {
		// "float/TimeUnits" gives "Tuple[float, TimeUnits]".
		return "Tuple[%s, %s]".formatted(d.additionalValue().split("/")[0], unitClass(d));
	}

	private static String unitClass(FieldTypeDescriptor d) {
		String a = d.additionalValue();
		// Without a '/', lastIndexOf returns -1 and the whole string is taken, which is how a
		// plain unit class works for CODEUNITVALUE_WITH_VALUE.
		return a.substring(a.lastIndexOf('/') + 1);
	}
}
