/*
 * Draws a station on a conveyor as a closed band made from the conveyor path offset to both sides,
 * then fills and outlines it in the station's colours. update rebuilds the outline path, colours
 * and bounds, and addToPath does the geometry. paintFigure draws the cached outline translated to
 * location, which is the parent's position when the parent is a graphical element. If the
 * station's parent is not a conveyor, the outline is a plain rectangle as long as the station and
 * 10 high.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.LineSegment;
import com.miremex.ui.PathPositions;
import com.miremex.ui.SegmentOffsetter;
import com.miremex.ui.ShiftedSegment;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class StationFigure extends AbstractFigure {

  private ConveyorSimpleStation station;

  private FigureColor lineColor = new FigureColor();
  private FigureColor fillColor = new FigureColor();
  /**
   * Owned by this figure: update disposes it and creates a new one, so update must run before
   * paintFigure.
   */
  private Path outline;

  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
      "x",
      "y",
      "Offset",
      "Line Color",
      "Fill Color",
      "Length",
      "Rotation"
  });

  public StationFigure(ConveyorSimpleStation station) {
    super(station);
    this.station = station;
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g) {
    g.setAntialias( SWT.ON );
    g.translate( location );
    g.setLineWidthFloat(1);
    g.setLineJoin( SWT.JOIN_ROUND );

    if (fillColor.isVisible()) {
      fillColor.setBackground( g );
      g.fillPath(outline);
    }
    if (lineColor.isVisible()) {
      lineColor.setForeground( g );
      g.drawPath(outline);
    }
  }

  /**
   * Appends the station outline to path, relative to the parent conveyor's position, and adds
   * nothing when the cut edges do not run forward.
   */
  public static void addToPath(Path path, EditableStation station, double s) {
    ConveyorSimpleStation model = station.getModel();
    // Extra distance, in pixels, added beyond half the conveyor width on each side.
    float ds = 3f;
    if(model.getParent() instanceof Conveyor) {
      Conveyor c = (Conveyor) model.getParent();
      // The band's half-width comes from the conveyor that owns the station's origin, which can be
      // a different object from c.
      Conveyor contayner = (Conveyor) station.getOrigin().getParent();
      PrecisionPoint start = new PrecisionPoint();
      PrecisionPoint end = new PrecisionPoint();
      station.getPointByOffset(start, station.getOffset());
      station.getPointByOffset(end, station.getOffset() + station.getLength());
      // Makes the endpoints relative to the conveyor origin, the same point update uses as
      // location.
      start.translate(-c.getX(), -c.getY());
      end.translate(-c.getX(), -c.getY());
      // e.g. a conveyor 20 pixels wide gives an offset of 13 to each side.
      double bs = MaterialUtilities.getWidthInPixels(contayner) / 2 + ds;

      // Negative and positive offsets give the two edges of the band.
      List lSegments = SegmentOffsetter.offsetSegments(c.getSegments(), -bs);
      List rSegments = SegmentOffsetter.offsetSegments(c.getSegments(),  bs);
      // The start and end points are measured as distances along each edge so that each edge can
      // be cut to the station's length.
      double ls = PathPositions.getOffsetOfPoint(lSegments, start);
      double le = PathPositions.getOffsetOfPoint(lSegments, end);
      double rs = PathPositions.getOffsetOfPoint(rSegments, start);
      double re = PathPositions.getOffsetOfPoint(rSegments, end);

      // Both edges must run forward from start to end; otherwise the path is left unchanged.
      if(le > ls && re > rs) {

        lSegments = SegmentOffsetter.cutSegments(lSegments, ls, le - ls);
        rSegments = SegmentOffsetter.cutSegments(rSegments, rs, re - rs);

        PrecisionPoint p1s = ((ShiftedSegment) lSegments.get(0)).getStart();
        PrecisionPoint p1e = ((ShiftedSegment) lSegments.get(lSegments.size() - 1)).getEnd();
        PrecisionPoint p2s = ((ShiftedSegment) rSegments.get(0)).getStart();
        PrecisionPoint p2e = ((ShiftedSegment) rSegments.get(rSegments.size() - 1)).getEnd();

        // The band is built as the left edge, a segment to the right edge's end, the copied
        // right-edge segments, and a segment from the right start back to the left start.
        lSegments.add(new LineSegment(p1e, p2e));
        lSegments.addAll(SegmentOffsetter.copySegments(rSegments));
        lSegments.add(new LineSegment(p2s, p1s));

        DrawUtilities.addSegmentsToPath(path, lSegments, s);
      }

    } else {
      path.addRectangle( 0, 0, (float) station.getLength(), 10f);
    }
  }

  @Override
  public void update() {
    // The previous outline is freed before it is replaced.
    Utilities.dispose( outline );
    outline = new Path(null);
    double scale = 1;

    lineColor.createColor( this, station.getLineColor(), station.getLineMaterial() );
    fillColor.createColor( this, station.getFillColor(), station.getFillMaterial() );


    if (station.getParent() instanceof AbstractGraphicalElement) {
      AbstractGraphicalElement parent = (AbstractGraphicalElement) station.getParent();
      location.setPreciseLocation(parent.getX(), parent.getY());
    } else {
      location.setPreciseLocation( station.getX(), station.getY() );
    }

    EditableStation est = new EditableStation(station);
    addToPath(outline, est, scale);

    // Bounds are taken in local coordinates, then moved by location and widened by 5 on each side.
    Utilities.findBoundsOfPath( bounds, outline );
    bounds.translate( location );
    bounds.expand( 5, 5 );
  }
}
