/*
 * Holds a fully qualified Java package name; getFullName returns the record component.
 */
package com.miremex.objectmodel.elements.references;

/**
 * A Java package named by a reference.
 */
public record PackageReference(String fullName) implements java.io.Serializable {
	public String getFullName() {
		return fullName;
	}
}
