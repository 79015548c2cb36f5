/*
 * Editable wrapper for a road junction that, on connect, attaches the hanging ends of road
 * connections to the junction when those ends fall inside its bounds. An end that has left the
 * bounds is detached, but only if it is currently attached to this junction. The bounds are taken
 * from the origin element and moved to the editable's own location before any hit test. The set of
 * hanging connections must be supplied through setHangingConnections before connect; until then it
 * is empty and connect changes nothing.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.PointGeometry;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableRoadJunction extends AbstractOriginableEditable<RoadJunction> implements
    RoadConnectable {

  /**
   * Empty by default, so connect has nothing to check until a set is supplied.
   */
  private Set<IHangingConnection> hangingConnections = Collections.emptySet();
  private boolean hanging = false;
  private PrecisionRectangle bounds = new PrecisionRectangle();

  public EditableRoadJunction(RoadJunction model) {
    super(model);
  }

  @Override
  public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
    this.hangingConnections = hangingConnections;
  }

  @Override
  public void connect(Set<AbstractModelElement> selection) {
    // The bounds field is reused as the output of each call rather than allocated anew.
    PathHelper.getBoundsOf(bounds, getOrigin());
    // Moves the origin's bounds so their center sits at this editable's current center, which is
    // where hits are tested.
    bounds.translate(PointGeometry.getLocation(getOrigin()).negate());
    bounds.translate(PointGeometry.getLocation(getModel()));
    for (IHangingConnection hangingConnection : hangingConnections) {
      // Only road connections are considered; other hanging connections are ignored.
      if (hangingConnection instanceof EditableRoad) {
        EditableRoad conn = (EditableRoad) hangingConnection;
        //source
        if (conn.isSourceHanging()) {
          if (bounds.contains(conn.getSourcePoint())) {
            conn.setSource((IConnectable) getOrigin());
          } else if (((IConnection) conn.getModel()).getSource() == getOrigin()) {
            conn.setSource(null);
          }
        }

        //target
        if (conn.isTargetHanging()) {
          if (bounds.contains(conn.getTargetPoint())) {
            conn.setTarget((IConnectable) getOrigin());
          } else if (((IConnection) conn.getModel()).getTarget() == getOrigin()) {
            conn.setTarget(null);
          }
        }
      }
    }
  }

  /**
   * No state to clear on drop.
   */
  @Override
  public void drop(Set<AbstractModelElement> selection) {

  }

  /**
   * The flag is only stored and returned here.
   */
  public boolean isHanging() {
    return hanging;
  }

  public void setHanging(boolean hanging) {
    this.hanging = hanging;
  }
}
