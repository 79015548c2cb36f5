/*
 * Lets palette code attach an item's tooltip to the control that shows that item.
 */
package com.miremex.components.tooltip;

import org.eclipse.swt.widgets.Control;

import com.miremex.components.palletecomposites.IGraphicsItem;

/**
 * Gives the control of a palette item its tooltip.
 */
public interface IToolTipManager {
	void addToolTip(Control control, IGraphicsItem item);
}
