/*
 * Checked exception carrying only the fixed localized invalid-property-type message, with no
 * arguments.
 */
package com.miremex.python;

import com.miremex.ui.GraphicalEditorMessages;

public class InvalidPropertyTypeException extends Exception{

    public InvalidPropertyTypeException() {
        super(GraphicalEditorMessages.INVALID_PROPERTY_TYPE);
    }
}
