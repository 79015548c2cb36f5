/*
 * Draws a stock variable as a rounded rectangle centred on the variable's x/y. The fill is a
 * vertical light-to-dark gradient, or a solid colour when the variable carries one. update() sizes
 * sizeRectangle, sets bounds with a margin and rebuilds the per-instance colour. paintFigure and
 * paintShadow translate the graphics so the rectangle drawn at the origin lands in place, then
 * both call paintAppearance. Because sizeRectangle starts empty, update must run before painting
 * for anything visible to appear. The figure owns the instance colour and disposes it on
 * replacement and in dispose; the static gradient colours are shared.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;

public class StockFigure extends AbstractFigure implements Disposable, IShadowedFigure {
	/**
	 * The gradient runs from this light colour at the top to the dark colour below at the bottom.
	 */
	private static final RGB lightFillRgb = new RGB(230, 245, 255);
	private static final RGB darkFillRgb = new RGB(169, 189, 204);
	private static final Color lightFillColor = com.miremex.util.ColorTools.createColor(lightFillRgb);
	private static final Color darkFillColor = com.miremex.util.ColorTools.createColor(darkFillRgb);
	/**
	 * Gray variants replace the gradient colours while isIgnored() is true.
	 */
	private static final Color grayLightFillColor = com.miremex.util.ColorTools.createColor(Utilities.getGray(lightFillRgb));
	private static final Color grayDarkFillColor = com.miremex.util.ColorTools.createColor(Utilities.getGray(darkFillRgb));
	/**
	 * Added on every side in update; a 60x40 stock gets 70x50 bounds.
	 */
	private static final int boundsMargin = 5;

	private StockVariable stockVariable;
	/**
	 * Holds only the size at origin 0,0; painting translates the graphics instead of moving this
	 * rectangle.
	 */
	private Rectangle sizeRectangle = new Rectangle();
	
	/**
	 * Null means the gradient fill is used instead of a solid colour.
	 */
	protected Color color;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Height", "Width", "Array", "Color");

	public StockFigure(StockVariable stockVariable) {
		super(stockVariable);
		this.stockVariable = stockVariable;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		double height = stockVariable.getHeight() / 2;
		double width = stockVariable.getWidth() / 2;

		// Moves the origin to the shape's top-left; x=100 with width 60 gives 100-30=70.
		graphics.translate((float) (stockVariable.getX() - width), (float) (stockVariable.getY() - height));
		
		boolean ignored = isIgnored();
		Color lightFillColor = ignored ? grayLightFillColor : StockFigure.lightFillColor;
		Color darkFillColor = ignored ? grayDarkFillColor : StockFigure.darkFillColor;
		
		// The gradient runs straight down from (0,0) to (0, ceil(height)), using the same alpha at
		// both ends; it is created per paint and disposed right after use.
		Pattern pattern = new Pattern(null, 0, 0, 0, (int) Math.ceil(stockVariable.getHeight()), lightFillColor, getAlpha(), darkFillColor, getAlpha());
		paintAppearance(graphics, pattern);
		pattern.dispose();
	}
	
	@Override
	public void paintShadow(Graphics graphics, Shadow shadow) {
		double height = stockVariable.getHeight() / 2;
		double width = stockVariable.getWidth() / 2;
		
		// Uses the shadow's position but the stock's own size, so the shadow is the same shape
		// moved elsewhere.
		graphics.translate((float) (shadow.getX() - width), (float) (shadow.getY() - height));
		
		boolean ignored = isIgnored();
		Color lightFillColor = ignored ? grayLightFillColor : StockFigure.lightFillColor;
		Color darkFillColor = ignored ? grayDarkFillColor : StockFigure.darkFillColor;
		
		Pattern pattern = new Pattern(null, 0, 0, 0, (int) Math.ceil(stockVariable.getHeight()), lightFillColor, getAlpha(), darkFillColor, getAlpha());
		paintAppearance(graphics, pattern);
		pattern.dispose();
	}
	
	@Override
	public Rectangle getShadowBounds(Shadow shadow) {
		Rectangle bounds = this.bounds.getPreciseCopy();
		// Shifts the real bounds by the shadow's offset, keeping the margin; a stock at (100,50)
		// with its shadow at (110,60) moves the bounds by (10,10).
		bounds.translate(new PrecisionPoint(shadow.getX() - stockVariable.getX(), shadow.getY() - stockVariable.getY()));
		return bounds;
	}
	
	public void paintAppearance(Graphics graphics, Pattern pattern) {
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);
			
		// With no solid colour, the gradient pattern fills the shape and the outline uses
		// SD_LINE_COLOR; otherwise the fill is the solid colour with a black outline.
		if (color == null) {
			graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
			graphics.setBackgroundPattern(pattern);
		} else {
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setBackgroundColor(color);
		}
		
		graphics.setAntialias(SWT.ON);
		// The fill comes before the outline so the outline stays on top; both use a corner radius
		// of 3.
		graphics.fillRoundRectangle(sizeRectangle, 3, 3);
		graphics.drawRoundRectangle(sizeRectangle, 3, 3);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// The int casts truncate fractional sizes, so a width of 60.9 draws 60 wide.
		sizeRectangle.setSize((int) stockVariable.getWidth(), (int) stockVariable.getHeight());
		
		double height = stockVariable.getHeight() / 2 + boundsMargin;
		double width = stockVariable.getWidth() / 2 + boundsMargin;

		bounds.setPreciseBounds(stockVariable.getX() - width, stockVariable.getY() - height, width * 2, height * 2);
		
		createFillColor(stockVariable.getColor());
	}
	
	protected void createFillColor(Integer fillColor) {
		// The old colour is disposed before being replaced so each update doesn't leak one; the
		// isDisposed check skips a colour that dispose() already released.
		if (color != null && !color.isDisposed())
			color.dispose();

		if (fillColor != null)
			color = com.miremex.graphicaleditor.Utilities.createSWTColor(fillColor);
		else
			color = null;
	}

	@Override
	public void dispose() {
		// The field keeps the disposed colour; createFillColor's isDisposed check prevents a
		// second dispose.
		if (color != null && !color.isDisposed())
			color.dispose();
	}
}
