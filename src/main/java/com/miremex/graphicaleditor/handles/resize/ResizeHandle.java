package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * This handle is used to change size of a shape. The color, position and size depend on handle
 * type.
 */
public class ResizeHandle extends AbstractHandle {
  /**
   * Handle codes are bit sets of the MASK_* flags. Examples: E=1, W=1|2, S=4, N=4|8, SE=5, SW=7,
   * NE=13, NW=15. A code also indexes typeAngles, so it must be in 0..15.
   */
  public static final int HANDLE_NW = 15;
  public static final int HANDLE_N = 12;
  public static final int HANDLE_NE = 13;
  public static final int HANDLE_E = 1;
  public static final int HANDLE_SE = 5;
  public static final int HANDLE_S = 4;
  public static final int HANDLE_SW = 7;
  public static final int HANDLE_W = 3;

  /** Adjusts shape width. */
  public static final int MASK_HORIZONTAL = 1;
  /** Places the handle at the left edge instead of the right one. */
  public static final int MASK_HORIZONTAL_INVERTED = 2;
  /** Adjusts shape height. */
  public static final int MASK_VERTICAL = 4;
  /** Places the handle at the top edge instead of the bottom one. */
  public static final int MASK_VERTICAL_INVERTED = 8;

  /**
   * Both thresholds are compared with scaled (screen) sizes.
   */
  public static final int THRESHOLD_HANDLE_SIZE = 20;

  public static final int THRESHOLD_HANDLE_HIDE = 12;

  private int handleType;
  private Cursor cursor;
  private PrecisionPoint position = new PrecisionPoint(0, 0);
  private double[] centerDelta = new double[]{0, 0};

  protected IEditable editable;

  public ResizeHandle(IEditable editable, int handleType) {
    this.editable = editable;
    this.handleType = handleType;
  }

  public int getType() {
    return handleType;
  }

  public void setType(int type) {
    this.handleType = type;
  }

  /**
   * Cursor direction in degrees for each handle code: 0 is N, 90 is E, 180 is S, -90 is W. Indexes
   * that are not handle codes hold 0.
   */
  private static final float[] typeAngles = new float[] {
      0, 90, 0, -90, 180, 135, 0, -135, 0, 0, 0, 0, 0, 45, 0, -45
  };

  /**
   * Returns class of the operation which is being invoked when the handle is being actively
   * manipulated.
   */
  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return ResizeOperation.class;
  }

  /**
   * Returns cursor object to be represented after mouse hover. Different values for cursors are
   * defined in {@link MireMexCursors MireMexCursors} class.
   */
  @Override
  public Cursor getCursor() {
    float angle = typeAngles[handleType];
    // The shape's rotation is added, then wrapped once into the range -180..180.
    if (editable instanceof IRotatable) {
      angle += ((IRotatable) editable).getRotation();
      if (angle > 180) {
        angle -= 360;
      }
      if (angle < -180) {
        angle += 360;
      }
    }
    cursor = getCursor(angle);
    return cursor;
  }

  /**
   * The resize cursor for a direction in degrees (0 N, 90 E, 180 S, -90 W), rotated shapes included.
   */
  public static Cursor getCursor(float angle) {
    Cursor cursor;
    // Any angle is first brought into -180..180, e.g. 270 gives -90 (W).
    angle = ((angle % 360) + 540) % 360 - 180;
    // Eight 45-degree sectors centred on the compass directions. Both ends beyond +-157.5 map to
    // S. Example: 100 is below 112.5, so the cursor is E.
    if (angle < -(90 + 67.5)) {
      cursor = MireMexCursors.GE_SIZES;
    } else if (angle < -(90 + 22.5)) {
      cursor = MireMexCursors.GE_SIZESW;
    } else if (angle < -(90 - 22.5)) {
      cursor = MireMexCursors.GE_SIZEW;
    } else if (angle < -(90 - 67.5)) {
      cursor = MireMexCursors.GE_SIZENW;
    } else if (angle < (90 - 67.5)) {
      cursor = MireMexCursors.GE_SIZEN;
    } else if (angle < (90 - 22.5)) {
      cursor = MireMexCursors.GE_SIZENE;
    } else if (angle < (90 + 22.5)) {
      cursor = MireMexCursors.GE_SIZEE;
    } else if (angle < (90 + 67.5)) {
      cursor = MireMexCursors.GE_SIZESE;
    } else {
      cursor = MireMexCursors.GE_SIZES;
    }
    return cursor;
  }

  /**
   * Returns size of the handle, or 0 if the handle should not be painted.
   */
  @Override
  protected int getHandleSize() {
    // The editable must be IResizable here, otherwise the cast fails.
    IResizable editable = (IResizable) this.editable;
    double width = getScale() * editable.getWidth();
    double height = getScale() * editable.getHeight();

    boolean h = hasMask(MASK_HORIZONTAL);  // horizontal
    boolean v = hasMask(MASK_VERTICAL);  // vertical

    // Don't show ResizeHandle if element is small
    if (width <= THRESHOLD_HANDLE_HIDE && v && !h) {
      return 0;
    }
    if (height <= THRESHOLD_HANDLE_HIDE && !v && h) {
      return 0;
    }

    // The handle is 4 px when the smaller side is 20 px or less, otherwise 6 px.
    return Math.min(width, height) <= THRESHOLD_HANDLE_SIZE ? 4 : 6;
  }

  /**
   * Paints the handle.
   */
  @Override
  protected void paintFigure(Graphics graphics) {
    // A size of 0 means the handle is hidden, so nothing is drawn.
    if (getHandleSize() <= 0) {
      return;
    }
    graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    // The NW handle of a storage is tinted to set it apart.
    if (handleType == HANDLE_NW && editable instanceof EditableStorage) {
      graphics.setAlpha(110);
      graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
      graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
      graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
      graphics.setAlpha(255);
    }
    graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
  }


  @Override
  public Point getPosition() {
    IResizable editable = ((IResizable) this.editable);
    // The values are copied so the editable's own array is not modified.
    double[] editableCenterDelta = editable.getCenterDelta();
    centerDelta[0] = editableCenterDelta[0];
    centerDelta[1] = editableCenterDelta[1];
    // Half the width goes toward the right edge, or the left edge when inverted. Example: width 40
    // inverted gives -20 before scaling.
    if (hasMask(MASK_HORIZONTAL)) {
      centerDelta[0] += 0.5 * editable.getWidth() * (hasMask(MASK_HORIZONTAL_INVERTED) ?
          -1.0 : 1.0);
    }
    centerDelta[0] *= scale;
    if (hasMask(MASK_VERTICAL)) {
      centerDelta[1] += 0.5 * editable.getHeight() * (hasMask(MASK_VERTICAL_INVERTED) ?
          -1.0 : 1.0);
    }
    centerDelta[1] *= scale;
    // The delta is relative to the shape origin, so it is rotated about (0,0) before being added
    // to the scaled origin.
    if (this.editable instanceof IRotatable) {
      Utilities.rotatePoints(centerDelta, ((IRotatable) this.editable).getRotation(), 0, 0);
    }
    IPositionable editable1 = (IPositionable) this.editable;
    position.setPreciseLocation(editable1.getX(), editable1.getY());
    position.performScale(scale);
    position.translate(centerDelta[0], centerDelta[1]);
    return position;
  }

  /**
   * True if any bit of the mask is set in the handle code.
   */
  protected boolean hasMask(int mask) {
    if ((handleType & mask) > 0) {
      return true;
    } else {
      return false;
    }
  }

}
