/*
 * Builds a BlockLibrary DTO out of the global workspace and writes it as JSON through
 * AIDTOSerializers. generate walks every library's agent type entries, describing each block's
 * parameters and actions with describeBlock and its ports with describePorts. It then briefs each
 * type in ElementManager.availableItems by its supported fields, and lists the constants of every
 * UnitType. The issues list is state shared by all these methods: generate clears it first and the
 * describers append to it, so getIssues reflects only the latest generation. All maps are
 * LinkedHashMaps, so the output follows library and entry order.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefinedValue;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.python.dto.descriptor.Action;
import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockBrief;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.descriptor.ElementBrief;
import com.miremex.python.dto.descriptor.Param;
import com.miremex.python.dto.descriptor.Units;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Makes the descriptors the AI side works from (the BlockLibrary JSON, descriptors.json) out of the
 * workspace: a descriptor and a brief per block of the loaded libraries, a brief per element type of
 * the API, and the units. What cannot be described well is listed as an issue.
 */
public class AIDescriptorsJsonGenerator {
	private final List<String> issues = new ArrayList<>();

	/** Issues of the last generation. */
	public List<String> getIssues() {
		// Returns the live list itself, so a caller holding it sees it emptied and refilled by the
		// next generation.
		return issues;
	}

	/** Generates the descriptors; compact = on one line, else indented for reading. */
	public String getDescriptorsJsonText(boolean compact) {
		// The serializer's second argument is the inverse of compact: true asks for indented
		// output.
		return AIDTOSerializers.writeJSON(generate(), !compact);
	}

	BlockLibrary generate() {
		// Cleared first so that issues of an earlier generation do not mix with this one's.
		issues.clear();
		Map<String, Block> blocks = new LinkedHashMap<>();
		Map<String, BlockBrief> briefs = new LinkedHashMap<>();
		for (Library library : MiremexWorkspace.getGlobalContext().getLibraries()) {
			for (OMAOCEntry entry : library.getAocEntries()) {
				OMActiveObjectClass aoc = entry.getActiveObjectClass();
				// The first block of a name wins; a later one is skipped for both the descriptor
				// and the brief, so blocks and briefs always share their keys.
				if (blocks.containsKey(aoc.getName())) {
					issues.add("Block '%s' of library '%s': a block of that name is described already".formatted(aoc.getName(), library.getName()));
					continue;
				}
				blocks.put(aoc.getName(), describeBlock(aoc));
				briefs.put(aoc.getName(), describePorts(aoc, library));
			}
		}
		Map<String, ElementBrief> elements = new LinkedHashMap<>();
		for (Class<?> type : ElementManager.availableItems) {
			ElementBrief brief = new ElementBrief();
			for (PropertyEntry p : AnnotationAnalyser.getPropertyEntries(type)) {
				// Only named fields are kept, and not those starting with INSPECTION_WINDOW, and
				// only those whose Java type FieldTypeDescriptor maps to a kind other than NONE;
				// an int field is kept, while a field of a type with no kind is left out.
				if (p.getPropertyName() != null && p.isField() && !p.getPropertyName().startsWith("INSPECTION_WINDOW")
						&& FieldTypeDescriptor.create(p.getField().getType()).type() != SupportedTypes.NONE) {
					// The value stored is the Java simple type name, such as "int" or "String",
					// not the Python type.
					brief.getParams().put(p.getPropertyName(), p.getField().getType().getSimpleName());
				}
			}
			elements.put(Wrapper.getClassName(type), brief);
		}
		Map<String, Units> units = new LinkedHashMap<>();
		for (UnitType t : UnitType.values()) {
			// Keyed by the unit enum's simple class name, holding the names of its constants in
			// declaration order.
			units.put(t.getEnumClass().getSimpleName(),
					new Units(Stream.of(t.getEnumClass().getEnumConstants()).map(u -> u.name()).toList()));
		}
		return new BlockLibrary(blocks, briefs, elements, units);
	}

