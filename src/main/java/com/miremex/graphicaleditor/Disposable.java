/*
 * A single-method release hook, which FigureManager.removeFigure tries before Eclipse's
 * IDisposable.
 */
package com.miremex.graphicaleditor;

/**
 * A figure or helper that holds listeners or native resources and must release them when the
 * editor drops it (FigureManager calls dispose when its element's figure is removed).
 */
public interface Disposable {
	void dispose();
}
