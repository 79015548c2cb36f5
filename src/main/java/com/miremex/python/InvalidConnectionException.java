/*
 * Checked exception whose localized message is formatted with the start port name, then the end
 * port name.
 */
package com.miremex.python;

import com.miremex.ui.GraphicalEditorMessages;

public class InvalidConnectionException extends Exception {

    public InvalidConnectionException(String startPortName, String endPortName) {
        super(String.format(GraphicalEditorMessages.INVALID_CONNECTION, startPortName, endPortName));
    }
}
