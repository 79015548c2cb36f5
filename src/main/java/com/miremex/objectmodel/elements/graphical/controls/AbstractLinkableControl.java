/*
 * Holds the two properties that IVariableLinkable lets callers set on a control: the "Link To"
 * flag, false by default, and the "Link" variable reference, null by default. Each setter fires a
 * change under that displayed name, with the old and the new value.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.VariableReference;

/**
 * A control whose value can be linked to a variable ("Link To", "Link").
 */
public abstract class AbstractLinkableControl extends Control implements IVariableLinkable {

	@PropertyName("Link To")
	private boolean linkTo;

	@PropertyName("Link")
	private VariableReference link;

	protected AbstractLinkableControl() {
	}

	public boolean isLinkTo() {
		return linkTo;
	}

	@Override
	public void setLinkTo(boolean linkTo) {
		boolean old = this.linkTo;
		this.linkTo = linkTo;
		firePropertyChange("Link To", old, linkTo);
	}

	public VariableReference getLink() {
		return link;
	}

	@Override
	public void setLink(VariableReference link) {
		VariableReference old = this.link;
		this.link = link;
		firePropertyChange("Link", old, link);
	}
}
