package com.miremex.graphicaleditor.editable;

/**
 * Marks an editable that gets no rotate handle even among rotatable ones.
 */
public interface INotRotatable {
}
