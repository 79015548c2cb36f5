package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.IntersectionResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle for resizing a point node's radius. It sits on the node's circle on the diagonal toward
 * +X/+Y.
 */
public class PointNodeHandle extends AbstractHandle {

  private EditablePointNode node;
  private PrecisionPoint position = new PrecisionPoint(0, 0);

  public PointNodeHandle(EditablePointNode node) {
    this.node = node;
  }

  /**
   * Returns class of the operation which is being invoked when the handle is being actively
   * manipulated.
   */
  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return IntersectionResizeOperation.class;
  }

  /**
   * Returns cursor object to be represented after mouse hover. Different values for cursors are
   * defined in {@link MireMexCursors MireMexCursors} class.
   */
  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_SIZESE;
  }

  /**
   * Paints the handle.
   */
  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.fillRectangle(
        bounds.x, bounds.y, bounds.width - 1, bounds.height - 1
    );
    graphics.drawRectangle(
        bounds.x, bounds.y, bounds.width - 1, bounds.height - 1
    );
  }

  /**
   * Returns global position of the handle.
   */
  @Override
  public Point getPosition() {
    // 1/sqrt(2) is about 0.707, so radius 10 gives about 7.07 on each axis, which is a point on
    // the circle at 45 degrees.
    double offset = 1.0 / Math.sqrt(2);
    position.setPreciseX((node.getX() + offset * node.getRadius()) * scale);
    position.setPreciseY((node.getY() + offset * node.getRadius()) * scale);
    // The same PrecisionPoint instance is returned on every call.
    return position;
  }

}
