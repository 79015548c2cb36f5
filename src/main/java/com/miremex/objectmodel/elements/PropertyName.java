/*
 * Ties a field of a model element to the string name of its property, the same string its setter
 * passes to firePropertyChange.
 */
package com.miremex.objectmodel.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a model element as the property of the given name: the name its change events
 * carry and that {@link AbstractModelElement#getPropertyValue(String)} and
 * {@link AbstractModelElement#setPropertyValue(String, Object)} accept.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertyName {
	/**
	 * Must match the setter's event name exactly; for example ParamValue's "Value" field fires
	 * "Value".
	 */
	String value();
}
