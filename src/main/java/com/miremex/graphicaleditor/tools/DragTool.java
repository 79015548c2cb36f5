/*
 * Moves or clones the selected diagram objects by a mouse drag or by arrow keys, through an
 * operation object that the current editor creates. A drag starts when initDragging has recorded
 * the press point and then checkMouseDragStarted or checkKeyboardDragStarted reports a real drag.
 * activate then converts that point to model coordinates and builds a move or clone operation,
 * which mouse moves or arrow keys keep updating. During a mouse drag, holding Ctrl or Shift swaps
 * in a clone or disconnect operation, and releasing the key swaps back to move. Releasing the
 * mouse or arrow key commits the operation and runs it as a stack command, while Escape or lost
 * focus during a mouse drag rolls it back; every path ends by restoring the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.EOEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.ui.ErrorDialogs;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

/**
 * Drag tool handles item dragging. For items dragging to be possible, {@link MoveOperation} or
 * {@link CloneOperation} must be supported for the selected objects; {@link DisconnectOperation}
 * is used while Shift is held.
 */
public class DragTool extends AbstractEditTool {
  
  /**
   * Distance in event coordinates that the pointer must exceed on at least one axis before
   * movement counts as a drag; a move of exactly 5 on both axes does not start one.
   */
  private static final int dragThreshold = 5;
  /**
   * Holds the press point in event coordinates until activate converts it to model coordinates; it
   * is then the start location of every operation created during this drag, including ones swapped
   * in by Ctrl or Shift.
   */
  protected PrecisionPoint initLocation = new PrecisionPoint();
  /**
   * Last model location given to the operation; when Ctrl or Shift swaps the operation, the new
   * one starts from here so the objects stay under the pointer.
   */
  private PrecisionPoint currentLocation = new PrecisionPoint();
  
  protected boolean initiatedByMouse = false;
  
  /**
   * Modifier mask saved by the last checkMouseDragStarted call; activate uses it to choose between
   * move and clone. Keyboard drags never set it, so they reuse whatever value is left, 0 at first.
   */
  private int modifierState = 0;

  protected boolean initiatedByKeyboard = false;
  
  /**
   * Validity that the editor feedback last showed; it is reset to true on each activation, so the
   * first invalid update of a new drag switches the feedback to its invalid look.
   */
  private boolean operationValid = true;

  private IEditor editor;

  /**
   * Does its setup only when the superclass accepted the activation, so a refused activation
   * leaves the editor and operation untouched.
   */
  public void activate(ToolManager tm) {
    super.activate(tm);
    if (isActivated()) {
      editor = getViewer().getCurrentEditor();
      
      // Converts the stored press point to model coordinates before any operation receives it as
      // its start location.
      translateEventToModel(this.initLocation);
      
      operationValid = true;
      createOperation(modifierState);
    }
  }

  /**
   * Chooses move unless MOD1 is held, and clone when MOD1 is held or move is unsupported; for
   * example MOD1 pressed with clone supported gives a clone operation and the clone cursor. If
   * neither operation is supported, the current operation is left as it was and may stay null.
   */
  protected void createOperation(int stateMask) {
    if ((stateMask & SWT.MOD1) == 0 && editor.supportsOperation(MoveOperation.class)) {
      setOperation(editor.createOperation(MoveOperation.class));
      getViewer().setCursor(MireMexCursors.GE_MOVE);
    } else if (editor.supportsOperation(CloneOperation.class)) {
      setOperation(editor.createOperation(CloneOperation.class));
      getViewer().setCursor(MireMexCursors.GE_CLONE);
    } 
    
    if (getOperation() != null) {
      getOperation().setSnapManager(editor.getViewer().getSnapManager());
      
      getOperation().setStartLocation(initLocation);
      
      // The start location is initLocation itself while the current location is a copy, so the two
      // points are separate objects.
      getOperation().setLocation(initLocation.getCopy());
      
      getOperation().setModifiers(stateMask);
    }
  }
  
