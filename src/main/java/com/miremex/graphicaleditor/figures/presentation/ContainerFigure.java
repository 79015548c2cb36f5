/*
 * An invisible figure with no painting and an empty update, built either for a model element or
 * for none; it reports only position and rotation as its relevant properties.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.Set;

public class ContainerFigure extends AbstractFigure
{
  private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation" });

  public ContainerFigure()
  {
    super();

    setVisible(false);
  }

  public ContainerFigure(AbstractModelElement element)
  {
    super(element);

    setVisible(false);
  }

  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  @Override
  public void update()
  {

  }

}
