/*
 * Draws a custom distribution element's icon at its model position: a dashed baseline with four
 * histogram bars, a patterned 16-pixel disk centred on the position, and a white letter polygon at
 * half scale. The bar colour depends on whether the element is ignored, and update() sizes the
 * bounds as a fixed square around the position.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class CustomDistributionFigure extends AbstractFigure
{
  private CustomDistribution distribution;

  public CustomDistributionFigure(CustomDistribution distribution)
  {
    super(distribution);
    this.distribution = distribution;
  }

  private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Rotation");
  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  @Override
  public void paintFigure(Graphics graphics)
  {
    int size = 16;
    int offset = size/2;

    // Everything below is drawn relative to the element position.
    graphics.translate((float) distribution.getX(), (float) distribution.getY());
    
    graphics.setLineWidth(1);
    graphics.setLineStyle(Graphics.LINE_SOLID);
    graphics.setAntialias(SWT.ON);

    // The disk's fill pattern depends on the figure's alpha.
    Pattern pattern = FigurePatterns.CUSTOM_DISTRIBUTION.getPattern(getAlpha());

    // Both offsets are zero, so this translate and its reverse leave the origin unchanged.
    int yOffset = 0, xOffset = 0;
    graphics.translate(xOffset, yOffset);
    graphics.setForegroundColor(ColorConstants.darkGray);
    graphics.setLineWidth(1);
    graphics.setLineStyle(SWT.LINE_DASH);
    graphics.drawLine(0, 3, 13, 3);
    graphics.setBackgroundColor(FigureColors.HISTOGRAMM_COLOR.getColor(isIgnored()));
    // Each bar is 2 pixels wide, with its bottom at y = 2 and its top at 2 minus its height.
    graphics.fillRectangle(1, -yOffset-12+2, 2, 12);
    graphics.fillRectangle(4, -yOffset-14+2, 2, 14);
    graphics.fillRectangle(7, -yOffset-10+2, 2, 10);
    graphics.fillRectangle(10, -yOffset-6+2, 2, 6);
    graphics.translate(-xOffset, -yOffset);
    graphics.setBackgroundPattern(pattern);
    graphics.fillOval(-offset, -offset, size, size);
    
    // Halving the scale draws the letter polygon at half its coordinates around the same origin.
    graphics.scale(0.5);
    graphics.setBackgroundColor(ColorConstants.white);
    graphics.fillPolygon(FigureConstants.CUSTOM_DISTRIBUTION_LETTER);
  }

  @Override
  public void update()
  {
    final int offset = 18;
    // A 37-pixel square centred on the position: 18 pixels on each side plus one.
    bounds.setPreciseBounds(distribution.getX() - offset, distribution.getY() - offset, 2*offset + 1, 2*offset + 1);
  }
  
  @Override
  public boolean isIgnored()
  {
    // Delegates to ModelUtilities for the element held by the superclass; the result picks the bar
    // colour.
    return ModelUtilities.isIgnored(element);
  }  
  
}
