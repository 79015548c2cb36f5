package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.AbstractModelElement;

public interface IDisabler {

    /**
     * If the element was disabled in simulation model
     */
    boolean isDisabled(AbstractModelElement element);

    /**
     * @return true if element must be hidden
     */
    default boolean isHidden(final AbstractModelElement element) {
        // Nothing is hidden unless an implementation overrides this.
        return false;
    }

    /**
     * @param element model element
     * @return alpha of the element
     */
    default int getAlpha(final AbstractModelElement element) {
        // Disabled elements are drawn at alpha 50 of 255, all others fully opaque.
        return isDisabled(element) ? FigureConstants.ALPHA_DISABLED : FigureConstants.ALPHA_OPAQUE;
    }
}
