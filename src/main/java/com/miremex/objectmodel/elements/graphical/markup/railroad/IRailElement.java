package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * Rail markup (tracks, switches, stoplines): the first one dropped proposes a scale fit for rail.
 */
public interface IRailElement {
}
