package com.miremex.graphicaleditor.editable;

/**
 * Marks an editable whose element may not be cloned by a Ctrl-drag.
 */
public interface INotClonable {
}
