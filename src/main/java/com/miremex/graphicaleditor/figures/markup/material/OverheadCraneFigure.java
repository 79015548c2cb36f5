/*
 * Draws an overhead or gantry crane as two horizontal rails, with one vertical beam per bridge and
 * a short trolley mark on each beam, in a frame moved to the crane position and turned by its
 * rotation. update() must run before painting and hit-testing. It rebuilds the bridge wrappers and
 * their colours from the model, recomputes the rotated bounding box and sets the overlapping flag,
 * which paintFigure uses to tint the area between the rails. paintFigure, update and containsPoint
 * all read the same bridges list, and containsPoint undoes the rotation before testing the rail
 * bands and each bridge strip.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class OverheadCraneFigure extends AbstractFigure implements Disposable {
  private OverheadCrane              crane;
  private EditableOverheadCrane      editableCrane;
  private FigureColor                craneColor    = new FigureColor();
  private FigureColor                trolleyColor  = new FigureColor();
  /**
   * Set by update from findOverlapPath; when true and the crane colour is visible, paintFigure
   * fills the rail rectangle at reduced alpha.
   */
  boolean                            overlapping   = false;

  /**
   * Rebuilt from the model on each update, so until the first update the crane has no bridges to
   * draw or hit.
   */
  private List<EditableSingleBridge> bridges       = new ArrayList<>();
  /**
   * Holds one colour per wrapper in bridges, keyed by those same instances; update disposes the
   * old colours before it clears the map.
   */
  private Map<EditableSingleBridge, FigureColor> bridgeColors = new HashMap<>();

  /**
   * One shared set that getRelevantProperties returns for every instance.
   */
  private static final Set<String>   relevantProperties = Utilities.createHashSet(new String[] {
      "x",
      "y",
      "Width",
      "Height",
      "Length",
      "LEFT_BEAM_WIDTH",
      "RIGTH_BEAM_WIDTH",
      "BRIDGE_WIDTH",
      "OVERHEAD_CRANE_NUMBER_OF_BRIDGES",
      "Child added",
      "Child removed",
      "BRIDGE_LOCATION",
      "TROLLEY_LOCATION",
      "CRANE_COLOR_PROP",
      "CRANE_STYLE",
      "CRANE_TROLLEY_COLOR_PROP",
      "GIRDER_TYPE",
      "BRIDGE_SAFETY_GAP",
      "Rotation"
  });

  public OverheadCraneFigure(OverheadCrane crane) {
    super(crane);
    this.crane = crane;
    editableCrane = new EditableOverheadCrane(this.crane);
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g) {
    g.setAntialias(SWT.ON);

    // Translating before rotating turns the drawing about the crane origin, so the local frame
    // runs from (0,0) to (width,height).
    DrawUtilities.translateGraphics(g, crane, 1);
    DrawUtilities.rotateGraphics(g, editableCrane.getRotation());

    float width = (float)editableCrane.getWidth();
    float height = (float)editableCrane.getHeight();
    // Clamped to at least 1, so a zero or negative bridge width still gives a visible beam and
    // trolley mark.
    float beamWidth = Math.max(1f, (float)editableCrane.getBridgeWidth());
    if(craneColor.isVisible()) {
      craneColor.setForeground(g);
      craneColor.setBackground(g);
      // Two separate subpaths: the top rail along y=0 and the bottom rail along y=height.
      Path p = new Path(null);
      p.moveTo(0f, 0f);
      p.lineTo(width, 0f);
      p.moveTo(0f, height);
      p.lineTo(width, height);

      // Gantry crane rails are drawn in gray
      if (crane.getType() == OverheadCraneType.gantry) {
        // Replaces only the foreground set by craneColor; the background stays in the crane
        // colour.
        g.setForegroundColor(ColorConstants.gray);
      }

      g.setLineWidth(2);
      g.drawPath(p);
      p.dispose();

      craneColor.setBackground(g);

      // Overlapping indicator
      if (overlapping) {
        int savedAlpha = getAlpha();
        // Scales the current alpha to about 50/255 of itself, e.g. 255 gives 50 and 128 gives 25.
        g.setAlpha((int)( 50.0 * savedAlpha / 255.0 ));
        g.fillRectangle(0, 0, (int)width, (int)height);
        g.setAlpha(savedAlpha);
      }
    }

    // Half the gap is added on each side of the beam when the ties are sized.
    float safetyGap = (float)(editableCrane.getBridgeSafetyGap() / 2.0);

    float bridgeHalfWidth = beamWidth / 2;
    float tieWidth        = 2f;                              // width of tie beam

    // Bridge first
    for(EditableSingleBridge b: bridges) {
      // Looks up the colour that update created for this same wrapper, which relies on bridges and
      // bridgeColors being filled together.
      FigureColor bridgeColorFC = bridgeColors.get(b);

      if (bridgeColorFC.isVisible()) {
        bridgeColorFC.setForeground(g);
        bridgeColorFC.setBackground(g);

        float bridgeX = (float)b.getBridgeLocation();

        // Draw two ties
        float tieX = bridgeX - bridgeHalfWidth - safetyGap;
        float tieWindth = 2 * safetyGap + beamWidth;

        g.setLineWidth(2);

        Path p = new Path(null);
        p.addRectangle(tieX, 0f, tieWindth, tieWidth);
        p.addRectangle(tieX, height - tieWidth,  tieWindth, tieWidth);
        g.fillPath(p);
        g.drawPath(p);
        p.dispose();

        Path topPath = new Path(null);
        topPath.addRectangle(bridgeX - beamWidth / 2, 0F, beamWidth, height);

        // A doubleTie girder is drawn as an outline only; every other girder type is outlined at
        // width 1 and then filled.
        if (crane.getGirderType() == OverheadCraneGirderType.doubleTie) {
          g.setLineWidth(2);
          g.drawPath(topPath);
        } else {
          g.setLineWidth(1);
          g.drawPath(topPath);
          g.fillPath(topPath);
        }

        topPath.dispose();
      }
    }

    if (trolleyColor.isVisible()) {
      // Draw trolleys
      g.setLineWidth(2);
      trolleyColor.setForeground(g);

      Path pathTrolley = new Path(null);

      // The trolley mark is as long as the beam is wide and is centred on the bridge.
      float trolleyHalfLength = 0.5f * beamWidth;

      // All trolley marks are collected in one path and drawn in a single call at line width 3.
      bridges.forEach(b -> {
        float bridgeX   = (float)b.getBridgeLocation();
        float trolleyY  = (float)b.getTrolleyLocation();
        pathTrolley.moveTo(bridgeX - trolleyHalfLength, trolleyY);
        pathTrolley.lineTo(bridgeX + trolleyHalfLength, trolleyY);
      });

      g.setLineStyle(SWT.LINE_SOLID);
      g.setLineWidth(3);
      g.drawPath(pathTrolley);
      pathTrolley.dispose();

    }

  }

  /**
   * create a circle containing the overhead crane and search for intersecting elements
   * calculate circle parameters using crane width and height
   * @param currentLevel current level
   * @param p1 crane location
   * @param widthInPixels crane width
   * @param heightInPixels crane height
   * @param angleInRadians crane rotation
   * @return intersected element, or null
   */
  public static AbstractModelElement findOverlapPath(Level currentLevel, Point p1, double widthInPixels, double heightInPixels, float angleInRadians) {
    // The centre of the unrotated rectangle is turned about the crane origin and then shifted to
    // p1; the search radius is half the diagonal, e.g. 300 by 400 gives 250.
    PrecisionPoint c = new PrecisionPoint(widthInPixels / 2, heightInPixels / 2);
    PointGeometry.rotatePoint(c, angleInRadians);
    c.translate(p1);
    return CraneFigure.findOverlapPath(currentLevel, c, Math.hypot(widthInPixels, heightInPixels) / 2.0);
  }


  @Override
  public void update() {
    craneColor.createColor(this, crane.getColor(), null);
    trolleyColor.createColor(this, crane.getTrolleyColor(), null);

    // The old colours are disposed before the map is cleared, so only the colours for the current
    // bridges are kept.
    bridges.clear();
    bridgeColors.values().forEach(FigureColor::dispose);
    bridgeColors.clear();

    crane.getBridges().forEach(bridge -> {
      EditableSingleBridge eb = new EditableSingleBridge(bridge);
      bridges.add(eb);

      FigureColor bridgeColor = new FigureColor();
      bridgeColor.createColor(this, bridge.getColor(), null);
      bridgeColors.put(eb, bridgeColor);
    });

    double scale          = 1;
    double width          = editableCrane.getWidth() * scale;
    double height         = editableCrane.getHeight() * scale;
    // This is the full bridge width plus the gap, and it is halved when the bounds are widened;
    // e.g. a width of 10 and a gap of 4 widen each side by 5 + 7 = 12.
    double bridgeHalfSize = (editableCrane.getBridgeWidth() + editableCrane.getBridgeSafetyGap()) * scale;

    double[] corners = PointGeometry.rectanglePoints(width, height);

    // The corners are rotated about the local origin and then moved to the crane position,
    // matching the transform paintFigure applies.
    Utilities.rotatePoints(corners, editableCrane.getRotation(), 0, 0);
    Utilities.translatePoints(corners, editableCrane.getX(), editableCrane.getY());
    Utilities.findBoundsOfPoints(bounds, corners);
    bounds.expand(5 + bridgeHalfSize / 2, 5 + bridgeHalfSize / 2);

    // update overlapping indicator
    PointGeometry.getLocation(crane, location);
    // Uses the location field that getLocation has just filled as the crane origin for the overlap
    // search.
    overlapping = findOverlapPath(crane.getLevel(), location, width, height, editableCrane.getRotation()) != null;
  }


  @Override
  public boolean containsPoint(double x, double y, int borderDelta) {
    double p[] = new double[] { x, y };
    // Rotating by the negative angle about the crane origin puts the point into the crane's
    // unrotated local frame.
    PointGeometry.rotatePoints(p, -crane.getRotation(), crane.getX(), crane.getY());
    double relativeX = p[0] - crane.getX();
    double relativeY = p[1] - crane.getY();

    // The hit tolerance is two pixels wider than the caller's border delta.
    double marginPixels = borderDelta + 2;
    double height = editableCrane.getHeight();
    double width  = editableCrane.getWidth();
    double bridgeWidth = editableCrane.getBridgeWidth();

    // Check if it within bounding rectangle first
    if (relativeX < -marginPixels || relativeX > width  + marginPixels) {
      return false;
    }
    if (relativeY < -marginPixels || relativeY > height + marginPixels) {
      return false;
    }

    // Once within bounding rectangle, check top and bottom
    if (relativeY >= -marginPixels && relativeY <= marginPixels      ) return true;
    if (relativeY >= height - marginPixels && marginPixels <= height + marginPixels) return true;

    // Check bridges
    for (EditableSingleBridge b: bridges) {
      double bridgeLocation = b.getBridgeLocation();
      if (relativeX < bridgeLocation - bridgeWidth / 2 - marginPixels) continue;
      if (relativeX > bridgeLocation + bridgeWidth / 2 + marginPixels) continue;
      return true;
    }

    return false;
  }


  @Override
  public void dispose() {
    // Frees the crane and trolley colours.
    craneColor.dispose();
    trolleyColor.dispose();
  }

}
