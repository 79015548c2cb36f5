/*
 * Aliases GraphicalEditorMessages under a second name; the private constructor blocks instances
 * and outside subclasses.
 */
package com.miremex.ui;

/** Another name of {@link GraphicalEditorMessages}, kept for its many callers; it adds nothing. */
public class EditorStrings extends GraphicalEditorMessages {
	private EditorStrings() {
	}
}
