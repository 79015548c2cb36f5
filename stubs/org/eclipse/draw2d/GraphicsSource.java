// Stands in for draw2d's GraphicsSource; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/** Hands out the Graphics that an update manager paints a region with. */
public interface GraphicsSource {
	/** A Graphics for painting the region, or null when nothing can be painted now. */
	Graphics getGraphics(Rectangle region);

	/** Shows what was painted in the region and releases the Graphics. */
	void flushGraphics(Rectangle region);
}
