package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A stopline on a rail track, at its offset from the track's start.
 */
public interface OMRailStopline extends OMAbstractMarkup, IOffset {
}
