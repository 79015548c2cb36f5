/*
 * Draws the feedback for an agent link as outlined circles around the link's position: two circles
 * for a single link, three for any other type. getBounds returns a fixed 30 by 20 model-unit box,
 * scaled and centred slightly below the position. paintFigure draws in coordinates translated to
 * that position.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.model.EditableAgentLink;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AgentLinkFeedback extends AbstractFeedback {
	
	EditableAgentLink agentLink;
	
	public AgentLinkFeedback(EditableAgentLink agentLinkEditPart) {
		super();
		this.agentLink = agentLinkEditPart;
	}
	
	@Override
	public Rectangle getBounds() {
		final double bwidth = 30 * scale;
		final double bheight = 20 * scale;
		
		bounds.x = (int)Math.round(agentLink.getX() * scale - bwidth/2);
		// The extra 3*scale shifts the box down; at scale 1 with y=100 this gives round(100 - 10 +
		// 3) = 93.
		bounds.y = (int)Math.round(agentLink.getY() * scale - bheight/2 + 3*scale);
		bounds.width = (int)Math.floor(bwidth);
		bounds.height = (int)Math.floor(bheight);
		// Adds one pixel on each side, covering what Math.floor drops from the width and height.
		bounds.expand(1, 1);
		
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)(agentLink.getX() * scale), (float)(agentLink.getY() * scale));
		
		final int count = 3;
		float[] ra = new float[count]; ra[0] = 5; ra[1] = 4; ra[2] = 3;
		float[] xa = new float[count];
		float[] ya = new float[count];
		// Circle centres are in model units relative to the link position, matched with radii 5, 4
		// and 3.
		xa[0] = -7; ya[0] = +7; xa[1] = +9; ya[1] = +2; xa[2] = -2; ya[2] = -3;
		
		for (int i = 0; i < count; i++) {
			xa[i] = (float) (xa[i] * scale);
			ya[i] = (float) (ya[i] * scale);
			ra[i] = (float) (ra[i] * scale);
		}
		
		if (agentLink.getModel().getType() == AgentLinkTypeEnum.SINGLE_LINK) {
			// Only entries 0 and 1 are reset to raw model values, so they must be scaled again;
			// the radii keep the scaling from the loop above.
			xa[0] = -7; ya[0] = +3; xa[1] = +9; ya[1] = -2;
			
			for (int i = 0; i < count; i++) {
				xa[i] = (float) (xa[i] * scale);
				ya[i] = (float) (ya[i] * scale);
			}
			
			drawDot(g, ra, xa, ya, 0);
			drawDot(g, ra, xa, ya, 1);
		} 
		else {
			drawDot(g, ra, xa, ya, 2);
			drawDot(g, ra, xa, ya, 1);
			drawDot(g, ra, xa, ya, 0);
		}
	}
	
	/**
	 * Converts a centre and radius into the top-left corner and diameter that drawOval expects;
	 * casts truncate, so at scale 1.5 the third circle (centre -3, radius 4.5) gives x = -7 and
	 * width 9.
	 */
	private void drawDot(Graphics g, float[] ra, float[] xa, float[] ya, int index) {
		int x = (int) (xa[index] - ra[index]), y = (int) (ya[index] - ra[index]);
		int width = (int) (2 * ra[index]), height = width;
		g.drawOval(x, y, width, height);
	}
}
