/*
 * Draws a PointNode as a small marker, plus dotted links between pairs of paths that end at it.
 * update caches the node position and a square bounds box, and zoomChanged reruns it; paintFigure
 * translates to that cached position. Nothing is painted without a fill color. Fake nodes with a
 * radius below 2 become a small square. Any other node gets a circle, which is filled and ringed
 * with a dashed circle when its radius is below 4, and then a dotted link for each pair of paths
 * that can pass through the node.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.support.PathEnd;
import com.miremex.objectmodel.support.SegmentEnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class PointNodeFigure extends AbstractShapeFigure implements ZoomListener {

	private static final Set<String> relevantProperties = 
			Utilities.createHashSet("x", "y", "Line Color",
					"Fake node", "Radius");
	
	private PointNode node;
	/**
	 * Copy of the node location taken in update(); paintFigure draws relative to it.
	 */
	private PrecisionPoint position = new PrecisionPoint();
	
	public PointNodeFigure(PointNode node) {
		super(node);
		this.node = node;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate((float) position.preciseX(), (float) position.preciseY());
		graphics.setAntialias(SWT.ON);
		graphics.setLineJoin(SWT.JOIN_ROUND);
				
		// Shrinks with zoom: 4 at zoom 1, 3 at zoom 2.
		float cornerRadii = (float)(2 / zoom + 2);
		float halfRadius = cornerRadii / 2.f;

		if (fillColor != null) {
			graphics.setForegroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			
			graphics.setBackgroundColor(fillColor);
		
			// The square is centred on the node; at zoom 1 it runs from (-2, -2) with size 4.
			if (node.isFakeNode() && (node.getRadius() < 2)) {
				
				graphics.fillRectangle(-(int)halfRadius, -(int)halfRadius,
						(int)cornerRadii, (int)cornerRadii);
				
			} else {
				
				// Small nodes (radius below 4) are filled and grown by 1; larger ones are drawn
				// only as an outline.
				boolean toFill = (node.getRadius() < 4);
				float radius = (float)node.getRadius();
				
				if (toFill) {
					radius += 1.f;
				}
				
				float diameter = 2*radius;
				
				int borderWidth = 1;
			    graphics.setLineWidth(borderWidth);
				
				org.eclipse.swt.graphics.Path path = new org.eclipse.swt.graphics.Path(null);
				path.addArc(-radius, -radius, diameter, diameter, 0, 360);

				if (toFill) {
					graphics.fillPath(path);
				}
				
				graphics.drawPath(path);
				path.dispose();
				
				if (toFill) {
					// The ring has a fixed radius of 8; dash = π·16 / 6 / 4 ≈ 2.09, giving the
					// pattern {8.38, 4.19}.
					int diameterExt = 8;
					diameter = diameterExt * 2.f; 
					int spaceDashFactor = 4;
					int lineDashFactor = 2;
					float dash = (float)(Math.PI*diameter/(spaceDashFactor+lineDashFactor)/4.f);
					
					LineAttributes attr = new LineAttributes(borderWidth);
					attr.style = SWT.LINE_CUSTOM;
					attr.dash = new float[] { spaceDashFactor*dash, lineDashFactor*dash };
					graphics.setLineAttributes(attr);
					
					path = new org.eclipse.swt.graphics.Path(null);
					path.addArc(-diameterExt, -diameterExt, diameter, diameter, 0, 360);
					
					graphics.drawPath(path);
					path.dispose();
				}
				
				// Each attached Path becomes a PathEnd, with out false for incoming and true for
				// outgoing; addPathEnd ignores connections that are not Paths.
				List<PathEnd> incoming = new ArrayList<>();
				for (IConnection connection : (Collection<IConnection>) (Collection) node.getIncomingConnections()) {
					addPathEnd(incoming, connection, false);
				}
				
				for (IConnection connection : (Collection<IConnection>) (Collection) node.getOutgoingConnections()) {
					addPathEnd(incoming, connection, true);
				}
				
				java.util.Collections.sort(incoming);
				
				// Zero-width line with a 1-on/1-off dash for the links.
				LineAttributes attr = new LineAttributes(0);
				attr.style = SWT.LINE_CUSTOM;
				attr.dash = new float[] { 1, 1 };
				graphics.setLineAttributes(attr);
				
				// Visits each unordered pair of path ends once.
				for (int i = 0; i < incoming.size() - 1; i++) {
					for (int j = i + 1; j < incoming.size(); j++) {
						PathEnd end1 = incoming.get(i);
						PathEnd end2 = incoming.get(j);
						com.miremex.objectmodel.elements.graphical.markup.Path path1 =
								(com.miremex.objectmodel.elements.graphical.markup.Path) end1.getElement();
						com.miremex.objectmodel.elements.graphical.markup.Path path2 =
								(com.miremex.objectmodel.elements.graphical.markup.Path) end2.getElement();
						// A pair is linked when either path is bidirectional, or when one path
						// leaves the node where the other arrives.
						boolean connected = path1.isBidirectional() || 
								path2.isBidirectional() || 
								(path1.getSource() == node &&
									path2.getTarget() == node) ||
									(path2.getSource() == node &&
									path1.getTarget() == node);
						if (connected) {
							org.eclipse.swt.graphics.Path paths0 = new org.eclipse.swt.graphics.Path(null);
							DrawUtilities.addSegmentsToPath(paths0, end1.createRightSideSegments((SegmentEnd) end2), 1);
							graphics.drawPath(paths0);
							paths0.dispose();
						}
					}
				}
			}
		}
	}
	
	private void addPathEnd(List<PathEnd> endList, IConnection connect, boolean out) {
		if (connect instanceof com.miremex.objectmodel.elements.graphical.markup.Path) {
			com.miremex.objectmodel.elements.graphical.markup.Path p =
					(com.miremex.objectmodel.elements.graphical.markup.Path)connect;
			endList.add(new PathEnd(p, node, out));
		}
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r2) {
		return super.containsPoint(x, y, r2);
	}
	
	@Override
	public Rectangle getBounds() {
		return bounds;
	}
	
	@Override
	public void update() {
		// The bounds are a square centred on the node with half-size max(12, radius + 4): radius
		// 10 gives 14, a 28×28 box.
		double h = Math.max(12.0, node.getRadius() + 4);
		position.setPreciseLocation(node.getX(), node.getY());
		bounds.setPreciseLocation(position);
		bounds.setPreciseSize(0, 0);
		bounds.expand(h, h);
		
		createFillColor(node.getColor());
	}
	
	private double zoom = 1;

	/**
	 * Recomputes the bounds right away, since update() is where the zoom-dependent figure state is
	 * refreshed.
	 */
	@Override
	public void zoomChanged(double zoom) {
		// for snaping
		this.zoom = zoom;
		update();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
