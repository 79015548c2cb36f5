/*
 * Renders the graphical elements of the class an embedded object presentation refers to, including
 * those of each superclass, as child figures placed at the presentation's location, rotated by its
 * rotation and scaled by a computed factor. Loading walks the class chain and builds one figure
 * per shown element into the figures map, then adds those figures as children in superclass-first
 * order. updateReferences decides whether to load, unload or reload as the class reference
 * changes. The figure listens to the owner and to every class in the loaded chain, so property
 * events add, remove or reorder children and then make the outermost enclosing presentation figure
 * update and repaint. update places the children either from x/y or, when the enclosing class has
 * a GIS map, from latitude and longitude projected onto that map; paint and containsPoint apply
 * the same translate, rotate and scale.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.bbn.openmap.proj.Projection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.services.IDisposable;

/**
 * Shows the presentation of an embedded object's class. The children may be drawn with a scale.
 */
public final class EmbeddedObjectPresentationFigure extends AbstractShapeFigure implements ZoomListener, PropertyChangeListener, IDisposable {
    /**
     * Property names whose change requires update to run again; returned by getRelevantProperties.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(
        new String[] {
            "x", "y", "Rotation", "Embedded Object Presentation Scale Type",
            "Latitude", "Longitude",
            "GIS scale for real Embedded Object Presentation size", "GIS scale for fixed Embedded Object Presentation size"
        }
    );

    private EmbeddedObjectPresentation presentation;
    private ActiveObjectClass aoc;
    /**
     * Maps each model element that received a figure to that figure. Children are added from this
     * map by addFigures, so an element can be mapped without being a child until the next flush.
     */
    private Map<AbstractModelElement, AbstractFigure> figures;
    /**
     * Union of the visible children's bounds, multiplied by scaleFactor, in coordinates local to
     * location; paint uses it as the clip.
     */
    private Rectangle childrenBounds = new Rectangle();
    /**
     * Presentation origin in editor coordinates: either its x/y or its latitude and longitude
     * projected onto the GIS map.
     */
    private PrecisionPoint location = new PrecisionPoint();
    private Projection projection;
    /**
     * Precise bounds of the GIS map; update uses them to test whether the figure overlaps the map.
     */
    private PrecisionRectangle mapBounds = new PrecisionRectangle();
    /**
     * The map bounds shifted by minus location, which puts the map area into local child
     * coordinates for clipping.
     */
    private PrecisionRectangle clipArea = new PrecisionRectangle();
    /**
     * Factor applied to the children in paintChildren and divided out in containsPoint.
     */
    private double scaleFactor = 1;

    /**
     * Becomes false only on a GIS map whose scale is above the fixed-size threshold; the figure is
     * then hidden.
     */
    private boolean inScaleRange;
    /**
     * Null for a top-level figure; a nested figure holds the presentation of its enclosing figure,
     * and an element equal to it gets no figure.
     */
    private Set<EmbeddedObjectPresentation> shownPresentations;
    /**
     * Last zoom level received; propertyChange scales the repaint region by it.
     */
    private double zoom = 1;

    /**
     * GIS map of the directly enclosing class, or null when there is none; set by update and
     * checked by paintChildren.
     */
    private GISMap gisMap;
    
    /**
     * Construct a new EmbeddedObjectPresentationFigure for the specified EmbeddedObjectPresentation.
     * 
     * @param presentation The presentation to use for this figure
     */
    public EmbeddedObjectPresentationFigure(EmbeddedObjectPresentation presentation) {
        super(presentation);
        this.presentation = presentation;
        // Listening to the owner makes EO_AOC_REFERENCE changes reach propertyChange;
        // updateReferences then loads right away if the reference already resolves.
        presentation.getOwner().addPropertyChangeListener(this);
        updateReferences();
    }

