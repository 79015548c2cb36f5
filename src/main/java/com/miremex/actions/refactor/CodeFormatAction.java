/*
 * Gathers code fields from elements and everything below them and formats each with format. Every
 * changed field becomes one property change inside a CompoundCommand. isEnabledFor builds that
 * command only to test whether it is empty, and performFor executes it, so enabling and running
 * agree on what changes. format makes one pass over the lines, tracking brace depth and
 * block-comment state.
 */
package com.miremex.actions.refactor;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Formats the code written in the code fields of elements (and of the elements below them): each
 * line is trimmed and indented by tabs after the depth of the braces open before it (braces in
 * strings, characters and comments do not count), runs of blank lines become one, leading and
 * trailing blank lines go. Code whose braces do not pair up is left as it is.
 */
public final class CodeFormatAction {

	private CodeFormatAction() {
	}

	/** Whether any element (or one below it) has code that formatting changes. */
	public static boolean isEnabledFor(Collection<AbstractModelElement> elements) {
		return !createCommand(elements).isEmpty();
	}

	/**
	 * Formats the code of the elements in one undoable command.
	 *
	 * @param shell parent for messages (the formatting asks nothing, so it is not used)
	 */
	public static void performFor(Collection<AbstractModelElement> elements, Shell shell) {
		CompoundCommand command = createCommand(elements);
		if (!command.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(command);
		}
	}

	/** One property change per code field that formatting changes. */
	public static CompoundCommand createCommand(Collection<AbstractModelElement> elements) {
		CompoundCommand command = new CompoundCommand("Format Code"); //$NON-NLS-1$
		// The set keeps first-seen order and holds an element once, even if it is selected and
		// also below another selected element.
		Set<AbstractModelElement> all = new LinkedHashSet<>();
		for (AbstractModelElement e : elements) {
			all.add(e);
			all.addAll(ObjModelUtils.collectElements(e));
		}
		for (AbstractModelElement e : all) {
			for (String property : e.getPropertyNames()) {
				// Only ICodeValue properties with non-null code count; withCode supplies the new
				// value for the change.
				if (e.getPropertyValue(property) instanceof ICodeValue value && value.getCode() != null) {
					String formatted = format(value.getCode());
					if (!formatted.equals(value.getCode())) {
						command.addCommand(PropertyChangeCommandFactory.createCommand(e, property, value.withCode(formatted)));
					}
				}
			}
		}
		return command;
	}

	/** The formatted code (see the class comment); code with unpaired braces comes back as it is. */
	public static String format(String code) {
		// Both \r\n and \r become \n; the -1 limit keeps trailing empty lines, which the loop then
		// collapses or drops.
		String[] lines = code.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> out = new ArrayList<>();
		int depth = 0;
		boolean inBlockComment = false;
		for (String raw : lines) {
			String line = raw.strip();
			if (line.isEmpty()) {
				// A blank line is kept only when the last output line is not blank, so leading
				// blanks vanish and runs shrink to one.
				if (!out.isEmpty() && !out.get(out.size() - 1).isEmpty()) {
					out.add(""); //$NON-NLS-1$
				}
				continue;
			}
			int indent = depth;
			// A line that opens with a closer is outdented before its own braces are counted. For
			// "if (x) {", "a();", "}", the depths are 0, 1, 1, and the last line gets 1 - 1 = 0.
			if (!inBlockComment && (line.startsWith("}") || line.startsWith(")"))) { //$NON-NLS-1$ //$NON-NLS-2$
				indent--;
			}
			if (indent < 0) {
				// A closer at depth 0 means more closers than openers, so the original text is
				// returned.
				return code;
			}
			String prefix = "\t".repeat(indent); //$NON-NLS-1$
			out.add(inBlockComment && line.startsWith("*") ? prefix + " " + line : prefix + line); //$NON-NLS-1$ //$NON-NLS-2$
			// braces of the line, outside strings, characters and comments
			char quote = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;
				if (inBlockComment) {
					if (c == '*' && next == '/') {
						inBlockComment = false;
						i++;
					}
				} else if (quote != 0) {
					if (c == '\\') {
						// Skips the escaped character, so \" does not end the string.
						i++;
					} else if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '/' && next == '/') {
					// A line comment ends the scan of this line.
					break;
				} else if (c == '/' && next == '*') {
					inBlockComment = true;
					i++;
				} else if (c == '{') {
					depth++;
				} else if (c == '}') {
					depth--;
				}
			}
			// Catches a closer later in a line, such as "a } b" at depth 0, which drives depth to
			// -1.
			if (depth < 0) {
				return code;
			}
		}
		// Unbalanced braces or an unclosed block comment leave the code unchanged.
		if (depth != 0 || inBlockComment) {
			return code;
		}
		// Drops the trailing blank line that collapsing can leave.
		while (!out.isEmpty() && out.get(out.size() - 1).isEmpty()) {
			out.remove(out.size() - 1);
		}
		// Joined with \n, so CRLF input comes back with LF and without a final newline.
		return String.join("\n", out); //$NON-NLS-1$
	}
}
