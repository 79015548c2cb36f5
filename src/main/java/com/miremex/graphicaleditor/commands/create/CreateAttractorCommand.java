/*
 * Creates an Attractor at a clicked location inside a parent element. The absolute location is
 * turned into coordinates relative to the parent, which must be an AbstractGraphicalElement.
 */
package com.miremex.graphicaleditor.commands.create;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

public class CreateAttractorCommand extends AbstractCreateCommand {
    public CreateAttractorCommand(AbstractContainerElement startContainer, IContainer parent,  Point location) {
        super(startContainer, parent, location);
    }

    @Override
    protected AbstractModelElement createElement() {
         Attractor res = (Attractor) ElementCreator.create(Attractor.class, getContainer());
         AbstractGraphicalElement ge = (AbstractGraphicalElement) parent;
         // Subtracting the parent's position makes the coordinates relative. For example, a
         // location of (150, 80) inside a parent at (100, 50) gives an attractor at (50, 30).
         res.setX(location.preciseX() - ge.getX());
         res.setY(location.preciseY() - ge.getY());
        return res;
    }

}
