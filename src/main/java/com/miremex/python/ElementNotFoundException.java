/*
 * Unchecked exception whose message is the given text formatted into the shared element-not-found
 * message template.
 */
package com.miremex.python;

import com.miremex.ui.GraphicalEditorMessages;

public class ElementNotFoundException extends RuntimeException {

    public ElementNotFoundException(String message) {
        super(String.format(GraphicalEditorMessages.ELEMENT_NOT_FOUND, message));
    }
}
