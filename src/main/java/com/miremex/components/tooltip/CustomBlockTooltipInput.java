/*
 * Builds the tooltip of a user-library block from its class's name and description, escaped into a
 * small HTML page by toHTML.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.ActiveObjectClass;

/**
 * The tooltip of a block of a user's library: its name and description.
 */
public class CustomBlockTooltipInput extends ToolTipInput {
	private final ActiveObjectClass activeObjectClass;

	public CustomBlockTooltipInput(ActiveObjectClass activeObjectClass) {
		this.activeObjectClass = activeObjectClass;
	}

	@Override
	public String getHTML() {
		return toHTML(activeObjectClass.getName(), activeObjectClass.getDescription());
	}
}
