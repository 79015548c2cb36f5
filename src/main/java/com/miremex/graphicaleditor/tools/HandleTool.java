/*
 * Drives one drag of an editor handle from press to release. The constructor records the press
 * position and modifier keys. `activate` asks the current editor for the operation class the
 * handle names and seeds it with the absolute start point. Each mouse move feeds the new point to
 * that operation and refreshes status text, validity feedback and cursor. A left-button release
 * either commits and runs a command or rolls back, while Escape and focus loss roll back and
 * return to the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class HandleTool extends AbstractEditTool {

    AbstractHandle handle;
    /**
     * One `Point` is reused for every event and handed to the operation, so it is overwritten on
     * each move.
     */
    private Point location = new Point();
    private IEditor editor;
    /**
     * Last validity reported to the editor, so feedback is refreshed only when validity flips
     * rather than on every move.
     */
    private boolean lastValid = true;
    private int modifiers;

    public HandleTool(AbstractHandle handle, MouseEvent me) {
        this.handle = handle;
        location.x = me.x;
        location.y = me.y;
        modifiers = me.stateMask;
    }


    @Override
    public void activate(ToolManager mgr) {
        super.activate(mgr);
        editor = getViewer().getCurrentEditor();
        // The operation type comes from the handle; the handle itself is passed in only when the
        // operation is a handle operation.
        AbstractEditOperation op = editor.createOperation(handle.getOperationClass());
        if (op instanceof AbstractHandleOperation) {
            ((AbstractHandleOperation) op).setHandle(handle);
        }
        op.setSnapManager(editor.getViewer().getSnapManager());
        op.setModifiers(modifiers);
        setOperation(op);
        // Converts the recorded view coordinates to absolute ones in place before the operation
        // sees them.
        translateEventToAbsolute(location);
        // A copy is stored as the start, because `location` keeps being mutated by `mouseMove` and
        // sharing it would drag the start point along with the cursor.
        getOperation().setStartLocation(location.getCopy());
        getOperation().setLocation(location);
    }


    @Override
    public void deactivate() {
        getViewer().setCursor(handle.getCursor());
        setCoordinatesStatus("");
        super.deactivate();
    }


    @Override
    public boolean mouseMove(MouseEvent me) {
        location.x = me.x;
        location.y = me.y;
        translateEventToAbsolute(location);
        getOperation().setLocation(location);
        getOperation().update();

        setCoordinatesStatus(getOperation().getCoordinatesMessage());
        // Only operations that validate report feedback, and only on a change; the editor receives
        // the negated validity, that is whether the state is now invalid.
        if (getOperation().isValidation() && lastValid != getOperation().isValid()) {
            ((AbstractEditor) editor).updateFeedbackOperation(getOperation().getClass(), !getOperation().isValid());
            lastValid = getOperation().isValid();
        }
        if (getViewer().getCursor() != handle.getDragCursor()) {
            getViewer().setCursor(handle.getDragCursor());
        }
        return true;
    }


    @Override
    public boolean mouseUp(MouseEvent mo) {
        if (mo.button == 1) {
            // `&&` binds tighter than `||`, so this reads as (activated and not validating) or
            // valid; a valid operation is committed regardless of activation.
            if (isActivated() && !getOperation().isValidation() || getOperation().isValid()) {
                getOperation().commit();

                AbstractCommand command = (AbstractCommand) editor.createCommand();
                if (command != null) {
                    // The command-stack label is taken from the handle operation's
                    // `getOperationString`.
                    command.executeInStack(((AbstractHandleOperation) getOperation()).getOperationString());
                }
            } else {
                getOperation().rollback();
            }
            // Both the commit and rollback paths return to the default tool, but only while this
            // tool is still active.
            if (isActivated()) {
                getToolManager().setDefaultTool();
            }
        }
        return true;
    }


    @Override
    public boolean keyDown(KeyEvent event) {
        if (event.character == SWT.ESC) {
            getOperation().rollback();
            getToolManager().setDefaultTool();
            return true;
        } else {
            return super.keyDown(event);
        }
    }


    @Override
    public boolean focusLost(FocusEvent event) {
        getOperation().rollback();
        getToolManager().setDefaultTool();
        return true;
    }


    @Override
    public Cursor getCursor() {
        return handle.getDragCursor();
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent me) {
        // With Shift, the point is the handle location divided by its scale, e.g. a handle at
        // (200,100) at scale 2 gives (100,50), passed with the first selected element.
        if (isModifier(me, SHIFT)) {
            PrecisionPoint p = new PrecisionPoint(getOperation().getStartLocation());
            p.setLocation(handle.getLocation());
            p.scale(1.0 / handle.getScale());
            DoubleClickWrapper.figureShiftDoubleClicked(getViewer().getSelectedElements().iterator().next(), p, getViewer());
        } else {
            DoubleClickWrapper.handleDoubleClicked(handle, getViewer());
        }
        return true;
    }
}
