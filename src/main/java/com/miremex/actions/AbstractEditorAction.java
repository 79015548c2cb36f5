/*
 * An abstract base for actions that work on an ActiveObjectClassEditor, usable both as a JFace
 * Action and as a workbench editor action delegate. It starts disabled, and setActiveEditor turns
 * it on only when the target is that editor type. Both selection callbacks end in one stored
 * selection field for subclasses to read. A delegate call to run(IAction) forwards to the
 * subclass's run().
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class AbstractEditorAction extends Action implements ISelectionChangedListener, IEditorActionDelegate {

	protected static final ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	protected ActiveObjectClassEditor editor;
	protected ISelection selection;
	
	public AbstractEditorAction() {
		super();
		setEnabled(false);
	}
	
	public AbstractEditorAction(String text) {
		super(text);
		setEnabled(false);
	}
	
	public AbstractEditorAction(String text, int style) {
		super(text, style);
		setEnabled(false);
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof ActiveObjectClassEditor) {
			// On a non-matching editor the action is only disabled, and the previously stored
			// editor stays in this field.
			editor = ((ActiveObjectClassEditor)targetEditor);
			setEnabled(true);
		} else
			setEnabled(false);
	}
	
	public ActiveObjectClassEditor getEditor() {
		return editor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Passes this as the action so the listener path and the delegate path share one handler.
		selectionChanged(this, event.getSelection());
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public abstract void run();

	public void run(IAction action) {
		run();
	}

}
