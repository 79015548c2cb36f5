package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

/**
 * A space markup node (point, rectangle, polygon node, network port, path, lift) that paths hanging
 * on it follow and attach to.
 */
public interface MarkupConnectable extends ConnectionConnectable {
}
