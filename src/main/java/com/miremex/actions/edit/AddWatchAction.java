/*
 * Turns the given model elements into watch expression strings and, when at least one qualifies,
 * adds them to the watch expressions and opens the expressions view. Each element is filtered by
 * exclusion from build and by its kind before its name is added.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.WatchExpressions;

import java.util.ArrayList;
import java.util.List;

public class AddWatchAction extends AbstractViewerAction {

	private AbstractModelElement[] elements;

	public AddWatchAction(FigureCanvasViewer viewer, AbstractModelElement[] elements) {
		super(viewer);
		this.elements = elements;
		setText(GraphicalEditorMessages.addWatch);
	}

	@Override
	public void run() {
		List<String> elemName = new ArrayList<String>();
		for (AbstractModelElement elem: elements) {
			// Elements excluded from the build never produce an expression.
			if (elem.isExcludeFromBuild())
				continue;
			// A function is watched only when it is not action-only and takes no arguments, and it
			// is written as a call, so a function named f gives "f()".
			if (elem instanceof Function) {
				Function function = (Function)elem;
				if (!ModelUtilities.isActionOnly(function) && function.getArguments().isEmpty())
					elemName.add(elem.getName() + "()");
			}
			else if (elem instanceof Parameter) {
				// Parameters that ModelUtilities reports as methods are skipped; other parameters
				// are watched by plain name.
				if (!ModelUtilities.isMethod((Parameter) elem))
					elemName.add(elem.getName());
			}
			else if (elem instanceof Variable || elem instanceof Output || (Object) elem instanceof AbstractDataElement)
				elemName.add(elem.getName());
		}
		// With no qualifying names, nothing is added and the view is not opened.
		if (!elemName.isEmpty()){
			// add expressions and open view
			WatchExpressions.addExpressions(elemName.toArray(new String[0]));
			PlatformInfo.showView("com.miremex.debug.view.ExpressionsView");
		}
	}
}
