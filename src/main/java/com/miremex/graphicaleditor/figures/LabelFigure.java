/*
 * Shows the name of a label's parent element as text on the canvas. update sets visibility from
 * the parent's show-label flag and, when shown, forceUpdate rebuilds the text and recomputes the
 * bounds. forceUpdate measures the text with a temporary SWT GC and places it at the parent's
 * location, made absolute when the parent is grouped. The label's own offset is then added.
 * paintFigure draws the stored text inside those bounds.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class LabelFigure extends AbstractFigure {

	/**
	 * Only changes to x or y are reported as relevant for refreshing this figure.
	 */
	private static final Set<String> positionProperties = Utilities.createHashSet(new String[] {"x", "y"});

	private Label label;

	private String text;

	public LabelFigure(Label label) {
		this.label = label;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return positionProperties;
	}

	@Override
	public void update() {
		// Text and bounds are recomputed only while the label is shown, so a hidden label keeps
		// its last text and bounds.
		if (((AbstractGraphicalElement) label.getParent()).isShowLabel()) {
			this.setVisible(true);
			forceUpdate();
		} else {
			this.setVisible(false);
		}
	}


	public void forceUpdate() {
		// A GC is created on the current display only to measure text and is disposed once the
		// font metrics have been read.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(FigureConstants.LABEL_FONT);
		text = label.getParent().getName();
		// The branches are exclusive, so only the first matching parent type decides whether the "
		// [..]" array marker is appended.
		if (label.getParent() instanceof IReplicatable) {
			if (ModelUtilities.isReplicated((IReplicatable) label.getParent())) {
				text += " [..]";
			}
		} else if (label.getParent() instanceof DynamicVariable) {
			if (((DynamicVariable) label.getParent()).isArray()) {
				text += " [..]";
			}
		} else if (label.getParent() instanceof Shadow) {
			Shadow shadow = (Shadow) label.getParent();
			if (shadow.getParent()instanceof DynamicVariable && ((DynamicVariable) shadow.getParent()).isArray()) {
				text += " [..]";
			}
		} else if (label.getParent() instanceof Parameter) {
			if (ModelUtilities.isArray((Parameter) label.getParent())) {
				text += " [..]";
			}
		}
		bounds.height = gc.getFontMetrics().getHeight() + 1;
		// Text extent 40 for a 5-character text gives width 51. The 6 leaves room for the 3 pixel
		// inset used when drawing.
		bounds.width = gc.textExtent(text, 0).x + 6 + text.length();
		int leading = gc.getFontMetrics().getLeading();
		gc.dispose();

		{
			// Point.SINGLETON is a shared scratch point, so its value is copied into bounds right
			// away before other code can overwrite it.
			PointGeometry.getLocation((AbstractGraphicalElement) label.getParent(), Point.SINGLETON);
			bounds.x = (int) Point.SINGLETON.x;
			bounds.y = (int) Point.SINGLETON.y;
		}

		if (label.getParent() instanceof IGroupable) {
			final IGroupable groupable = (IGroupable) label.getParent();
			Group group = groupable.getGroup();
			if (group != null) {
				double[] loc = new double[] {bounds.x, bounds.y};
				// A grouped parent's location is relative to its group and is converted here to
				// absolute coordinates.
				Utilities.convertToAbsolute(loc, group);

				bounds.x = (int) Math.round(loc[0]);
				bounds.y = (int) Math.round(loc[1]);
			}
		}
		bounds.x += label.getX();
		// Shifts the text up by half of height plus leading to centre it vertically on the label's
		// y. Height 15 with leading 1 moves it up 8.
		bounds.y += label.getY() - (bounds.height + leading) / 2;
	}

	@Override
	public boolean containsPoint(double x, double y, int hyst) {
		// Always false, so this label is never hit by point-containment checks.
		return false;
	}

	@Override
	protected void paintFigure(Graphics g) {
		if (this.isVisible()) {
			Font f = g.getFont();
			g.setFont(FigureConstants.LABEL_FONT);
			g.setAntialias(SWT.DEFAULT);
			// The 3 pixel inset matches the padding included in the computed width.
			g.drawString(text, bounds.x + 3, bounds.y);
			g.setFont(f);
		}
	}

	/**
	 * Overrides the inherited check and looks only at the label's parent element, not at enclosing
	 * figures.
	 */
	public boolean isIgnored() {
		AbstractModelElement parent = label.getParent();
		if (parent != null) {
			if (ModelUtilities.isIgnored(parent)) {
				return true;
			}
		}
		return false;
	}

}
