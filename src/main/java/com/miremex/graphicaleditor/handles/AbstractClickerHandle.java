/*
 * Base draw2d figure for clicker handles: it centres a getWidth() by getHeight() box on
 * getPosition(), uses that box for hit testing, and paints by choosing colours from the wrong flag
 * before handing off to paintFigure. Subclasses supply the size, position and drawing; scale and
 * the current operation state are only stored here.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.ClickerHandleOperationState;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public abstract class AbstractClickerHandle extends Figure implements IClickerHandle, ScalableFigure {
    private double scale = 1;
    private Point position;
    private ClickerHandleOperationState currentState;
    private boolean wrong;

    /**
     * Zero by default, so getBounds is empty and containsPoint returns false until a subclass
     * returns a real size.
     */
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setWrong(boolean wrong) {
        this.wrong = wrong;
    }

    public boolean isWrong() {
        return wrong;
    }

    public boolean containsPoint(int x, int y) {
        return containsPoint(x, y, 0);
    }

    /**
     * The box is half-open and widened by tolerance on every side: for width 6 and tolerance 2,
     * relative x from -2 through 7 counts as a hit.
     */
    public boolean containsPoint(int x, int y, int tolerance) {
        Rectangle bounds = getBounds();
        if (bounds.width <= 0 || bounds.height <= 0) {
            return false;
        }
        x -= bounds.x;
        y -= bounds.y;
        boolean right = x >= -tolerance;
        boolean left = x < (bounds.width + tolerance);
        boolean top = y >= -tolerance;
        boolean bottom = y < (bounds.height + tolerance);
        if (left && right && top && bottom) {
            return true;
        } else {
            return false;
        }
    }

    protected void prepareGraphics(Graphics graphics) {
        graphics.setBackgroundColor(DEFAULT_HANDLE_BACKGROUND_COLOR);
        graphics.setForegroundColor(isWrong() ? DEFAULT_HANDLE_WRONG_COLOR : DEFAULT_HANDLE_FOREGROUND_COLOR);
        graphics.setAntialias(SWT.OFF);
    }

    /**
     * Only prepareGraphics and paintFigure run, so this figure's border and children are not
     * painted here.
     */
    public void paint(Graphics graphics) {
        prepareGraphics(graphics);
        paintFigure(graphics);
    }

    public ClickerHandleOperationState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(ClickerHandleOperationState currentState) {
        this.currentState = currentState;
    }

    /**
     * Rewrites and returns the inherited bounds rectangle itself, so callers share one instance;
     * position (10,20) with size 6x5 gives x 7, y 18, because the halves are truncated.
     */
    public Rectangle getBounds() {
        Point point = getPosition();
        int width = getWidth();
        int height = getHeight();
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        bounds.x = point.x - halfWidth;
        bounds.y = point.y - halfHeight;
        bounds.width = width;
        bounds.height = height;
        return bounds;
    }

    public Point getPosition() {
        return position;
    }
}
