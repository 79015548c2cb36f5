package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

/**
 * A rail element that tracks hanging on it follow and attach to.
 */
public interface RailConnectable extends ConnectionConnectable {
}
