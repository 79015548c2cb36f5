/*
 * Maps model elements to their figures through a table of constructor functions inherited from
 * AbstractFactory. Flow elements get an auxiliary figure when a shadow figure is requested.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.graphicaleditor.figures.model.AuxFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

import java.util.function.Function;

public class FigureFactory extends AbstractFactory {

	public static AbstractFigure createFigure(AbstractModelElement element) {
		// The lookup is keyed by the element's exact runtime class, so a subclass without its own
		// entry yields null rather than its superclass's figure.
		Function factory = figures.get(element.getClass());
		return factory == null ? null : (AbstractFigure) factory.apply(element);
	}

	public static AbstractFigure createShadowFigure(AbstractModelElement element) {
		if(element instanceof Flow) {
			// The cast requires every Flow to be an AbstractFormulaVariable. Other elements fall
			// through to the normal table lookup.
			return new AuxFigure((AbstractFormulaVariable) element);	
		}
		return createFigure(element);
	}

}
