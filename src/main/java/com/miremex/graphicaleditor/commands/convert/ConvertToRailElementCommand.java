/*
 * Converts a line into a RailTrack or an oval into a RailroadSwitch. It reuses the parent's
 * createPath with the RailTrack class, so a track gets the same tripled point list that a plain
 * Path gets. Any other type leaves the result null before the graphical properties and appearance
 * are copied.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.ElementCreator;

/**
 * Creates RailTrack or RailroadSwitch
 */
public class ConvertToRailElementCommand extends ConvertToNetworkElementCommand {
    public ConvertToRailElementCommand(AbstractContainerElement oldContainer, AbstractModelElement oldModelElement) {
        super(oldContainer, oldModelElement);
    }

    @Override
    AbstractModelElement create(AbstractModelElement oldElement) {
        // Unlike the parent, a Rectangle is not handled here, so it leaves this null. An Oval
        // becomes a switch with only the creator's defaults before copying.
        AbstractModelElement newElement = null;
        if (oldElement instanceof BaseLine)
            newElement = createPath(RailTrack.class, oldElement);
        else if (oldElement instanceof Oval)
            newElement  = ElementCreator.create(RailroadSwitch.class, getContainer());
        // Runs for both branches, so position and look come from the old shape.
        ConvertHelper.copyGraphicalProperties(oldElement, newElement);
        ConvertHelper.copyAppearance(oldElement, newElement);
        return newElement;

    }

}
