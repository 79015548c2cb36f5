/*
 * Keeps one zoom factor for a Draw2D layered pane, applies it as the scale of each ScalableFigure
 * layer, and tells registered listeners about every change. setZoom clamps the requested value and
 * ignores unchanged ones; primSetZoom then rescales the layers, notifies listeners, passes the
 * zoom to an ExpandedFreeformViewport, validates the viewport and shifts the view location so the
 * content under the client-area centre stays centred. zoomIn and zoomOut step through the fixed
 * zoomLevels table, and the text methods convert to and from percentages.
 */
package com.miremex.graphicaleditor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;

/**
 * This class manages zooming in the graphical editor
 */
public class ZoomManager
{
    private LayeredPane layeredPane;
    private Viewport viewport;
    /**
     * Synchronized so add and remove can come from other threads; fireZoomChanged walks a toArray
     * snapshot, so a listener may add or remove listeners while being notified.
     */
    private List<ZoomListener> listeners = Collections.synchronizedList(new ArrayList<ZoomListener>());
    private double zoom = 1.0f;
    public static final double MAX_ZOOM = 1000;
    public static final double MIN_ZOOM = 0.01;
    /**
     * Must stay ascending, since the next/previous lookups scan it in order. The stepping range
     * (0.05 to 40) is narrower than the MIN_ZOOM to MAX_ZOOM range that setZoom accepts.
     */
    public static final double[] zoomLevels =
        {0.05, 0.1, 0.15, 0.25, 0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 10.0, 15.0, 20.0, 30.0, 40.0};
    
    public ZoomManager(final LayeredPane layeredPane, final Viewport viewport)
    {
        this.layeredPane = layeredPane;
        this.viewport = viewport;
    }
    
    public void addZoomListener(final ZoomListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeZoomListener(final ZoomListener listener)
    {
        listeners.remove(listener);
    }
    
    protected void fireZoomChanged()
    {
        for (final Object listener : listeners.toArray())
            ((ZoomListener)listener).zoomChanged(zoom);
    }
    
    protected double getMaxScrollZoom()
    {
        return zoomLevels[zoomLevels.length - 1];
    }
    
    protected double getMinScrollZoom()
    {
        return zoomLevels[0];
    }
    
    /**
     * Returns the first level strictly above the current zoom: 1.0 gives 1.25 and 1.1 also gives
     * 1.25. At 40 or above it stays at 40.
     */
    protected double getNextZoomLevel()
    {
        for (int i = 0; i < zoomLevels.length; i++)
            if (zoomLevels[i] > zoom) return zoomLevels[i];
        return getMaxScrollZoom();
    }
    
    /**
     * Any zoom above 40 (e.g. 100 typed as text) drops straight to 40. Otherwise the level before
     * the first one that is >= zoom is used: 1.0 gives 0.75, and 1.1 finds 1.25 and gives 1.0.
     */
    protected double getPreviousZoomLevel()
    {
        if (zoom > getMaxScrollZoom())
            return getMaxScrollZoom();
        for (int i = 1; i < zoomLevels.length; i++)
            if (zoomLevels[i] >= zoom) return zoomLevels[i - 1];
        return getMinScrollZoom();
    }
    
    public Viewport getViewport()
    {
        return viewport;
    }
    
    public double getZoom()
    {
        return zoom;
    }
    
    public String getZoomAsText()
    {
        // movePointRight(2) multiplies by 100 and intValue truncates, so 1.255 shows as "125%".
        // BigDecimal.valueOf works from the double's decimal text, so 0.15 gives 15 rather than
        // 14.
        return new StringBuilder(String.valueOf(BigDecimal.valueOf(zoom).movePointRight(2).intValue())).append("%").toString();
    }
    
    protected void primSetZoom(final double newZoom)
    {
        // The pivot and view location are read before any rescaling, because they must describe
        // the old zoom.
        final Point viewportPivot = getViewport().getClientArea().getCenter();
        final Point logicalPivot = viewportPivot.getCopy();
        final Point location = getViewport().getViewLocation();
        double oldZoom = zoom;
        zoom = newZoom;
        
        for (Object el: layeredPane.getChildren())
            if (el instanceof ScalableFigure)
                ((ScalableFigure)el).setScale(newZoom);
        
        fireZoomChanged();
        
        if (getViewport() instanceof ExpandedFreeformViewport)
            ((ExpandedFreeformViewport)getViewport()).setZoom(zoom);
        // Validation comes after the layers and viewport have the new zoom and before the view
        // location is changed.
        getViewport().validate();
        
        // calculate logical to client delta and apply it to current location
        logicalPivot.scale(newZoom / oldZoom);
        // Example: centre (400,300) and a zoom change from 1.0 to 2.0 give a logical pivot of
        // (800,600) and a delta of (400,300). Adding that delta to the old location keeps the same
        // content point at the centre.
        Dimension delta = logicalPivot.getDifference(viewportPivot);
        location.x += delta.width;
        location.y += delta.height;
        setViewLocation(location);
    }
    
    public void setViewLocation(final Point location)
    {
        viewport.setViewLocation(location.x, location.y);
    }
    
    public void setZoom(final double zoom)
    {
        // Clamps into [0.01, 1000], e.g. 5000 becomes 1000. The inequality test skips relayout and
        // listener calls when the clamped value equals the current zoom.
        double z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (this.zoom != z)
            primSetZoom(z);
    }
    
    /**
     * Strips one trailing '%', then divides by 100, so "150%" and "150" both give 1.5. Any
     * exception, such as an empty string or non-numeric text, makes the current display beep and
     * leaves the zoom unchanged.
     */
    public void setZoomAsText(String zoomString)
    {
        try
        {
            if (zoomString.charAt(zoomString.length() - 1) == '%')
                zoomString = zoomString.substring(0, zoomString.length() - 1);
            setZoom(Double.parseDouble(zoomString) / 100);
        }
        catch (Exception e)
        {
            Display.getCurrent().beep();
        }
    }
    
    public void zoomIn()
    {
        setZoom(getNextZoomLevel());
    }
    
    public void zoomOut()
    {
        setZoom(getPreviousZoomLevel());
    }
}
