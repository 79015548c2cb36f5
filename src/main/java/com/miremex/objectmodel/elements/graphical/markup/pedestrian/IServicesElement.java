package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A member of services: a service point or line, or a queue.
 */
public interface IServicesElement {
}
