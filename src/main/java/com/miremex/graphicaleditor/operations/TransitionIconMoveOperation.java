/*
 * Slides a statechart transition's icon along the transition's polyline. Every location set during
 * the drag is copied into a double-precision point. On update that copy is divided by the handle
 * scale and shifted by the transition's position, then projected onto the model point list to get
 * an offset. Unless ALT is held the offset is snapped, and in every case it is rounded before
 * being stored as the icon offset.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class TransitionIconMoveOperation extends AbstractHandleOperation {
  private PrecisionPoint location2 = new PrecisionPoint();
  private EditableTransition transition;
  public TransitionIconMoveOperation(EditableTransition transition) {
    this.transition = transition;
  }

  @Override
  public String getStatusMessage() {
    return GraphicalEditorMessages.handleDragStatus;
  }

  @Override
  public String getCoordinatesMessage() {
    return "";
  }

  @Override
  public void setStartLocation(Point location) {
    super.setStartLocation(location);

  }

  @Override
  public void setLocation(Point location) {
    // A separate precise copy is kept so that update always works from the latest cursor position.
    location2.setLocation(location);
    super.setLocation(location);
  }

  public void update() {
    double transX = transition.getX();
    double transY = transition.getY();
    PrecisionPoint pt = new PrecisionPoint(location2);
    pt.scale(1.0 / getHandle().getScale());
    // The transition's point list is measured from the transition's own position, so the cursor is
    // shifted by that position before projecting.
    pt.translate(-transX, -transY);
    double offset = PointGeometry.getPolylineOffset(transition.getModel().getPointList(), pt);
    if (!isModifier(ALT)) {
      offset = getSnapManager().getSnapped(offset);
    }
    offset = Utilities.getRounded(offset);
    transition.setIconOffset(offset);
  }

  @Override
  public String getOperationString() {
    return GraphicalEditorMessages.moveTransitionIconOperation;
  }
}
