/*
 * Binds an edit operation to the current editor, which is told which operation class to show
 * feedback for. Modifier key presses and releases are copied into the operation, each followed by
 * update so the preview follows the keys. Activation with no current editor falls back to the
 * default tool. Deactivation clears the editor's feedback operation and reactivates the editor.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class AbstractEditTool extends AbstractTool {
	
	private AbstractEditOperation operation;

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);
		AbstractEditor editor = (AbstractEditor) getViewer().getCurrentEditor();
		if (editor == null) {
			// With no editor, the tool undoes its base activation and hands control to the default
			// tool.
			super.deactivate();
			toolManager.setDefaultTool();
		} else {
			editor.updateFeedbackOperation(operation == null ? null : operation.getClass(), false);
		}
	}
	
	@Override
	public void deactivate() {
		if (isActivated()) {						
			AbstractEditor editor = (AbstractEditor) getViewer().getCurrentEditor();
			if (editor != null) {
				editor.updateFeedbackOperation(null, false);
				editor.reactivate();
			}
			super.deactivate();
		}
	}
	
	protected void setOperation(AbstractEditOperation operation) {
		this.operation = operation;
		// Only an active tool updates the editor; an inactive one passes the class when activate
		// runs.
		if (isActivated()) {
			((AbstractEditor) getViewer().getCurrentEditor()).updateFeedbackOperation(getOperation().getClass(), false);
		}
	}
	
	protected AbstractEditOperation getOperation() {
		return operation;
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_NORMAL;
	}
	
	@Override
	public boolean mouseDown(MouseEvent e) {
		// Keeps only the MOD1, MOD2 and MOD3 bits. An operation must be set before any mouse or
		// key event reaches this tool.
		int modifiers =  ((e.stateMask & SWT.MOD1) | (e.stateMask & SWT.MOD2) | (e.stateMask & SWT.MOD3));
		getOperation().setModifiers(modifiers);
		return super.mouseDown(e);
	}
	
	@Override
	public boolean keyDown(KeyEvent keyEvent) {
		if (keyEvent.keyCode == SWT.MOD1) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD1);
			getOperation().update();
		} else if (keyEvent.keyCode == SWT.MOD2) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD2);
			getOperation().update();
		} else if (keyEvent.keyCode == SWT.MOD3) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD3);
			getOperation().update();
		}
		return super.keyDown(keyEvent);
	}
	
	@Override
	public boolean keyUp(KeyEvent keyEvent) {
		// Each release clears just its own bit, so other modifiers still held stay set.
		if (keyEvent.keyCode == SWT.MOD1) {
			getOperation().setModifiers(getOperation().getModifiers() & (~SWT.MOD1));
			getOperation().update();
		} 
		if (keyEvent.keyCode == SWT.MOD2) {
			getOperation().setModifiers(getOperation().getModifiers() & (~SWT.MOD2));
			getOperation().update();
		}
		if (keyEvent.keyCode == SWT.MOD3) {
			getOperation().setModifiers(getOperation().getModifiers() & (~SWT.MOD3));
			getOperation().update();
		}
		return super.keyUp(keyEvent);
	}

}
