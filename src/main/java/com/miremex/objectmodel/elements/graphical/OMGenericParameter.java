package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/** The object model's interface of GenericParameter (ObjectModelFactory maps the one to the other). */
public interface OMGenericParameter extends OMAbstractModelElement {
}
