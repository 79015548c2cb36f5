/*
 * Places and draws a small square handle on a side-road element, at its begin, its end or a point
 * that controls its width. getPosition finds a point along the parent Road from the element's
 * shifted offset, length and sign. For the size handle it then pushes that point out by the
 * element's width, and when the parent is not a Road it uses the element's own x/y instead.
 * getBounds calls getPosition first, so the shared position field is fresh before the box is
 * built, and paintFigure draws into those bounds. Drags are handled by ParkingLotResizeOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ParkingLotResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;

/**
 * This handle is used to modify start and end position of parking lot area and to change its size.
 *
 */

public class ParkingLotHandle extends AbstractHandle {

  public enum Type {
    begin,
    end,
    size
  }

  private AbstractEditableSideRoadElement<?> sideRoadElement;
  /**
   * getPosition writes into this field and returns it, so every call overwrites the point returned
   * by the previous one.
   */
  private PrecisionPoint position = new PrecisionPoint(0, 0);
  private Type type;

  public ParkingLotHandle(AbstractEditableSideRoadElement<?> sideRoadElement, Type type) {
    this.sideRoadElement = sideRoadElement;
    this.type = type;
  }

  /**
   * Returns class of the operation which is being invoked when the handle is being actively
   * manipulated.
   */
  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return ParkingLotResizeOperation.class;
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
    // The begin handle gets an extra translucent overlay so it can be told apart; background
    // colour and alpha are restored afterwards so later painting is unaffected.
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
    AbstractSideRoadMarkup model = sideRoadElement.getModel();
    AbstractModelElement parent = model.getParent();
    // The sign gives the direction along the road; a negative sign means the lot runs toward lower
    // offsets.
    double sign = sideRoadElement.getSign();
    if (parent instanceof Road) {
      Road road = (Road)parent;
      double startOffset = sideRoadElement.getShiftedOffset();
      if (type == Type.end) {
        // End lies one signed length from the start and is clamped at 0, e.g. offset 10, length
        // 25, sign -1 gives max(0, -15) = 0.
        startOffset = Math.max(0, startOffset + sign * sideRoadElement.getLength());
      } else if (type == Type.size) {
        // Half the length is added whatever the sign is.
        startOffset += sideRoadElement.getLength()/2;
      } else if (type == Type.begin && sign < 0) {
        // With a negative sign the begin offset is raised to at least the length, e.g. offset 10
        // and length 25 give 25.
        startOffset = Math.max(startOffset, sideRoadElement.getLength());
      }
      sideRoadElement.getPointByOffset(position, startOffset);
      if (type == Type.size) {
        // The road's offset vector at that point is rescaled to sign times width, and the handle
        // is shifted from the path point by it.
        Vector vector = PathPositions.getOffsetVector(road, startOffset);
        PointGeometry.setMagnitude(vector, sign * sideRoadElement.getWidth());
        position.translate(vector.x, vector.y);
      }
    } else {
      IPositionable positionable = sideRoadElement;
      position.setPreciseLocation(positionable.getX(), positionable.getY());
    }

    // Everything above is in model units; scaling comes last.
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

    final int halfSize = 2;
    final int size = 7;
    // The box starts 2 px left of and above the position and is 7 px wide.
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
