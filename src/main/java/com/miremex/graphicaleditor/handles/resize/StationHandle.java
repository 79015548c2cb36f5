package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StationResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * This handle is used to modify start and end position of station area and to change its size.
 *
 */
public class StationHandle extends AbstractHandle {

  /**
   * Begin and end sit at the station's two offsets. The size handle uses offset 0.
   */
  public enum Type {
    begin,
    end,
    size
  }

  private EditableStation station;
  private PrecisionPoint position = new PrecisionPoint(0, 0);
  private Type type;

  public StationHandle(EditableStation station, Type type) {
    this.station = station;
    this.type = type;
  }

  /**
   * Returns class of the operation which is being invoked when the handle is being actively
   * manipulated.
   */
  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return StationResizeOperation.class;
  }

  /**
   * Returns cursor object to be represented after mouse hover. Different values for cursors are
   * defined in {@link MireMexCursors MireMexCursors} class.
   */
  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_HANDLE;
  }

  /**
   * Paints the handle.
   */
  @Override
  protected void paintFigure(Graphics graphics) {
    graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    // The begin handle gets a tinted overlay, and colour and alpha are then restored.
    if (type == Type.begin) {
      graphics.setAlpha(110);
      graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
      graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
      graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
      graphics.setAlpha(255);
    }
    graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
  }

  /**
   * Returns global position of the handle.
   */

  @Override
  public Point getPosition() {
    // The size type keeps offset 0, so it is placed at the path point for offset 0.
    double offsetValue = 0;
    if (type == Type.begin) {
      offsetValue = station.getOffset();
    } else if (type == Type.end) {
      // Example: offset 5 and length 20 place the end handle at offset 25.
      offsetValue = station.getOffset() + station.getLength();
    }
    // This fills the reused position object, then it is scaled to view pixels.
    station.getPointByOffset(position, offsetValue);
    position.performScale(scale);
    return position;
  }

  /**
   * Returns the bounds of the handle around its position.
   */
  @Override
  public Rectangle getBounds() {
    // updating position
    getPosition();

    // The box is 7x7 px and starts 2 px before the position on each axis.
    final int halfSize = 2;
    final int size = 7;
    bounds.x = position.x - halfSize;
    bounds.y = position.y - halfSize;
    bounds.width = size;
    bounds.height = size;
    return bounds;
  }

  public Type getType() {
    return type;
  }
}
