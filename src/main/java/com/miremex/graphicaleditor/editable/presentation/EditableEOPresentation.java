/*
 * Adapts an embedded object presentation for the graphical editor, switching between plain x/y
 * coordinates and geographic ones. The constructor looks for a GIS map in the parent active object
 * class. When it finds one, it keeps the map and a projection built from it. From then on every
 * position read converts the model's latitude/longitude to absolute editor coordinates, and every
 * position write converts back. Without a projection the position calls use the model's own x/y.
 * The projection is only changed by setProjection or updateProjection, which copies the map's
 * current center and scale into it.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableEOPresentation extends AbstractGroupableRotatableEditable<EmbeddedObjectPresentation> implements ICenterable, INotClonable, IOriginable, IRotatable
{
  /**
   * The element reported as origin; it starts as the wrapped model and can be replaced through
   * setOrigin.
   */
  private EmbeddedObjectPresentation origin;

  /**
   * Stays null unless the parent container is an active object class that holds a GIS map; the
   * geographic branches pass it to the conversions together with the projection.
   */
  private GISMap gisMap;

  /**
   * A non-null value switches positions to geographic mode; it is built from gisMap in the
   * constructor or supplied through setProjection.
   */
  private Projection projection;

  public EditableEOPresentation(EmbeddedObjectPresentation model)
  {
    super(model);
    this.origin = model;
    // Only an active object class parent is searched for a map; any other container leaves both
    // fields null, so the editable works in plain x/y.
    AbstractContainerElement container = ObjModelUtils.getParentContainer(origin);
    if (container instanceof ActiveObjectClass)
    {
      GISMap gisMap = ObjModelUtils.findGISMap((ActiveObjectClass)container);
      if (gisMap != null)
      {
        this.gisMap = gisMap;
        this.projection = GISUtils.createProjection(this.gisMap);
      }
    }
  }

  @Override
  public EmbeddedObjectPresentation getOrigin()
  {
    return origin;
  }

  public GISMap getGISMap()
  {
    return gisMap;
  }

  /**
   * Casts, so anything other than an embedded object presentation throws ClassCastException.
   */
  public void setOrigin(AbstractModelElement origin)
  {
    this.origin = (EmbeddedObjectPresentation)origin;
  }

  @Override
  public double[] getCenterDelta()
  {
    // A zero offset, so the stored position itself serves as the center.
    return Utilities.ZERO_DELTA;
  }

  public Projection getProjection()
  {
    return projection;
  }

  /**
   * Sets the lat/long projection used by this editable.
   * 
   * @param proj
   *          The new projection to use.
   */
  public void setProjection(Projection proj)
  {
    projection = proj;
  }

  public void updateProjection() {
    // Only a Proj is re-centered and re-scaled; any other Projection is left as is. The body reads
    // the map's latitude, longitude and scale, so a GIS map must be present.
    if (this.projection instanceof Proj) {
      GISMap gisMap = this.getGISMap();
      Proj proj = (Proj)this.projection;
      proj.setCenter(gisMap.getLatitude(), gisMap.getLongitude());
      proj.setScale(gisMap.getScale());
    }
  }
  
  public double getX()
  {
    if (this.getProjection() != null)
    {
      double latitude = this.model.getLatitude();
      double longitude = this.model.getLongitude();
      // Starts as {latitude, longitude}; the two conversions turn it into projected x/y and then
      // into absolute editor coordinates, and the result is read back from this array.
      double[] xy = { latitude, longitude };
      Utilities.convertToXY(xy, this.getProjection());
      Utilities.convertToAbsolute(xy, this.getGISMap());
      return xy[0];
    }
    else
    {
      return super.getX();
    }
  }

  public double getY()
  {
    if (this.getProjection() != null)
    {
      double latitude = this.model.getLatitude();
      double longitude = this.model.getLongitude();
      double[] xy = { latitude, longitude };
      Utilities.convertToXY(xy, this.getProjection());
      Utilities.convertToAbsolute(xy, this.getGISMap());
      return xy[1];
    }
    else
    {
      return super.getY();
    }
  }

  public void setX(double x)
  {
    // Keeps the current y; in geographic mode getY is recomputed from latitude/longitude, so it
    // makes a round trip through the projection.
    this.setPosition(x, this.getY());
  }

  public void setY(double y)
  {
    this.setPosition(this.getX(), y);
  }

  public Point getPosition()
  {
    return new PrecisionPoint(this.getX(), this.getY());
  }

  public void setPosition(double x, double y)
  {
    if (this.getProjection() != null)
    {
      // This reverses getX/getY: the point is made relative to the map, then unprojected, leaving
      // latitude in xy[0] and longitude in xy[1].
      double[] xy = { x, y };
      Utilities.convertToRelative(xy, this.getGISMap());
      Utilities.convertToLatLon(xy, this.getProjection());
      model.setLatitude(xy[0]);
      model.setLongitude(xy[1]);
    }
    else
    {
      // The model's x/y are written only in plain mode; geographic mode leaves them untouched.
      model.setX(x);
      model.setY(y);
    }
  }

}
