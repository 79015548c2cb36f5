/*
 * Draws a network port as a circle of radius 6, filled translucent red while it has no connections
 * and otherwise from FigureColors, with a small gray dot when a paired port code is set; update
 * gives it fixed 20 by 20 bounds around its position.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class NetworkPortFigure extends AbstractFigure {

	private NetworkPort port;

	private static final Set<String> relevantProperties = Utilities
			.createHashSet(new String[] {
					"x", "y",
					"PAIRED_PORT",
					"Rotation",
			});

	public NetworkPortFigure(NetworkPort node) {
		super(node);
		port = node;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		// The location is refreshed on every paint, because update sets only the bounds.
		PointGeometry.copyLocation(port, location);
		g.translate(location);

		g.setLineWidth(1);
		int r = 6;
		Rectangle rct = new Rectangle();
		rct.setBounds(-r, -r, 2 * r, 2 * r);
		int alpha = g.getAlpha();
		boolean free = port.getConnections().isEmpty();
		Color color = free ? ColorConstants.red : FigureColors.PORT_DISCONNECTED_FILL_COLOR.getColor(isIgnored());
		if (free) {
			// The fill uses 120/255 of the current alpha; alpha is restored before the outline, so
			// the outline is not faded.
			g.setAlpha((int) (120.0 * alpha / 255));
		}
		g.setBackgroundColor(color);
		g.fillOval(rct);
		g.setAlpha(alpha);
		g.drawOval(rct);

		String code = port.getPairedPortCode();
		if (code != null && !"".equals(code)) {
			g.setBackgroundColor(ColorConstants.gray);
			g.setForegroundColor(ColorConstants.gray);
			r = 2;
			rct.setBounds(-r, -r, 2 * r, 2 * r);
			g.fillOval(rct);
			g.drawOval(rct);
		}
	}

	@Override
	public void update() {
		double zoom = 1;
		double width = 20 * zoom;
		double height = 20 * zoom;
		// The box is centred on the port: x 100 gives bounds.x 90 and width 20, enough for the
		// radius-6 circle.
		bounds.x = (int) Math.round(port.getX() * zoom - width / 2);
		bounds.y = (int) Math.round(port.getY() * zoom - height / 2);
		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
	}
}
