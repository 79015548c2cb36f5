/*
 * Repairs deep copies made with clone(). The steps are clone, then pair, then
 * restoreClonesRelations. pair maps each original in the tree, with its label, to its copy, and
 * the map built there is the state the later steps share. restoreClonesRelations walks the copies'
 * fields by reflection and swaps every reference to a mapped original for its copy.
 * fixElementsToPaste and fixCloneCoordinates are further passes over the copies for pasting, and
 * cloneFields is a plain reflective field copy.
 */
package com.miremex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

/**
 * Copies of model elements. An element's clone() copies it with its children, but references
 * (fields, and lists, sets, maps and arrays held in fields) still point at the originals; these
 * helpers redirect the references among copied elements to the copies, give copies their own ids
 * and keep copies where their originals were drawn.
 */
public class CloneSupport {
	/** A copy of the element with all below it, the references among them pointing at the copies. */
	public static AbstractModelElement clone(OMAbstractModelElement element) {
		AbstractModelElement original = (AbstractModelElement) element;
		AbstractModelElement copy = original.clone();
		Map<AbstractModelElement, AbstractModelElement> map = new LinkedHashMap<>();
		// Pairing must come first, because restoreClonesRelations redirects only references to
		// elements in the map.
		pair(original, copy, map);
		restoreClonesRelations(map);
		return copy;
	}

	/**
	 * Pairs the element with its clone, and their children (in the same order) recursively.
	 */
	public static void pair(AbstractModelElement original, AbstractModelElement copy,
			Map<AbstractModelElement, AbstractModelElement> map) {
		map.put(original, copy);
		if (original instanceof IReadContainer o && copy instanceof IReadContainer c) {
			// The children are copied into lists so the walk reads fixed snapshots. Pairing by
			// index relies on clone() keeping the children's order; extra children on either side
			// stay unpaired.
			List<? extends AbstractModelElement> oc = new ArrayList<>(o.getChildren());
			List<? extends AbstractModelElement> cc = new ArrayList<>(c.getChildren());
			for (int i = 0; i < Math.min(oc.size(), cc.size()); i++) {
				pair(oc.get(i), cc.get(i), map);
			}
		}
		if (original instanceof AbstractGraphicalElement o && copy instanceof AbstractGraphicalElement c
				&& o.getLabel() instanceof AbstractModelElement ol && c.getLabel() instanceof AbstractModelElement cl && ol != cl) {
			map.put(ol, cl);
		}
	}