    /**
     * Builds a nested figure for a presentation found inside another presentation's class.
     * shownPresentation is the enclosing presentation, so an element equal to it is skipped when
     * this figure loads its children.
     */
    public EmbeddedObjectPresentationFigure(final EmbeddedObjectPresentation presentation, final EmbeddedObjectPresentation shownPresentation) {
        super(presentation);
        this.presentation = presentation;
        shownPresentations = new HashSet<EmbeddedObjectPresentation>();
        shownPresentations.add(shownPresentation);
        presentation.getOwner().addPropertyChangeListener(this);
        updateReferences();
    }

    /**
     * @return whether the AOC reference is resolved
     */
    public boolean isResolved() {
        return presentation.getOwner().getAocReference().isResolved();
    }
    
    /**
     * Resolves the referenced class, collects it and every superclass, builds figures for each
     * class's elements, adds them as children and listens to each class in the chain.
     */
    private void loadFigures() {
        aoc = presentation.getOwner().getAocReference().getElement();
        figures = new HashMap<AbstractModelElement, AbstractFigure>();
        // add figures from top down so bottom elements appear on top
        ActiveObjectClass current = aoc;
        List list = new ArrayList();
        while (current != null) {
            list.add(current);
            current = ObjModelUtils.getSuperClass(current);
        }
        // For C extends B extends A the list becomes A, B, C, so A's elements are painted first
        // and C's last, over them.
        Collections.reverse(list);
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            ActiveObjectClass aoc = (ActiveObjectClass) i.next();
            Collection children = ObjModelUtils.getGraphicalElements(aoc);
            for (Iterator ii = children.iterator(); ii.hasNext(); ) {
                AbstractModelElement child = (AbstractModelElement) ii.next();
                // createFigure fills the map, recursing into containers; addFigures then adds the
                // mapped figures as children in the same traversal.
                createFigure(child);
            }
            addFigures(children);
            aoc.addPropertyChangeListener(this);
        }
    }
    
    /**
     * Clears the map, disposes and removes every child figure and detaches from the loaded class
     * chain.
     */
    private void unloadFigures() {
        figures.clear();
        for (int i = 0; i < getChildren().size(); ++i) {
            AbstractFigure child = (AbstractFigure) getChildren().get(i);
            if (child instanceof Disposable) {
                ((Disposable) child).dispose();
            }
        }
        getChildren().clear();
        // stop listening to the loaded class and all its superclasses
        ActiveObjectClass current = aoc;
        while (current != null) {
            current.removePropertyChangeListener(this);
            current = ObjModelUtils.getSuperClass(current);
        }
        // A null aoc marks that nothing is loaded, which updateReferences and dispose both check.
        aoc = null;
    }
    
    /**
     * Returns true only if the loaded state changed. It loads when the reference resolves and
     * nothing is loaded, unloads when something is loaded but the reference no longer
     * resolves, and reloads when the reference resolves to another class.
     */
    public boolean updateReferences() {
        if (aoc == null && isResolved()) {
            loadFigures();
            return true;
        } else if (aoc != null && !isResolved()) {
            unloadFigures();
            return true;
        } else if (aoc != null && aoc != presentation.getOwner().getAocReference().getElement()) {
            unloadFigures();
            loadFigures();
            return true;
        }
        return false;
    }

    /**
     * Maps a figure for a graphical element that is public and not an embedded icon, skipping
     * agent links and container links. A Level gets no figure of its own. Non-graphical elements
     * are ignored. Container children are visited whether or not the container itself got a
     * figure.
     */
    private void createFigure(AbstractModelElement element) {
        if (!(element instanceof AbstractGraphicalElement)) {
            return;
        }
        AbstractGraphicalElement agElement = (AbstractGraphicalElement) element;

        if (ModelUtilities.isPublicFlag(agElement) && !ModelUtilities.isEmbeddedIcon(agElement)
                && !(element instanceof AgentLink)
                && !(element instanceof ContainerLink)) {
            AbstractFigure figure = null;
            if (element instanceof EmbeddedObjectPresentation) {
                final EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) element;
                // Passing this presentation as the shown one stops the nested figure from building
                // a figure for this presentation again.
                if (shownPresentations == null || !shownPresentations.contains(eop)) {
                    figure = new EmbeddedObjectPresentationFigure(eop, presentation);
                }
            } else if (!(element instanceof Level)) {
                figure = FigureFactory.createFigure(element);
            }
            if (figure != null) {
                figures.put(element, figure);
            }
            if (ModelUtilities.isContainer(element)) {
                IGraphicalContainer container = (IGraphicalContainer) element;
                for (Iterator iter = container.getGraphicalChildren().iterator(); iter.hasNext();) {
                    createFigure((AbstractModelElement) iter.next());
                }
            }
        }
    }

    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    /**
     * Computes location, scaleFactor, childrenBounds and bounds, updating every child first. The
     * figure is hidden when it has no children. Run it after children are loaded and before paint
     * or containsPoint, which read these fields.
     */
    public void update() {
        boolean isGISMapBackground = false;
        ActiveObjectClass group = null;
        AbstractContainerElement parentContainer = ObjModelUtils.getParentContainer(presentation); 
        // Only a class that directly contains the presentation can supply a GIS map; any other
        // container means plain x/y placement.
        if (parentContainer instanceof ActiveObjectClass) {
            group = (ActiveObjectClass) parentContainer;
            isGISMapBackground = ObjModelUtils.getGISMap(group) != null;
        }
        
        if (isGISMapBackground) {
            gisMap = ObjModelUtils.getGISMap(group);
            projection = GISUtils.createProjection(gisMap);
            // Latitude and longitude are projected to map x/y and then made absolute within the
            // map.
            location.setPreciseLocation(presentation.getLatitude(), presentation.getLongitude());
            Utilities.convertToXY(location, projection);
            Utilities.convertToAbsolute(location, gisMap);
            Utilities.findPreciseBounds(mapBounds, gisMap);
            clipArea.setBounds(mapBounds);
            clipArea.translate(-location.x, -location.y);
        } else {
            gisMap = null;
            location.setPreciseLocation(presentation.getX(), presentation.getY());
        }
        
        if (getChildren().size() > 0) {
            // we have to find bounds large enough to fit all the children
            childrenBounds.setLocation(0, 0);
            childrenBounds.setSize(0, 0);
            for (int i = 0; i < getChildren().size(); ++i) {
                AbstractFigure figure = (AbstractFigure) getChildren().get(i);
                // Each child is updated before its bounds are read; invisible children do not
                // widen childrenBounds.
                figure.update();
                if (figure.isVisible()) {
                    childrenBounds.union(figure.getBounds());
                }
            }
            
            double s = 1;
            if (isGISMapBackground) {
                scaleFactor = 1;
                inScaleRange = true;
                // With AUTOMATICALLY_CALCULATED, a map scale at or below the real-size threshold
                // draws the children at real size, a scale up to the fixed-size threshold draws
                // them at their own size, and a larger scale hides the figure. Other scale types
                // keep s at 1.
                if (presentation.getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
                    long distFixedEP = presentation.getFixedSizeScaleValue();
                    long distRealEP = presentation.getRealSizeScaleValue();
                    if (gisMap.getScale() <= distRealEP) {
                        Scale mapScale = presentation.getOwner().getAocReference().getElement().getScale();
                        // Converts the map scale to real length per pixel and the class scale to
                        // model units per metric unit; their ratio is the factor.
                        double pixelInRealSizes = gisMap.getScale() / SharedUtils.getPPM(projection) / 2;
                        double unitsInMetricUnit = ScaleUtilities.getMetricCoef(mapScale) / ScaleUtilities.getRulerScale(mapScale);
                        s = unitsInMetricUnit / pixelInRealSizes;
                    } else if (gisMap.getScale() <= distFixedEP) {
                        s = 1;
                    } else {
                        inScaleRange = false;
                    }
                }
            } else {
                // Without a GIS map the factor comes from the presentation's own scale settings.
                s = ScaleUtilities.getEOPScale(presentation);
            }
            
            // Example: children 2000 wide with s = 60 would span 120000, over the limit, so s
            // falls back to 1. A factor of 1 or less is never capped.
            if (s > 1 && 100000 < Math.max(childrenBounds.preciseHeight(), childrenBounds.preciseWidth()) * s) {
                // do not scale such big areas for now
                s = 1;
            }

            this.scaleFactor = s;
            // childrenBounds stays in local coordinates, relative to location.
            childrenBounds.scale(this.scaleFactor);
            // we have to find bounds large enough to fit the rotated children
            double x1 = childrenBounds.x;
            double x2 = childrenBounds.right();
            double y1 = childrenBounds.y;
            double y2 = childrenBounds.bottom();
            double[] points = new double[] {
                x1, y1,
                x2, y1,
                x2, y2,
                x1, y2
            };
            // Rotates the four corners about the local origin, then makes them absolute through
            // the presentation's group. bounds is their axis-aligned hull shifted by location.
            // Example: a 10 by 20 box turned a quarter turn spans 20 by 10.
            Utilities.rotatePoints(points, presentation.getRotation(), 0, 0);
            Utilities.convertToAbsolute(points, presentation.getGroup());
            Utilities.findBoundsOfPoints(bounds, points);
            bounds.x += location.preciseX();
            bounds.y += location.preciseY();
            setVisible(true);
            if (isGISMapBackground) {
                // On a GIS map the figure is shown only while in scale range and overlapping the
                // map bounds.
                setVisible(inScaleRange && (mapBounds.contains(bounds) || bounds.contains(mapBounds) || bounds.intersects(mapBounds)));
            }
        } else {
            setVisible(false);
        }
    }
    
    public Rectangle getBounds() {
        return bounds;
    }
    
    /**
     * Applies the group transform, then translates to location and rotates, so the rotation pivots
     * at location, matching update and the inverse in containsPoint. The state pushed here is what
     * paintChildren restores to after each child.
     */
    public void paint(Graphics g) {
        if (presentation.getGroup() != null) {
            translateGroup(g, presentation.getGroup());
        }
        g.translate((float) location.preciseX(), (float) location.preciseY());
        g.rotate(presentation.getRotation());
        g.setClip(childrenBounds);
        g.pushState();
        try {
            paintChildren(g);
        } finally {
            g.popState();
        }
    }

    /**
     * Each visible child takes this figure's alpha as its inherited alpha, is clipped to
     * childrenBounds, scaled by scaleFactor and painted. restoreState returns to the state pushed
     * in paint, so the scale does not build up across children.
     */
    protected void paintChildren(Graphics graphics) {
        for (int i = 0; i < getChildren().size(); ++i) {
            IFigure child = (IFigure) getChildren().get(i);
            if (child.isVisible()) {
                if (child instanceof AbstractFigure) {
                    ((AbstractFigure) child).setInheritanceAlpha(getAlpha());
                }
                graphics.clipRect(childrenBounds);
                if (gisMap != null) {
                    // On a GIS map, clipping to the map area before scaling keeps children from
                    // painting outside the map.
                    graphics.setClip(clipArea);
                    graphics.scale(scaleFactor);
                    child.paint(graphics);
                    graphics.setClip(childrenBounds);
                } else {
                    graphics.scale(scaleFactor);
                    child.paint(graphics);
                }
                graphics.restoreState();
            }
        }
    }

    /**
     * Disposes the children, unloads the class chain if one was loaded and detaches from the
     * owner.
     */
    public void dispose() {
        super.dispose();
        for (int i = 0; i < getChildren().size(); ++i) {
            AbstractFigure child = (AbstractFigure) getChildren().get(i);
            if (child instanceof Disposable) {
                ((Disposable) child).dispose();
            }
        }
        if (aoc != null){
            unloadFigures();
        }
        presentation.getOwner().removePropertyChangeListener(this);
    }
    
    /**
     * Disposes and removes the element's figure if it is mapped, then recurses into a container's
     * children, so removing a container removes the figures of everything inside it.
     */
    private void removeFigure(AbstractModelElement element) {
        if (figures.containsKey(element)) {
            AbstractFigure figure = figures.get(element);
            if (figure instanceof Disposable) {
                ((Disposable) figure).dispose();
            }
            remove(figure);
            figures.remove(element);
        }
        if (ModelUtilities.isContainer(element)) {
            IGraphicalContainer container = (IGraphicalContainer) element;
            for (Iterator iter = container.getGraphicalChildren().iterator(); iter.hasNext();) {
                removeFigure((AbstractModelElement) iter.next());
            }
        }
    }
    
    /**
     * Stores the level for repaint scaling and passes it to each child that listens to zoom,
     * including nested presentation figures.
     */
    @Override
    public void zoomChanged(double level) {
        this.zoom = level;
        for (int i = 0; i < getChildren().size(); ++i) {
            AbstractFigure child = (AbstractFigure) getChildren().get(i);
            if (child instanceof ZoomListener) {
                ((ZoomListener) child).zoomChanged(level);
            }
        }
    }
    
    /**
     * Rebuilds the child list from the figures map in superclass-first order without creating any
     * figures. Removed children are not disposed, since the map still holds them.
     */
    public void flushFigures() {
        getChildren().clear();
        // add figures from top down so bottom elements appear on top
        ActiveObjectClass current = aoc;
        List list = new ArrayList();
        while (current != null) {
            list.add(current);
            current = ObjModelUtils.getSuperClass(current);
        }
        Collections.reverse(list);
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            ActiveObjectClass active = (ActiveObjectClass) i.next();
            Collection children = ObjModelUtils.getGraphicalElements(active);
            addFigures(children);
        }
    }
    
    /**
     * Depth first: a container's children are added before the container, so the container's
     * figure paints after them. Elements with no mapped figure are skipped.
     */
    public void addFigures(Collection<? extends AbstractModelElement> children) {
        for (Iterator ii = children.iterator(); ii.hasNext(); ) {
            AbstractModelElement child = (AbstractModelElement) ii.next();
            if (ModelUtilities.isContainer(child)) {
                IGraphicalContainer container = (IGraphicalContainer) child;
                addFigures(container.getGraphicalChildren());
            }
            if (figures.containsKey(child)) {
                add(figures.get(child));
            }
        }
    }
    
    /**
     * Applies the same public and not-embedded-icon test as createFigure, without the link and
     * level exclusions.
     */
    private boolean isShownElement(AbstractGraphicalElement child) {
        boolean isShownInGraphicalEditor = false;
        boolean isEmbeddedIcon = ModelUtilities.isEmbeddedIcon(child);
        if (ModelUtilities.isPublicFlag(child) && !isEmbeddedIcon) {
            isShownInGraphicalEditor = true;
        }

        return isShownInGraphicalEditor;
    }

    /**
     * Service changes and embedded-object notices are ignored. A reference change reloads and
     * repaints the union of the old and new bounds. Structural events adjust the figures and the
     * child list. Every event that does not return early ends by updating the outermost
     * presentation figure and repainting.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (PropertyConstants.isServicePropertyChange(evt)) {
            return;
        }
        if ("Embedded object changed".equals(evt.getPropertyName())) {
            return;
        }
        if ("Embedded object child added".equals(evt.getPropertyName())) {
            return;
        }
        if ("Embedded object child removed".equals(evt.getPropertyName())) {
            return;
        }
        if ("EO_AOC_REFERENCE".equals(evt.getPropertyName())) {
            if (updateReferences()) {
                Rectangle rect = getBounds().getCopy();
                // update mirrors/rotations
                update();
                rect.union(getBounds());
                repaint(rect);
            }
            return;
        }
        
        if ("Child added".equals(evt.getPropertyName())) {
            // The new element is mapped first; rebuilding the child list then places it in model
            // order.
            createFigure((AbstractModelElement) evt.getNewValue());
            flushFigures();
        } else if ("Child removed".equals(evt.getPropertyName())) {
            removeFigure((AbstractModelElement) evt.getOldValue());
        } else if ("Children order changed".equals(evt.getPropertyName())) {
            flushFigures();
        } else if ("Embedded Icon".equals(evt.getPropertyName())
                || "PublicElement".equals(evt.getPropertyName())) {
            
            // The source is the element whose flag changed. A figure is created or removed only
            // when its visibility and its presence in the map disagree.
            AbstractGraphicalElement child = (AbstractGraphicalElement) evt.getSource();
            boolean isShownInGraphicalEditor = isShownElement(child);
            
            if (isShownInGraphicalEditor && !figures.containsKey(child)) {
                createFigure(child);
                flushFigures();
            }
            if (!isShownInGraphicalEditor && figures.containsKey(child)) {
                removeFigure(child);
            }
         
        } else if ("Extends".equals(evt.getPropertyName())) {
            // On an Extends change, the old superclass chain loses this listener and its figures,
            // the new chain gains both, and the child list is rebuilt in order.
            Object oldVal = evt.getOldValue();
            if (oldVal instanceof ClassReference) {
                Object aocRemoved = ((ClassReference) oldVal).getElement();
                if (aocRemoved instanceof ActiveObjectClass) {
                    ActiveObjectClass aocCurrent = (ActiveObjectClass) aocRemoved;
                    while(aocCurrent != null) {
                        aocCurrent.removePropertyChangeListener(this);
                        for (Object o : aocCurrent.getGraphicalChildren()) {
                            AbstractModelElement elemChild = (AbstractModelElement)o;
                            removeFigure(elemChild);
                        }
                        aocCurrent = ObjModelUtils.getSuperClass(aocCurrent);
                    }
                }
            }

            Object newVal = evt.getNewValue();
            if (newVal instanceof ClassReference) {
                Object aocAdded = ((ClassReference) newVal).getElement();
                if (aocAdded instanceof ActiveObjectClass) {
                    ActiveObjectClass aocCurrent = (ActiveObjectClass) aocAdded;
                    while(aocCurrent != null) {
                        aocCurrent.addPropertyChangeListener(this);
                        for (Object o : aocCurrent.getGraphicalChildren()) {
                            AbstractModelElement elemChild = (AbstractModelElement)o;
                            createFigure(elemChild);
                        }
                        aocCurrent = ObjModelUtils.getSuperClass(aocCurrent);
                    }
                }
            }
            flushFigures();
        }
        // Walks up through nested presentation figures, since a change in a nested one can change
        // the size of every enclosing one.
        EmbeddedObjectPresentationFigure root = this;
        while (root.getParent() instanceof EmbeddedObjectPresentationFigure) {
            root = (EmbeddedObjectPresentationFigure) root.getParent();
        }
        Rectangle repaint = root.getBounds().getCopy();
        root.update();
        repaint.union(root.getBounds());
        // The old and new bounds are united so that both the vacated area and the newly covered
        // area repaint; the region is scaled by zoom.
        repaint.scale(zoom);
        root.repaint(repaint);
    }
    
    /**
     * After the bounds test, maps the point into local child coordinates by undoing the group, the
     * rotation about location, the translation and the scale, then asks each child. Example:
     * location 100,50, no rotation, scaleFactor 2: the point 120,70 becomes 10,10. Coordinates are
     * truncated to int.
     */
    public boolean containsPoint(final double x, final double y, final int delta) {
        if (super.containsPoint(x, y, delta)) {
            double[] points = new double[] {
                x, y
            };
            Utilities.convertToRelative(points, presentation.getGroup());
            double preciseX = location.preciseX();
            double preciseY = location.preciseY();
            Utilities.rotatePoints(points, - presentation.getRotation(), preciseX, preciseY);
            Utilities.translatePoints(points, -preciseX, -preciseY);
            for (int i = 0; i < points.length; i++) {
                points[i] /= scaleFactor;
            }
            int px = (int) points[0];
            int py = (int) points[1];
            for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
                Object child = iter.next();
                if (child instanceof AbstractFigure) {
                    if (((AbstractFigure) child).containsPoint(px, py, delta)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public PrecisionPoint getEOPLocation() {
        return location;
    }
}
