/*
 * Takes over input from a parent tool for a while to scroll the viewer. The parent starts it in
 * one of three ways: rememberPanStart plus beginPanIfDragged for a right-button drag, handlePanKey
 * for a held space bar, or handlePanKey for MOD1 with an arrow key. While it is active, mouse
 * moves shift the viewer offset by the pointer delta and arrow keys shift it by a quarter of the
 * visible area. Releasing the button or key, or losing focus, returns control to the parent. The
 * panning, keyPanning and mouseHeld flags record the running mode and are reset in activate.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

public class PanningTool extends AbstractTool
{
    /**
     * The pointer must move strictly more than this many pixels on one axis before a right-button
     * press counts as a drag: 6 pixels start panning, 5 do not.
     */
    static final int dragThreshold = 5;
    static final char spaceKey = ' ';

    private ITool parentTool;
    /**
     * Last pointer position in canvas pixels; mouseMove moves it along with the pointer, so each
     * move scrolls only by the latest delta.
     */
    private Point panAnchor;
    /**
     * panning marks a right-drag pan, keyPanning an arrow-key pan, and mouseHeld a press made in
     * space mode.
     */
    private boolean panning,
            keyPanning,
            mouseHeld;
    private boolean suspended;
    
    private Cursor currentCursor = MireMexCursors.GE_NORMAL;

    public PanningTool(ITool parentTool)
    {
        this.parentTool = parentTool;
    }

    @Override
    public ITool getParent()
    {
        return parentTool;
    }
    
    @Override
    public Cursor getCursor()
    {
    	return currentCursor;
    }

    void rememberPanStart(MouseEvent me)
    {
        // Only right-button presses set the anchor.
        if(me.button == 3)
            panAnchor = new Point(me.x, me.y);
    }

    boolean beginPanIfDragged(MouseEvent me)
    {
        // Needs an anchor, BUTTON3 still held, and movement beyond dragThreshold.
        boolean dragged = panAnchor != null
                && (me.stateMask & SWT.BUTTON3) > 0
                && (Math.abs(me.x - panAnchor.x) > dragThreshold
                || Math.abs(me.y - panAnchor.y) > dragThreshold);
        if(dragged)
        {
            parentTool.getToolManager().setActiveTool(this);
            panning = true;
            currentCursor = MireMexCursors.GE_PANNING;
            updateCursor();
        }
        return dragged;
    }

    private boolean isArrowKey(int keyCode)
    {
        return keyCode == SWT.ARROW_DOWN
                | keyCode == SWT.ARROW_UP
                | keyCode == SWT.ARROW_LEFT
                | keyCode == SWT.ARROW_RIGHT;
    }

    boolean handlePanKey(KeyEvent ke)
    {
        // Space enters space mode with the ready cursor and reports the key as consumed; MOD1 with
        // an arrow pans once right away through keyDown but returns false.
        if(ke.character == spaceKey)
        {
            parentTool.getToolManager().setActiveTool(this);
            currentCursor = MireMexCursors.GE_READY_TO_PANNING;
            updateCursor();
            return true;
        }
        else if(isArrowKey(ke.keyCode) && (ke.stateMask & SWT.MOD1) != 0)
        {
            parentTool.getToolManager().setActiveTool(this);
            keyPanning = true;
            keyDown(ke);
        }
        return false;
    }

    @Override
    public void activate(ToolManager toolManager)
    {
		super.activate(toolManager);
        // Starts with the parent's cursor, and the flags are reset so a previous session's mode
        // does not carry over.
        currentCursor = parentTool.getCursor();
		panning = false;
		keyPanning = false;
		mouseHeld = false;
    }

    @Override
    public boolean isCatchAll()
    {
        return true;
    }

    @Override
    public boolean mouseDown(MouseEvent me)
    {
        // In space mode the first press anchors the pan; any open context menu of the canvas is
        // hidden.
        if( !panning && !keyPanning)
        {
            if(!mouseHeld)
            {
                panAnchor = new Point(me.x, me.y);
                mouseHeld = true;
                currentCursor = MireMexCursors.GE_PANNING;
                updateCursor();
            }
            Menu figureCanvasMenu = getViewer().getFigureCanvas().getMenu();
            if(figureCanvasMenu != null && figureCanvasMenu.isVisible())
            	figureCanvasMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean mouseUp(MouseEvent me)
    {
    	Menu figureCanvasMenu = getToolManager().getViewer().getFigureCanvas().getMenu();
        if(figureCanvasMenu != null && figureCanvasMenu.isVisible())
            figureCanvasMenu.setVisible(false);
    	
        // After a right-drag pan the parent resumes on release; in space mode the release only
        // ends the drag, and the tool stays until space is released.
        if(panning)
            getToolManager().setActiveTool(parentTool);
        else if( !keyPanning)
        {
            mouseHeld = false;
            currentCursor = MireMexCursors.GE_READY_TO_PANNING;
            updateCursor();
        }
        return true;
    }

    @Override
    public boolean mouseMove(MouseEvent me)
    {
        if(panning || mouseHeld)
        {
            // The offset grows by anchor minus pointer, so the content follows the pointer: anchor
            // (100,100) and pointer (110,95) change the offset by (-10,+5).
            Point offset = getToolManager().getViewer().getOffset();
            offset.x += panAnchor.x - me.x;
            offset.y += panAnchor.y - me.y;
            getToolManager().getViewer().setOffset(offset);
            panAnchor.x = me.x;
            panAnchor.y = me.y;
        }
        return true;
    }

    @Override
    public boolean keyDown(KeyEvent ke)
    {
        if(keyPanning && isArrowKey(ke.keyCode))
        {
            // Each arrow step is a quarter of the client area, e.g. 200 pixels for an
            // 800-pixel-wide canvas; here panAnchor holds the new offset.
            Rectangle r = getToolManager().getViewer().getFigureCanvas().getClientArea();
            panAnchor = getToolManager().getViewer().getOffset();
            if(ke.keyCode == SWT.ARROW_LEFT)
                panAnchor.x -= r.width / 4;
            else if(ke.keyCode == SWT.ARROW_RIGHT)
                panAnchor.x += r.width / 4;
            else if(ke.keyCode == SWT.ARROW_UP)
                panAnchor.y -= r.height / 4;
            else if(ke.keyCode == SWT.ARROW_DOWN)
                panAnchor.y += r.height / 4;
            getToolManager().getViewer().setOffset(panAnchor);
        }
        return true;
    }

    @Override
    public boolean keyUp(KeyEvent ke)
    {
        // Reads as keyPanning || (!panning && space): any key release ends arrow panning, and
        // releasing space ends space mode unless a drag pan is running.
        if(keyPanning || !panning && ke.character == spaceKey)
            getToolManager().setActiveTool(parentTool);
        return true;
    }

    @Override
    public boolean focusLost(FocusEvent fe)
    {
        getToolManager().setActiveTool(parentTool);
        return true;
    }
}
