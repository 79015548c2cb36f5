/*
 * Shows an HTML tooltip for a control after an 800 ms delay. The text comes from the current
 * ToolTipInput, with the demo anchor optionally stripped. It is drawn in a fixed 360 by 240
 * browser, or as plain text in a wrapping label when no browser can be created. getShownHTML is
 * read both when deciding whether to show and when building the content, so an empty page produces
 * no tooltip at all.
 */
package com.miremex.components.tooltip;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * A tooltip of a control that shows an HTML page (a help page or a description). Block help
 * pages may hold a link to a demo model, marked {@code <a id="demo" ...>}; it can be hidden.
 */
public class BrowserToolTip extends ToolTip {
	private static final int WIDTH = 360;
	private static final int HEIGHT = 240;

	private ToolTipInput input;
	private boolean demoLinkVisible = true;

	public BrowserToolTip(Control control) {
		// NO_RECREATE keeps one popup while the pointer stays over the control. Passing false for
		// manual activation makes the tooltip open on hover.
		super(control, ToolTip.NO_RECREATE, false);
		setPopupDelay(800);
	}

	public void setInput(ToolTipInput input) {
		this.input = input;
	}

	public void setDemoLinkVisible(boolean visible) {
		this.demoLinkVisible = visible;
	}

	/** The HTML shown: the input's, without the demo link when that is hidden. */
	String getShownHTML() {
		String html = input == null ? "" : input.getHTML(); //$NON-NLS-1$
		// The flags make the match case-insensitive and let the dot span lines. The lazy .*? stops
		// at the first closing anchor, so only the demo link and its text are removed.
		return demoLinkVisible ? html : html.replaceAll("(?is)<a\\s+id=\"demo\".*?</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		return super.shouldCreateToolTip(event) && !getShownHTML().isEmpty();
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new FillLayout());
		area.setSize(WIDTH, HEIGHT);
		String html = getShownHTML();
		try {
			Browser browser = new Browser(area, SWT.NONE);
			browser.setText(html);
		} catch (SWTError noBrowser) {
			// no web engine on this machine: the page's text without markup
			Label label = new Label(area, SWT.WRAP);
			// Each tag becomes a space and runs of whitespace collapse to one, so
			// <b>Delay</b><p>Holds agents</p> becomes Delay Holds agents.
			label.setText(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return area;
	}
}
