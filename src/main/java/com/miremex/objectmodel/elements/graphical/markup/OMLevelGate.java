package com.miremex.objectmodel.elements.graphical.markup;

/** The object model's interface of LevelGate (ObjectModelFactory maps the one to the other). */
public interface OMLevelGate extends OMAbstractMarkup {
}
