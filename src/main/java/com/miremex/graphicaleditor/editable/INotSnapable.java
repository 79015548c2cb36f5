package com.miremex.graphicaleditor.editable;

/**
 * Marks an editable that is moved without snapping to the grid.
 */
public interface INotSnapable {
}
