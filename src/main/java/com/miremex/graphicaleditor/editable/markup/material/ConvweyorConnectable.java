package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

/**
 * A material handling element (conveyor, station, spur, port, lift) that conveyors hanging on it
 * follow and attach to.
 */
public interface ConvweyorConnectable extends ConnectionConnectable {
}
