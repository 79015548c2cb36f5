package com.miremex.ui;

/** Another name of {@link GraphicalEditorMessages}, kept for its callers; it adds nothing. */
public class ji extends GraphicalEditorMessages {
	private ji() {
	}
}
