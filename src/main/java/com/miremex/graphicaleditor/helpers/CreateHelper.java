/*
 * Supplies the extra commands that accompany creating a model element; only action elements get
 * any, built by ActionChartUtilities.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;

import java.util.Collection;
import java.util.Collections;

public class CreateHelper {

    /**
     * Any non-action element, including null, gets an immutable empty list.
     */
    public static Collection<? extends ICommand> createAdditionalCommands(AbstractModelElement element) {
        return (element instanceof AbstractActionElement)
                ? ActionChartUtilities.createAdditionalCommandsForCreate((AbstractActionElement) element)
                : Collections.<ICommand>emptyList();
    }
}
