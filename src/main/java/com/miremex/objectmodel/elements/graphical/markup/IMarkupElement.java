package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Space markup: paths, nodes, walls, networks, GIS elements and the like (the "markups" category
 * of the editor's hide/lock filters).
 */
public interface IMarkupElement {
}
