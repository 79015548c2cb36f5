/*
 * Shows a CAD file as a figure by rendering it into an offscreen image through Graphics2DRenderer
 * and painting that cached image on each repaint. update compares a snapshot of size, file name,
 * colour inversion, visible layers, layer colours and the ignored flag with the model, and
 * re-renders only when one of them changed. It then refreshes the fill colour and the bounds. When
 * the file name is null or no valid renderer is found, imageRendered stays false and paintFigure
 * draws a crossed placeholder rectangle. dispose releases the renderer.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.dxf.Renderer;
import com.miremex.dxf.RendererRegistry;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class CADDrawingFigure extends AbstractShapeFigure implements Disposable
{
  /**
   * Holds the offscreen image; this figure owns it and releases it in dispose.
   */
  protected final Graphics2DRenderer renderer = new Graphics2DRenderer();

  protected static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y", "Width", "Height", "Rotation", "File Name",
    "CAD layers", "Fill Color", "Invert Default Colors", "Use Antialiasing" });

  /**
   * Snapshot fields written by saveState and compared by equalsSavedState; width and height hold
   * the model size rounded up.
   */
  protected int width;
  protected int height;
  protected String fileName;
  protected String[] visibleCADLayers;
  protected Integer[] CADLayerColors;
  protected boolean imageRendered;
  protected CADDrawing drawing;
  private boolean invertDefaultColorsSaved;
  private boolean excludedFromBuildSaved;

  public CADDrawingFigure(CADDrawing drawing)
  {
    super(drawing);
    this.drawing = drawing;
  }

  @Override
  public void update()
  {
    // rendering DXF to image

    if (!equalsSavedState())
    {
      // The snapshot is saved before rendering so prepareRendering gets the current width and
      // height; clearing the flag makes a failed render fall back to the placeholder.
      saveState();
      imageRendered = false;

      renderer.prepareRendering(width, height);
      Graphics2D g = renderer.getGraphics2D();
      
      if (fileName != null)
      {
        // Looks up a renderer by the file's absolute name; a missing or invalid one leaves
        // imageRendered false.
        Renderer r = RendererRegistry.getRendererForFile(drawing.getAbsoluteFileName());
        if (r != null && r.isValid())
        {
          ArrayList<String> visibleLayersNames = new ArrayList<String>();
          ArrayList<Integer> visibleLayerColors = new ArrayList<Integer>();

          // Collects the names and colours of visible layers in the same order, so the two lists
          // line up index by index.
          for (CADDrawing.CADLayer layer : (List<CADDrawing.CADLayer>) (List) drawing.getLayers())
          {
            if (layer.isVisible())
            {
              visibleLayersNames.add(layer.getName());
              visibleLayerColors.add(layer.getColor());
            }
          }
          r.render(g, width, height, visibleLayersNames, drawing.isInvertDefaultColors(), visibleLayerColors);

          // The ignored state feeds the produced image, so a change to it alone also triggers a
          // re-render.
          renderer.renderImage(ModelUtilities.isIgnored(drawing));
          imageRendered = true;
        }
      }
    }

    createFillColor(drawing.getFillColor());
    
    // setting the bounds
    double x1 = drawing.getX();
    // Bounds come from the unrotated rectangle's four corners, rotated about the top-left,
    // converted to absolute and enclosed; the local array shadows the bounds field, which is
    // reached through this.bounds.
    double x2 = drawing.getX() + width;
    double y1 = drawing.getY();
    double y2 = drawing.getY() + height;
    double[] bounds = new double[] {x1, y1, x2, y1, x2, y2, x1, y2};
    Utilities.rotatePoints(bounds, drawing.getRotation(), drawing.getX(), drawing.getY());
    Utilities.convertToAbsolute(bounds, drawing.getGroup());
    Utilities.findBoundsOfPoints(this.bounds, bounds);
  }

  protected void saveState()
  {
    // Sizes are rounded up, so 10.2 becomes 11 and the image covers the whole drawing.
    width = Utilities.doubleToInteger(Math.ceil(drawing.getWidth()));
    height = Utilities.doubleToInteger(Math.ceil(drawing.getHeight()));
    fileName = drawing.getAbsoluteFileName();
    invertDefaultColorsSaved = drawing.isInvertDefaultColors();
    visibleCADLayers = CommonCodegenUtils.getVisibleCADLayers(drawing);
    CADLayerColors = CommonCodegenUtils.getCADLayerColors(drawing);
    excludedFromBuildSaved = ModelUtilities.isIgnored(drawing);
  }

  protected boolean equalsSavedState()
  {
    // Arrays.equals accepts null arrays and Objects.equals a null file name, so missing values
    // compare without throwing.
    return width == Utilities.doubleToInteger(Math.ceil(drawing.getWidth()))
        && height == Utilities.doubleToInteger(Math.ceil(drawing.getHeight()))
        && Objects.equals(fileName, drawing.getAbsoluteFileName())
        && invertDefaultColorsSaved == drawing.isInvertDefaultColors()
        && Arrays.equals(visibleCADLayers, CommonCodegenUtils.getVisibleCADLayers(drawing))
        && Arrays.equals(CADLayerColors, CommonCodegenUtils.getCADLayerColors(drawing))
        && excludedFromBuildSaved == ModelUtilities.isIgnored(drawing);
  }

  @Override
  public void paintFigure(Graphics g)
  {
    g.translate((float) drawing.getX(), (float) drawing.getY());
    g.rotate(drawing.getRotation());

    g.setAntialias(SWT.ON);

    if (imageRendered)
    {
      if (fillColor != null)
      {
        g.setBackgroundColor(fillColor);
        // The background fill uses the lower of the fill colour's alpha and the figure alpha;
        // alpha is then restored for the image.
        g.setAlpha(Math.min(fillColorAlpha, getAlpha()));
        g.fillRectangle(0, 0, width, height);
        g.setAlpha(getAlpha());
      }
      renderer.paintRenderedImage(g);
    }
    else
    {
      g.setForegroundColor(ColorConstants.black);
      // On the SWT windowing system reported as carbon, the placeholder is drawn with an extra 0.1
      // degree rotation.
      if ("carbon".equals(Platform.getWS()))
      {
        g.rotate(0.1f);
      }
      // The placeholder is the size rectangle with a cross through its centre; 100 by 60 gets
      // lines at x 50 and y 30.
      g.drawRectangle(0, 0, width, height);
      g.drawLine(width / 2, 0, width / 2, height);
      g.drawLine(0, height / 2, width, height / 2);
    }
  }

  @Override
  public boolean containsPoint(double x, double y, int hitSpot)
  {
    // Inverse of the paint transform: un-rotate about the drawing's position, then move that
    // position to the origin; the range is half-open, widened by hitSpot on every side, and uses
    // the unrounded model size.
    double[] bounds = new double[] {x, y};
    Utilities.convertToRelative(bounds, drawing.getGroup());
    Utilities.rotatePoints(bounds, -drawing.getRotation(), drawing.getX(), drawing.getY());
    Utilities.translatePoints(bounds, -drawing.getX(), -drawing.getY());
    if (bounds[0] >= -hitSpot && bounds[0] < drawing.getWidth() + hitSpot && bounds[1] >= -hitSpot && bounds[1] < drawing.getHeight() + hitSpot)
    {
      return true;
    }
    return false;
  }

  @Override
  public Set<String> getRelevantProperties()
  {
    return relevantProperties;
  }

  @Override
  public void dispose()
  {
    super.dispose();
    renderer.dispose();
  }
}
