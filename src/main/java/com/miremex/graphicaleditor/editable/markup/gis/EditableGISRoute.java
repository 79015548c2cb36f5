/*
 * Wraps a GIS route so that its two ends can attach to connectable elements on the enclosing map.
 * To attach an end, the code flattens the map's children one network level deep and takes the
 * first connectable, not being dragged, whose bounds contain the end. It then snaps the end onto
 * that GIS point or onto a simplified region outline, and stores the snapped position through
 * setLatLon. Moving an end by hand detaches it, and drop detaches ends whose connectable is not
 * moving with the route. normalize re-projects attached ends when their connectable changes, and
 * it shares the region-outline cache with the snapping code.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.PointGeometry;
import com.bbn.openmap.proj.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISRoute
        extends AbstractEditablePointableGIS<GISRoute>
        implements IHangingConnection, INormalizable, IValidateable
{
    /**
     * Scratch point shared by the end setters, connectSource/connectTarget and normalize. Each
     * call overwrites it, so its value must not be relied on across calls.
     */
    private PrecisionPoint workPoint = new PrecisionPoint();
    /**
     * Only meaningful together with the origin: an end counts as hanging when this flag is set and
     * the origin has nothing attached at that end.
     */
    private boolean hanging = false;

    /**
     * Keyed by region. A simplified outline is computed on the first lookup and reused by later
     * lookups on this editable until that region changes.
     */
    private Map<AbstractModelElement, PointList> regionPointCache = new HashMap<AbstractModelElement, PointList>();

    public EditableGISRoute(GISRoute model)
    {
        super(model);
    }

    @Override
    public IConnectable getSource()
    {
        return model.getSource();
    }

    /**
     * Writes to the model only when the connectable differs by Utilities.equals, so setting the
     * same one again leaves the model untouched.
     */
    public void setSource(IConnectable value)
    {
        if (!Utilities.equals(value, getModel().getSource()))
        {
            getModel().setSource(value);
        }
    }

    @Override
    public IConnectable getTarget()
    {
        return model.getTarget();
    }

    public void setTarget(IConnectable value)
    {
        if (!Utilities.equals(value, getModel().getTarget()))
        {
            getModel().setTarget(value);
        }
    }

    @Override
    public boolean isSourceConnected()
    {
        if (model.getSource() != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSourceHanging()
    {
        // Reads the origin's source rather than this model's, so an end detached during the edit
        // is not reported as hanging if the origin still has a source.
        if (isHanging() && getOrigin().getSource() == null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTargetConnected()
    {
        if (model.getTarget() != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTargetHanging()
    {
        if (isHanging() && getOrigin().getTarget() == null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isHanging()
    {
        return hanging;
    }

    @Override
    public void setHanging(boolean value)
    {
        hanging = value;
    }

    @Override
    public Point getSourcePoint()
    {
        // Stored points are relative to the route's position, so adding (getX(), getY()) gives the
        // end in the same coordinates that setSourcePoint accepts.
        Point point = getPoint(0);
        point.translate(new PrecisionPoint(getX(), getY()));
        return point;
    }

    @Override
    public void setSourcePoint(Point point)
    {
        // Converts the absolute point back to route-relative coordinates, the inverse of
        // getSourcePoint; e.g. point (150, 80) on a route at (100, 50) is stored as (50, 30).
        workPoint.setLocation(point);
        workPoint.translate(-getX(), -getY());
        // Moving an end by hand always breaks its attachment before the point is written.
        if (getModel().getSource() != null)
        {
            getModel().setSource(null);
        }
        setPoint(workPoint, 0);
    }

    @Override
    public Point getTargetPoint()
    {
        // The target is the last stored point; with five points that is index 4.
        Point point = getPoint(getPointsCount() - 1);
        point.translate(new PrecisionPoint(getX(), getY()));
        return point;
    }

    @Override
    public void setTargetPoint(Point point)
    {
        if (getModel().getTarget() != null)
        {
            getModel().setTarget(null);
        }
        workPoint.setLocation(point);
        workPoint.translate(-getX(), -getY());
        setPoint(workPoint, getPointsCount() - 1);
    }

    @Override
    public void connectSource(Point point, Set<AbstractModelElement> dragged)
    {
        // An end that is already attached is left alone, so repeated connect calls don't re-snap
        // it.
        if (model.getSource() == null)
        {
            // workPoint is handed down as the result holder for the snapping helpers, and its
            // content is what setLatLon then stores for the first point.
            IConnectable result = findConnectableAt(point, workPoint, dragged);
            if (result != null)
            {
                setLatLon(workPoint, 0);
                setSource(result);
            }
        }
    }

    /**
     * For a GISPoint, loads its latitude and longitude into result and converts them to x/y with
     * the current projection; any other connectable leaves result as it was.
     */
    private void projectConnectableTo(PrecisionPoint result, int index, IConnectable connectable)
    {
        Projection projection = getProjection();
        if (connectable instanceof GISPoint)
        {
            GISPoint point = (GISPoint) connectable;
            result.setPreciseLocation(point.getLatitude(), point.getLongitude());
            Utilities.convertToXY(result, projection);
        }
    }

    @Override
    public void connectTarget(Point point, Set<AbstractModelElement> dragged)
    {
        if (model.getTarget() == null)
        {
            IConnectable result = findConnectableAt(point, workPoint, dragged);
            if (result != null)
            {
                setLatLon(workPoint, getPointsCount() - 1);
                setTarget(result);
            }
        }
    }

    @Override
    public void connect(Set<AbstractModelElement> dragged)
    {
        // Tries both ends; each call does nothing for an end that is already attached.
        connectSource(getSourcePoint(), dragged);
        connectTarget(getTargetPoint(), dragged);
    }

    @Override
    public void drop(Set<AbstractModelElement> dragged)
    {
        // An attachment survives a drop only when the attached element was dragged together with
        // the route; dragged must not be null.
        if (model.getSource() != null && !dragged.contains(model.getSource()))
        {
            model.setSource(null);
        }

        if (model.getTarget() != null && !dragged.contains(model.getTarget()))
        {
            model.setTarget(null);
        }
    }

    @Override
    public boolean validate(Set<AbstractModelElement> dragged)
    {
        return true;
    }

    /**
     * Returns null when there is no map. Otherwise the search stops at the first element in child
     * order whose bounds contain the point, and the result of snapping onto that element is
     * returned even when it is null.
     */
    private IConnectable findConnectableAt(Point point, PrecisionPoint result, Set<AbstractModelElement> dragged)
    {
        PrecisionRectangle rect = new PrecisionRectangle();
        GISMap map = getGISMap();
        if (map != null)
        {
            List<AbstractModelElement> list = new ArrayList<AbstractModelElement>();
            for (AbstractModelElement item : map.getGraphicalChildren())
            {
                if (item instanceof GISNetwork)
                {
                    // Only one level of GISNetwork is opened; its children are tested in place of
                    // the network itself.
                    list.addAll(((GISNetwork) item).getGraphicalChildren());
                }
                else
                {
                    list.add(item);
                }
            }
            for (AbstractModelElement item : list)
            {
                if (item instanceof IConnectable && !dragged.contains(item))
                {
                    // rect is reused for every candidate and is overwritten with that element's
                    // bounds.
                    ConnectionHelper.getBoundsOf(rect, (AbstractGraphicalElement) item);
                    if (rect.contains(point))
                    {
                        return findConnectableOn(item, point, result,
                                ConnectionHelper.getTolerance(getOrigin()));
                    }
                }
            }
            return null;
        }
        return null;
    }

    private IConnectable findConnectableOn(AbstractModelElement source, Point point, PrecisionPoint result,
                                           double tolerance)
    {
        GISMap map = getGISMap();
        // Only the region path uses this map-relative copy; the GISPoint path receives the point
        // as given.
        PrecisionPoint worldPoint = new PrecisionPoint(point);
        Utilities.convertToRelative(worldPoint, map);
        Projection projection = getProjection();
        if (source instanceof GISPoint)
        {
            return ConnectionHelper.finConnectablePoint(map, projection, source, point, result, -1);
        }
        else if (source instanceof GISRegion)
        {
            GISRegion region = (GISRegion) source;
            // The outline is simplified once with the current map and projection, then reused
            // until normalize evicts that region. The region's point list must be a
            // PrecisionPointList for the cast to succeed.
            if (regionPointCache.get(region) == null)
            {
                PointList preciseList = GISUtils.getSimplifiedPointList(map, projection, (PrecisionPointList)
                        region.getPointList(), null);
                regionPointCache.put(region, preciseList);
            }
            // The region is returned only when the projection onto its cached outline succeeds
            // within the tolerance; any other element type yields null.
            if (ConnectionHelper.projectOnGisRegion(projection, regionPointCache.get(region), worldPoint, result,
                    tolerance))
            {
                return region;
            }
        }
        return null;
    }

    @Override
    public void normalize(IEditable changed)
    {
        PointList list = model.getPointList();

        // re-project the route ends attached to the changed element
        boolean changedPointList = false;
        if (changed instanceof IOriginable)
        {
            AbstractModelElement object = ((IOriginable) changed).getOrigin();
            // Evicts the changed element's cached outline even when no end of this route is
            // attached to it, so the next lookup rebuilds it from the new shape.
            regionPointCache.remove(changed.getModel());
            // Attachment is compared by identity against the changed editable's origin, not its
            // working model.
            if (model.getSource() != null && model.getSource() == object)
            {
                Point sourcePoint = getSourcePoint();
                Point first = list.getFirstPoint();
                findConnectableOn(changed.getModel(), sourcePoint, workPoint, -1.0);
                // The list is copied before editing so that the list obtained from the model is
                // not changed in place. A copy is made only when the snapped end really moved.
                if (!PointGeometry.isZero(workPoint.getDistance(first)))
                {
                    list = list.getCopy();
                    list.setPoint(workPoint, 0);
                    changedPointList = true;
                }
            }
            if (model.getTarget() != null && model.getTarget() == object)
            {
                Point targetPoint = getTargetPoint();
                Point last = list.getLastPoint();
                findConnectableOn(changed.getModel(), targetPoint, workPoint, -1.0);
                if (!PointGeometry.isZero(workPoint.getDistance(last)))
                {
                    // If both ends are attached to the same element, this takes a second copy that
                    // already carries the updated source end.
                    list = list.getCopy();
                    list.setPoint(workPoint, list.size() - 1);
                    changedPointList = true;
                }
            }
        }
        // The model receives at most one new point list per normalize call, and none when neither
        // end moved.
        if (changedPointList)
        {
            model.setPointList(list);
        }
    }
}
