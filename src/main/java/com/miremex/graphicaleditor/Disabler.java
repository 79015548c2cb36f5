package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.IMarkupElement;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains methods to determine whether samples of specific classes must be disabled or not
 * Different sets of disabling sample classes may be used if needed
 */
public enum Disabler implements IDisabler{
    MARKUPS(IMarkupElement.class),
    LINKS(Link.class),
    SHAPES(AbstractShape.class),
    /**
     * Elements not on an animation layer are always disabled. Layer elements are disabled unless
     * their draw mode shows them in 3D.
     */
    ELEMENTS_2D(AbstractAnimationLayerElement.class) {
        @Override
        public boolean isDisabled(AbstractModelElement sample) {
            if (sample instanceof AbstractAnimationLayerElement) {
                return !ModelUtilities.getDrawMode((AbstractAnimationLayerElement)sample).isShowIn3D();
            }
            else return true;
        }
    },
    ELEMENTS_3D(IElement3D.class,AbstractActionElement.class) {
        // A layer element is disabled when its draw mode shows it in 3D. Any other element is
        // disabled when it is of one of this constant's types.
        @Override
        public boolean isDisabled(AbstractModelElement sample) {
            if (sample instanceof AbstractAnimationLayerElement)
                return ModelUtilities.getDrawMode((AbstractAnimationLayerElement) sample).isShowIn3D();
            else return super.isDisabled(sample);
        }
    };

    /**
     * Filled once per constant by the constructor.
     */
    Set<Class<?>> disabledTypes = new HashSet<Class<?>>();

    Disabler(Class<?>... disabledSamples){
        for(Class<?> type:disabledSamples)
            disabledTypes.add(type);
    }

    @Override
    public boolean isDisabled(AbstractModelElement sample){
        for(Class<?> type: disabledTypes)
            if(type.isAssignableFrom(sample.getClass()))
                return true;
        return false;
    }
}
