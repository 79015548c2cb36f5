/*
 * Wraps a cloud Output model for editing, relying entirely on AbstractGraphicalEditable's
 * behaviour.
 */
package com.miremex.graphicaleditor.editable.output;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.cloud.Output;

public class EditableOutput extends AbstractGraphicalEditable<Output> {

  public EditableOutput(Output model) {
    super(model);
  }

}
