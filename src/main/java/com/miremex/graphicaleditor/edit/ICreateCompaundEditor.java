/*
 * Factory hook: the editor builds a new editor for its element's points.
 */
package com.miremex.graphicaleditor.edit;

/**
 * An editor that makes the editor of its element's points (the "edit points" action).
 */
public interface ICreateCompaundEditor {
	IEditor createCompaundEditor();
}
