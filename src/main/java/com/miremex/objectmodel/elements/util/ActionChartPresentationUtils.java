/*
 * Builds the texts that action chart figures draw: a comment wrapped to its block's width, and the
 * header texts of loops. Widths are measured in pixels with the shared code font through draw2d.
 * That font is created on the default display when the class loads, so the class needs an SWT
 * display.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Texts that action chart figures draw.
 */
public final class ActionChartPresentationUtils {
	/** Font of code and comments in action charts. */
	public static final Font ACTIONCHART_CODE_FONT = new Font(Display.getDefault(), "Courier New", 9, SWT.NORMAL);

	/** Room left and right of the text inside a block: the text is 18 narrower than the block. */
	private static final int TEXT_MARGIN = 18;

	private ActionChartPresentationUtils() {
	}

	/**
	 * The element's comment broken into lines that fit the block's width in the code font: at
	 * blanks where possible, a word longer than a line is cut. Line breaks of the comment stay.
	 */
	public static String breakCommentString(AbstractActionElement element) {
		// E.g. a block 118 wide leaves 100 pixels per line of text.
		double width = element.getWidth() - TEXT_MARGIN;
		StringBuilder result = new StringBuilder();
		// The limit -1 keeps trailing empty lines, so a comment that ends in a line break also
		// ends in an empty line here.
		for (String paragraph : element.getComment().split("\r?\n", -1)) {
			if (result.length() > 0) {
				result.append('\n');
			}
			StringBuilder line = new StringBuilder();
			// Trimming first keeps leading blanks from producing an empty first word; an empty
			// line yields one empty word and so stays an empty line.
			for (String word : paragraph.trim().split("\\s+")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				// Greedy filling: the word joins the line while the joined text fits; otherwise
				// the line is emitted and the word starts a new one.
				if (line.length() > 0 && textWidth(candidate) > width) {
					result.append(line).append('\n');
					line.setLength(0);
					candidate = word;
				}
				// A word wider than the line is cut into the longest prefixes that fit, each at
				// least one character, until the rest fits or is a single character.
				while (candidate.length() > 1 && textWidth(candidate) > width) {
					int cut = candidate.length() - 1;
					// Shortens the prefix one character at a time from the end, measuring each
					// one.
					while (cut > 1 && textWidth(candidate.substring(0, cut)) > width) {
						cut--;
					}
					result.append(candidate, 0, cut).append('\n');
					candidate = candidate.substring(cut);
				}
				line.setLength(0);
				// The remainder becomes the line that the next word may join.
				line.append(candidate);
			}
			result.append(line);
		}
		return result.toString();
	}

	private static int textWidth(String s) {
		return FigureUtilities.getTextExtents(s, ACTIONCHART_CODE_FONT).width;
	}

	/** "item : collection" for a collection loop, else "initializer; condition; iteration". */
	public static String getForLoopText(ForLoop loop) {
		if (loop.isCollectionIterator()) {
			return loop.getItemCode() + " : " + loop.getConditionCode();
		}
		return loop.getInitializerCode() + "; " + loop.getConditionCode() + "; " + loop.getIterationCode();
	}

	public static String getWhileLoopText(WhileLoop loop) {
		return loop.getConditionCode();
	}

	public static String getDoWhileLoopText(DoWhileLoop loop) {
		return loop.getConditionCode();
	}
}