  /**
   * Clears both start flags so the next activation begins in neither mouse nor keyboard mode, and
   * empties the coordinates status text.
   */
  public void deactivate() {
    initiatedByKeyboard = false;
    initiatedByMouse = false;
    getViewer().setCursor(MireMexCursors.GE_NORMAL);
    setCoordinatesStatus("");
    super.deactivate();
  }

  /**
   * Must be called on mouse press, before checkMouseDragStarted and activate, because both measure
   * from this point.
   */
  public void initDragging(MouseEvent evt) {
    initLocation.setLocation(evt.x, evt.y);
  }

  boolean checkMouseDragStarted(MouseEvent evt) {
    // Example: press at (100, 100) and move to (104, 106); |4| > 5 is false but |6| > 5 is true,
    // so the drag starts.
    this.initiatedByMouse = Math.abs(evt.x - initLocation.x) > dragThreshold || Math.abs(evt.y - initLocation.y) > dragThreshold;
    this.modifierState = evt.stateMask;
    return initiatedByMouse;
  }

  public boolean mouseMove(MouseEvent evt) {
    // Without an operation there is nothing to drag, so the tool hands control back to the default
    // tool.
    if (getOperation() == null) {
      finish();
      return true;
    }
    
    //in case of keyboard dragging we use arrow keys to move figures, so mouse movement is ignored
    if (!initiatedByKeyboard && initiatedByMouse) {
      currentLocation.setPreciseLocation(evt.x, evt.y); 
      translateEventToModel(currentLocation);
      getOperation().setLocation(currentLocation);
      getOperation().update();
      
      //feedbacks are updated only when the validity of the operation changes
      if (getOperation().isValidation() && operationValid != getOperation().isValid()) {
        ((AbstractEditor) editor).updateFeedbackOperation(getOperation().getClass(), !getOperation().isValid());
        operationValid = getOperation().isValid();
      }
      
      setCoordinatesStatus(getOperation().getCoordinatesMessage());
      return true;
    } else {
      // Keyboard drags and mouse movement below the threshold are left to the superclass.
      return super.mouseMove(evt);
    }
  }

  public boolean mouseUp(MouseEvent evt) {
    if (getOperation() == null) {
      finish();
      return true;
    }
    
    if (!initiatedByKeyboard && initiatedByMouse) {
      // An operation that validates and is currently invalid is undone; all others are committed
      // and turned into a command.
      if (getOperation().isValidation() && !getOperation().isValid()) {
        getOperation().rollback();
      } else {
        getOperation().commit();
        createCommand();
      }
      
      // createCommand can already switch to the default tool when cloned elements are not allowed
      // in the container, so finish runs only if this tool is still active.
      if (isActivated()) {
        finish();
      }
    }
    // The event always reaches the superclass as well, even after the drag has finished.
    return super.mouseUp(evt);
  }

   protected void finish() {
     getToolManager().setDefaultTool();
  }

  /**
   * Also records the result in initiatedByKeyboard, which makes mouseMove and mouseUp ignore the
   * mouse for the rest of this drag; for example Ctrl+Right returns false.
   */
  boolean checkKeyboardDragStarted(KeyEvent event) {
    //in order not to move objects on ctrl+arrow accidentally
    initiatedByKeyboard = isArrowKey(event.keyCode) && (event.stateMask & CTRL) == 0;
    return initiatedByKeyboard;
  }
  
  protected boolean isArrowKey(int keyCode) {
    return keyCode == SWT.ARROW_LEFT || keyCode == SWT.ARROW_RIGHT ||
        keyCode == SWT.ARROW_UP || keyCode == SWT.ARROW_DOWN;
  }

