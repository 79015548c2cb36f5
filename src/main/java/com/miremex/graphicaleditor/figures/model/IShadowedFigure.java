package com.miremex.graphicaleditor.figures.model;

import com.miremex.objectmodel.elements.graphical.variables.Shadow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Interface for figures that create shadow by themselves.
 */
public interface IShadowedFigure
{
  /**
   * Figures implementing this draw their own shadow from the given shadow settings.
   */
  void paintShadow(Graphics g, Shadow shadow);

  Rectangle getShadowBounds(Shadow shadow);
}
