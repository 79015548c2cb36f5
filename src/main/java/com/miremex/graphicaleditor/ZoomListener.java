/*
 * Receives every new zoom factor as it changes.
 */
package com.miremex.graphicaleditor;

/**
 * Told by ZoomManager of every new zoom factor (1.0 = 100 %).
 */
public interface ZoomListener {
	void zoomChanged(double zoom);
}
