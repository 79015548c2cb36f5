/*
 * Keeps a freeform viewport's scroll ranges in step with the zoomed size of one content layer.
 * readjustScrollBars scales that layer's freeform extent by the current zoom and pads it by the
 * client area. It then passes the result to the layered pane as its freeform bounds and sets both
 * range models from it. setZoom stores a new factor and reruns this.
 */
package com.miremex.graphicaleditor;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ExpandedFreeformViewport extends FreeformViewport {

	/**
	 * Factor applied to the layer's extent. It starts at 1.0 and changes only through setZoom.
	 */
	private double zoom = 1.0;

	/**
	 * Cleared after the first adjustment. Setting it true again repeats the -20,-20 scroll on the
	 * next adjustment.
	 */
	boolean needsInitialScroll = true;

	protected void readjustScrollBars() {
		if (getContents() == null) {
			return;
		}

		if (!(getContents() instanceof FreeformFigure)) {
			return;
		}

		Rectangle viewport = getClientArea();

		FreeformLayeredPane freeformLayeredPane = (FreeformLayeredPane) getContents();

		// The layer is found by position: it is the second child of the pane's first child.
		FreeformLayer scalableFigure = (FreeformLayer) ((FreeformLayeredPane) freeformLayeredPane.getChildren().get(0)).getChildren().get(1);

		// Grab the bounds of all the children
		Rectangle availableArea = scalableFigure.getFreeformExtent().getCopy();
		availableArea.x = Utilities.getScaled(availableArea.x, zoom);
		availableArea.y = Utilities.getScaled(availableArea.y, zoom);
		availableArea.width = Utilities.getScaled(availableArea.width, zoom);
		availableArea.height = Utilities.getScaled(availableArea.height, zoom);

		// Allow for the viewport
		availableArea.expand(viewport.width, viewport.height);

		// inform the Freeform something of the actual area being used
		((FreeformFigure) freeformLayeredPane).setFreeformBounds(availableArea);

		// The extent is half the client size. Example: width 400 with a scaled extent x=0, width
		// 1000 gives x -400 and right 1400, so min -400, extent 200, max 1200.
		getHorizontalRangeModel().setAll(availableArea.x, viewport.width / 2, availableArea.right() - (viewport.width / 2));
		getVerticalRangeModel().setAll(availableArea.y, viewport.height / 2, availableArea.bottom() - (viewport.height / 2));

		if (needsInitialScroll) {
			setHorizontalLocation(-20);
			setVerticalLocation(-20);
			needsInitialScroll = false;
		}
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		readjustScrollBars();
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
	}

}
