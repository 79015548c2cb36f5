/*
 * Callback contract for anything that can be told to select a single model element.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.AbstractModelElement;

public interface Selectable {

    public void select(AbstractModelElement element);
}
