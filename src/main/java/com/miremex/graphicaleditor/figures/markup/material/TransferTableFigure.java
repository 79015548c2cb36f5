/*
 * Draws a transfer table node on top of the shared conveyor-node figure, which supplies location,
 * road ends, base segments, the outline path and the colours. When the fill is visible, it fills
 * the outline and strokes the base segments at width 2. When the line colour is visible, it draws
 * the centre lines.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TransferTableFigure extends AbstractConveyorNodeFigure<TransferTable> {

  public TransferTableFigure(TransferTable table) {
    super(table);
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
      lineColor.setForeground(g);
      drawCenterLines(g);
    }
  }

  @Override
  protected Path createOutline() {
    // Exactly two road ends give a rounded outline; any other count gives a polygon through the
    // points from createPolygonOutline.
    if (roadEnds.size() == 2) {
      return createRoundedOutline( roadEnds, 1 );
    }
    Path result = new Path(null);
    PointList points = createPolygonOutline(roadEnds, new PrecisionPointList() );
    PrecisionPoint point = new PrecisionPoint();
    // The first point starts the path and each later point adds a straight edge.
    for (int i = 0; i < points.size(); i++) {
      points.getPoint( point, i );
      if (i == 0) {
        DrawUtilities.pathMoveTo( result, point );
      } else {
        DrawUtilities.pathLineTo( result, point );
      }
    }
    return result;
  }

  @Override
  public void update() {
    super.update();
    // nothing else to update, update() of the base class is enough
  }

}