  public boolean keyDown(KeyEvent evt) {
    if (this.initiatedByMouse  && evt.keyCode == CTRL){
      if (!(getOperation() instanceof CloneOperation)) {
          if (editor.supportsOperation(CloneOperation.class)) {
            // The current operation's preview is undone before the clone operation is built from
            // the same start and current points.
            getOperation().rollback();
            setOperation(editor.createOperation(CloneOperation.class));
            getOperation().setSnapManager(editor.getViewer().getSnapManager());
            getOperation().setStartLocation(initLocation);
            getOperation().setLocation(currentLocation);
            getOperation().update();
            
            //call it here, because mouse move is not fired
            updateCursor();
            return true;
          }
      }
    } else if (this.initiatedByMouse && evt.keyCode == SHIFT){
      if (!(getOperation() instanceof DisconnectOperation)) {
        if (editor.supportsOperation(DisconnectOperation.class)) {
          // Undoes the current operation before the disconnect operation takes over from the same
          // start and current points.
          getOperation().rollback();
          setOperation(editor.createOperation(DisconnectOperation.class));
          getOperation().setSnapManager(editor.getViewer().getSnapManager());
          getOperation().setStartLocation(initLocation);
          getOperation().setLocation(currentLocation);
          getOperation().update();
          //call it here, because mouse move is not fired
          updateCursor();
          return true;
        }
      }
    } else if (this.initiatedByKeyboard && isArrowKey(evt.keyCode)) {
      if (getOperation() == null) {
        finish();
        return true;
      }
      // Steps from the operation's own location rather than from the pointer, so repeated presses
      // add up; a fresh copy keeps the operation's point from being changed directly.
      currentLocation = new PrecisionPoint(getOperation().getLocation());
      
      boolean snap = getOperation().getSnapManager().isEnabled();
      GridLayer grid = (GridLayer) getViewer().getLayer("Grid Layer");
      
      //Shift or Alt inverts snapping: a grid step when the result is on, one unit otherwise
      Dimension framed = getDelta(evt, snap ^ (evt.stateMask & (SHIFT | ALT)) > 0 ? grid.getSpacing() : 1);
      currentLocation.translate(framed);
      getOperation().setLocation(currentLocation);
      
      //snapping is off while the operation is updated for a key step
      getOperation().getSnapManager().setEnabled(false);
      getOperation().update();
   
      // The saved flag is restored so the user's snapping setting survives the key step.
      getOperation().getSnapManager().setEnabled(snap);
      
      return true;
    }
   
    return super.keyDown(evt);
  }

  /**
   * Returns a zero-size dimension for keys that are not arrows; for example per 10 with ARROW_UP
   * gives (0, -10).
   */
  protected Dimension getDelta(KeyEvent evt, int per) {
    Dimension dimension = new PrecisionDimension();
    if (evt.keyCode == SWT.ARROW_LEFT) {
      dimension.setSize(-per, 0);
    } else if (evt.keyCode == SWT.ARROW_RIGHT) {
      dimension.setSize(per, 0);
    } else if (evt.keyCode == SWT.ARROW_UP) {
      dimension.setSize(0, -per);
    } else if (evt.keyCode == SWT.ARROW_DOWN) {
      dimension.setSize(0, per);
    }
    return dimension;
  }

  public boolean keyUp(KeyEvent evt) {
    // Escape cancels only mouse drags; a keyboard drag ignores it here and passes it to the
    // superclass.
    if (this.initiatedByMouse && evt.character == SWT.ESC){
      getOperation().rollback();
      finish();
      return true;
    }
    
    if (this.initiatedByMouse  && evt.keyCode == CTRL ) {
      //the clone operation switches back to move
      if (getOperation() instanceof CloneOperation) {
        if (editor.supportsOperation(MoveOperation.class)) {
          getOperation().rollback();
          setOperation(editor.createOperation(MoveOperation.class));
          getOperation().setSnapManager(editor.getViewer().getSnapManager());
          getOperation().setStartLocation(initLocation);
          getOperation().setLocation(currentLocation);
          getOperation().update();
          //call here, because mouse move is not fired
          updateCursor();
          return true;
        }
      }

    } else if (this.initiatedByMouse && evt.keyCode == SHIFT) {
      if (getOperation() instanceof DisconnectOperation) {
        if (editor.supportsOperation(MoveOperation.class)) {
          getOperation().rollback();
          setOperation(editor.createOperation(MoveOperation.class));
          getOperation().setSnapManager(editor.getViewer().getSnapManager());
          getOperation().setStartLocation(initLocation);
          getOperation().setLocation(currentLocation);
          getOperation().update();
          //call it here, because mouse move is not fired
          updateCursor();
          return true;
        }
      }
    } else if (this.initiatedByKeyboard && isArrowKey(evt.keyCode)) {
      // Releasing an arrow key ends the keyboard drag, so all presses made before the first
      // release become one command.
      getOperation().commit();
      //creates a command using operation data
      createCommand();
      
      if (isActivated()) {
        finish();
      }
      return true;
    }
    
    return super.keyUp(evt);
  }
  
