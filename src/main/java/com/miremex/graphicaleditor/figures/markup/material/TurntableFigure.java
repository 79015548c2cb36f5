/*
 * Draws a turntable as a conveyor node with a disc centred on the node. update sizes the disc at
 * 1.6 times half the width of the widest connected conveyor and widens the bounds to cover it.
 * With both colours visible, paintFigure fills the disc in the fill colour and then draws an outer
 * ring in the line colour over it.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.SegmentEnd;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TurntableFigure extends AbstractConveyorNodeFigure<Turntable> implements Disposable {

  private double radius = 0;

  public TurntableFigure(Turntable turntable) {
    super(turntable);
  }

  @Override
  protected void paintFigure(Graphics g) {
    DrawUtilities.translateGraphics(g, location,  1);
    g.setAntialias( SWT.ON );
    g.setLineJoin( SWT.JOIN_MITER );

    g.setLineWidth( 0 );
    if (fillColor.isVisible()) {
      fillColor.setForeground(g);
      fillColor.setBackground(g);
      g.fillPath( swtPath );
      Path road = new Path( null );
      baseSegments.forEach(segment -> segment.addToPath(road, 1, true));
      g.drawPath( road );
      road.dispose();
    }
    if (lineColor.isVisible()) {
      g.setLineWidth( 0 );
      Path circlePath = new Path( null );
      float diameter  = (float) radius;
      circlePath.addArc( - diameter, - diameter, 2 * diameter, 2 * diameter, 0, 360 );
      // At this point the path holds only the outer circle, so this fills the whole disc.
      if (fillColor.isVisible()) {
        fillColor.setBackground( g );
        g.fillPath( circlePath );
      }
      diameter = diameter - 1;
      // With a second circle one pixel smaller added, filling again in the line colour gives the
      // outer ring under an even-odd fill rule.
      circlePath.addArc( - diameter, - diameter, 2 * diameter, 2 * diameter, 0, 360 );
      lineColor.setForeground(g);
      lineColor.setBackground(g);
      g.fillPath( circlePath );
      circlePath.dispose();
      drawCenterLines(g);
    }
  }

  @Override
  public void update() {
    super.update();
    // e.g. widths of 20 and 30 use the maximum, 30, giving 1.6 × 15 = 24; with no road ends the
    // radius is 4.0.
    radius =
        1.6 *
        (0.5 * roadEnds.stream()
            .map(SegmentEnd::getElement)
            .map(MaterialUtilities::getWidthInPixels)
            .max(Double::compare)
            .orElse( 5.0 ));
    // A radius of 24 adds a 52 by 52 box centred on the model to the bounds.
    double diameter = radius + 2;
    bounds.union(
        model.getX() - diameter,
        model.getY() - diameter,
        2 * diameter,
        2 * diameter
    );
  }

}
