/*
 * Draws a turn station as a conveyor node with a thin ring centred on the node. update sets the
 * ring radius to half the width of the narrowest connected conveyor and widens the bounds to cover
 * it. paintFigure fills the node outline, strokes the base segments, then fills the ring and draws
 * the centre lines in the line colour.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.SegmentEnd;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TurnStationFigure extends AbstractConveyorNodeFigure<TurnStation> {


  private double radius = 0;

  public TurnStationFigure(TurnStation turnStation) {
    super(turnStation);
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
      g.setLineWidthFloat( 2 );
      Path road = new Path( null );
      baseSegments.forEach(segment -> segment.addToPath(road, 1, true));
      g.drawPath( road );
      road.dispose();
    }
    if (lineColor.isVisible()) {
      g.setLineWidth( 0 );
      lineColor.setForeground(g);
      lineColor.setBackground(g);
      Path circlePath = new Path( null );
      float diameter  = (float) radius;
      // Two circles, one pixel apart in radius, are filled as one path; under an even-odd fill
      // rule this leaves a ring about 1 pixel wide.
      circlePath.addArc( - diameter, - diameter, 2 * diameter, 2 * diameter, 0, 360 );
      diameter = diameter - 1;
      circlePath.addArc( - diameter, - diameter, 2 * diameter, 2 * diameter, 0, 360 );
      g.fillPath( circlePath );
      circlePath.dispose();
      drawCenterLines(g);
    }
  }

  @Override
  public void update() {
    super.update();
    // e.g. connected widths of 20 and 30 give a radius of 10; with no road ends the radius is 2.5.
    radius = 0.5 * roadEnds.stream()
        .map(SegmentEnd::getElement)
        .map(MaterialUtilities::getWidthInPixels)
        .min( Double::compare )
        .orElse( 5.0 );
    // Two pixels are added beyond the radius, so a radius of 10 adds a 24 by 24 box centred on the
    // model.
    float diameter = (float) (radius + 2);
    bounds.union(
        model.getX() - diameter,
        model.getY() - diameter,
        2 * diameter,
        2 * diameter
    );
  }
}
