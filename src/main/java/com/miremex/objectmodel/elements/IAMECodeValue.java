package com.miremex.objectmodel.elements;

/**
 * A model element that holds a code value of its agent type.
 */
public interface IAMECodeValue extends ICodeValue {
}
