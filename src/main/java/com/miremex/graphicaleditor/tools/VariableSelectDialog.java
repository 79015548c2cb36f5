/*
 * Shows a single-list dialog of the flows, stock variables and auxiliary variables of one
 * ActiveObjectClass, sorted in their natural order, and remembers the variable the user picks.
 * Construct it with the class, call open, then read getSelectedVariable, which stays null unless
 * the dialog returned OK.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.DialogTexts;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class VariableSelectDialog {

  ArrayList<Variable> variables;
  private Variable selectedVariable = null;

  public VariableSelectDialog(ActiveObjectClass aoc) {
    variables = new ArrayList<>();
    variables.addAll(aoc.getFlows());
    variables.addAll(aoc.getStockVariables());
    variables.addAll(aoc.getAuxVariables());
    // Requires Variable to be Comparable; the list appears in that natural order.
    Collections.sort(variables);
  }

  public Variable getSelectedVariable() {
    return selectedVariable;
  }

  public int open() {
    LabelProvider sitesLabelProvider = new LabelProvider() {

      // Icons are cached under each element's concrete class name, so each class's image is
      // created once and reused for every variable of that class.
      private ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
      private ImageRegistry imageRegistry = new ImageRegistry();

      @Override
      public String getText(Object element) {
        return ((AbstractModelElement) element).getName();
      }

      public Image getImage(Object element) {
        String key = element.getClass().getSimpleName();
        Image img = imageRegistry.get(key);
        if (img == null) {
          img = imageManager.findObjectImage(element).createImage();
          imageRegistry.put(key, img);
        }
        return img;
      }

      // Disposing the registry also releases every image created in getImage.
      public void dispose() {
        imageRegistry.dispose();
      }
    };

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(ElementRefresher.getInstance().getActiveShell(), sitesLabelProvider);
    dialog.setTitle(DialogTexts.selectVariableTitle);
    dialog.setMessage(DialogTexts.selectVariableMessage);
    dialog.setElements(variables.toArray());
    int code = dialog.open();
    if (code == Dialog.OK) {
      // Only the first result is read.
      selectedVariable = (Variable) dialog.getResult()[0];
    }

    return code;
  }
}
