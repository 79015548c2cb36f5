/*
 * Creates a connection element by clicks rather than one drag. A release with no edit in progress
 * starts one, and moves drag the free end, snapping it only while the target is unconnected. Later
 * releases finish the connection when the target is connected or the editable is a state pointer
 * or link; otherwise they add a polyline bend point. During the edit, two ConnectionHandles bound
 * to points 0 and 1 sit on the feedback layer, follow the zoom, and are marked wrong together with
 * the feedback when validation fails. awaitingFirstClick swallows a release that comes before any
 * move after starting.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

/**
 *         For creating a connection.
 */
public class ConnectionCreationTool extends LineCreationTool {

  /**
   * This handle is bound to source point
   */
  private ConnectionHandle startHandle;

  /**
   * This handle is bound to target point.
   */
  private ConnectionHandle endHandle;

  /**
   * Cleared by the first mouse move or by the first release it swallows; startFrom sets it again.
   */
  private boolean awaitingFirstClick = true;

  /**
   * @param elementClass  Runtime type of connection.
   */
  public ConnectionCreationTool(Class<? extends AbstractModelElement> elementClass) {
    super(elementClass);
  }

  public ConnectionCreationTool(Class<? extends AbstractModelElement> elementClass, Map<String, Object> setupProperties) {
    this(elementClass);
    this.setupProperties = setupProperties;
  }

  @Override
  public void deactivate() {

    if (startHandle != null) {
      getViewer().getFeedbackLayer().remove(startHandle);
    }
    if (endHandle != null) {
      getViewer().getFeedbackLayer().remove(endHandle);
    }

    super.deactivate();
  }

  @Override
  protected boolean start() {
    // An element class that does not implement IConnection cannot be drawn this way, so the tool
    // falls back to the default tool.
    if (!IConnection.class.isAssignableFrom(elementClass)) {
      getToolManager().setDefaultTool();
      return false;
    }
    if (!super.start()) {
      return false;
    }

    // Index 0 is the source end and index 1 the target end of the connection being edited.
    startHandle = new ConnectionHandle((Connection) editable, 0);
    endHandle = new ConnectionHandle((Connection) editable, 1);

    startHandle.setScale(getViewer().getZoomManager().getZoom());
    endHandle.setScale(getViewer().getZoomManager().getZoom());

    getViewer().getFeedbackLayer().add(startHandle);
    getViewer().getFeedbackLayer().add(endHandle);
    getViewer().getFeedbackLayer().repaint();

    return true;
  }

  @Override
  public boolean mouseMove(MouseEvent me) {
    // When the inherited CONTEXT_MENU_TYPE flag is set, a drag can be taken over by panning, which
    // consumes the move.
    if (CONTEXT_MENU_TYPE) {
      if (panningTool.beginPanIfDragged(me))
        return true;
    }
    if (editable != null) {
      awaitingFirstClick = false;
      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      // The first update lets the connection test whether its target attaches at the raw pointer
      // position; only if it does not is the point snapped and the preview updated again, so
      // snapping applies only to a free end.
      update();
      if (!((Connection) editable).isTargetConnected()) {
        snap(location);
        update();
      }
      // The feedback and both handles share one validity flag, so they always show the same wrong
      // or valid state.
      if (operation.isValidation()) {
        ((AbstractFeedback) feedback).setOperationIsWrong(!operation.isValid());
        startHandle.setWrong(!operation.isValid());
        endHandle.setWrong(!operation.isValid());
      }
    }
    return true;
  }

  @Override
  public boolean mouseUp(MouseEvent me) {
    if (editable == null) {
      start();
    } else {
      if (awaitingFirstClick) {
        awaitingFirstClick = false;
        return true;
      }

      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      org.eclipse.draw2d.geometry.Point current_point = new org.eclipse.draw2d.geometry.Point(location);
      snap(new org.eclipse.draw2d.geometry.PrecisionPoint(current_point));
      // A release at the start location adds and finishes nothing, so a click without moving never
      // makes a zero-length connection.
      if (!current_point.equals(startLocation)) {
        if (((Connection) editable).isTargetConnected() || editable instanceof EditableStatePointer || editable instanceof EditableLink) {
          update();
          finish();
        } else {
          // A release at the last bend point, as in a double click, does not add a duplicate
          // point.
          if (!current_point.equals(lastAddedPoint)) {
            location.setLocation(current_point);
            operation.addPolylinePoint();
            lastAddedPoint.setLocation(location);
            update();
          }
        }
      }
    }
    return true;
  }

  @Override
  public boolean mouseDown(MouseEvent me) {
    return super.mouseDown(me);
  }

  @Override
  public boolean mouseDoubleClick(MouseEvent me) {
    return super.mouseDoubleClick(me);
  }

  /**
   * Both the current and start locations are set to the given point, and awaitingFirstClick makes
   * the release that follows this call do nothing.
   */
  public void startFrom(org.eclipse.draw2d.geometry.Point local) {
    location.setLocation(local);
    startLocation.setLocation(local);
    awaitingFirstClick = true;

    start();
    getViewer().getFeedbackLayer().repaint();
  }

  @Override
  public boolean zoomChanged(double zoom) {
    if (startHandle != null) {
      startHandle.setScale(zoom);
    }
    if (endHandle != null) {
      endHandle.setScale(zoom);
    }
    return super.zoomChanged(zoom);
  }


  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_HANDLE;
  }
}
