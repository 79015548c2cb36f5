/*
 * A mutable holder that lets a wizard page pass one value of any type back to its caller.
 */
package com.miremex.ui;

/** One untyped value that a wizard page sets and its caller reads after the wizard finished. */
public class WizardValue {
	private Object value;

	public WizardValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
