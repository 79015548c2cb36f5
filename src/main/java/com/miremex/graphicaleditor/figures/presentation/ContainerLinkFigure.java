/*
 * Draws a fixed-size link icon, a half ring made of two nested arcs joined by a V-shaped line,
 * flipped and placed beside the link's position. The icon is filled with a pattern and outlined in
 * a colour that depends on the ignored state. update gives the figure a fixed 30 by 25 box around
 * the position, set separately from the painted geometry.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.ContainerLink;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ContainerLinkFigure extends AbstractFigure
{
  private ContainerLink containerLink;

  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation" });

  public ContainerLinkFigure(ContainerLink containerLink)
  {
    super(containerLink);
    this.containerLink = containerLink;
  }

  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g)
  {
    g.setAntialias(SWT.ON);
    g.setLineWidth(1);
    g.setForegroundColor(FigureColors.CONTAINER_LINK_LINE.getColor(isIgnored()));

    float scale = 1;
    Path p = new Path(null);

    float outerRadius = 16 * scale;
    float outerHeight = 14 * scale;
    //WARNING should be less than 1.0 f
    float sizeRatio = 0.6f;
    float offset = 0.01f;
    float lineY = 3 * scale;
    float lineLength = 3 * scale;
    float lineRisingVerticalFall = 6 * scale;

    {
      // With the defaults the x offset is 23 - (16 + 9.6) / 2 = 10.2; scale(-1, -1) then mirrors
      // the shape on both axes.
      g.translate((float)(containerLink.getX() + 23 - (outerRadius + outerRadius * sizeRatio) / 2), (float)containerLink.getY());
      g.scale(-1, -1);
    }
    float additionalAngleWorkaround = 0; //no additional angle
    //outer arc
    p.addArc(0, -outerHeight / 2, outerRadius, outerHeight, 0, 180 + additionalAngleWorkaround);
    //inner arc
    p.addArc(offset, -outerHeight * sizeRatio / 2, outerRadius * sizeRatio, outerHeight * sizeRatio, 180 + additionalAngleWorkaround,
      -180 - 2 * additionalAngleWorkaround);
    //line:
    p.lineTo(outerRadius * sizeRatio, lineY);
    // With the defaults the line runs from 9.6,3 to 6.6,3, down to the tip at 12.8,9 midway
    // between the inner and outer arc ends, then to 19,3 and back to 16,3.
    p.lineTo(outerRadius * sizeRatio - lineLength, lineY);
    p.lineTo((outerRadius + outerRadius * sizeRatio) / 2, lineY + lineRisingVerticalFall);
    p.lineTo(outerRadius + lineLength, lineY);
    p.lineTo(outerRadius, lineY);
    //close the path -- completes the zigzag
    p.close();

    g.setBackgroundPattern(FigurePatterns.CONTAINER_LINK.getPattern(getAlpha()));
    g.fillPath(p);

    g.drawPath(p);

    p.dispose();
  }

  @Override
  public void update()
  {
    double scale = 1;
    double magicMarginModifier = 1;

    double w = 30 * scale;
    double h = 25 * scale;

    // For position (100, 50): x = round(100 - 15 - 5) = 80 and y = round(37.5) = 38, with size 30
    // by 25; expanding by 1 on each side then gives 79, 37, 32, 27.
    bounds.x = (int)Math.round(containerLink.getX() * scale - w / 2 - 5);
    bounds.y = (int)Math.round(containerLink.getY() * scale - h / 2);
    bounds.width = (int)Math.floor(w);
    bounds.height = (int)Math.floor(h);

    bounds.expand(magicMarginModifier, magicMarginModifier);
  }
}