	/**
	 * In every copy (the map's values), references to an original that has a copy (a key) are set
	 * to that copy. Lists, sets, maps and arrays holding such references are replaced by new ones
	 * (they may be shared with the original).
	 */
	public static void restoreClonesRelations(Map<? extends AbstractModelElement, ? extends AbstractModelElement> map) {
		// Lookups are by identity, so an original is matched only by itself, even when another
		// element equals it.
		Map<Object, Object> copies = new IdentityHashMap<>();
		copies.putAll(map);
		for (AbstractModelElement copy : map.values()) {
			for (Field field : instanceFields(copy.getClass(), false)) {
				try {
					Object value = field.get(copy);
					Object replaced = replace(value, copies);
					// The type check skips a replacement the field cannot hold. For example, an
					// ArrayList or LinkedHashMap fallback does not fit a field declared with a
					// concrete class that could not be made, so that field keeps its original
					// value.
					if (replaced != value && field.getType().isInstance(replaced)) {
						field.set(copy, replaced);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Gives each copy, and every element below it, a new id. */
	public static void fixElementsToPaste(Collection<? extends AbstractModelElement> clones) {
		for (AbstractModelElement e : clones) {
			// The label gets its own new id along with its element.
			e.setId(IdGenerator.getId());
			if (e instanceof AbstractGraphicalElement g && g.getLabel() instanceof AbstractModelElement label) {
				label.setId(IdGenerator.getId());
			}
			if (e instanceof IReadContainer c) {
				// Recurses over a copy of the children list, which also reaches the children's
				// labels.
				fixElementsToPaste(new ArrayList<>(c.getChildren()));
			}
		}
	}

	/**
	 * Keeps each drawn copy where its original is drawn, when the copy lies in other groups than
	 * the original: its position is carried from the original's group coordinates to its own.
	 */
	public static void fixCloneCoordinates(Map<? extends AbstractModelElement, ? extends AbstractModelElement> map) {
		for (Map.Entry<? extends AbstractModelElement, ? extends AbstractModelElement> e : map.entrySet()) {
			if (e.getKey() instanceof IGroupable o && e.getValue() instanceof IGroupable c
					&& e.getValue() instanceof AbstractGraphicalElement copy) {
				Group from = o.getGroup();
				Group to = c.getGroup();
				// No move is needed when the copy is in the same group as its original, or in the
				// copy of the original's group, because relative coordinates keep their meaning
				// there.
				if (from == to || (from != null && map.get(from) == to)) {
					continue;
				}
				// The copy's x and y still hold the original's position relative to the original's
				// group, so both conversions start from them.
				double[] p = { copy.getX(), copy.getY() };
				Utilities.convertToAbsolute(p, from);
				Utilities.convertToRelative(p, to);
				copy.setX(p[0]);
				copy.setY(p[1]);
			}
		}
	}

	/** Copies the values of all instance fields (not the transient ones) of source to target. */
	public static void cloneFields(Object source, Object target) {
		for (Field field : instanceFields(source.getClass(), true)) {
			// Fields of source classes that the target does not share are skipped. Values are
			// copied as they are, so referenced objects become shared.
			if (field.getDeclaringClass().isInstance(target)) {
				try {
					field.set(target, field.get(source));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static Object replace(Object value, Map<Object, Object> copies) {
		if (value == null) {
			return null;
		}
		// A direct reference to an original is swapped for its copy; collections are checked only
		// when the value itself is not mapped.
		Object copy = copies.get(value);
		if (copy != null) {
			return copy;
		}
		// A new collection is built only when it holds an original, so collections without mapped
		// elements stay as they are and may remain shared.
		if (value instanceof List<?> list && holdsAny(list, copies)) {
			List<Object> result = newInstance(value, ArrayList::new);
			// Unmapped elements are carried over unchanged, in the list's order.
			list.forEach(o -> result.add(copies.getOrDefault(o, o)));
			return result;
		}
		if (value instanceof Set<?> set && holdsAny(set, copies)) {
			Set<Object> result = newInstance(value, LinkedHashSet::new);
			set.forEach(o -> result.add(copies.getOrDefault(o, o)));
			return result;
		}
		if (value instanceof Map<?, ?> m && (holdsAny(m.keySet(), copies) || holdsAny(m.values(), copies))) {
			Map<Object, Object> result = newInstance(value, LinkedHashMap::new);
			m.forEach((k, v) -> result.put(copies.getOrDefault(k, k), copies.getOrDefault(v, v)));
			return result;
		}
		if (value instanceof Object[] array && holdsAny(java.util.Arrays.asList(array), copies)) {
			Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length);
			for (int i = 0; i < array.length; i++) {
				// The new array keeps the original's component type, so it still fits the field's
				// array type.
				result[i] = array[i] == null ? null : copies.getOrDefault(array[i], array[i]);
			}
			return result;
		}
		return value;
	}

	private static boolean holdsAny(Collection<?> items, Map<Object, Object> copies) {
		for (Object o : items) {
			if (o != null && copies.containsKey(o)) {
				return true;
			}
		}
		return false;
	}

	/** A new empty collection of the value's class, or the fallback's when it has none to make. */
	@SuppressWarnings("unchecked")
	private static <T> T newInstance(Object value, java.util.function.Supplier<T> fallback) {
		try {
			// Only a public no-argument constructor is used. Classes without one, or whose
			// construction fails, such as the lists made by List.of, get the fallback.
			return (T) value.getClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return fallback.get();
		}
	}

	private static List<Field> instanceFields(Class<?> type, boolean primitives) {
		List<Field> fields = new ArrayList<>();
		// The walk climbs the superclasses but stops at the first class in the java. packages, so
		// fields of library classes such as ArrayList are never read or written.
		for (Class<?> c = type; c != null && c != Object.class && !c.getName().startsWith("java."); c = c.getSuperclass()) { //$NON-NLS-1$
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// The primitives flag lets restoreClonesRelations skip primitive fields, which
				// cannot hold element references, while cloneFields copies them too.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && (primitives || !f.getType().isPrimitive())) {
					// Lets get and set reach fields of any access level.
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
