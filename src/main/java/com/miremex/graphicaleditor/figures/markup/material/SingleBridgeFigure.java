/*
 * Gives an overhead crane bridge its bounds and hit area but paints nothing itself. When the
 * bridge's parent is an overhead crane, update builds the bridge rectangle in crane-local
 * coordinates, centred on the bridge location and as high as the crane. It then moves that
 * rectangle's corners into place to get the bounds. For any other parent, a fixed 40 by 40 box
 * centred on the bridge position is used instead. containsPoint maps a point back into crane-local
 * coordinates using the rotation and crane location saved by update, and tests it against that
 * rectangle.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class SingleBridgeFigure extends AbstractFigure {

  private OverheadCraneBridge bridge;

  /**
   * bridgeRect, craneLocation, bridgeOrigin and rotation are written by update and read by
   * containsPoint, so hit-testing reflects the state at the last update.
   */
  private PrecisionRectangle bridgeRect = new PrecisionRectangle();
  private PrecisionPoint craneLocation = new PrecisionPoint();
  private PrecisionPoint bridgeOrigin = new PrecisionPoint();
  private float rotation;

  private EditableSingleBridge editableBridge;
  private EditableOverheadCrane editableCrane;

  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
        "x",
        "y",
        "BRIDGE_PARKING_POSITION",
        "TROLLEY_LOCATION",
        "Rotation"
  });

  public SingleBridgeFigure(OverheadCraneBridge bridge) {
    super(bridge);
    this.bridge = bridge;

    editableBridge = new EditableSingleBridge(this.bridge);
    // For any other parent editableCrane stays null, which selects the fixed-size branch in
    // update.
    if(this.bridge.getParent() instanceof OverheadCrane) {
      editableCrane = new EditableOverheadCrane((OverheadCrane)this.bridge.getParent());
    }
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g) {
  }

  @Override
  public void update() {
    rotation = 0;
    if(editableCrane != null) {
      rotation = editableCrane.getRotation();
      craneLocation.setPreciseLocation(
          editableCrane.getX(),
          editableCrane.getY()
      );
      double bw = editableCrane.getBridgeWidth();
      // Centres the beam on the bridge location; e.g. location 100 and width 10 give an origin x
      // of 95.
      bridgeOrigin.setPreciseLocation(editableBridge.getBridgeLocation() +  -bw / 2 ,0);
      double height = editableCrane.getHeight();
      bridgeRect.setPreciseLocation(bridgeOrigin);
      bridgeRect.setPreciseSize(bw, height);
      double[] p = PointGeometry.rectanglePoints(bw, height);
      // The corners are shifted into the crane frame, rotated about the crane origin, then moved
      // to the crane position.
      Utilities.translatePoints(p, bridgeOrigin);
      Utilities.rotatePoints(p, rotation, 0, 0);
      Utilities.translatePoints(p, craneLocation);
      Utilities.findBoundsOfPoints(bounds, p);
    } else {
      double scale  = 1;
      double width  = 40 * scale;
      double height = 40 * scale;
      // e.g. a bridge at x 200 gives bounds.x 180, centring the 40-wide box.
      bounds.x = (int)Math.round(bridge.getX() * scale - width / 2);
      bounds.y = (int)Math.round(bridge.getY() * scale - height / 2);
      bounds.width = (int)Math.floor(width);
      bounds.height = (int)Math.floor(height);
    }
  }

  @Override
  public boolean containsPoint( double fX, double fY, int i ) {
    double[] p = new double[]{fX, fY};
    // Undoes the transform from update in reverse order: first the crane translation, then the
    // rotation.
    Utilities.translatePoints(p, -craneLocation.preciseX(), -craneLocation.preciseY());
    Utilities.rotatePoints(p, -rotation, 0, 0);
    return bridgeRect.contains(p[0], p[1]);
  }

  @Override
  public boolean containsPoint( int x, int y ) {
    // The border delta is passed as 0, and the double overload does not use it.
    return containsPoint(x, y, 0);
  }
  
}
