/*
 * Gives a module's name and the Java package its classes belong to.
 */
package com.miremex.objectmodel.elements;

/**
 * A unit the program is built from: a model or a library; its classes and files lie in its Java
 * package.
 */
public interface IModule {
	String getName();

	String getJavaPackageName();
}
