/*
 * Renders an embedded object either as a small fallback icon or as the embedded-icon figures of
 * the class its reference resolves to, taken from the first class up the super-container chain
 * that yields any. The figure listens to the embedded object and to every class in that chain.
 * propertyChange re-resolves the reference through updateReferences, adds, removes or reorders
 * child figures, then recomputes and repaints the outermost enclosing EmbeddedObjectFigure. update
 * derives offsetX and offsetY from the smallest child location, and paint and getChildBounds reuse
 * them, so they match the bounds only after update has run.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.ui.PointGeometry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public final class EmbeddedObjectFigure extends AbstractFigure implements Disposable, ZoomListener, PropertyChangeListener {

    /**
     * Property names handed out by getRelevantProperties: position and rotation.
     */
    private static final Set<String> relevantProperties =
            Utilities.createHashSet(new String[]{"x", "y", "Rotation"});

    private EmbeddedObject embeddedObject;
    private ActiveObjectClass activeObjectClass;
    /**
     * Insertion-ordered map from model element to figure; labels are keys too, mapped to their
     * LabelFigure. It keeps figures even while flushFigures has cleared them from the child list.
     */
    private Map<AbstractGraphicalElement, AbstractFigure> figuresByElement;

    /**
     * Reused rectangle holding the union of child bounds in class coordinates.
     */
    private Rectangle childrenBounds = new Rectangle();

    /**
     * Smallest snapped child location, subtracted so that point lands on the embedded object's x
     * and y.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Class whose direct graphical children are measured in update.
     */
    private AbstractContainerElement ownerContainer;

    public EmbeddedObjectFigure(EmbeddedObject realEmbeddedObject) {
        super();

        this.embeddedObject = realEmbeddedObject;
        // Registered before updateReferences; activeObjectClass is still null, so it attaches only
        // if the reference is resolved.
        realEmbeddedObject.addPropertyChangeListener(this);

        updateReferences();
    }

    private void attachToReference() {
        ownerContainer = null;

        // A fresh map, so figures of a previously attached class are not carried over.
        figuresByElement = new LinkedHashMap<AbstractGraphicalElement, AbstractFigure>();
        activeObjectClass = (ActiveObjectClass) embeddedObject.getAocReference().getElement();

        ActiveObjectClass currentAoc = activeObjectClass;
        while (currentAoc != null) {
            // even if current model element is invalid, we may reach base with valid one
            if (figuresByElement.isEmpty()) {
                for (AbstractModelElement elem: currentAoc.getGraphicalChildren()) {
                    addElementFigures(elem);
                }
                // Reassigned on each pass while the map is still empty, so it ends as the first
                // class that produced a figure, or the topmost class if none did.
                ownerContainer = currentAoc;
            }

            // Every class in the chain gets the listener, not only the one supplying figures, so
            // changes in a base class also arrive.
            currentAoc.addPropertyChangeListener(this);
            currentAoc = ObjModelUtils.getSuperContainer(currentAoc);
        }
    }

    private void detachFromReference() {
        for (AbstractModelElement elem: activeObjectClass.getGraphicalChildren()) {
            removeElementFigures(elem);
        }

        ActiveObjectClass currentAoc = activeObjectClass;
        // removeElementFigures checks the map first, so elements already removed are skipped.
        while (currentAoc != null) {
            for (AbstractModelElement elem: currentAoc.getGraphicalChildren()) {
                removeElementFigures(elem);
            }
            currentAoc.removePropertyChangeListener(this);
            currentAoc = ObjModelUtils.getSuperContainer(currentAoc);
        }

        // Null marks the detached state tested by updateReferences and dispose.
        activeObjectClass = null;
    }

    public EmbeddedObject getEmbeddedObject() {
        return embeddedObject;
    }

    public boolean isResolved() {
        return embeddedObject.getAocReference().isResolved();
    }

    /**
     * Returns true only when the attached state or the attached class actually changed.
     */
    public boolean updateReferences() {
        // Attach when nothing is attached and the reference resolves; detach when attached but now
        // unresolved; detach and reattach when still resolved but pointing at a different class.
        if (activeObjectClass == null && isResolved()) {
            attachToReference();
        } else if (activeObjectClass != null && !isResolved()) {
            detachFromReference();
        } else if (activeObjectClass != null && activeObjectClass != embeddedObject.getAocReference().getElement()) {
            detachFromReference();
            attachToReference();
        } else {
            return false;
        }
        return true;
    }

    private void addElementFigures(AbstractModelElement elem) {
        // Ports and elements inside ports from outside the referenced class are skipped along with
        // anything nested in them.
        if (elem instanceof AbstractGraphicalElement && !isExternal((AbstractGraphicalElement) elem)) {
            AbstractGraphicalElement realGrElem = (AbstractGraphicalElement) elem;
            if (ModelUtilities.isEmbeddedIcon(realGrElem)) {
                AbstractFigure figure = FigureFactory.createFigure(elem);
                if (figure != null) {
                    add(figure);
                    figuresByElement.put((AbstractGraphicalElement) elem, figure);

                    Label label = realGrElem.getLabel();
                    if (label != null) {
                        LabelFigure lblFig = new LabelFigure(label);
                        add(lblFig);
                        // Keyed by the label so update and removeElementFigures can find its
                        // figure.
                        figuresByElement.put(label, lblFig);
                    }
                }
            }
            // Containers are walked even when not embedded icons themselves, so nested embedded
            // icons still get figures.
            if (ModelUtilities.isContainer(elem)) {
                for (AbstractModelElement nested : ((IGraphicalContainer)elem).getGraphicalChildren()) {
                    addElementFigures(nested);
                }
            }
        }
    }

    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    public void update() {
        if (figuresByElement != null && figuresByElement.size() > 0) {
            // Start at MAX_VALUE so the first counted location becomes the minimum.
            offsetX = Integer.MAX_VALUE;
            offsetY = Integer.MAX_VALUE;
            boolean firstChild = true;

            Point grElemCenter = new Point();
            for (AbstractGraphicalElement grElem : figuresByElement.keySet()) {
                // Only direct children of ownerContainer are measured.
                if (ownerContainer == ObjModelUtils.getParentContainer(grElem) && !isExternal(grElem)) {
                    AbstractFigure figure = figuresByElement.get(grElem);
                    figure.update();

                    // The first measured child seeds the union even if hidden; later ones count
                    // only when visible.
                    if (firstChild) {
                        childrenBounds.setBounds(figure.getBounds());
                        firstChild = false;
                    } else if (figure.isVisible()) {
                        childrenBounds.union(figure.getBounds());
                    }

                    // labels don't affect the offset
                    if (!(grElem instanceof Label) && isIncludedInBounds(grElem)) {
                        PointGeometry.getLocation(grElem, grElemCenter);
                        offsetX = Math.min(offsetX, grElemCenter.x);
                        offsetY = Math.min(offsetY, grElemCenter.y);
                    }
                }
            }

            offsetX = PointGeometry.snap(offsetX);
            offsetY = PointGeometry.snap(offsetY);

            // Example: child locations (100, 50) and (140, 80), if snapping keeps them, give
            // offset (100, 50); a union of (90, 40, 60, 50) becomes (-10, -10, 60, 50), and an
            // object at (300, 200) yields (290, 190, 60, 50).
            bounds.setBounds(childrenBounds);
            bounds.translate(-offsetX, -offsetY);
        } else {
            // Fallback 23-pixel square (2 × 11 + 1) centered on the object, enclosing the radius-8
            // disc paintFigure draws.
            bounds.x = bounds.y = -11;
            bounds.width = bounds.height = 2 * 11 + 1;
        }

        bounds.x += embeddedObject.getX();
        bounds.y += embeddedObject.getY();
    }

    private boolean isIncludedInBounds(AbstractGraphicalElement grElem) {
        // Every non-label element counts toward the offset.
        return true;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void paint(Graphics g) {
        if (getChildren().size() == 0) {
            paintFigure(g);
        } else {
            // Same shift as update: a child at the offset point is painted at the embedded
            // object's x and y.
            g.translate((float)embeddedObject.getX() - offsetX, (float)embeddedObject.getY() - offsetY);

            // The finally pops the pushed state even if a child throws.
            g.pushState();
            try {
                paintChildren(g);
            } finally {
                g.popState();
            }
        }
    }

    protected void paintChildren(Graphics graphics) {
        for (int i = 0; i < getChildren().size(); i++) {
            IFigure child = (IFigure) getChildren().get(i);
            // children inherit this figure's alpha
            if (child instanceof AbstractFigure) {
                ((AbstractFigure)child).setInheritanceAlpha(getAlpha());
            }
            // restoreState returns to the state pushed in paint after each child, so one child's
            // translation or colors do not carry into the next.
            if (child.isVisible()) {
                child.paint(graphics);
                graphics.restoreState();
            }
        }
    }

    protected void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);
        g.setBackgroundPattern(FigurePatterns.EO.getPattern(getAlpha()));
        int radius  = 8;
        // Draws in parent coordinates, since paint does not translate before calling this.
        g.translate((float)embeddedObject.getX(), (float)embeddedObject.getY());
        g.fillOval(-radius, -radius, 2 * radius, 2 * radius);

        // small agent
        g.setBackgroundColor(ColorConstants.white);
        // Scaling comes before the translate, so the marker moves up 6 scaled units, 4.8 pixels,
        // and is drawn at 80 percent.
        g.scale(0.8f);
        g.translate(0, -6);
        g.fillOval(-2, -2, 4, 4);
        g.fillPolygon(FigureConstants.AGENT_POINTS);
    }

    public void dispose() {
        for (int i = 0; i < getChildren().size(); i++) {
            AbstractFigure child = (AbstractFigure) getChildren().get(i);
            if (child instanceof Disposable) {
                ((Disposable) child).dispose();
            }
        }
        // Children are disposed first, then listeners leave the class chain if attached, and last
        // the embedded object.
        if (activeObjectClass != null) {
            detachFromReference();
        }
        embeddedObject.removePropertyChangeListener(this);
    }

    private void removeElementFigures(AbstractModelElement elem) {
        // Nested elements go first, then this element's figure and its label's figure; elements
        // without a figure fail the map check.
        if (ModelUtilities.isContainer(elem)) {
            for (AbstractModelElement nested : ((IGraphicalContainer)elem).getGraphicalChildren()) {
                removeElementFigures(nested);
            }
        }
        if (figuresByElement.containsKey(elem)) {
            AbstractFigure figure = figuresByElement.get(elem);
            if (figure instanceof Disposable) {
                ((Disposable)figure).dispose();
            }
            remove(figure);
            figuresByElement.remove(elem);
            if (elem instanceof AbstractGraphicalElement) {
                Label label = ((AbstractGraphicalElement)elem).getLabel();
                if (figuresByElement.containsKey(label)) {
                    figure = figuresByElement.remove(label);
                    remove(figure);
                    label.removePropertyChangeListener(this);
                }
            }
        }
    }

    public void zoomChanged(double newZoom) {
        // Forwards the zoom to each child that listens for it.
        for (int i = 0; i < getChildren().size(); i++) {
            AbstractFigure child = (AbstractFigure) getChildren().get(i);
            if (child instanceof ZoomListener) {
                ((ZoomListener) child).zoomChanged(newZoom);
            }
        }
    }

    public void flushFigures() {
        // Clears only the child list; figures stay in figuresByElement and are re-added in model
        // order, which sets paint order. With no attached class no children remain.
        getChildren().clear();
        AbstractContainerElement currentAoc = activeObjectClass;
        while (currentAoc != null) {
            addFigures(currentAoc.getGraphicalChildren());
            // Stops at the first class that contributes a child and makes it ownerContainer, as
            // attachToReference does.
            if (!getChildren().isEmpty()) {
                ownerContainer = currentAoc;
                break;
            } else {
                currentAoc = ObjModelUtils.getSuperContainer(currentAoc);
            }
        }
    }

    public void addFigures(Collection<? extends AbstractModelElement> grElements) {
        for (AbstractModelElement elem : grElements) {
            // Nested children are added before their container and a label before its element, so
            // later ones paint on top.
            if (ModelUtilities.isContainer(elem)) {
                addFigures(((IGraphicalContainer)elem).getGraphicalChildren());
            }
            // Only elements that already have a figure are added; nothing new is created here.
            if (figuresByElement.containsKey(elem) && !isExternal(elem)) {
                if (elem instanceof AbstractGraphicalElement) {
                    AbstractGraphicalElement grElem = ((AbstractGraphicalElement) elem);
                    if (grElem.getLabel() != null) {
                        add(figuresByElement.get(grElem.getLabel()));
                    }
                }
                add(figuresByElement.get(elem));
            }
        }
    }

    private boolean isExternal(AbstractModelElement e) {
        // A port, or an element whose parent is a port, is external when its container is not the
        // referenced class.
        boolean external = (e instanceof Port || (e.getParent() instanceof Port)) &&
                ObjModelUtils.getParentContainer(e) != activeObjectClass;
        return external;
    }

    private boolean isPublicEmbeddedIcon(AbstractGraphicalElement element) {
        boolean embeddedIcon = ModelUtilities.isEmbeddedIcon(element);
        // Unlike addElementFigures, this also requires the public flag.
        boolean result = ModelUtilities.isPublicFlag(element) && embeddedIcon && !isExternal(element);
        return result;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (PropertyConstants.isServicePropertyChange(evt)) {
            return;
        }

        if ("EO_AOC_REFERENCE".equals(evt.getPropertyName())) {
            // On a real change, the union of old and new bounds is repainted so the vacated area
            // clears; the early return skips the root update below.
            if (updateReferences()) {
                Rectangle oldBounds = getBounds().getCopy();
                update();
                oldBounds.union(getBounds());
                repaint(oldBounds);
            }
            return;
        } else if ("Child added".equals(evt.getPropertyName())) {
            if (evt.getNewValue() instanceof AbstractGraphicalElement &&
                    isPublicEmbeddedIcon((AbstractGraphicalElement) evt.getNewValue())) {
                // flushFigures then rebuilds the child list so the new figure takes its
                // model-order place.
                addElementFigures((AbstractModelElement) evt.getNewValue());
                flushFigures();
            }
        } else if ("Child removed".equals(evt.getPropertyName())) {
            removeElementFigures((AbstractModelElement) evt.getOldValue());
        } else if ("Children order changed".equals(evt.getPropertyName())) {
            flushFigures();
        } else if ("Embedded Icon".equals(evt.getPropertyName())
                || "PublicElement".equals(evt.getPropertyName())) {
            // These events come from an element, whose figure is created or dropped when its
            // public embedded-icon state flips.
            AbstractGraphicalElement grEl = (AbstractGraphicalElement) evt.getSource();
            boolean isPublicEmbeddedIcon = isPublicEmbeddedIcon(grEl);
            if (isPublicEmbeddedIcon && !figuresByElement.containsKey(grEl)) {
                addElementFigures(grEl);
                flushFigures();
            }
            if (!isPublicEmbeddedIcon && figuresByElement.containsKey(grEl)) {
                removeElementFigures(grEl);
                flushFigures();
            }
        } else if ("Extends".equals(evt.getPropertyName())) {
        }

        // A change can alter the extent of every enclosing embedded object, so the outermost one
        // is updated and repainted over its old and new bounds.
        EmbeddedObjectFigure root = this;
        while (root.getParent() instanceof EmbeddedObjectFigure) {
            root = (EmbeddedObjectFigure)root.getParent();
        }

        Rectangle oldBounds = root.getBounds().getCopy();
        root.update();
        oldBounds.union(root.getBounds());
        root.repaint(oldBounds);
    }

    public Rectangle getChildBounds(final AbstractFigure child, Rectangle box) {
        // Applies paint's shift; child bounds at (120, 60) with offset (100, 50) and object at
        // (300, 200) give (320, 210).
        box.setBounds(child.getBounds());
        box.x += embeddedObject.getX() - offsetX;
        box.y += embeddedObject.getY() - offsetY;
        return box;
    }
    
    @Override
    public boolean isIgnored() {
        // Ignored if the base figure is, or the embedded object itself is marked ignored.
        return super.isIgnored() || ModelUtilities.isIgnored(embeddedObject);
    }
}
