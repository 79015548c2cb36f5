package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

/**
 * The simplest figure with only position relevant for update. This class should be
 * used as a superclass for simple, loosely coupled figures.
 */
public abstract class AbstractSimpleFigure<T extends AbstractModelElement> extends AbstractFigure {

	/**
	 * Only x and y are reported as relevant properties.
	 */
	private static final Set<String> positionProperties = Utilities.createHashSet(new String[] {"x", "y"});

	private final T modelElement;

	public AbstractSimpleFigure(T modelElement) {
		this.modelElement = modelElement;
	}

	public T getElement() {
		return modelElement;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return positionProperties;
	}

	@Override
	public boolean isIgnored() {
		// The base element field stays null here because only the no-argument super constructor
		// runs. So the typed element has to be checked in addition to the parent chain.
		return super.isIgnored() || ModelUtilities.isIgnored(modelElement);
	}

}
