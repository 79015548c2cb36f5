package com.miremex.actions;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Status line item made of a separator and a CLabel. It stays hidden until the first setText call.
 */
public class GEStatusLineContributionItem extends ContributionItem {
	
	public static final int DEFAULT_CHAR_WIDTH = 80;
	
	protected Label separator;
	protected CLabel label;
	
	private Composite container = null;
	private String text = "";
	private int labelWidth=-1;
	private int labelHeight=-1;
	private int charWidth;
	
	private Color foregroundColor = null;
	
	public CLabel getLabel() {
		return label;
	}
	
	public GEStatusLineContributionItem(String id) {
		this(id,DEFAULT_CHAR_WIDTH);
	}
	
	/**
	 * Creates a status line contribution item with the given id and width in
	 * average-sized characters.
	 *
	 * @param id the contribution item's id
	 * @param charWidth the width in characters, using the average character
	 *   width of the container's font as a medium for converting characters
	 *   to pixels; pass -1 to use the natural size of the widget
	 */
	public GEStatusLineContributionItem(
			String id,
			int charWidth) {
		super(id);
		this.charWidth = charWidth;
		// Hidden at creation. setText makes it visible, even when the text is empty.
		setVisible(false);
	}
	
	/* (non-Javadoc)
	 * Method declared on ContributionItem.
	 */
	public void fill(Composite composite) {
		// fill can run again when the status line is rebuilt. Controls are recreated only if
		// missing or disposed, and the stored text and color are applied again.
		container = composite;
		measureFont();	
		createControls(composite);
		label.setText(text);
		if (foregroundColor != null) {
			// The color is applied only here, so setForegroundColor after fill does not change an
			// existing label.
			label.setForeground(foregroundColor);
		}
	}
	
	
	private void measureFont() {
		// measure font height and width
		
		if (labelHeight >= 0)
			return;
		
		GC gc = new GC(container);
		gc.setFont(container.getFont());
		
		FontMetrics fm = gc.getFontMetrics();
		// For example, 80 characters at an average width of 7 px gives a 560 px width hint. A
		// negative charWidth keeps -1, the natural size.
		labelWidth
		= charWidth < 0 ? -1 : fm.getAverageCharWidth() * charWidth;
		labelHeight = fm.getHeight();
		
		// A GC holds a native resource, so it must be disposed right after measuring.
		gc.dispose();

	}
	
	private void createControls(Composite parent) {
		// create controls
		if (separator == null || separator.isDisposed()) {
			separator = new Label(parent, SWT.SEPARATOR);			
			StatusLineLayoutData data = new StatusLineLayoutData();
			data.heightHint = labelHeight;
			separator.setLayoutData(data);
		}

		if (label == null || label.isDisposed()) {
			label = new CLabel(parent, SWT.SHADOW_NONE);
			StatusLineLayoutData data = new StatusLineLayoutData();
			data.widthHint = labelWidth;
			label.setLayoutData(data);
		}
	}
	
	/**
	 * Returns screen coordinates, or null before fill has run.
	 */
	public Point getDisplayLocation() {
		if (label != null && container != null) {
			return container.toDisplay(label.getLocation());
		} else return null;
	}
	
	/**
	 * Returns the text label for this contribution item.
	 *
	 * @return the label (empty string means no label)
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Sets the text for this contribution item.
	 * <p>
	 * Setting the text to the empty string makes the contribution item blank.
	 *
	 * @param text the text, may be empty
	 *
	 * @exception IllegalArgumentException if the text is null.
	 */
	public void setText(String text) {
		if (text == null) {
			throw new IllegalArgumentException("Text should be not null"); //$NON-NLS-1$
		}
		this.text = text;
		if (label != null && !label.isDisposed()) {
			label.setText(text);
			label.update();
			// Only a natural-size label changes width with its text, so only then is the parent
			// laid out again.
			if (charWidth < 0 && this.getParent() != null) {
				label.getParent().layout(false);
			}
		}
		setVisible(true);
		// The parent manager is updated so the visibility change shows.
		IContributionManager cm = getParent();
		if (cm != null)
			cm.update(false);
	}
	
	public void setForegroundColor(Color color) {
		foregroundColor = color;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Errors from disposing the widgets are logged, not thrown, so disposal of the item still
		// completes.
		try {
			Utilities.dispose(label);
			Utilities.dispose(separator);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(e);
		}
	}
}
