/*
 * In one step, resolves every indicator of a given reason on a set of dynamic variables by
 * applying their suggestions of a given type. The constructor gathers the matching suggestion
 * commands into a single compound command. The action is enabled only when at least one command
 * was found. run executes that prepared command on the workspace command stack.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.SDIndication;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MassiveIndicatorResolveAction extends AbstractViewerAction {

	/**
	 * Typed as the model element supertype, although the constructor only accepts dynamic
	 * variables.
	 */
	AbstractModelElement[] elements;
	CompoundCommand command;
	IndicatorReasonEnum reason;
	SuggestionType suggestionType;

	public MassiveIndicatorResolveAction(FigureCanvasViewer viewer, DynamicVariable[] elements, String title,
			IndicatorReasonEnum reason, SuggestionType suggestionType) {
		super(viewer);
		this.elements = elements;
		this.setId("com.miremex.actions.edit.createmissinglinks");
		this.setText(title);
		this.suggestionType = suggestionType;
		this.reason = reason;

		// Commands are collected only here, so indicators that change after construction are not
		// reflected when run executes.
		this.setEnabled(prepareCommand());
	}

	private boolean prepareCommand() {
		command = new CompoundCommand(GraphicalEditorMessages.resolveIndicators);
		// An empty elements array leaves the compound command empty and the action disabled.
		for (AbstractModelElement element : elements) {
			command.addCommands((List) collectCommands(element));
		}
		if (command.getCommands().size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Scans the element's errors from SDIndication and keeps those whose reason equals the
	 * action's reason. From each, it takes the command of every suggestion whose type matches. For
	 * example, two matching errors with one matching suggestion each yield two commands, in error
	 * order.
	 */
	private List<ICommand> collectCommands(AbstractModelElement element) {
		List res = new ArrayList();
		for (Indicator error : (Collection<Indicator>) (Collection) SDIndication.getErrors(element)) {
			if (error.getReason() == reason) {
				for (ISuggestion suggestion : (List<ISuggestion>) (List) error.getSugessions()) {
					if (suggestion.getType() == suggestionType) {
						res.add(suggestion.getCommand());
					}
				}
			}
		}
		return res;
	}

	@Override
	public void run() {
		// The same compound instance is executed on every call, because the field is never
		// replaced.
		MiremexWorkspace.getCommandStack().execute(command);

	}

}
