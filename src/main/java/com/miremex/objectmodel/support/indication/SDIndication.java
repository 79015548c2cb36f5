/*
 * Checks a system dynamics variable's formula against the links into it and returns indicators
 * with fixes. It gathers the names the formula uses, the agent class's linkable variables and
 * parameters by name, and the sources of links that end at the variable. A linked name missing
 * from the formula and a used name with no link each give an error. Each fix builds its command
 * only when asked, so a link to create is made fresh each time.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * The system dynamics checks of a variable: its formula and its incoming links must agree. Every
 * variable or parameter of the agent class that the formula names needs a link to the variable,
 * and every linked one must be named in the formula.
 */
public final class SDIndication {
	/** A name in code: an identifier not preceded by a dot (so not a member of something). */
	private static final Pattern NAME = Pattern.compile("(?<![\\w.$])[A-Za-z_$][\\w$]*");

	private SDIndication() {
	}

	/** The errors of the element: none unless it is a system dynamics variable in an agent class. */
	public static List<Indicator> getErrors(AbstractModelElement element) {
		List<Indicator> errors = new ArrayList<>();
		// Elements that are not dynamic variables, or whose parent is not an agent class, get an
		// empty list, never null.
		if (!(element instanceof DynamicVariable variable) || !(variable.getParent() instanceof ActiveObjectClass aoc)) {
			return errors;
		}
		Set<String> used = namesIn(variable.getFormula());
		// Keyed by name: if two elements share a name, the later one in linkable's order wins. The
		// variable itself is left out, so using its own name asks for no link.
		Map<String, AbstractGraphicalElement> candidates = new LinkedHashMap<>();
		for (AbstractGraphicalElement e : linkable(aoc)) {
			if (e != variable) {
				candidates.put(e.getName(), e);
			}
		}
		Set<String> linked = new LinkedHashSet<>();
		for (Link link : aoc.getLinks()) {
			// Only links into this variable from graphical elements count; such a source is
			// reported if unused even when it is not a variable or parameter.
			if (link.getTarget() == variable && link.getSource() instanceof AbstractGraphicalElement source) {
				linked.add(source.getName());
				if (!used.contains(source.getName())) {
					errors.add(new Indicator(IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION,
							source.getName() + " is linked to " + variable.getName() + " but not used in its formula",
							List.of(suggestion(SuggestionType.REMOVE_UNUSED_LINK_TO_VARIABLE,
									() -> PropertyChangeCommandFactory.createDeleteCommand(link)))));
				}
			}
		}
		// Names that are not candidates, such as functions, give no error. For formula a * b with
		// only b linked and a a candidate, a gets one missing link error.
		for (String name : used) {
			AbstractGraphicalElement source = candidates.get(name);
			if (source != null && !linked.contains(name)) {
				errors.add(new Indicator(IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_LINK,
						variable.getName() + " uses " + name + " but there is no link from it",
						List.of(suggestion(SuggestionType.CREATE_MISSING_LINK_TO_VARIABLE,
								() -> PropertyChangeCommandFactory.createCreateCommand(aoc, newLink(source, variable))))));
			}
		}
		return errors;
	}

	/** The elements a variable may take values from through links: variables and parameters. */
	private static List<AbstractGraphicalElement> linkable(ActiveObjectClass aoc) {
		List<AbstractGraphicalElement> result = new ArrayList<>();
		result.addAll(aoc.getStockVariables());
		result.addAll(aoc.getAuxVariables());
		result.addAll(aoc.getFlows());
		result.addAll(aoc.getParameters());
		return result;
	}

	private static Set<String> namesIn(String code) {
		Set<String> names = new LinkedHashSet<>();
		if (code != null) {
			// Quoted literals are first emptied, so a word inside quotes is not taken as a name;
			// escaped quotes stay inside their literal.
			Matcher m = NAME.matcher(code.replaceAll("\"(\\\\.|[^\"\\\\])*\"", "\"\""));
			while (m.find()) {
				names.add(m.group());
			}
		}
		return names;
	}

	/** A link from source to target, drawn straight from the one's position to the other's. */
	private static Link newLink(AbstractGraphicalElement source, DynamicVariable target) {
		Link link = new Link();
		link.setName(((ActiveObjectClass) target.getParent()).getFreeElementName("link"));
		link.setX(source.getX());
		link.setY(source.getY());
		// The link sits at the source, and its direction is the offset to the target: a source at
		// (10, 20) and a target at (40, 60) give direction (30, 40).
		link.setDirection(new PrecisionPoint(target.getX() - source.getX(), target.getY() - source.getY()));
		link.setSource((IConnectable) source);
		link.setTarget((IConnectable) target);
		return link;
	}

	/** A suggestion whose command is made when asked for, so each request gets a fresh one. */
	private static ISuggestion suggestion(SuggestionType type, Supplier<ICommand> command) {
		return new ISuggestion() {
			@Override
			public SuggestionType getType() {
				return type;
			}

			@Override
			public ICommand getCommand() {
				// Calls the supplier each time, so every getCommand returns a new command.
				return command.get();
			}
		};
	}
}
