package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;

/**
 * The editable a WallEditor edits: a polyline of segment markup (wall, queue line, bulk conveyor
 * belt), three points per vertex, moved as a whole or point by point.
 */
public interface EditorPolyLine extends IEditable, IPointable, IPositionable {
}
