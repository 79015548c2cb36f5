/*
 * Ties a slider's orientation to its proportions: once width or height is set, it turns horizontal
 * if wider than tall and vertical in every other case.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.Slider;

public class EditableSlider extends EditableControl<Slider>
{
  public EditableSlider(Slider model)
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
    
    // A square slider counts as vertical; 150 x 30 gives horizontal.
    OrientationEnum newOrientation = this.getWidth() > this.getHeight() ? OrientationEnum.HORIZONTAL : OrientationEnum.VERTICAL;
    // The orientation is set on the model only when it differs from the current one.
    if (!newOrientation.equals(oldOrientation)) {
      this.getModel().setOrientation(newOrientation);
    }
  }

}
