// Stands in for draw2d's LayeredPane; written from the project's callers.
package org.eclipse.draw2d;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A stack of layers, each added under a key. Later layers lie above earlier ones, and every layer
 * covers the whole pane.
 */
public class LayeredPane extends Layer {
	private final Map<Object, Layer> layers = new HashMap<>();

	/** Adds a layer under the key given as the constraint. */
	@Override
	public void add(IFigure child, Object key, int index) {
		super.add(child, key, index);
		if (key != null && child instanceof Layer layer)
			layers.put(key, layer);
		child.setBounds(getBounds().getCopy());
	}

	@Override
	public void remove(IFigure child) {
		super.remove(child);
		layers.values().remove(child);
	}

	/** The layer added under the key, or null. */
	public Layer getLayer(Object key) {
		return layers.get(key);
	}

	@Override
	public void setBounds(Rectangle r) {
		super.setBounds(r);
		for (IFigure child : getChildren())
			child.setBounds(r.getCopy());
	}
}
