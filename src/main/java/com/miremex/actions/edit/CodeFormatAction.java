/*
 * Formats the code of the given elements by delegating to the static helpers of the refactor
 * package's CodeFormatAction.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collection;

import org.eclipse.ui.PlatformUI;

public class CodeFormatAction extends AbstractViewerAction {
	private Collection<AbstractModelElement> elements;

	public CodeFormatAction(FigureCanvasViewer viewer, Collection<AbstractModelElement> elements) {
		super(viewer);
		this.elements = elements;

		// The enabled state is computed once here from the collection given at construction and is
		// not recomputed in this class.
		setEnabled(com.miremex.actions.refactor.CodeFormatAction.isEnabledFor(elements));
		setText(GraphicalEditorMessages.formatCode);
	}

	@Override
	public void run() {
		com.miremex.actions.refactor.CodeFormatAction.performFor(elements, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
}
