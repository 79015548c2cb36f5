/*
 * Drop-target callbacks that a tool receives while something is dragged over the canvas; each
 * returns true once the tool has handled the event.
 */
package com.miremex.graphicaleditor.tools;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A tool that takes drag-and-drop events of the canvas (the editor's drop target hands them on
 * like the mouse events: true = consumed).
 */
public interface IDroppableTool extends ITool {

	boolean dragEnter(DropTargetEvent event);

	boolean dragLeave(DropTargetEvent event);

	boolean dragOperationChanged(DropTargetEvent event);

	boolean dragOver(DropTargetEvent event);

	boolean drop(DropTargetEvent event);

	boolean dropAccept(DropTargetEvent event);
}
