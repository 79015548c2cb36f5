/*
 * Positions and paints a square clicker handle next to the selected crane of a stacker crane
 * system, for one input/output location. Before each paint it checks whether the location is the
 * system's input, output or neither, and draws an up or down arrow or a gray cross to match.
 * getPosition builds the handle centre from storage cell width, slot depth, height, trolley width
 * and the crane's relative X, all multiplied by the current scale, then applies the system
 * rotation. paintFigure and getBounds both call getPosition, and clicks go to the operation class
 * this handle returns.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.figures.markup.material.StackerCraneSystemFigure;
import com.miremex.graphicaleditor.operations.AbstractClickerHandleOperation;
import com.miremex.graphicaleditor.operations.StackerCraneIOClickerHandleState;
import com.miremex.graphicaleditor.operations.StackerCraneIOClickerOperation;
import com.miremex.graphicaleditor.operations.StackerCraneIOClickerOperationObserver;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemLocationEnum;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class StackerCraneIOClickerHandle extends AbstractClickerHandle {

    private final EditableStackerCraneSystem craneSystem;
    private final StackerCraneIOSystemLocationEnum location;
    private final StackerCraneIOClickerOperationObserver observer;
    /**
     * getPosition rewrites this one point and returns it as is, so every caller gets the same
     * instance and the next call overwrites the value an earlier caller holds.
     */
    private PrecisionPoint position5 = new PrecisionPoint();

    private static final Color grayColor = ColorConstants.gray;
    private static final Color lightBlueColor = ColorConstants.lightBlue;
    /**
     * drawArrow sets this from the storage line colour before each arrow is drawn.
     */
    private Color color = lightBlueColor;

    /**
     * Set on every paint from the alpha of the storage line colour, so the handle fades along with
     * the rack lines.
     */
    private int alpha = 0;

    public StackerCraneIOClickerHandle(EditableStackerCraneSystem craneSystem, StackerCraneIOSystemLocationEnum location, StackerCraneIOClickerOperationObserver observer) {
        this.craneSystem = craneSystem;
        this.location = location;
        this.observer = observer;
        updateState();
    }

    /**
     * Only the crane's system is stored, not the crane, so the handle follows whichever crane the
     * system has selected.
     */
    public StackerCraneIOClickerHandle(EditableStackerCrane crane, StackerCraneIOSystemLocationEnum location, StackerCraneIOClickerOperationObserver observer) {
        craneSystem = crane.getEditableStackerCraneSystem();
        this.location = location;
        this.observer = observer;
        updateState();
    }

    public StackerCraneIOClickerOperationObserver getObserver() {
        return observer;
    }

    private EditableStackerCraneSystem getCraneSystem() {
        return craneSystem;
    }

    private EditableStackerCrane getSelectedCrane() {
        return getCraneSystem().getSelectedCrane();
    }

    /**
     * Input is checked before output, so if both model locations equal this location the state is
     * INPUT. A location matching neither gives NONE.
     */
    private void updateState() {
        StackerCraneIOClickerHandleState state;

        if (getCraneSystem().getModel().getInputSystemLocation() == this.location) {
            state = StackerCraneIOClickerHandleState.INPUT;
        } else if (getCraneSystem().getModel().getOutputSystemLocation() == this.location) {
            state = StackerCraneIOClickerHandleState.OUTPUT;
        } else {
            state = StackerCraneIOClickerHandleState.NONE;
        }

        setCurrentState(state);
    }

    @Override
    public Cursor getMouseDownCursor() {
        return MireMexCursors.GE_GRAB_CLOSED_HAND;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_GRAB_OPEN_HAND;
    }

    /**
     * Takes the smaller of cell width and slot depth, then scales it. For example, width 10, depth
     * 8 and scale 2 give 16, and getWidth and getHeight round that up to whole pixels.
     */
    private float getCellSize()
    {
        return (float)scaleValue(Math.min(craneSystem.getEditableStorage().getCellWidth(), craneSystem.getEditableStorage().getSlotDepth()));
    }

    @Override
    public int getWidth() {
        return (int) Math.ceil(getCellSize());
    }

    @Override
    public int getHeight() {
        return (int) Math.ceil(getCellSize());
    }

    @Override
    public Point getPosition() {
        EditableRackStorage storage = craneSystem.getEditableStorage();
        double f = scaleValue(MaterialUtilities.calculateStackerCraneTrolleyWidthPx((OMStackerCraneSystem) craneSystem.getModel()));

        // A left location moves x in the negative direction. A front location makes y positive
        // and, through doX2, adds the full storage height, so front handles sit beyond the far
        // edge of the storage.
        double doX = (double) (this.location.isLeft() ? -1 : 1);
        double doY = (double) (this.location.isFront() ? 1 : -1);
        double doX2 = this.location.isFront() ? 1.0 : 0.0;

        double cellSize = scaleValue(storage.getCellWidth());
        double craneSystSize = scaleValue(storage.getHeight());
        // With cell width 10, height 50 and scale 1, a front handle gets y = 5 + 50 = 55 and a
        // back handle gets y = -5.
        double y = doY * cellSize / 2.0 + doX2 * craneSystSize;

        double slotDepthSize = scaleValue(storage.getSlotDepth());
        double slotDepthHalf = slotDepthSize / 2.0;
        double x_add = doX * slotDepthHalf;

        // x starts at the crane's relative X and moves outward by half the slot depth plus half
        // the trolley width. With depth 8, trolley 6 and a left location, x = craneX - 4 - 3.
        double x = StackerCraneSystemFigure.getStackerCraneRelativeX(getSelectedCrane(), getScale()) + x_add + (doX * f / 2.0);

        PrecisionPoint preciseBasePoint = new PrecisionPoint();
        preciseBasePoint.setPreciseLocation(scaleValue(craneSystem.getX()), scaleValue(craneSystem.getY()));
        // The base point goes through PointGeometry.rotatePoint with the negated system rotation. The local offset is
        // then added, and the sum goes through PointGeometry.rotatePoint with the positive rotation. Keep this order.
        PointGeometry.rotatePoint(preciseBasePoint, -getCraneSystem().getRotation());

        // x and y are local coordinates in the unrotated frame of the crane system, measured from
        // its origin.
        position5.setPreciseLocation(x, y);

        position5.translate(preciseBasePoint.x, preciseBasePoint.y);
        PointGeometry.rotatePoint(position5, getCraneSystem().getRotation());

        return position5;
    }

    @Override
    public Class<? extends AbstractClickerHandleOperation> getOperationClass() {
        return StackerCraneIOClickerOperation.class;
    }

    /**
     * Narrows to float because the Path and drawLine calls below take float coordinates.
     */
    private static float product(double a, double b)
    {
        return (float)(a * b);
    }

    private double scaleValue(double value) {
        return getScale() * value;
    }

    /**
     * Draws in a local square from 0 to the cell size. The up arrow has its tip at 20% of the
     * height and its shaft ending at 80%, and the down arrow is the mirror image. The shape is
     * both outlined and filled in the storage line colour.
     */
    private void drawArrow(Graphics g, boolean up)
    {
        this.color = Utilities.createSWTColor(craneSystem.getEditableStorage().getModel().getLineColor());

        g.setLineWidthFloat((float)(0.1 * getScale()));

        g.setBackgroundColor(color);
        g.setForegroundColor(color);

        float w = getCellSize();
        float h = getCellSize();

        Path p = new Path(Display.getCurrent());
        try
        {
            if(up)
            {
                p.moveTo(product(w, 0.4), product(h, 0.8));
                p.lineTo(product(w, 0.6), product(h, 0.8));
                p.lineTo(product(w, 0.6), product(h, 0.5));
                p.lineTo(product(w, 0.8), product(h, 0.5));
                p.lineTo(product(w, 0.5), product(h, 0.2));
                p.lineTo(product(w, 0.2), product(h, 0.5));
                p.lineTo(product(w, 0.4), product(h, 0.5));
            }
            else
            {
                p.moveTo(product(w, 0.4), product(h, 0.2));
                p.lineTo(product(w, 0.6), product(h, 0.2));
                p.lineTo(product(w, 0.6), product(h, 0.5));
                p.lineTo(product(w, 0.8), product(h, 0.5));
                p.lineTo(product(w, 0.5), product(h, 0.8));
                p.lineTo(product(w, 0.2), product(h, 0.5));
                p.lineTo(product(w, 0.4), product(h, 0.5));
            }

            p.close();
            g.drawPath(p);
            g.fillPath(p);
        }
        finally
        {
            // An SWT Path holds a native resource, so it is disposed even if drawing throws.
            p.dispose();
        }
    }

    /**
     * Draws two gray diagonals running from 20% to 80% of the cell square, with a line twice as
     * thick as the arrow's.
     */
    private void drawCross(Graphics g)
    {
        g.setLineWidthFloat((float)(0.2 * getScale()));

        g.setBackgroundColor(grayColor);
        g.setForegroundColor(grayColor);

        float w = getCellSize();
        float h = getCellSize();

        DrawUtilities.drawLine(g, product(w, 0.2), product(h, 0.2), product(w, 0.8), product(h, 0.8), null, null, null, 0.0f);
        DrawUtilities.drawLine(g, product(w, 0.2), product(h, 0.8), product(w, 0.8), product(h, 0.2), null, null, null, 0.0f);
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The state is refreshed here so the symbol follows model changes made since the last
        // paint.
        updateState();

        Point p = getPosition();

        alpha = Utilities.getAlphaOfColor(craneSystem.getEditableStorage().getModel().getLineColor());
        g.setAlpha(alpha);

        // Moves to the handle centre, rotates by the system rotation snapped through
        // getFixed45Angle, then shifts back by half a cell. After that the drawing origin is the
        // square's top-left corner and the square turns about its centre.
        g.translate(p.x, p.y);
        g.rotate(Utilities.getFixed45Angle(craneSystem.getRotation()));
        g.translate(-getCellSize() / 2.0f, -getCellSize() / 2.0f);

        g.setAntialias(SWT.ON);
        g.setLineStyle(SWT.LINE_SOLID);

        switch ((StackerCraneIOClickerHandleState) getCurrentState()) {
            case NONE:
                drawCross(g);
                break;

            case INPUT:
                // For an input, a front location draws an up arrow and a back location a down
                // arrow. Output reverses this.
                drawArrow(g, this.location.isFront());
                break;

            case OUTPUT:
                drawArrow(g, !this.location.isFront());
                break;

            default:
                break;
        }
    }

    /**
     * Centres the bounds on the integer position. With width 16 at (100, 50), x = 92, y = 42 and
     * the stored width is 15.
     */
    @Override
    public Rectangle getBounds() {
        Point p = getPosition();

        int width = getWidth();
        int height = getHeight();
        bounds.x = p.x - width / 2;
        bounds.y = p.y - height / 2;
        bounds.width = width - 1;
        bounds.height = height - 1;

        return bounds;
    }

    /**
     * Returns the I/O location this handle stands for.
     */
    public StackerCraneIOSystemLocationEnum getType() {
        return location;
    }
}
