package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

/**
 * A road element (junction) that roads hanging on it follow and attach to.
 */
public interface RoadConnectable extends ConnectionConnectable {
}
