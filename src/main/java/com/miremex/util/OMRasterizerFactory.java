/*
 * Holds the one rasterizer factory the program uses, in a static field. The editor installs it
 * with setupFactory, model code calls getFactory and then a newRasterizer overload, and callers
 * must handle null until a factory is installed.
 */
package com.miremex.util;

import java.util.Collection;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Makes rasterizers of model elements. The object model knows no figures: the graphical editor
 * installs its factory at its start ({@link #setupFactory}), and the model's code asks
 * {@link #getFactory()} for it.
 */
public abstract class OMRasterizerFactory {
	/**
	 * Shared by the whole program; a later setupFactory call replaces the factory.
	 */
	private static OMRasterizerFactory factory;

	public static void setupFactory(OMRasterizerFactory newFactory) {
		factory = newFactory;
	}

	/** The installed factory, or null before the editor has started. */
	public static OMRasterizerFactory getFactory() {
		return factory;
	}

	/** A rasterizer of the elements and their children. */
	public abstract OMRasterizer newRasterizer(Collection<AbstractModelElement> owners);

	public abstract OMRasterizer newRasterizer(Collection<AbstractModelElement> owners, boolean recursively);

	/** Reuses the figures of the open editor of the coordinate system (the container) if any. */
	public abstract OMRasterizer newRasterizer(Collection<AbstractModelElement> owners,
			AbstractContainerElement coordinateSystem, boolean recursively);
}
