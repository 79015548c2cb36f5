/*
 * Keeps a progress bar's orientation matched to its shape: after each width or height change it
 * becomes horizontal when strictly wider than tall, and vertical otherwise.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;

public class EditableProgressBar extends EditableControl<ProgressBar>
{
  public EditableProgressBar(ProgressBar model)
  {
    super(model);
  }

  @Override
  public void setHeight(double height) {
    super.setHeight(height);
    
    this.updateOrientation();
  }
  
  @Override
  public void setWidth(double width) {
    super.setWidth(width);

    this.updateOrientation();
  }

  private void updateOrientation() {
    OrientationEnum oldOrientation = this.getModel().getOrientation();
    
    // Equal sides count as vertical; for example 200 x 20 gives horizontal and 20 x 20 gives
    // vertical.
    OrientationEnum newOrientation = this.getWidth() > this.getHeight() ? OrientationEnum.HORIZONTAL : OrientationEnum.VERTICAL;
    // The model is written only when the orientation actually changes.
    if (!newOrientation.equals(oldOrientation)) {
      this.getModel().setOrientation(newOrientation);
    }
  }

}
