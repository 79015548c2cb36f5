/*
 * Routes SWT input, focus, zoom and drag-and-drop events to the editor's chain of tools rather
 * than to Draw2D figures. Each public entry point wraps the matching ITool callback in a
 * ToolAction and passes it to dispatchToTools. That method starts at the tool manager's active
 * tool and climbs parent links. The figure-oriented behaviour inherited from SWTEventDispatcher
 * (focus, capture, cursor, root, accessibility) is overridden to do nothing. Drag events reach
 * only tools that implement IDroppableTool.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.tools.IDroppableTool;
import com.miremex.graphicaleditor.tools.ITool;

import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTEventDispatcher;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class EditorEventDispatcher extends SWTEventDispatcher implements ZoomListener, DropTargetListener {

	private static final boolean DEBUG = false;

	/**
	 * One tool callback for one event. Returning true means the tool consumed the event, which
	 * ends the walk up the parent chain.
	 */
	private interface ToolAction {
		public boolean apply(ITool tool);
	}

	/**
	 * Supplies the active tool that each walk starts from. dispatchToTools reads it again after
	 * every callback and may set it.
	 */
	private ToolManager toolManager;

	public EditorEventDispatcher(ToolManager toolManager) {
		this.toolManager = toolManager;
	}

	// Walks from the active tool up through its parents until an activated tool handles the event
	private void dispatchToTools(ToolAction toolAction) {
		// The starting tool is remembered so the loop can tell whether a callback switched tools.
		// A null active tool means the event goes nowhere.
		ITool activeTool = toolManager.getActiveTool();
		ITool currentTool = activeTool;
		// Tools that are not activated are skipped, but their parents are still tried. If no tool
		// returns true before getParent yields null, the event is dropped.
		while (currentTool != null) {
			if (currentTool.isActivated()) {
				boolean handled = toolAction.apply(currentTool);
				// If the callback changed the active tool itself, the walk stops at once and
				// currentTool is not promoted, so the tool's own choice stands. Example: with
				// active A and parent B, B handles mouseDown and activates C; the loop breaks and
				// C stays active.
				if (toolManager.getActiveTool() != activeTool) {
					break;
				}
				if (handled) {
					// A parent that handles the event becomes the active tool, so the next event
					// starts there. Example: with active child A and parent B, A returns false and
					// B returns true; B is set active.
					if (currentTool != toolManager.getActiveTool()) {
						toolManager.setActiveTool(currentTool);
					}
					break;
				}
			}
			currentTool = currentTool.getParent();
		}
	}

	public void dispatchFocusGained(final FocusEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.focusGained(event);
			}
		});
	}

	public void dispatchKeyPressed(final KeyEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.keyDown(event);
			}
		});
	}

	public void dispatchKeyTraversed(final TraverseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.keyTraversed(event);
			}
		});
	}

	public void dispatchKeyReleased(final KeyEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.keyUp(event);
			}
		});
	}

	public void dispatchFocusLost(final FocusEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.focusLost(event);
			}
		});
	}

	public void dispatchMouseDoubleClicked(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseDoubleClick(event);
			}
		});
	}

	public void dispatchMouseEntered(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseEntered(event);
			}
		});
	}

	public void dispatchMouseExited(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseExited(event);
			}
		});
	}

	public void dispatchMouseHover(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseHover(event);
			}
		});
	}

	public void dispatchMouseMoved(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseMove(event);
			}
		});
	}

	public void dispatchMousePressed(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseDown(event);
			}
		});
	}

	public void dispatchMouseReleased(final MouseEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseUp(event);
			}
		});
	}

	public void dispatchMouseWheelScrolled(final Event event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.mouseWheelScrolled(event);
			}
		});
	}

	/**
	 * Zoom changes take the same path as input events, so only the first activated tool in the
	 * chain that returns true reacts to them.
	 */
	public void zoomChanged(final double zoom) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool.zoomChanged(zoom);
			}
		});
	}

	/**
	 * This override and the ones down to updateFigureUnderCursor disable the base class's figure
	 * handling. Focus, capture, root and cursor requests are ignored, and all targeting is done
	 * through tools.
	 */
	@Override
	public void requestFocus(IFigure requestor) {
	}

	@Override
	public void setRoot(IFigure root) {
	}

	@Override
	protected void setCapture(IFigure capture) {
	}

	/**
	 * No accessibility dispatcher is offered.
	 */
	@Override
	protected EventDispatcher.AccessibilityDispatcher getAccessibilityDispatcher() {
		return null;
	}

	@Override
	public boolean isCaptured() {
		// Capture is never set, so this always reports that nothing is captured.
		return false;
	}

	@Override
	protected void releaseCapture() {
	}

	@Override
	public void requestRemoveFocus(IFigure requestor) {
	}

	@Override
	protected void updateCursor() {
	}

	@Override
	protected void updateFigureUnderCursor(MouseEvent me) {
	}

	@Override
	public void dragEnter(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				// A tool that is not droppable reports the event as unhandled, so the walk moves
				// on to its parent. The same test guards every drag callback below.
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).dragEnter(event) : false;
			}
		});
	}

	@Override
	public void dragLeave(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).dragLeave(event) : false;
			}
		});
	}

	@Override
	public void dragOperationChanged(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).dragOperationChanged(event) : false;
			}
		});
	}

	@Override
	public void dragOver(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).dragOver(event) : false;
			}
		});
	}

	@Override
	public void drop(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).drop(event) : false;
			}
		});
	}

	@Override
	public void dropAccept(final DropTargetEvent event) {
		dispatchToTools(new ToolAction() {
			public boolean apply(ITool tool) {
				return tool instanceof IDroppableTool ? ((IDroppableTool) tool).dropAccept(event) : false;
			}
		});
	}

	@Override
	public void setControl(Control control) {
		// don't do anything
	}
}
