/*
 * Validates text a user enters for an element property and reports the result as an Eclipse
 * IStatus. validatePropertyValue passes the Name property to validateName. That method checks Java
 * identifier rules and then searches the enclosing agent class for a clash through the recursive
 * isNameUsed. Other properties are checked against the type of their current value. Every failure
 * is an ERROR status built by error.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

import javax.lang.model.SourceVersion;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checks values the user types for element properties before they are set.
 */
public final class UserInputValidator {
	private static final String PLUGIN_ID = "com.miremex.core";
	private static final Set<String> BOOLEANS = Set.of("true", "false");

	private UserInputValidator() {
	}

	/**
	 * OK, or an error status telling what is wrong. A name must be a Java identifier that is not
	 * a keyword and that no other element of the agent class (or of the same container) has; a
	 * property that holds a number or a boolean must get one.
	 */
	public static IStatus validatePropertyValue(OMAbstractModelElement element, String property, String value) {
		if ("Name".equals(property)) {
			return validateName(element, value);
		}
		Object current = element.getPropertyValue(property);
		// The type of the current value decides the check, so a property whose value is null is
		// accepted as typed; for example, "abc" is refused for a Number property and "1e3" is
		// accepted.
		if (current instanceof Number && (value == null || !StringUtilities.isDouble(value))) {
			return error("'" + value + "' is not a number");
		}
		if (current instanceof Boolean && !BOOLEANS.contains(value)) {
			return error("'" + value + "' is neither true nor false");
		}
		return Status.OK_STATUS;
	}

	private static IStatus validateName(OMAbstractModelElement element, String name) {
		if (StringUtilities.isEmpty(name)) {
			return error("The name is empty");
		}
		// isIdentifier tests only the character rules, so keywords such as class pass it and need
		// the next check.
		if (!SourceVersion.isIdentifier(name)) {
			return error("'" + name + "' is not a valid Java name");
		}
		if (SourceVersion.isKeyword(name)) {
			return error("'" + name + "' is a Java keyword");
		}
		// The search starts at the parent and climbs to the nearest agent class; if there is none,
		// scope stays the direct parent and names are compared only within it.
		OMAbstractModelElement scope = element.getParent();
		for (OMAbstractModelElement e = scope; e != null; e = e.getParent()) {
			if (e instanceof ActiveObjectClass) {
				scope = e;
				break;
			}
		}
		return isNameUsed(scope, name, element) ? error("The name '" + name + "' is already used") : Status.OK_STATUS;
	}

	/** Whether an element other than self below the container (at any depth) has the name. */
	private static boolean isNameUsed(OMAbstractModelElement container, String name, OMAbstractModelElement self) {
		if (container instanceof IReadContainer c) {
			for (AbstractModelElement child : c.getChildren()) {
				// Because && binds tighter than ||, a child matches when it is not self and has
				// the name, while every child, self included, is searched deeper, so elements
				// inside self are compared too.
				if (child != self && name.equals(child.getName()) || isNameUsed(child, name, self)) {
					return true;
				}
			}
		}
		return false;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
