package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A switch where rail tracks meet.
 */
public interface OMRailroadSwitch extends OMAbstractMarkup {
}
