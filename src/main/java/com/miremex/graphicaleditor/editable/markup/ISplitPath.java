package com.miremex.graphicaleditor.editable.markup;

import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * A node that, dropped onto a path, splits it there.
 */
public interface ISplitPath {
	/** The path the node was dropped on, or null. */
	ISegmentModel getPathToSplit();
}
