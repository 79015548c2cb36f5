/*
 * Stands in the diagram for a shadow element by delegating to a figure that FigureFactory builds
 * for the shadow's parent. Relevant properties, painting and bounds all come from that delegate.
 * The delegate must implement IShadowedFigure, since painting and bounds go through that cast. The
 * ignored state follows the parent rather than the shadow itself.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;

public class ShadowFigure extends AbstractFigure {
	private Shadow shadow;
	private AbstractFigure shadowFigure;

	public ShadowFigure(Shadow element) {
		super(element);
		shadow = element;
		shadowFigure = FigureFactory.createShadowFigure(element.getParent());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return shadowFigure.getRelevantProperties();
	}

	@Override
	public void paintFigure(Graphics graphics) {
		((IShadowedFigure)shadowFigure).paintShadow(graphics, shadow);
	}

	@Override
	public void update() {
		// The alpha is passed on first, and the delegate is updated before its shadow bounds are
		// read, so those bounds reflect the current geometry.
		shadowFigure.setInheritanceAlpha(getAlpha());
		shadowFigure.update();
		bounds.setBounds(((IShadowedFigure)shadowFigure).getShadowBounds(shadow));
	}

	@Override
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(shadow.getParent());
	}
}
