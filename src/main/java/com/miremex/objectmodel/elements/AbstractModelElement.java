/*
 * Base of all model elements: a name, an id, a parent link, problem indicators, and property
 * change events that travel up the parent chain. Properties are found by reflection once per class
 * and cached as Accessor records. An Accessor reads through a get or is method or the field, and
 * writes through the best-fitting set method or else the field plus its own event. Clone and
 * deserialization both rebuild the transient listener and indicator state. The attached flag
 * decides whether an element's events reach its parent.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every model element.
 * <p>
 * Properties: a field annotated {@link PropertyName} is the property of that name. Its setter
 * (set + capitalised field name) fires {@link #firePropertyChange(String, Object, Object)} with
 * that name; {@link #setPropertyValue(String, Object)} calls the setter, or sets the field and
 * fires the event itself where there is no setter. Unknown names are ignored.
 * <p>
 * Events: listeners of an element hear its own events and, with the event's source unchanged,
 * those of every element below it (events go up the parent chain). A clone hears and tells
 * nothing upwards until it is given a parent.
 */
public abstract class AbstractModelElement implements OMAbstractModelElement, ITreeNode, IItemReferencable, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;


	/** Name changes fire this property. */
	public static final String NAME = "Name";

	@PropertyName(NAME)
	private String name = "";

	/**
	 * Not a property: setId writes it without an event.
	 */
	private long id;

	/**
	 * Kept after removal, so getModel and undo code still reach the former container.
	 */
	private AbstractModelElement parent;

	/** False for clones and removed elements: their events do not go up to the parent. */
	private transient boolean attached = true;

	@PropertyName("Exclude From Build")
	private boolean excludeFromBuild;

	/**
	 * Transient, so readObject rebuilds it and clone replaces it; a shared or missing support
	 * would send events to the wrong listeners or fail.
	 */
	private transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Checked only when an event is sent; turning it back on does not replay the events skipped in
	 * the meantime.
	 */
	private transient boolean fireEnabled = true;

	/** Problems found in the element (errors, warnings); not part of the model's state. */
	private transient List<Indicator> indicators = new ArrayList<>();

	protected AbstractModelElement() {
	}

	protected AbstractModelElement(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyChange(NAME, old, name);
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public AbstractModelElement getParent() {
		return parent;
	}

	/**
	 * Sets the parent reference only; containers call it when they take the element in.
	 */
	@Override
	public void setParent(OMAbstractModelElement parent) {
		this.parent = (AbstractModelElement) parent;
		attached = true;
	}

	/**
	 * Called by a container that lets the element go: it keeps its parent reference (so undo code
	 * can find where it was) but no longer notifies the parent's listeners.
	 */
	public void detach() {
		attached = false;
	}

	/**
	 * The model the element belongs to, or null.
	 */
	public Model getModel() {
		// Starts at the element itself, so a Model returns itself.
		for (AbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e instanceof Model) {
				return (Model) e;
			}
		}
		return null;
	}

	/**
	 * The type name shown to the user: the class name split into words ("RoadJunction" gives
	 * "Road Junction").
	 */
	@Override
	public String getObjectTypeName() {
		// A space goes before each capital that follows a lower-case letter or a digit, so a run
		// of capitals stays together.
		return getClass().getSimpleName().replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
	}

	@Override
	public boolean isExcludeFromBuild() {
		return excludeFromBuild;
	}

	public void setExcludeFromBuild(boolean excludeFromBuild) {
		boolean old = this.excludeFromBuild;
		this.excludeFromBuild = excludeFromBuild;
		firePropertyChange("Exclude From Build", old, excludeFromBuild);
	}

	// ------------------------------------------------------------------ indicators

	public List<Indicator> getIndicators() {
		return Collections.unmodifiableList(indicators);
	}

	/** Adds the indicator and fires "Indicator added". */
	public void addIndicator(Indicator indicator) {
		indicators.add(indicator);
		firePropertyChange("Indicator added", null, indicator);
	}

	/** Removes the indicator and fires "Indicator removed". */
	public void removeIndicator(Indicator indicator) {
		if (indicators.remove(indicator)) {
			firePropertyChange("Indicator removed", indicator, null);
		}
	}

	/** Replaces all indicators and fires "Indicators changed". */
	public void setIndicators(List<Indicator> newIndicators) {
		// The old and new lists are copies, so listeners see fixed snapshots; setting an equal
		// list fires nothing.
		List<Indicator> old = new ArrayList<>(indicators);
		indicators = new ArrayList<>(newIndicators);
		firePropertyChange("Indicators changed", old, new ArrayList<>(indicators));
	}

	// ------------------------------------------------------------------ events

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public boolean isFireEnabled() {
		return fireEnabled;
	}

	/**
	 * While false the element fires no events (used while an element is set up).
	 */
	public void setFireEnabled(boolean fireEnabled) {
		this.fireEnabled = fireEnabled;
	}

	/**
	 * Fires a change of the property unless old and new values are equal and not null.
	 */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (oldValue != null && oldValue.equals(newValue)) {
			return;
		}
		firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	/**
	 * Passes the event to this element's listeners and then up the parent chain.
	 */
	protected void firePropertyChange(PropertyChangeEvent event) {
		if (!fireEnabled) {
			return;
		}
		// The listeners are read into an array first, so a listener may remove itself while the
		// event is delivered.
		for (PropertyChangeListener l : listeners.getPropertyChangeListeners()) {
			l.propertyChange(event);
		}
		// The parent runs this same method with the same event, so its own fireEnabled and
		// attached flags decide whether the event goes further up. A detached element or a clone
		// stops here.
		if (parent != null && attached) {
			parent.firePropertyChange(event);
		}
	}

	// ------------------------------------------------------------------ properties by name

	/**
	 * The value of the named property, or null for a name the element does not have.
	 */
	@Override
	public Object getPropertyValue(String property) {
		Accessor a = accessor(property);
		return a == null ? null : a.get(this);
	}

	/**
	 * Sets the named property as its setter does, firing its change event; a name the element
	 * does not have is ignored. A value of the wrong type throws ClassCastException.
	 */
	@Override
	public void setPropertyValue(String property, Object value) {
		Accessor a = accessor(property);
		if (a != null) {
			a.set(this, value);
		}
	}

	/** The names of the element's properties (its annotated fields). */
	public Set<String> getPropertyNames() {
		// The names come from the class, not the instance, so every element of one class has the
		// same set.
		return Collections.unmodifiableSet(accessors(getClass()).keySet());
	}

	/** True if the element has a property of that name. */
	public boolean hasProperty(String property) {
		return accessor(property) != null;
	}

	private Accessor accessor(String property) {
		return property == null ? null : accessors(getClass()).get(property);
	}

	private static final Map<Class<?>, Map<String, Accessor>> ACCESSORS = new ConcurrentHashMap<>();

	/** The accessors of the class's properties (scanned once; no recursive map update). */
	private static Map<String, Accessor> accessors(Class<?> type) {
		// get followed by putIfAbsent is used because scan calls accessors for the superclass,
		// which computeIfAbsent on the same map must not do. Two threads may both scan a class,
		// but the first map stored is the one everyone uses.
		Map<String, Accessor> result = ACCESSORS.get(type);
		if (result == null) {
			result = scan(type);
			Map<String, Accessor> other = ACCESSORS.putIfAbsent(type, result);
			if (other != null) {
				result = other;
			}
		}
		return result;
	}

	private static Map<String, Accessor> scan(Class<?> type) {
		Map<String, Accessor> result = new HashMap<>();
		// superclasses first, so a subclass field of the same name wins
		if (type.getSuperclass() != null && AbstractModelElement.class.isAssignableFrom(type.getSuperclass())) {
			result.putAll(accessors(type.getSuperclass()));
		}
		for (Field f : type.getDeclaredFields()) {
			PropertyName p = f.getAnnotation(PropertyName.class);
			if (p != null && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				// For the field excludeFromBuild this gives getExcludeFromBuild,
				// isExcludeFromBuild and setExcludeFromBuild. Only public methods are found,
				// inherited ones included.
				String cap = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
				result.put(p.value(), new Accessor(p.value(), f, method(type, "get" + cap), method(type, "is" + cap),
						setters(type, "set" + cap, f.getType())));
			}
		}
		return result;
	}

	private static Method method(Class<?> type, String name) {
		try {
			Method m = type.getMethod(name);
			m.trySetAccessible(); // public methods of a non-public class
			// A void method of that name does not count as a getter.
			return m.getReturnType() == void.class ? null : m;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The one-argument setters of that name whose parameter fits the field type, best first: the
	 * field's own type, then classes before interfaces.
	 */
	private static List<Method> setters(Class<?> type, String name, Class<?> fieldType) {
		List<Method> found = new ArrayList<>();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
				Class<?> p = m.getParameterTypes()[0];
				// A parameter type related to the field type in either direction counts, so
				// setters taking a wider or a narrower type are kept.
				if (p == fieldType || p.isAssignableFrom(fieldType) || fieldType.isAssignableFrom(p)) {
					m.trySetAccessible(); // public methods of a non-public class
					found.add(m);
				}
			}
		}
		// The sort is stable, so setters of the same rank keep the order getMethods gave. For a
		// field of type List, setList(List) ranks 0, setList(ArrayList) ranks 1 and
		// setList(Collection) ranks 2.
		found.sort(java.util.Comparator.comparingInt((Method m) -> m.getParameterTypes()[0] == fieldType ? 0
				: m.getParameterTypes()[0].isInterface() ? 2 : 1));
		return found;
	}

	/** Reads and writes one named property of a class. */
	private record Accessor(String name, Field field, Method getter, Method isGetter, List<Method> setters) {
		Object get(AbstractModelElement e) {
			try {
				// A get method wins over an is method; with neither, the field is read directly.
				Method g = getter != null ? getter : isGetter;
				return g != null ? g.invoke(e) : field.get(e);
			} catch (IllegalAccessException | InvocationTargetException ex) {
				throw rethrow(ex);
			}
		}

		void set(AbstractModelElement e, Object value) {
			try {
				Method setter = setterFor(value);
				if (setter != null) {
					setter.invoke(e, value);
				} else {
					// Without a setter the field is written and the event fired here, so listeners
					// hear the change either way.
					Object old = field.get(e);
					field.set(e, value);
					e.firePropertyChange(name, old, value);
				}
			} catch (IllegalArgumentException ex) {
				// Only a wrong argument type reaches this catch. An IllegalArgumentException
				// thrown inside a setter arrives wrapped in InvocationTargetException and is
				// rethrown as itself.
				throw new ClassCastException("property " + name + " of " + e.getClass().getSimpleName()
						+ " cannot take " + (value == null ? "null" : value.getClass().getName()));
			} catch (IllegalAccessException | InvocationTargetException ex) {
				throw rethrow(ex);
			}
		}

		/** The best setter that takes the value (the best one for null), or null if none does. */
		private Method setterFor(Object value) {
			for (Method m : setters) {
				Class<?> p = m.getParameterTypes()[0];
				// A primitive parameter is compared through its wrapper, so an int setter takes an
				// Integer value.
				Class<?> boxed = p.isPrimitive() ? java.lang.invoke.MethodType.methodType(p).wrap().returnType() : p;
				// null fits any non-primitive parameter and never a primitive one.
				if (value == null ? !p.isPrimitive() : boxed.isInstance(value)) {
					return m;
				}
			}
			// When no setter fits the value, the best one is still used, so invoke fails and the
			// caller gets a ClassCastException.
			return setters.isEmpty() ? null : setters.get(0);
		}

		private static RuntimeException rethrow(Exception ex) {
			// The cause of an InvocationTargetException is what the getter or setter threw.
			// Runtime exceptions are returned for the caller to throw, errors are thrown at once,
			// and checked exceptions are wrapped in IllegalStateException.
			Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			if (cause instanceof RuntimeException r) {
				return r;
			}
			if (cause instanceof Error err) {
				throw err;
			}
			return new IllegalStateException(cause);
		}
	}

	// ------------------------------------------------------------------ tree and copies

	@Override
	public ITreeNode[] getTreeChildren() {
		// A leaf; AbstractContainerElement returns its children instead.
		return new ITreeNode[0];
	}

	@Override
	public ITreeNode getTreeParent() {
		return parent;
	}

	/**
	 * A copy with the same id, name, parent reference and property values, and no listeners. The
	 * copy does not notify its parent's listeners until it is given a parent. Subclasses copy
	 * their mutable values (lists, point lists, owned parts).
	 */
	@Override
	public AbstractModelElement clone() {
		try {
			AbstractModelElement copy = (AbstractModelElement) super.clone();
			// Object.clone copied the field references, so without these lines the copy would
			// share the original's listeners and indicator list.
			copy.listeners = new PropertyChangeSupport(copy);
			copy.indicators = new ArrayList<>();
			copy.fireEnabled = true;
			// The parent reference is kept but the copy is detached, so its events stay with it
			// until setParent is called.
			copy.attached = false;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Restores the runtime-only state after deserialization. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient fields come back as null or false after the default read, so the listener
		// support and indicator list are built again and the element is marked attached.
		listeners = new PropertyChangeSupport(this);
		indicators = new ArrayList<>();
		fireEnabled = true;
		attached = true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + name;
	}
}
