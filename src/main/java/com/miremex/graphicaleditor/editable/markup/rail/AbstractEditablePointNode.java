/*
 * Lets a point-like node attach to connections while it is dragged, and lets it split a path it
 * lands on. On connect, it attaches hanging connection ends that lie inside a tolerance box around
 * the node and detaches ends that have moved out of it. It then searches the remaining connections
 * for a path the node lies on, moves the node onto that path and remembers the path as the one to
 * split. setHangingConnections must supply the candidates before connect runs, and drop clears the
 * remembered path.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public abstract class AbstractEditablePointNode<T extends AbstractGraphicalElement>
    extends AbstractOriginableEditable<T>
    implements ConnectionConnectable, ISplitPath {

  /**
   * Box used for hit tests in connect. findConnectionBounds resets it on every call before it is
   * expanded, so the tolerance does not pile up across calls.
   */
  protected PrecisionRectangle rect = new PrecisionRectangle();

  private PrecisionPoint projectedPoint = new PrecisionPoint();
  private PrecisionPoint position = new PrecisionPoint();

  private ISegmentModel pathToSplit;
  /**
   * Stays empty until setHangingConnections is called, so an earlier connect only clears
   * pathToSplit and resets position.
   */
  private Set<IHangingConnection> hangingConnections = Collections.emptySet();


  public AbstractEditablePointNode(T element) {
    super(element);
  }

  @Override
  public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
    this.hangingConnections = hangingConnections;
  }

  @Override
  public void connect(Set<AbstractModelElement> selection) {

    double tolerance = ConnectionHelper.getTolerance(getOrigin());

    findConnectionBounds();

    // Grows the box by the tolerance on every side: a node at (10,10) with tolerance 3 gives a box
    // from (7,7) of size 6x6.
    rect.expand(tolerance, tolerance);

    for (IHangingConnection hangingConnection : hangingConnections) {
      EditableConnectableSegments conn =
          (EditableConnectableSegments) hangingConnection;
      //source
      if (conn.isSourceHanging()) {
        if (rect.contains(conn.getSourcePoint())) {
          conn.setSource((IConnectable) getOrigin());
        } else if (((IConnection) conn.getModel()).getSource() == getOrigin()) {
          conn.setSource(null);
        }
      }

      //target
      if (conn.isTargetHanging()) {
        if (rect.contains(conn.getTargetPoint())) {
          conn.setTarget((IConnectable) getOrigin());
        } else if (((IConnection) conn.getModel()).getTarget() == getOrigin()) {
          conn.setTarget(null);
        }
      }
    }

    //update pathToSplit
    pathToSplit = null;
    // Refreshes the reused position field from the node's current location before projecting.
    position.setPreciseLocation(getX(), getY());
    //find any path to split
    for (IHangingConnection connection : hangingConnections) {
      EditableConnectableSegments conn =
          (EditableConnectableSegments) connection;
      // Connections just attached to this node are skipped, so the node never splits a path it is
      // itself an end of.
      if (conn.getSource() == getOrigin() || conn.getTarget() == getOrigin()) {
        continue;
      }
      ISegmentModel model = (ISegmentModel) conn.getOrigin();
      // A non-negative projection result counts as a hit. The first hit wins, and the node is
      // moved onto the projected point.
      if (PathHelper.projectPointOnPath(model, projectedPoint, position, tolerance) >= 0) {
        pathToSplit = model;
        setPosition(projectedPoint);
        break;
      }
    }
  }

  /**
   * Default bounds are a zero-size box at the node's location. Overrides must also reset the box,
   * because connect expands whatever is here.
   */
  protected void findConnectionBounds() {
    rect.setPreciseLocation(getX(), getY());
    rect.setPreciseSize(0, 0);
  }

  @Override
  public void drop(Set<AbstractModelElement> selection) {
    // Leaves no stale split target once the drag ends.
    pathToSplit = null;
  }

  @Override
  public ISegmentModel getPathToSplit() {
    return pathToSplit;
  }

}
