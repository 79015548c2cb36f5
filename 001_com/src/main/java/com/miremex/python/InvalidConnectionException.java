package com.miremex.python;

import com.miremex.ui.LocalizedMessages;

public class InvalidConnectionException extends Exception {

    public InvalidConnectionException(String startPortName, String endPortName) {
        super(String.format(LocalizedMessages.INVALID_CONNECTION, startPortName, endPortName));
    }
}
