/*
 * Collects by reflection, for each element class, the PropertyEntry list the properties view works
 * from, and derives the type name shown to the user. getPropertyEntries keeps one unmodifiable
 * list per class in a concurrent map. scan walks the class and its superclasses within
 * AbstractModelElement and turns each PropertyName field into an entry. It expands each part field
 * into entries that reach their values through that field. getElementEntry is worked out anew on
 * each call from the Name annotation.
 */
package com.miremex.objectmodel.metadata;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.metadata.annotation.Name;
import com.miremex.objectmodel.metadata.util.RuleEnum;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads what element classes declare about themselves: their properties (fields annotated with
 * PropertyName, see AbstractModelElement) and how they are named (the Name annotation).
 * <p>
 * A field that holds a part of the element (a non-graphical element of a more special class than
 * AbstractModelElement, not itself a property) is a complex property: the part's properties are
 * listed with it, after the element's own ones.
 */
public final class AnnotationAnalyser {
	/** How an element class is named. */
	public static final class NameInfo {
		private final String typeName;

		NameInfo(String typeName) {
			this.typeName = typeName;
		}

		/** The name of the element type shown to the user. */
		public String getTypeName() {
			return typeName;
		}
	}

	/** What an element class declares about itself as a whole. */
	public static final class ElementEntry {
		private final NameInfo nameInfo;

		ElementEntry(NameInfo nameInfo) {
			this.nameInfo = nameInfo;
		}

		public NameInfo getNameInfo() {
			return nameInfo;
		}
	}

	/** Parts whose properties are shown only where a rule holds. */
	private static final Map<Class<?>, RuleEnum> PART_RULES = Map.of(DimensionProperties.class, RuleEnum.AOC_DIMENSIONS);

	/**
	 * Scan results per element class, filled on first request by getPropertyEntries.
	 */
	private static final Map<Class<?>, List<PropertyEntry>> ENTRIES = new ConcurrentHashMap<>();

	private AnnotationAnalyser() {
	}

	public static ElementEntry getElementEntry(Class<? extends AbstractModelElement> elementClass) {
		Name name = elementClass.getAnnotation(Name.class);
		String simple = elementClass.getSimpleName();
		// Without internalTypeName, a space is inserted wherever a lowercase letter or digit meets
		// an uppercase one, so ParkingLot becomes "Parking Lot".
		String typeName = name != null && name.internalTypeName() ? simple : simple.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
		return new ElementEntry(new NameInfo(typeName));
	}

	public static List<PropertyEntry> getPropertyEntries(AbstractModelElement element) {
		return getPropertyEntries(element.getClass());
	}

	/** The properties of the class and its superclasses, then those of its parts. */
	public static List<PropertyEntry> getPropertyEntries(Class<?> elementClass) {
		List<PropertyEntry> entries = ENTRIES.get(elementClass);
		// Two threads may scan the same class at once; putIfAbsent keeps the first list stored,
		// and each caller returns the list it built from the same fields.
		if (entries == null) {
			entries = Collections.unmodifiableList(scan(elementClass, true));
			ENTRIES.putIfAbsent(elementClass, entries);
		}
		return entries;
	}

	/** The class's own properties, and with parts those of its parts (one level deep). */
	private static List<PropertyEntry> scan(Class<?> elementClass, boolean withParts) {
		List<PropertyEntry> own = new ArrayList<>();
		List<PropertyEntry> parts = new ArrayList<>();
		Set<String> names = new HashSet<>();
		// The climb stops at the first superclass outside AbstractModelElement, so fields of
		// Object are never read, and subclass fields are seen before superclass fields.
		for (Class<?> c = elementClass; c != null && AbstractModelElement.class.isAssignableFrom(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Static and transient fields never become properties or parts.
				if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
					continue;
				}
				PropertyName p = f.getAnnotation(PropertyName.class);
				if (p != null) {
					// a subclass's field of the same name wins
					if (names.add(p.value())) {
						own.add(new PropertyEntry(p.value(), f, c, null, null));
					}
				} else if (withParts && isPart(f.getType())) {
					// Made accessible here so getHolder can later read the part out of an element
					// through this field.
					f.setAccessible(true);
					for (PropertyEntry e : scan(f.getType(), false)) {
						// The entry keeps the part's own field but records the holding class and
						// the part field, so its value is read from the part rather than the
						// element.
						parts.add(new PropertyEntry(e.getPropertyName(), e.getField(), c, f, PART_RULES.get(f.getType())));
					}
				}
			}
		}
		// Own properties come first, then all part properties in the order their part fields were
		// met.
		own.addAll(parts);
		return own;
	}

	private static boolean isPart(Class<?> type) {
		// A part is any model element class more special than AbstractModelElement that is not
		// graphical, so graphical fields are never expanded.
		return AbstractModelElement.class.isAssignableFrom(type) && type != AbstractModelElement.class
				&& !AbstractGraphicalElement.class.isAssignableFrom(type);
	}
}