	private Block describeBlock(OMActiveObjectClass aoc) {
		Block block = new Block();
		// Ignored parameters are dropped; actions go to the actions map, and every other parameter
		// goes to the params map with its type, default code, predefined codes and show condition.
		for (OMParameter p : aoc.getParameters()) {
			if (p.isIgnored()) {
				continue;
			}
			String when = showCondition(aoc, p);
			String defaultCode = p.getDefaultValue() == null ? null : p.getDefaultValue().getCode();
			if (p.getModificator() == ModificatorEnum.ACTION) {
				block.getActions().put(key(p), new Action(defaultCode, when));
				continue;
			}
			// A unit parameter is typed by its unit enum's class name, so the AI sees the unit
			// class rather than the parameter's own type string.
			String type = p.isUnitParameter() ? p.getUnitType().getEnumClass().getSimpleName() : p.getType();
			if (type == null || type.isBlank()) {
				// A missing type is reported, but the parameter is still described, with that null
				// or blank type.
				issues.add("Parameter '%s' of block '%s' has no type".formatted(p.getName(), aoc.getName()));
			}
			ParameterEditor editor = p.getParamEditor();
			List<String> values = editor == null ? List.of() : editor.getPredefParamValues().stream()
					.map(PredefinedValue::getValue).map(ICodeValue::getCode).toList();
			// An empty list of predefined codes is passed as null rather than as an empty list.
			block.getParams().put(key(p), new Param(type, defaultCode, values.isEmpty() ? null : values, when));
		}
		return block;
	}

	private BlockBrief describePorts(OMActiveObjectClass aoc, Library library) {
		List<String> in = new ArrayList<>();
		List<String> out = new ArrayList<>();
		// The identity key function keys the result by the port itself; a port of UNKNOWN
		// direction goes into neither list and is reported.
		InternalPythonAPIUtils.calcPortTypes(aoc, p -> p).forEach((port, type) -> {
			switch (type) {
				case IN -> in.add(port.getName());
				case OUT -> out.add(port.getName());
				default -> issues.add("Port '%s' of block '%s' is neither in nor out".formatted(port.getName(), aoc.getName()));
			}
		});
		// calcPortTypes returns a HashMap with no fixed iteration order, so both lists are sorted
		// by natural order to keep the output stable between runs.
		in.sort(null);
		out.sort(null);
		return new BlockBrief(library.getName(), in, out);
	}

	/** The parameter is shown unless its hide conditions hold: "not (...)"; null without any. */
	private String showCondition(OMActiveObjectClass aoc, OMParameter p) {
		ParameterEditor editor = p.getParamEditor();
		if (editor == null || editor.getHideConditionsTree().isEmpty()) {
			return null;
		}
		String hide = condition(aoc, p, editor.getHideConditionsTree());
		// A hide tree holding Mode == 'fast' gives "not (Mode == 'fast')"; when condition reports
		// an issue and returns null, no condition is written and the parameter counts as always
		// shown.
		return hide == null ? null : "not (" + hide + ")";
	}

	/** The conditions of the node joined by its operator, nested nodes in parentheses. */
	private String condition(OMActiveObjectClass aoc, OMParameter p, LogicalTreeNode node) {
		List<String> parts = new ArrayList<>();
		for (Object child : node.getChildren()) {
			if (child instanceof LogicalTreeNode nested) {
				// A null from any nested node aborts the whole condition, so a partial expression
				// is never written.
				String inner = condition(aoc, p, nested);
				if (inner == null) {
					return null;
				}
				parts.add("(" + inner + ")");
				continue;
			}
			HideCondition c = (HideCondition) child;
			// The condition must refer to a parameter of this same block, since it is written by
			// that parameter's key.
			if (c.getParameter() == null || !aoc.getParameters().contains(c.getParameter())) {
				issues.add("Hide condition of parameter '%s' of block '%s' names no parameter of the block".formatted(p.getName(), aoc.getName()));
				return null;
			}
			// A missing value becomes an empty code, which the pattern below rejects, so it is
			// written quoted.
			String code = c.getValue() == null ? "" : c.getValue().getCode().trim();
			// Codes made only of word characters, dots, plus and minus signs stay bare (5, true,
			// -1.5, Mode.FAST); any other code is wrapped in single quotes, so a code that itself
			// holds a quote cannot be written and is reported.
			if (!code.matches("[\\w.+-]+")) {
				if (code.contains("'")) {
					issues.add("Hide condition of parameter '%s' of block '%s': value %s cannot be written".formatted(p.getName(), aoc.getName(), code));
					return null;
				}
				code = "'" + code + "'";
			}
			parts.add(key(c.getParameter()) + " == " + code);
		}
		// AND joins with " and ", any other operator with " or "; an AND of A == 1 and a nested OR
		// of B == 2 and C == 3 gives "A == 1 and (B == 2 or C == 3)".
		return parts.stream().collect(Collectors.joining(node.getOperator() == LogicalOperator.AND ? " and " : " or "));
	}

	/** The name of a block parameter in the AI's JSON: upper-case first (as ElementManager.createModelStructure reads it). */
	private static String key(OMParameter p) {
		return StringUtilities.toUpperCaseFirstLetter(p.getName());
	}
}
