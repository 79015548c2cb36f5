package com.miremex.objectmodel.elements.graphical.statechart;

/** The object model's interface of EntryPoint (ObjectModelFactory maps the one to the other). */
public interface OMEntryPoint extends OMInitialStatePointer {
}
