/*
 * Draws the end (return) element as a pill shape: two half-circle arcs joined by straight edges.
 * update() rebuilds that outline as an SWT Path and decides whether to show the return code.
 * paintFigure() fills and strokes the cached path, so update() must come before the first paint.
 * Because the path holds a native resource, each update() disposes the previous one and dispose()
 * releases the last.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class EndFigure extends AbstractActionFigure implements Disposable {

	/**
	 * Inherited property names plus the return-code property; getRelevantProperties returns this
	 * shared static set.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Decision Return Code");
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private Return returnElement;
	
	/**
	 * Built by update(), replaced on each call and disposed by dispose(); null until the first
	 * update.
	 */
	private Path outline;
	
	/**
	 * Set by update() from the chart that owns this element.
	 */
	private boolean showReturnCode;

	public EndFigure(Return returnElement) {
		super(returnElement);
		this.returnElement = returnElement;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);

		graphics.setForegroundColor(ColorConstants.black);
		
		paintLink(graphics);

		graphics.translate((float)returnElement.getX(), (float)returnElement.getY());

		// Without a fill colour, Windows XP gets a flat fill and other platforms a gradient
		// pattern disposed after use; otherwise the fill colour is applied at fillColorAlpha and
		// alpha is reset to opaque.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPath(outline);
			} else {
				Pattern pattern = createPattern((int)returnElement.getWidth() / 2, 0, -(int)returnElement.getWidth() / 2, (int)returnElement.getHeight());
				graphics.setBackgroundPattern(pattern);
				graphics.fillPath(outline);
				pattern.dispose();
			}
		} else {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(outline);
			graphics.setAlpha(255);
		}
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawPath(outline);
		
		// Return code centred horizontally on the origin and vertically on the shape.
		if (showReturnCode) {
			Dimension size = FigureUtilities.getTextExtents(returnElement.getReturnCode(), FigureConstants.ACTIONCHART_CODE_FONT);
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
			graphics.drawText(returnElement.getReturnCode(), -size.width / 2, ((int) returnElement.getHeight()) / 2 - size.height / 2);
		}
	}

	@Override
	public void update() {
		super.update();

		// Follows previous links back to the head of the sequence; the code shows only when that
		// head is an ActionChart that is not action-only and has a return type other than "".
		AbstractActionElement first = returnElement;
		while (first.getPrevious() != null) { 			
			first = first.getPrevious();
		}
				
		showReturnCode = ((first != null) && (first instanceof ActionChart) && (!(ModelUtilities.isActionOnly((ActionChart) first))) && (!"".equals(((ActionChart) first).getReturnType())));
		
		// The old path is disposed before replacement so native handles do not pile up across
		// updates.
		if (outline != null) {
			outline.dispose();
		}
		outline = new Path(null);
		// Cap diameter is the smaller side: width 80 and height 30 give 30, a right arc boxed at x
		// 10..40 sweeping from bottom to top through the right, and a left arc at -40..-10
		// sweeping from top to bottom through the left; close() joins them.
		int diameter = (int)Math.min(returnElement.getHeight(), (int)returnElement.getWidth());
		outline.addArc((int)returnElement.getWidth() / 2f - diameter, 0, diameter, (int)returnElement.getHeight(), -90, 180);
		outline.addArc(-(int)returnElement.getWidth() / 2f            , 0, diameter, (int)returnElement.getHeight(), 90, 180);
		outline.close();		
	}

	@Override
	public void dispose() {
		if (outline != null) {
			outline.dispose();
		}
	}
}
