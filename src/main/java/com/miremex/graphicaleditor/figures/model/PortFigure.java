/*
 * Draws a port as a 5 px dot centred on its position. The fill color comes from FigureColors and
 * depends on whether the port is ignored. The outline is a thin black line at half opacity.
 * update() keeps an 8 px square of bounds around the position, and getBounds() returns that field
 * directly.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.ports.Port;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class PortFigure extends AbstractFigure {
	private Port port;
	private static final double defaultSize = 3;
	private static final Set<String> relevantProperties = Utilities
	.createHashSet(new String[] { "x",
			"y"});
	
	
	public PortFigure(Port port) {
		super(port);
		this.port = port;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		final int size = 5;
		// A float half size (2.5) keeps the odd 5 px dot exactly centred on the port position.
		final float halfSize = size / 2f;
		graphics.setAntialias(SWT.ON);
		graphics.translate((float) port.getX() - halfSize, (float) port.getY() - halfSize);
		graphics.setLineWidthFloat(0.5f);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setBackgroundColor(FigureColors.PORT_DISCONNECTED_FILL_COLOR.getColor(isIgnored()));
		graphics.fillOval(0, 0, size, size);
		graphics.setForegroundColor(ColorConstants.black);
		// The alpha is set after the fill, so only the outline is drawn half transparent.
		graphics.setAlpha(128);
		graphics.drawOval(0, 0, size, size);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void update() {
		final int r = 4;
		// An 8 px square from x-4 to x+4 contains the dot, which spans 2.5 px either side.
		bounds.setPreciseBounds(port.getX() - r, port.getY() - r, 2 * r, 2 * r);
	}

}
