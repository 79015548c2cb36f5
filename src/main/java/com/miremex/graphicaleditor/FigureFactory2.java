package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Creates the figure for a model element.
 */
interface FigureFactory2
{
    
    /**
     * Returns the figure that draws the given model element.
     */
    public AbstractFigure createFigure(AbstractModelElement model);
    
}
