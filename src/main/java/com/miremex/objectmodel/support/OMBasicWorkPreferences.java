/*
 * Supplies the single property source factory. The factory wraps an element in a source whose
 * properties are the metadata entries that AnnotationAnalyser finds. Reads and writes look up an
 * entry by name and go through it; names with no entry fall back to the element's own
 * getPropertyValue and setPropertyValue. Descriptors use the property name as both id and display
 * name.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Settings the object model works with; here, how the properties of an element are read and
 * written by name (for the properties view and the Python API).
 */
public final class OMBasicWorkPreferences {
	/** Makes the property source of an element. */
	@FunctionalInterface
	public interface PropertySourceFactory {
		IPropertySource createPropertySource(OMAbstractModelElement element);
	}

	/**
	 * One shared factory; each call makes a new source, which reads the element's entries once,
	 * when it is created.
	 */
	private static final PropertySourceFactory FACTORY = ElementPropertySource::new;

	private OMBasicWorkPreferences() {
	}

	public static PropertySourceFactory getPropertySourceFactory() {
		return FACTORY;
	}

	/**
	 * The properties of an element as the metadata lists them (its own and its parts'), read and
	 * written through the element's property methods, by property name.
	 */
	private static final class ElementPropertySource implements IPropertySource {
		private final AbstractModelElement element;
		private final List<PropertyEntry> entries;

		ElementPropertySource(OMAbstractModelElement element) {
			// Throws ClassCastException for an element that is not an AbstractModelElement.
			this.element = (AbstractModelElement) element;
			this.entries = AnnotationAnalyser.getPropertyEntries(this.element);
		}

		private PropertyEntry entry(Object id) {
			for (PropertyEntry e : entries) {
				// Linear search by name: the first matching entry wins if names repeat, and an id
				// that is not a String never matches.
				if (e.getPropertyName().equals(id)) {
					return e;
				}
			}
			return null;
		}

		@Override
		public Object getEditableValue() {
			return element;
		}

		@Override
		public IPropertyDescriptor[] getPropertyDescriptors() {
			// Plain PropertyDescriptor creates no cell editor, so these rows are read-only in the
			// properties view.
			return entries.stream().map(e -> new PropertyDescriptor(e.getPropertyName(), e.getPropertyName()))
					.toArray(IPropertyDescriptor[]::new);
		}

		/** The value of the property, or of a property the element has without metadata; null if none. */
		@Override
		public Object getPropertyValue(Object id) {
			PropertyEntry e = entry(id);
			// For an id with no entry, the cast to String throws if the id is not a String.
			return e != null ? e.getValue(element) : element.getPropertyValue((String) id);
		}

		/** Elements keep no default values to go back to, so no property counts as changed from one. */
		@Override
		public boolean isPropertySet(Object id) {
			return false;
		}

		/** Never called: no property is set apart from a default (see isPropertySet). */
		@Override
		public void resetPropertyValue(Object id) {
		}

		@Override
		public void setPropertyValue(Object id, Object value) {
			PropertyEntry e = entry(id);
			if (e != null) {
				e.setValue(element, value);
			} else {
				element.setPropertyValue((String) id, value);
			}
		}
	}
}
