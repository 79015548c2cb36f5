/*
 * Walks an element tree depth-first and rewrites code text with regular expressions. apply visits
 * the element's properties, then an embedded object's parameter values, then its children; for
 * each code string it asks the Replacement to rewrite it, and stores only the strings that
 * changed. CommandReplacement turns each store into a property change command for the caller to
 * run, while DirectReplacement writes the value at once.
 */
package com.miremex.ui;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rewrites the code of an element and everything below it: every code value (a property holding
 * an ICodeValue, and an embedded object's parameter values) gets each pattern replaced by its
 * text, in order. How a changed value is stored is the {@link Replacement}'s.
 */
public final class NameReplacer {

	private NameReplacer() {
	}

	/** Rewrites the code below and including root. */
	public static void apply(AbstractModelElement root, Replacement replacement) {
		for (String property : root.getPropertyNames()) {
			if (replacement.skips(property))
				continue;
			Object value = root.getPropertyValue(property);
			if (value instanceof ICodeValue code) {
				String changed = replacement.replace(code.getCode());
				// Only changed code is stored, so unchanged values yield no commands.
				if (!changed.equals(code.getCode()))
					replacement.set(root, property, code.withCode(changed));
			}
		}
		// skips is not consulted here: parameter values are rewritten even when a
		// DirectReplacement skips some properties.
		if (root instanceof EmbeddedObject eo) {
			List<ParamValue> values = eo.getParamValues();
			for (int i = 0; i < values.size(); i++) {
				ICodeValue code = values.get(i).getValue();
				if (code == null)
					continue;
				String changed = replacement.replace(code.getCode());
				if (!changed.equals(code.getCode()))
					replacement.set(eo, EmbeddedObject.PARAMETER_VALUE + i, code.withCode(changed));
			}
		}
		if (root instanceof IReadContainer container)
			for (AbstractModelElement child : new ArrayList<>(container.getChildren()))
				apply(child, replacement);
	}

	/** The patterns and their texts, and how a changed value is stored. */
	public abstract static class Replacement {
		private final List<Pair<Pattern, String>> replacements;

		protected Replacement(List<Pair<Pattern, String>> replacements) {
			this.replacements = replacements;
		}

		String replace(String code) {
			for (Pair<Pattern, String> r : replacements)
				code = r.getFirst().matcher(code).replaceAll(r.getSecond());
			return code;
		}

		boolean skips(String property) {
			return false;
		}

		/**
		 * This method is package-private and abstract, so only classes in this package can extend
		 * Replacement.
		 */
		abstract void set(AbstractModelElement element, String property, Object value);
	}

	/** Stores nothing itself: collects the commands that store the changed values ({@link #getCommands()}). */
	public static class CommandReplacement extends Replacement {
		private final List<ICommand> commands = new ArrayList<>();

		public CommandReplacement(List<Pair<Pattern, String>> replacements) {
			super(replacements);
		}

		@Override
		void set(AbstractModelElement element, String property, Object value) {
			commands.add(PropertyChangeCommandFactory.createCommand(element, property, value));
		}

		public List<ICommand> getCommands() {
			// The live list is returned; the commands are in visit order and are not run here.
			return commands;
		}
	}

	/** Stores the changed values at once (for elements not in the model yet), except in the skipped properties. */
	public static class DirectReplacement extends Replacement {
		private final Collection<String> skipped;

		/** skipped: names of properties left as they are, or null for none. */
		public DirectReplacement(List<Pair<Pattern, String>> replacements, Collection<String> skipped) {
			super(replacements);
			this.skipped = skipped == null ? Collections.emptySet() : skipped;
		}

		@Override
		boolean skips(String property) {
			return skipped.contains(property);
		}

		@Override
		void set(AbstractModelElement element, String property, Object value) {
			element.setPropertyValue(property, value);
		}
	}
}
