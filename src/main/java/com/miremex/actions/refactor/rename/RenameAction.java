/*
 * Builds and runs the rename of a model element as one compound command on the workspace command
 * stack. performRename checks the new name, asks createRenameCommand for the change, and executes
 * it only when it holds something, so renaming to the same name adds no undo step.
 * createRenameCommand adds the name change first. It then adds one property change for each code
 * value that mentions the old name as a standalone word. The search covers the element's model or,
 * if it has none, what ObjModelUtils.getParentContainer returns, together with everything below
 * it.
 */
package com.miremex.actions.refactor.rename;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Renaming with refactoring (Ctrl+Enter in the label editor): the element gets the new name and
 * every code field of its model (its agent type where it has no model) that names it as a whole
 * word, not as a member after a dot, names the new one; all in one undoable command.
 */
public final class RenameAction {

	private RenameAction() {
	}

	/**
	 * Renames the element. A name that is not a Java identifier is refused with a message on the
	 * shell.
	 */
	public static void performRename(AbstractModelElement element, String newName, Shell shell) {
		if (!javax.lang.model.SourceVersion.isIdentifier(newName)) {
			if (shell != null) {
				MessageDialog.openError(shell, "Rename", "'" + newName + "' is not a valid name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return;
		}
		CompoundCommand command = createRenameCommand(element, newName);
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
	}

	/** The name change and the code changes it brings; empty when the name stays. */
	public static CompoundCommand createRenameCommand(AbstractModelElement element, String newName) {
		CompoundCommand command = new CompoundCommand("Rename " + element.getName()); //$NON-NLS-1$
		String oldName = element.getName();
		// A null old name or an unchanged name gives an empty command, which performRename then
		// does not execute.
		if (oldName == null || oldName.equals(newName)) {
			return command;
		}
		command.addCommand(PropertyChangeCommandFactory.createCommand(element, "Name", newName)); //$NON-NLS-1$
		AbstractModelElement root = element.getModel() != null ? element.getModel() : ObjModelUtils.getParentContainer(element);
		if (root == null) {
			return command;
		}
		// The lookbehind refuses a preceding letter, digit, underscore, dot or dollar, and the
		// lookahead a following letter, digit, underscore or dollar. With the old name agent, the
		// text agent.x and agent; match, while myagent, agents and this.agent do not. quote makes
		// any regex characters in the name literal.
		Pattern word = Pattern.compile("(?<![\\w.$])" + Pattern.quote(oldName) + "(?![\\w$])"); //$NON-NLS-1$ //$NON-NLS-2$
		List<AbstractModelElement> elements = new ArrayList<>(ObjModelUtils.collectElements(root));
		// The root is put first so that its own code fields are rewritten too.
		elements.add(0, root);
		for (AbstractModelElement e : elements) {
			for (String property : e.getPropertyNames()) {
				if (e.getPropertyValue(property) instanceof ICodeValue value && value.getCode() != null) {
					// quoteReplacement keeps a dollar sign or backslash in the new name from being
					// read as group syntax.
					String code = word.matcher(value.getCode()).replaceAll(Matcher.quoteReplacement(newName));
					// Only fields whose text actually changed get a command, so the undo step
					// holds no empty changes.
					if (!code.equals(value.getCode())) {
						command.addCommand(PropertyChangeCommandFactory.createCommand(e, property, value.withCode(code)));
					}
				}
			}
		}
		return command;
	}
}
