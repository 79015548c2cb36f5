/*
 * Lets text be moved and rotated but not resized: only position and rotation are reported as
 * affected, and the center offset is always zero.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.objectmodel.elements.graphical.shapes.Text;

import java.util.Set;

public class EditableText extends AbstractGroupableRotatableEditable<Text>
    implements ICenterable
{

  private final static Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Rotation");

  /**
   * One static array serves every text editable, so it must stay {0, 0} and callers must not write
   * to it.
   */
  private final static double[] centerDelta = new double[] { 0, 0 };

  public EditableText(Text model)
  {
    super(model);
  }

  @Override
  public Set<String> getAffectedProperties()
  {
    return affectedProperties;
  }

  @Override
  public double[] getCenterDelta()
  {
    return centerDelta;
  }

}
