/*
 * Describes one element property for the properties view: its name, the reflected field behind it,
 * the section it appears in and when it is shown. Instances are built within the package by
 * AnnotationAnalyser's scan. Values are read and written by name through the element's
 * getPropertyValue and setPropertyValue. Before that, getHolder picks either the element itself or
 * the part held in complexField.
 */
package com.miremex.objectmodel.metadata;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.util.RuleEnum;
import com.miremex.objectmodel.metadata.util.SectionName;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * One property of an element class: a field annotated with PropertyName, either of the class
 * itself or of a part the class holds (a "complex property" such as its dimension properties).
 */
public class PropertyEntry {
	/** Whether a property is shown for a selection of elements. */
	@FunctionalInterface
	public interface ShowCondition {
		boolean isShowed(IStructuredSelection selection);
	}

	/**
	 * The shared condition for properties without a rule: every selection shows them.
	 */
	private static final ShowCondition ALWAYS = selection -> true;

	private final String propertyName;
	private final Field field;
	private final Class<?> currentClass;
	private final Field complexField;
	/**
	 * Always holds exactly one section, chosen from the property name when the entry is built.
	 */
	private final SectionName[] sectionName;
	private final ShowCondition showCondition;

	PropertyEntry(String propertyName, Field field, Class<?> currentClass, Field complexField, RuleEnum rule) {
		this.propertyName = propertyName;
		this.field = field;
		this.currentClass = currentClass;
		this.complexField = complexField;
		this.sectionName = new SectionName[] { sectionOf(propertyName) };
		// The rule must give Boolean.TRUE for every selected element, and any other result, null
		// included, hides the property; an empty selection shows it because allMatch is true on an
		// empty stream.
		this.showCondition = rule == null ? ALWAYS : selection -> selection.toList().stream()
				.allMatch(e -> Boolean.TRUE.equals(rule.getRule().apply(e)));
	}

	/** The section a property belongs to, told by its name. */
	private static SectionName sectionOf(String name) {
		// Chosen by name prefix: a name starting with INSPECTION_WINDOW goes to the inspection
		// window section, one starting with OMNIVERSE to that section, and any other to the
		// general section.
		if (name.startsWith("INSPECTION_WINDOW")) {
			return SectionName.INSPECTION_WINDOW_SECTION;
		}
		return name.startsWith("OMNIVERSE") ? SectionName.OMNIVERSE_SECTION : SectionName.GENERAL_SECTION;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public SectionName[] getSectionName() {
		return sectionName;
	}

	public boolean isField() {
		return field != null;
	}

	public Field getField() {
		return field;
	}

	/** The class that declares the property (for a part's property: the class holding the part). */
	public Class<?> getCurrentClass() {
		return currentClass;
	}

	/** The class of the part the property belongs to, or null for the element's own property. */
	public Class<?> getComplexPropertyClass() {
		return complexField == null ? null : complexField.getType();
	}

	public ShowCondition getShowCondition() {
		return showCondition;
	}

	/** The element that holds the property's value: the element itself or its part. */
	AbstractModelElement getHolder(AbstractModelElement element) {
		if (complexField == null) {
			return element;
		}
		try {
			// Reads the part through the field made accessible during scanning; a null part makes
			// getValue return null and setValue do nothing.
			return (AbstractModelElement) complexField.get(element);
		} catch (IllegalAccessException e) {
			// Rethrown unchecked so that getValue and setValue declare no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public Object getValue(AbstractModelElement element) {
		AbstractModelElement holder = getHolder(element);
		// A missing part reads the same as a null property value.
		return holder == null ? null : holder.getPropertyValue(propertyName);
	}

	public void setValue(AbstractModelElement element, Object value) {
		AbstractModelElement holder = getHolder(element);
		// Setting a value on an element whose part is null is skipped without notice.
		if (holder != null) {
			holder.setPropertyValue(propertyName, value);
		}
	}
}
