package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * A level of an agent type (a child of the type): presentation and markup lie on levels, in
 * drawing order. A level has a height ("Z") and a way of being shown while another level is the
 * current one ("Level Visibility").
 */
public class Level extends MarkupAggregator<OMAbstractLevelElement> implements OMLevel {
	private static final long serialVersionUID = 1L;

	@PropertyName("Level Visibility")
	private LevelVisibilityEnum visibility = LevelVisibilityEnum.DIM_NON_CURRENT;

	public Level() {
	}

	public LevelVisibilityEnum getVisibility() {
		return visibility;
	}

	public void setVisibility(LevelVisibilityEnum visibility) {
		LevelVisibilityEnum old = this.visibility;
		this.visibility = visibility;
		firePropertyChange("Level Visibility", old, visibility);
	}

	/** Anything but a level may lie on a level. */
	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		return element != null && !(element instanceof Level);
	}
}
