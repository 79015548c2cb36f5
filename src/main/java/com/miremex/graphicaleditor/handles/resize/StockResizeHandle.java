package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StockResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle for resizing a stock. It is placed 4 px right of and below the scaled point at X +
 * width/2, Y + height/2.
 */
public class StockResizeHandle extends AbstractHandle {

  private EditableStock stock;
  /**
   * The position keeps integer coordinates, taken from the PrecisionPoint on each call.
   */
  private Point position = new Point(0, 0);

  public StockResizeHandle(EditableStock stock) {
    this.stock = stock;
  }

  /**
   * Returns class of the operation which is being invoked when the handle is being actively
   * manipulated.
   */
  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return StockResizeOperation.class;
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
    // The offset is added after scaling, so the gap stays 4 px at any zoom. Example: x 100, width
    // 40, scale 2 gives 240 + 4 = 244.
    double offset = 4.0;
    position.setLocation(new PrecisionPoint(
        (stock.getX() + stock.getWidth() / 2.0) * scale + offset,
        (stock.getY() + stock.getHeight() / 2.0) * scale + offset
    ));
    return position;
  }
}