  public boolean focusLost(org.eclipse.swt.events.FocusEvent e) {
    // Only mouse drags are rolled back on focus loss; keyboard drags pass the event to the
    // superclass.
    if (this.initiatedByMouse) {
      getOperation().rollback();
      finish();
      return true;
    }
    
    return super.focusLost(e);
  }
  
  public org.eclipse.swt.graphics.Cursor getCursor() {
    // During a mouse drag a disconnect operation falls through to the normal cursor, as does any
    // drag not started by the mouse.
    if (initiatedByMouse) {
      if (getOperation() instanceof CloneOperation) {
        return MireMexCursors.GE_CLONE;
      } else if (getOperation() instanceof MoveOperation){
        return MireMexCursors.GE_MOVE;
      }
      
    } 
    
    return MireMexCursors.GE_NORMAL;
    
  }
  
  public boolean isCatchAll() {
    return true;
  }
  
  /**
   * For a clone, collects the elements from the editor's command, which is either one element
   * command or a compound of element commands. It checks that they are allowed in the viewer's
   * container, wraps the base command in a CloneCommand, runs it and selects the created
   * instances. For a move, runs the editor's command unless it is empty. Any exception is logged
   * and swallowed, so the caller still finishes the tool.
   */
  protected void createCommand() {
    try {
      if (getOperation() instanceof CloneOperation) {
        EditCommand common = (EditCommand) this.editor.createCommand();
        if (common == null) {
          return;
        }

        // Stays empty when the base command is neither an element nor a compound command, and it
        // is checked in that state.
        ArrayList elements = new ArrayList<>(1);
        if (common.getBaseCommand() instanceof ElementCommand) {
          elements.add(((ElementCommand) common.getBaseCommand()).getElement()); 
        } else if (common.getBaseCommand() instanceof CompoundCommand){
          CompoundCommand cc = (CompoundCommand) common.getBaseCommand();
          
          for (ElementCommand c : (Collection<ElementCommand>) cc.getCommands()) {
            elements.add(c.getElement());
          }
        }

        //check that the cloned elements may be placed into the container
        if (!ErrorDialogs.checkElementsAllowed(getViewer().getContainerElement(), elements)) {
          // When the elements are not allowed, nothing is executed; the tool switches back and the
          // selection is cleared.
          getViewer().getToolManager().setDefaultTool();
          getViewer().setSelectionEmpty(true);
          
          return;
        } 
        
        CloneCommand cloneCommand = new CloneCommand(this.getViewer().getContainerElement(), common.getBaseCommand());
        
        //EO editor may add extra commands to the clone command
        if (this.editor instanceof EOEditor) {
          ((EOEditor) this.editor).addCloneExtraCommand(cloneCommand);
        }
      
        FigureCanvasViewer viewer2 = getViewer();
        cloneCommand.executeInStack(((CloneOperation) getOperation()).getOperationString());
         
        if (viewer2 != null) {
          viewer2.setSelectionToElements(cloneCommand.getCreatedInstances(), true);
        }
        return;
      }
      
      if (getOperation() instanceof MoveOperation) {
        AbstractCommand command = (AbstractCommand) this.editor.createCommand();
        if (command != null) {
          if (command.isEmpty()) {
            return;
          }
          command.executeInStack(((MoveOperation) getOperation()).getOperationString());
        }
      }
    } catch (Exception e) {
      ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
    }
   
  } 
}
