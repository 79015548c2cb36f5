/*
 * Draws a blue-outlined diamond handle on a storage element. The handle sits at the storage's
 * horizontal centre, at a height that depends on the model's layout type and on whether it is the
 * left or right handle, and is then rotated with the storage. getBounds refreshes the position
 * through getPosition before building a 9-pixel box around it. Dragging uses
 * StorageAreaResizeOperation, and the cursor is picked from the storage rotation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StorageAreaResizeOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * Multi purpose handle which deals with the area of the Storage and the storage itself, i.e. Rack or an Aisle.
 *
 */
public class StorageHandle extends AbstractHandle {

  /**
   * Either HANDLE_LEFT or HANDLE_RIGHT; getPosition treats any value other than HANDLE_LEFT as the
   * right handle.
   */
  private int type;
  public static final int HANDLE_LEFT = 0;
  public static final int HANDLE_RIGHT = 1;
  PrecisionPoint position = new PrecisionPoint();
  EditableStorage storage;

  public StorageHandle(IEditable ed, int type) {
    this.type = type;
    // Any IEditable that is not an EditableStorage makes this cast throw ClassCastException.
    this.storage = (EditableStorage) ed;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    final int size = 3;
    // Drawing is relative to position: a 6x6 square rotated 45 degrees forms the diamond, then
    // four unrotated blue lines outline it at size + 1 from the centre.
    graphics.translate(position.x, position.y);
    graphics.rotate(45);
    graphics.fillRectangle(-size, -size, size * 2, size * 2);
    graphics.rotate(-45);
    graphics.setForegroundColor(ColorConstants.blue);
    graphics.drawLine(0, -(size + 1), size + 1, 0);
    graphics.drawLine(size + 1, 0, 0, size + 1);
    graphics.drawLine(0, size + 1, -(size + 1), 0);
    graphics.drawLine(-(size + 1), 0, 0, -(size + 1));
  }

  /**
   * Returns current bounds of this handle.
   *
   * @see org.eclipse.draw2d.Figure#getBounds()
   */
  @Override
  public Rectangle getBounds() {
    getPosition();
    final int size = 3;
    final int offset = size + 1;
    // With offset 4 and width 9 the box covers the outline, e.g. x = 10.2 gives ceil 11, so the
    // box spans 7 to 15.
    bounds.x = (int) Math.ceil(position.x) - offset;
    bounds.y = (int) Math.ceil(position.y) - offset;
    bounds.width = size * 3;
    bounds.height = size * 3;
    return bounds;
  }


  /**
   * @return global position of the handle
   */
  @Override
  public Point getPosition() {
    double xe = scale * (storage.getX() + storage.getWidth()/2);
    double ye = 0;
    double aisleHeight = storage.getAisleHeght();
    double rightAisleHeight = storage.getRightAisleHeight();
    double storageHeight = storage.getStorageHeght();
    // For oneAisle the handle sits below aisle plus storage or above the top. For twoAisles the
    // left handle goes above the top and the right one below the storage and right aisle. For
    // twoStorages the left handle sits at the storage bottom and the right one an aisle lower. For
    // any other type ye stays 0.
    switch (storage.getModel().getType()) {
      case oneAisle:
        if (storage.isAisleBelow()) {
          ye = scale * (storage.getY() + aisleHeight + storageHeight);
        } else {
          ye = scale * (storage.getY() - Math.abs(aisleHeight));
        }
        break;
      case twoAisles:
        if (getType() == HANDLE_LEFT) {
          ye = scale * (storage.getY() - Math.abs(aisleHeight));
        } else {
          ye = scale * (storage.getY() + Math.abs(rightAisleHeight) + storageHeight);
        }
        break;
      case twoStorages:
        if (getType() == HANDLE_LEFT) {
          ye = scale * (storage.getY() + storageHeight);
        } else {
          ye = scale * (storage.getY() + storageHeight + Math.abs(aisleHeight));
        }
        break;
    }
    double[] handlePos = new double[]{xe, ye};
    // Rotation is about the scaled storage x/y, so the handle follows the rotated shape.
    Utilities.rotatePoints(handlePos, storage.getRotation(), scale * storage.getX(), scale * storage.getY());
    position.setPreciseLocation(handlePos[0], handlePos[1]);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return StorageAreaResizeOperation.class;
  }

  @Override
  public Cursor getCursor() {
    // Adding 22.5 and folding values over 180 lets opposite directions share a cursor, and
    // 45-degree bins then pick it; rotation 0 gives 22.5, which selects GE_SIZEN.
    double angle = PointGeometry.normalizeAngle(storage.getRotation() + 22.5);
    if (angle > 180) {
      angle -= 180;
    }
    if (0 < angle && angle <= 45) {
      return MireMexCursors.GE_SIZEN;
    } else if (45 < angle && angle <= 90) {
      return MireMexCursors.GE_SIZENE;
    } else if (90 < angle && angle <= 135) {
      return MireMexCursors.GE_SIZEW;
    } else return MireMexCursors.GE_SIZENW;
  }

  public int getType() {
    return type;
  }
}
