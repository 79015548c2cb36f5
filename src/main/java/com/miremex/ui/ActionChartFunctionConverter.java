/*
 * Builds a new Function under the given class from an action chart, copying its name, location and
 * return type and generating the body text. The body comes from chain, which follows the getNext
 * links from the block after the chart and writes one statement per block, recursing into decision
 * branches and loop bodies with one more tab of indent. Output lines always end with \n.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;

/**
 * Turns an action chart into a function with the same code: the chart's name, position and
 * return type, and a body that runs its blocks in order (decisions as if/else, loops as
 * for/while/do-while, local variables as declarations, comments as line comments).
 */
public class ActionChartFunctionConverter {
	private static final String NL = "\n"; //$NON-NLS-1$

	/** A new function for the class (not added to it). */
	public Function convert(ActiveObjectClass parent, ActionChart chart) {
		Function function = ElementCreator.createElement(Function.class, parent);
		function.setName(chart.getName());
		function.setX(chart.getX());
		function.setY(chart.getY());
		function.setReturnType(chart.getReturnType());
		StringBuilder body = new StringBuilder();
		// The chart itself heads the chain; its next block is the first statement, and with no
		// block the body is empty.
		chain(chart.getNext(), "", body); //$NON-NLS-1$
		function.setBody(body.toString());
		return function;
	}

	/** Writes the block and those following it, each line after the indent. */
	private static void chain(AbstractActionElement block, String indent, StringBuilder out) {
		for (; block != null; block = block.getNext()) {
			String comment = block.getComment();
			// Comments come before the block's code, one // line per source line; \R splits on any
			// kind of line break.
			if (comment != null && !comment.isBlank())
				for (String line : comment.split("\\R")) //$NON-NLS-1$
					out.append(indent).append("// ").append(line).append(NL); //$NON-NLS-1$
			// Blocks of any other kind add only their comment lines.
			if (block instanceof Code code) {
				// Code lines get the indent in front but keep their own leading spaces.
				lines(code.getActionCode(), indent, out);
			} else if (block instanceof LocalVariable v) {
				String init = v.getInitialValue();
				// For type int, name n and initial value 0 this writes int n = 0; and a blank
				// initial value gives int n; instead.
				out.append(indent).append(v.getType()).append(' ').append(v.getName())
						.append(init == null || init.isBlank() ? "" : " = " + init).append(';').append(NL); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (block instanceof Return r) {
				String code = r.getReturnCode();
				out.append(indent).append(code == null || code.isBlank() ? "return;" : "return " + code + ";").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (block instanceof Break b) {
				out.append(indent).append(b.isContinue() ? "continue;" : "break;").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (block instanceof Decision d) {
				out.append(indent).append("if (").append(d.getConditionCode()).append(") {").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				chain(d.getTrueAction(), indent + "\t", out); //$NON-NLS-1$
				// The else part is written only when a false branch exists.
				if (d.getFalseAction() != null) {
					out.append(indent).append("} else {").append(NL); //$NON-NLS-1$
					chain(d.getFalseAction(), indent + "\t", out); //$NON-NLS-1$
				}
				out.append(indent).append('}').append(NL);
			} else if (block instanceof AbstractLoop loop) {
				if (loop instanceof DoWhileLoop)
					out.append(indent).append("do {").append(NL); //$NON-NLS-1$
				else if (loop instanceof ForLoop f && f.isCollectionIterator())
					out.append(indent).append("for (").append(f.getItemCode()).append(" : ").append(f.getConditionCode()).append(") {").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				else if (loop instanceof ForLoop f)
					out.append(indent).append("for (").append(f.getInitializerCode()).append("; ").append(f.getConditionCode()) //$NON-NLS-1$ //$NON-NLS-2$
							.append("; ").append(f.getIterationCode()).append(") {").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				else
					out.append(indent).append("while (").append(loop.getConditionCode()).append(") {").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				chain(loop.getBodyAction(), indent + "\t", out); //$NON-NLS-1$
				// A do-while closes with its condition after the body; every other loop ends with
				// a bare brace.
				out.append(indent).append(loop instanceof DoWhileLoop ? "} while (" + loop.getConditionCode() + ");" : "}").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	private static void lines(String code, String indent, StringBuilder out) {
		// Null or blank code writes nothing, not even an empty line.
		if (code == null || code.isBlank())
			return;
		for (String line : code.split("\\R")) //$NON-NLS-1$
			out.append(indent).append(line).append(NL);
	}
}
