/*
 * Maps a layer key to its figure; callers must handle null for unknown keys.
 */
package com.miremex.graphicaleditor;

import org.eclipse.draw2d.IFigure;

/**
 * Gives the editor's layers by key ("Grid Layer", "Figure Layer", "Icon Layer", "Dim Layer",
 * "Feedback Layer", "Handle Layer"); null for an unknown key.
 */
public interface LayerManager {
	IFigure getLayer(Object key);
}
