/*
 * Rewrites code text in model elements directly, outside any command. changeCodeFieldsDeep gathers
 * the root and all elements below it. For each property holding a code value it applies every
 * pattern in turn, so a later pattern sees the result of the earlier ones. A changed value is
 * written back with setPropertyValue; unchanged values and null code are left alone.
 */
package com.miremex.codefield;

import java.util.List;
import java.util.regex.Pattern;

import org.javatuples.Pair;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Changes the code written in the code fields of model elements.
 */
public class CodeProcessingUtils {
	/**
	 * In every code field (property holding a code value) of the element and of all elements
	 * below it, replaces each pattern's matches by its replacement (in the order given). Changed
	 * values are set as properties (their change events fire).
	 */
	public static void changeCodeFieldsDeep(OMAbstractModelElement root, List<Pair<Pattern, String>> replacements) {
		List<AbstractModelElement> elements = new java.util.ArrayList<>(ObjModelUtils.collectElements((AbstractModelElement) root));
		// The root is put first so that its own fields are processed too.
		elements.add(0, (AbstractModelElement) root);
		for (AbstractModelElement element : elements) {
			for (String property : element.getPropertyNames()) {
				if (element.getPropertyValue(property) instanceof ICodeValue value && value.getCode() != null) {
					String code = value.getCode();
					for (Pair<Pattern, String> r : replacements) {
						// replaceAll reads a dollar sign and a backslash in the replacement as
						// group syntax, so a literal replacement has to be quoted by the caller.
						code = r.getValue0().matcher(code).replaceAll(r.getValue1());
					}
					if (!code.equals(value.getCode())) {
						element.setPropertyValue(property, value.withCode(code));
					}
				}
			}
		}
	}

}
