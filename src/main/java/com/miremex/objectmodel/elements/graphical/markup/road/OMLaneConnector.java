package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A lane connector of a junction.
 */
public interface OMLaneConnector extends OMAbstractMarkup {
}
