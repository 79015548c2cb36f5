/*
 * Holds static helpers shared by the Python and AI API code. They name classes and enum members
 * for Python, find elements by name, and measure element bounds. They also classify blocks by
 * library and their ports by direction, and read or write a block's parameter values. On a block,
 * a parameter whose value is null uses its default: the getters return empty or null for it, and
 * setParameterValueToDefault restores it. Lookups by name throw IllegalArgumentException when the
 * name is missing, rather than returning null.
 */
package com.miremex.python;

import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.Logger;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers of the Python / AI API: names, block parameters (an embedded object's values by
 * parameter name; a null value means the parameter's default), ports, libraries, messages.
 */
final class InternalPythonAPIUtils {
	/**
	 * Not instantiable; all members are static.
	 */
	private InternalPythonAPIUtils() {
	}

	/** Direction of a block port, seen from outside the block. */
	enum PortType {
		IN, OUT, UNKNOWN
	}

	/** The libraries of blocks whose use changes how a generated model is laid out. */
	enum LibType {
		MHL, ROAD, RAIL, PED, FLUID
	}

	/**
	 * The time unit whose amount is one over a rate: "per hour" to hours. Rate units are the
	 * constants named PER_X of the unit enums, X a time unit.
	 */
	static final Map<IUnitEnum, TimeUnits> RATE_TO_TIME_UNITS = Stream.of(UnitType.values())
			.map(UnitType::getEnumClass)
			.filter(Objects::nonNull)
			.flatMap(c -> Stream.of(c.getEnumConstants()))
			.filter(u -> u.name().startsWith("PER_") && timeUnit(u.name().substring(4)) != null)
			.collect(Collectors.toMap(u -> u, u -> timeUnit(u.name().substring(4))));

	/**
	 * Returns null when no TimeUnits constant has the name, and RATE_TO_TIME_UNITS uses that null
	 * to drop PER_ constants naming no time unit; PER_X maps to the TimeUnits constant named X.
	 */
	private static TimeUnits timeUnit(String name) {
		return Stream.of(TimeUnits.values()).filter(t -> t.name().equals(name)).findFirst().orElse(null);
	}

	static boolean DEBUG_PRINT_HASHES() {
		// While this is false, formatDebugAMEName adds no identity hashes.
		return false;
	}

	// ------------------------------------------------------------------ names

	/** The Python class name of a Java class: its simple name, nested ones after their outer class. */
	static String getClassName(Class<?> type) {
		String name = type.getSimpleName();
		// Each enclosing class is prepended in turn, so B nested in A gives "A_B" before
		// formatting.
		for (Class<?> outer = type.getEnclosingClass(); outer != null; outer = outer.getEnclosingClass()) {
			name = outer.getSimpleName() + "_" + name;
		}
		return formatClassName(name);
	}

	/** A Python class name made of a type name: no package, other signs as '_', capital first. */
	static String formatClassName(String className) {
		String name = className.trim();
		// The text after the last dot is kept and every non-word character becomes '_': "
		// com.x.My-Type " gives "My_Type", and a name ending in a dot gives "_".
		name = name.substring(name.lastIndexOf('.') + 1).replaceAll("\\W", "_");
		return name.isEmpty() ? "_" : StringUtilities.toUpperCaseFirstLetter(name);
	}

	/** An enum member name made of a code: "self.FORWARD_LANE" gives FORWARD_LANE. */
	static String getEnumValueName(String code) {
		String name = code.trim();
		if (name.startsWith("self.")) {
			name = name.substring(5);
		}
		// Runs of non-word characters collapse to one '_', and a leading digit or an empty result
		// gets a '_' prefix: "2 lanes" gives "_2_lanes".
		name = name.replaceAll("\\W+", "_");
		return name.isEmpty() || Character.isDigit(name.charAt(0)) ? "_" + name : name;
	}

	/** The simple name of the element interface without "OM": the name createElement takes. */
	static String getOMItfcSimpleName(Class<?> type) {
		// Implementation classes are mapped to their interface, falling back to the class itself
		// when none is found; OMPort gives "Port".
		Class<?> itfc = type.isInterface() ? type : ObjectModelFactory.impl2itfc(type);
		String name = (itfc != null ? itfc : type).getSimpleName();
		return name.startsWith("OM") ? name.substring(2) : name;
	}

	static String getAMEName(Object element) {
		// Casts without checking, so anything that is not a model element throws
		// ClassCastException, unlike formatName.
		return ((OMAbstractModelElement) element).getName();
	}

	/** The name of an element as messages quote it. */
	static String formatName(Object element) {
		// Non-elements go through String.valueOf, so null gives "null".
		return element instanceof OMAbstractModelElement e ? e.getName() : String.valueOf(element);
	}

	/** Name and class, for logs of the graphs. */
	static String formatDebugAMEName(Object element) {
		if (!(element instanceof OMAbstractModelElement e)) {
			return String.valueOf(element);
		}
		return e.getName() + "(" + e.getClass().getSimpleName() + ")"
				+ (DEBUG_PRINT_HASHES() ? "#" + System.identityHashCode(e) : "");
	}

	static String notEmptyOrElse(String s, Supplier<String> otherwise) {
		// The supplier runs only when s is empty, so the fallback is computed lazily.
		return StringUtilities.isEmpty(s) ? otherwise.get() : s;
	}

	static <T> T firstFrom(Collection<? extends T> items) {
		// Returns the first item in the collection's iteration order, or null when the collection
		// is empty.
		return items.isEmpty() ? null : items.iterator().next();
	}

	// ------------------------------------------------------------------ elements

	static OMAbstractModelElement findByName(Map<String, OMAbstractModelElement> elementByName, String name) {
		OMAbstractModelElement e = elementByName.get(name);
		if (e == null) {
			throw new IllegalArgumentException("Element '%s' not found".formatted(name));
		}
		return e;
	}

	/** The element that holds the named one, which must be of the type. */
	static <T> T ensureParentOf(Map<String, OMAbstractModelElement> elementByName, String name, Class<T> type) {
		// A null parent fails isInstance as well, so an element without a parent also throws.
		OMAbstractModelElement parent = findByName(elementByName, name).getParent();
		if (!type.isInstance(parent)) {
			throw new IllegalArgumentException("'%s' does not lie on a %s".formatted(name, type.getSimpleName()));
		}
		return type.cast(parent);
	}

	/** The blocks among the elements, under the same names. */
	static Map<String, OMEmbeddedObject> calculateEOByName(Map<String, OMAbstractModelElement> elementByName) {
		// Keeps only embedded objects, in the order of the input map.
		Map<String, OMEmbeddedObject> result = new LinkedHashMap<>();
		elementByName.forEach((name, e) -> {
			if (e instanceof OMEmbeddedObject eo) {
				result.put(name, eo);
			}
		});
		return result;
	}

	/**
	 * The bounds of the elements in their container's coordinates: x, y, and the extent of a
	 * point list or of a width and height. Empty: a zero rectangle at the origin.
	 */
	static GPrecisionRectangle getBoundingRectangle(Collection<? extends OMAbstractModelElement> elements) {
		// Starts inverted so that the first graphical element sets all four bounds; non-graphical
		// elements are skipped, and if none remain min exceeds max and an empty rectangle is
		// returned.
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (OMAbstractModelElement e : elements) {
			if (!(e instanceof OMAbstractGraphicalElement g)) {
				continue;
			}
			double x = g.getX(), y = g.getY();
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
			if (e instanceof IPolylineModel p) {
				for (OMPoint pt : p.getPointList()) {
					// Points are relative to the element: a polyline at (5, 5) with points (0, 0)
					// and (10, -2) spans x 5 to 15 and y 3 to 5, giving the rectangle (5, 3, 10,
					// 2).
					minX = Math.min(minX, x + pt.preciseX());
					minY = Math.min(minY, y + pt.preciseY());
					maxX = Math.max(maxX, x + pt.preciseX());
					maxY = Math.max(maxY, y + pt.preciseY());
				}
			} else if (e instanceof IResizable r) {
				// A resizable element at (10, 20) of size 30 by 40 gives the rectangle (10, 20,
				// 30, 40).
				maxX = Math.max(maxX, x + r.getWidth());
				maxY = Math.max(maxY, y + r.getHeight());
			}
		}
		return minX > maxX ? new GPrecisionRectangle() : new GPrecisionRectangle(minX, minY, maxX - minX, maxY - minY);
	}

	// ------------------------------------------------------------------ blocks

	/** The agent types the workspace's libraries offer on their palettes. */
	static Stream<OMActiveObjectClass> streamLibraryPaletteBlocks(Predicate<Library> libraryFilter) {
		// The filter is applied per library before its entries are flattened into agent types.
		return MiremexWorkspace.getGlobalContext().getLibraries().stream()
				.filter(libraryFilter)
				.flatMap(l -> l.getAocEntries().stream())
				.map(OMAOCEntry::getActiveObjectClass);
	}

	static OMActiveObjectClass resolveAOC(EmbeddedObject eo) {
		// Returns null for a block without a class reference instead of throwing.
		return eo.getAocReference() == null ? null : eo.getAocReference().getElement();
	}

	/** The name of the block's class. */
	static String getBlockType(OMEmbeddedObject eo) {
		// Requires a class reference; isBlockOfType checks for one before calling this.
		return eo.getAocReference().getElementName();
	}

	static boolean isBlockOfType(OMEmbeddedObject eo, String type) {
		// A null block or a block without a reference is never of any type.
		return eo != null && eo.getAocReference() != null && type.equals(getBlockType(eo));
	}

	static Predicate<OMEmbeddedObject> isBlockOfType(String type) {
		return eo -> isBlockOfType(eo, type);
	}

	/** The libraries of the blocks, told by their classes' packages. */
	static Set<LibType> calculateUsedLibs(Collection<? extends OMEmbeddedObject> blocks) {
		Set<LibType> libs = EnumSet.noneOf(LibType.class);
		for (OMEmbeddedObject eo : blocks) {
			// Blocks without a reference or package name are skipped.
			if (eo.getAocReference() == null || eo.getAocReference().getPackageReference().getFullName() == null) {
				continue;
			}
			// Each dotted part of the lower-cased package name is tested in order, and only its
			// first matching substring counts: "com.x.road.traffic" adds ROAD, and a part holding
			// both "material" and "road" adds only MHL.
			for (String part : eo.getAocReference().getPackageReference().getFullName().toLowerCase().split("\\.")) {
				if (part.contains("material")) {
					libs.add(LibType.MHL);
				} else if (part.contains("road")) {
					libs.add(LibType.ROAD);
				} else if (part.contains("rail")) {
					libs.add(LibType.RAIL);
				} else if (part.contains("pedestrian")) {
					libs.add(LibType.PED);
				} else if (part.contains("fluid")) {
					libs.add(LibType.FLUID);
				}
			}
		}
		return libs;
	}

	/**
	 * The direction of each port of the class: a port that feeds a connector inside the class is
	 * an in port, one that a connector inside ends at an out port; others by their names.
	 */
	static <K> Map<K, PortType> calcPortTypes(OMActiveObjectClass aoc, Function<? super OMPort, K> key) {
		Map<K, PortType> result = new HashMap<>();
		for (OMPort port : aoc.getPorts()) {
			PortType type = null;
			// Every connector is scanned and the last one touching the port decides; a port that
			// is the source of one connector and the target of a later one ends up OUT.
			for (OMConnector c : aoc.getConnectors()) {
				if (c.getSource() == port) {
					type = PortType.IN;
				} else if (c.getTarget() == port) {
					type = PortType.OUT;
				}
			}
			// Ports that no connector touches fall back to the name rule.
			result.put(key.apply(port), type != null ? type : getDummyPortTypeByName(aoc.getName(), port.getName()));
		}
		return result;
	}

	/** The direction a port's name tells ("in...", "out..."). */
	static PortType getDummyPortTypeByName(String blockType, String portName) {
		// The prefix test is case-sensitive and checks "in" first: "input1" is IN, "outFlow" is
		// OUT, "In1" is UNKNOWN.
		if (portName == null) {
			return PortType.UNKNOWN;
		}
		return portName.startsWith("in") ? PortType.IN : portName.startsWith("out") ? PortType.OUT : PortType.UNKNOWN;
	}

	// ------------------------------------------------------------------ block parameters

	private static OMParamValue paramValue(OMEmbeddedObject eo, String paramName) {
		// Returns the first value whose parameter has the name, skipping values with no parameter.
		for (OMParamValue v : eo.getParamValues()) {
			if (v.getParameter() != null && paramName.equals(v.getParameter().getName())) {
				return v;
			}
		}
		return null;
	}

	private static OMParamValue requireParamValue(OMEmbeddedObject eo, String paramName) {
		OMParamValue v = paramValue(eo, paramName);
		if (v == null) {
			// Setters go through this, so a wrong parameter name fails loudly instead of being
			// ignored.
			throw new IllegalArgumentException("Block '%s' has no '%s' parameter".formatted(eo.getName(), paramName));
		}
		return v;
	}

	/** The value set on the block (empty while the parameter has its default). */
	static Optional<ICodeValue> getParameterValue(OMEmbeddedObject eo, String paramName) {
		OMParamValue v = paramValue(eo, paramName);
		// A missing parameter and a parameter left at its default both give empty, so callers
		// cannot tell them apart.
		return Optional.ofNullable(v == null ? null : v.getValue());
	}

	@SuppressWarnings("unchecked")
	static <T extends Enum<?> & IUnitEnum> Optional<CodeUnitValue<T>> getParameterUnitValue(OMEmbeddedObject eo, String paramName) {
		// The unit type of the cast is unchecked, so T is whatever the caller states.
		return getParameterValue(eo, paramName).filter(CodeUnitValue.class::isInstance).map(v -> (CodeUnitValue<T>) v);
	}

	/** The code set on the block, or null while the parameter has its default. */
	static String getCodeParameterValue(OMEmbeddedObject eo, String paramName) {
		return getParameterValue(eo, paramName).map(ICodeValue::getCode).orElse(null);
	}

	static String getCodeParameterValue(OMEmbeddedObject eo, String paramName, String defaultValue) {
		String code = getCodeParameterValue(eo, paramName);
		return code != null ? code : defaultValue;
	}

	/** The code set on the block as a number, or null (not set, or not a number). */
	static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String paramName) {
		String code = getCodeParameterValue(eo, paramName);
		// The code is trimmed before parsing: " 2.5 " gives 2.5, and an expression such as "speed
		// * 2" gives null.
		return code != null && StringUtilities.isDouble(code.trim()) ? Double.valueOf(code.trim()) : null;
	}

	static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String paramName, Double defaultValue) {
		Double value = getCodeParameterValueDouble(eo, paramName);
		return value != null ? value : defaultValue;
	}

	static void setParameterValue(OMEmbeddedObject eo, String paramName, ICodeValue value) {
		requireParamValue(eo, paramName).setValue(value);
	}

	/** Sets the code; a unit the value or the default has is kept. */
	static void setCodeParameterValue(OMEmbeddedObject eo, String paramName, String code) {
		OMParamValue v = requireParamValue(eo, paramName);
		// Builds on the current value, or on the parameter's default when none is set, so that
		// value's unit carries over; with neither, a plain CodeValue is made.
		ICodeValue base = v.getValue() != null ? v.getValue() : v.getParameter().getDefaultValue();
		v.setValue(base != null ? base.withCode(code) : new CodeValue(code));
	}

	static <T extends IUnitEnum> void setCodeUnitParameterValue(OMEmbeddedObject eo, String paramName, String code, T unit) {
		// Replaces the whole value with the given unit, regardless of the unit it had before.
		requireParamValue(eo, paramName).setValue(new CodeUnitValue<>(code, unit));
	}

	static void setParameterValueToDefault(OMEmbeddedObject eo, String paramName) {
		// A null value is how a block parameter falls back to its default.
		requireParamValue(eo, paramName).setValue(null);
	}

	// ------------------------------------------------------------------ messages

	static String formatException(Throwable e) {
		StringBuilder b = new StringBuilder();
		// Walks the cause chain, stopping at null or at a throwable that is its own cause; a null
		// message is replaced by the class's simple name.
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			String m = t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
			// Messages already contained in the text are skipped: RuntimeException("x: boom")
			// caused by IOException("boom") gives just "x: boom".
			if (b.indexOf(m) < 0) {
				b.append(b.isEmpty() ? "" : ": ").append(m);
			}
		}
		return b.toString();
	}

	/** "Title: N error(s)" and one line per error. */
	static String formatExceptionsBriefly(List<Exception> exceptions, String title) {
		// Title "Build" with two exceptions gives "Build: 2 error(s)\n- a\n- b"; an empty list
		// gives only the title line.
		return exceptions.stream().map(e -> "- " + formatException(e))
				.collect(Collectors.joining("\n", "%s: %d error(s)\n".formatted(title, exceptions.size()), ""));
	}

	static void logInfo(List<String> info, String source) {
		info.forEach(m -> Logger.info("%s: %s", source, m));
	}

	static void logExceptions(List<Exception> exceptions, String source) {
		exceptions.forEach(e -> Logger.log(e, source));
	}
}
