// Stands in for draw2d's UpdateManager; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Collects the areas that need painting and the figures that need validating, and brings the
 * screen up to date on performUpdate. The lightweight system's manager paints on its canvas; a
 * figure may hand out its own manager for its subtree (the project's cache does).
 */
public abstract class UpdateManager {
	/** The manager of figures that are on no canvas: there is nothing to bring up to date. */
	static final UpdateManager NONE = new UpdateManager() {
		@Override
		public void addDirtyRegion(IFigure figure, int x, int y, int w, int h) {
		}

		@Override
		public void addInvalidFigure(IFigure figure) {
		}

		@Override
		public void performUpdate() {
		}

		@Override
		public void performUpdate(Rectangle exposed) {
		}
	};

	/** Marks the area (in the figure's bounds' coordinates) as needing paint. */
	public abstract void addDirtyRegion(IFigure figure, int x, int y, int w, int h);

	public abstract void addInvalidFigure(IFigure figure);

	/** Validates what is invalid and paints what is dirty, now. */
	public abstract void performUpdate();

	/** Paints the given area of the root now. */
	public abstract void performUpdate(Rectangle exposed);

	/**
	 * This and setGraphicsSource do nothing here, unlike draw2d, where both are abstract and every
	 * update manager must implement them.
	 */
	public void setRoot(IFigure root) {
	}

	public void setGraphicsSource(GraphicsSource source) {
	}
}
