/*
 * Base of the rich tooltip contents: each subclass returns HTML, either by reading a bundled help
 * page or by wrapping plain text with toHTML.
 */
package com.miremex.components.tooltip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The content of a rich tooltip: an HTML page. Help pages ship as resources under
 * /resources/help/; a page that is not there gives an empty text (and no tooltip).
 */
public abstract class ToolTipInput {
	public abstract String getHTML();

	/** The help page at /resources/help/PATH.html, or "" when there is none. */
	protected static String readHelpPage(String path) {
		try (InputStream in = ToolTipInput.class.getResourceAsStream("/resources/help/" + path + ".html")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Pages are decoded as UTF-8. A missing resource and a read error both give an empty
			// string, which BrowserToolTip treats as no tooltip.
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
		} catch (IOException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The text as the body of an HTML page, its markup characters escaped. */
	protected static String toHTML(String title, String text) {
		return "<html><body><b>" + escape(title) + "</b><p>" + escape(text).replace("\n", "<br>") + "</p></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private static String escape(String s) {
		// The ampersand is escaped first, so the entities added for < and > are not escaped a
		// second time. In toHTML, newlines become <br> only after escaping.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}
}
