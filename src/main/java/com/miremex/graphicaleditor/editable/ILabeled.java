/*
 * Gives access to a label editable, set by the editor, and to the text and visibility it shows.
 */
package com.miremex.graphicaleditor.editable;

/**
 * An editable whose element shows a label; the label's own editable is set by the editor.
 */
public interface ILabeled {
	EditableLabel getLabel();
	void setLabel(EditableLabel label);
	String getLabelText();
	boolean isLabelVisible();
}
