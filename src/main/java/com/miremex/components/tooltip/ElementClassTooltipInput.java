/*
 * Finds an element kind's help page by its class's simple name, which has no package, under the
 * elements folder.
 */
package com.miremex.components.tooltip;

/**
 * The help page of a kind of element: /resources/help/elements/CLASSNAME.html.
 */
public class ElementClassTooltipInput extends ToolTipInput {
	private final Class<?> elementClass;

	public ElementClassTooltipInput(Class<?> elementClass) {
		this.elementClass = elementClass;
	}

	@Override
	public String getHTML() {
		return readHelpPage("elements/" + elementClass.getSimpleName()); //$NON-NLS-1$
	}
}
