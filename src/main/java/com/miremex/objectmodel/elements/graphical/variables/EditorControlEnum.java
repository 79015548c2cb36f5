/*
 * Lists the controls a ParameterEditor can select; TEXT is the one it starts with.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Control that edits a parameter's value in the run-time parameter editor.
 */
public enum EditorControlEnum {
	TEXT, CHECK_BOX, RADIO_BUTTONS, COMBO, EDITABLE_COMBO, AGENT_CREATOR
}
