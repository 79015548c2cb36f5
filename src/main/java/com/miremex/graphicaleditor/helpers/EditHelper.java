/*
 * When an action-chart element is edited, appends to the caller's command list a command that
 * keeps return statements consistent on the element before it, if ActionChartUtilities creates
 * one. Other elements, and elements with no previous one, add nothing.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;

import java.util.List;

public class EditHelper {
  public static void addEditExtraCommands(AbstractModelElement elem, List<ICommand> cmds) {
    if (elem instanceof AbstractActionElement) {
      AbstractActionElement aae = (AbstractActionElement)elem;
      if (aae.getPrevious() != null) {
        ICommand cmd = ActionChartUtilities.createReturnConsistencyCommand(aae.getPrevious());
        if (cmd != null) {
          cmds.add(cmd);
        }        
      }
    }
  }
}
