/*
 * A class annotation kept at runtime, so that AnnotationAnalyser.getElementEntry can read it by
 * reflection to choose the type name shown for an element class.
 */
package com.miremex.objectmodel.metadata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How an element class is named to the user. With internalTypeName the type name is the class's
 * own name, not one made of words.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Name {
	boolean internalTypeName() default false;
}
