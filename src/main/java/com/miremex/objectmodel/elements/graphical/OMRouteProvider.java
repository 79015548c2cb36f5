package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of RouteProvider (ObjectModelFactory maps the one to the other). */
public interface OMRouteProvider extends OMAbstractGraphicalElement {
}
