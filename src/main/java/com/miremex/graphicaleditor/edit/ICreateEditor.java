/*
 * Factory hook that returns a new editor which carries on drawing the same element.
 */
package com.miremex.graphicaleditor.edit;

/**
 * An editor that makes the editor to continue drawing its element (Shift+double-click continues a
 * path, wall, road, ...).
 */
public interface ICreateEditor {
	IEditor createEditor();
}
