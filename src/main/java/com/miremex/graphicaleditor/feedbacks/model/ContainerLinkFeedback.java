/*
 * Draws the feedback shape for a container link as one closed path around the link position. The
 * shape is a large half-arc and a smaller nested one, ending in a pointed notch. getBounds returns
 * a 40 by 25 model-unit box, centred 5 units left of the position and padded by one pixel.
 * paintFigure translates to the right of the position and then flips both axes, so the path is
 * built pointing right and down but drawn rotated by 180 degrees.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.model.EditableContainerLink;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ContainerLinkFeedback extends AbstractFeedback {
	
	EditableContainerLink containerLink;
	
	public ContainerLinkFeedback(EditableContainerLink containerLinkEditPart) {
		super();
		this.containerLink = containerLinkEditPart;
	}
	
	@Override
	public Rectangle getBounds() {
		final double bwidth = 40 * scale;
		final double bheight = 25 * scale;
		
		bounds.x = (int)Math.round(containerLink.getX() * scale - bwidth / 2 - 5*scale);
		bounds.y = (int)Math.round(containerLink.getY() * scale - bheight / 2);
		bounds.width = (int)Math.floor(bwidth);
		bounds.height = (int)Math.floor(bheight);
		bounds.expand(1, 1);
		
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		final float sc = (float) scale;
		
		final float arcWidth = 16 * sc;
		final float arcHeight = 14 * sc;
		final float arcScale = 0.6f;
		final float offset = 0.01f;
		final float y0 = 2 * sc, indent = 3 * sc, y1 = y0 + 6 * sc;
		
		// At scale 1, (16 + 9.6) / 2 = 12.8, so the origin sits 10.2 units right of the link x
		// before the flip.
		g.translate((float)(containerLink.getX() * sc + 23*sc - (arcWidth + arcWidth * arcScale)/2),
				(float)(containerLink.getY() * sc));
		// After this flip, positive path x extends left of the origin and positive y extends
		// upward.
		g.scale(-1, -1);
		
		Path path = new Path(null);
		// The outer arc spans 0 to 180 degrees over a 16 by 14 box centred on y=0 and ends at (0,
		// 0).
		path.addArc(0, -arcHeight / 2, arcWidth, arcHeight, 0, 180);
		path.lineTo(offset, 0);
		// The inner arc is 0.6 times the size and sweeps back from left to right, so the two arcs
		// enclose a band.
		path.addArc(offset, -arcHeight * arcScale / 2, arcWidth * arcScale, arcHeight * arcScale, 180, -180);
		path.lineTo(arcWidth * arcScale, y0);
		path.lineTo(arcWidth * arcScale - indent, y0);
		// At scale 1 the tip lies at x = 12.8 and y = 8, midway between the inner arc's right end
		// (9.6) and the outer arc's right end (16).
		path.lineTo((arcWidth - arcWidth * arcScale) / 2 + arcWidth * arcScale, y1);
		path.lineTo(arcWidth + indent, y0);
		path.lineTo(arcWidth, y0);
		path.close();
		g.drawPath(path);
		
		// The SWT Path holds a native resource, so it is disposed after drawing.
		path.dispose();
	}
}
