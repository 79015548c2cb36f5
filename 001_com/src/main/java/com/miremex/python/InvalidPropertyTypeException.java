package com.miremex.python;

import com.miremex.ui.LocalizedMessages;

public class InvalidPropertyTypeException extends Exception{

    public InvalidPropertyTypeException() {
        super(LocalizedMessages.INVALID_PROPERTY_TYPE);
    }
}
