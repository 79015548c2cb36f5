/*
 * Draws a dashed, titled frame around the graphical elements that a container, or the nearest of
 * its super containers, marks as public embedded-icon elements. The constructor walks from the
 * container up its super chain, collecting qualifying elements into per-container sets. It also
 * registers itself as a property listener on each container and as a workspace transaction
 * listener, and dispose removes those registrations again. propertyChange keeps the sets in step
 * with child, flag, extends and label changes, then repaints at once through showChanges or defers
 * the repaint to end() while a transaction is active. update turns the union of the tracked
 * figures' bounds into this figure's bounds, adding a grid-spacing margin and a title strip.
 */
package com.miremex.graphicaleditor.figures.helpers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class IconAreaFigure extends AbstractFigure
implements Disposable, ZoomListener, IModelChangeTransactionListener, PropertyChangeListener
{

    private static final Font labelFont = FigureConstants.LABEL_FONT;

    /**
     * Height of font is used at least twice, so it is computed once.
     */
    private static final int fontHeight;
    static{
        // Display.getCurrent() only returns a display on a UI thread, so this class must first be
        // loaded on one.
        GC gc = new GC(Display.getCurrent());
        gc.setFont(FigureConstants.LABEL_FONT);
        fontHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
    }

    /**
     * Last zoom factor, used only to scale the repaint region in showChanges.
     */
    private double                    zoom       = 1.0;
    private AbstractContainerElement  container;
    private FigureManager             figureManager;
    /**
     * Union of the tracked figures' bounds in unzoomed coordinates; null when no tracked element
     * has a figure.
     */
    private Rectangle                 area;
    /**
     * Set when a change arrives during an active transaction and cleared by showChanges.
     */
    private boolean                   pendingUpdate = false;
    
    // icon elements tracked per container (the container itself and its super classes)
    LinkedHashMap<AbstractContainerElement, HashSet<AbstractGraphicalElement>> elementsByContainer = new LinkedHashMap<AbstractContainerElement, HashSet<AbstractGraphicalElement>>();
    /**
     * Every element and label tracked across all containers; dispose uses it to find label
     * listeners, and propertyChange uses it to ignore events from untracked sources.
     */
    private HashSet<AbstractGraphicalElement> trackedElements = new HashSet<AbstractGraphicalElement>(); 
    
    public IconAreaFigure(AbstractContainerElement container, FigureManager figureManager)
    {
        this.figureManager = figureManager;
        this.container = container;
        // Each container gets its set before its children are added, so the set lookups in
        // addElement and addLabel find it. Insertion order runs from this container up to its
        // furthest super container.
        AbstractContainerElement parent = container;
        while ( parent != null )
        {
            elementsByContainer.put( parent, new HashSet<AbstractGraphicalElement>() );
            for ( AbstractModelElement element : parent.getGraphicalChildren() )
            {
                addElement( element, false );
            }
            parent.addPropertyChangeListener( this );
            parent = ObjModelUtils.getSuperContainer( parent );
        }

        // listen for model change transactions
        MiremexWorkspace.getWorkspace().addTransactionListener(this);
        
        // Only the area is computed here; visibility and bounds are set by the first update().
        updateArea();
    }

    @Override
    public void dispose()
    {
        AbstractContainerElement parent = container;
        while ( parent != null )
        {
            parent.removePropertyChangeListener( this );
            parent = ObjModelUtils.getSuperContainer( parent );
        }
        
        // stop listening for model change transactions
        MiremexWorkspace.getWorkspace().removeTransactionListener(this);

        // Labels are the only tracked elements this figure listens to, because addLabel registers
        // the listener.
        for ( AbstractGraphicalElement element : trackedElements )
        {
            if ( element instanceof Label )
            {
                ((Label)element).removePropertyChangeListener( this );
            }
        }
    }

    private void addElement( AbstractModelElement element, boolean force )
    {
        if ( element instanceof AbstractGraphicalElement )
        {
            AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement)element;
            // force skips the public and embedded-icon checks; it is passed for the children of an
            // accepted graphical container, so those children are taken whatever their own flags.
            if ( force || (ModelUtilities.isPublicFlag( graphicalElement ) && ModelUtilities.isEmbeddedIcon( graphicalElement )) ) {
                // If no set exists for the parent container, the element is still recorded in
                // trackedElements.
                HashSet<AbstractGraphicalElement> set = elementsByContainer.get( ObjModelUtils.getParentContainer( element ) );
                if ( set != null ) {
                    set.add( graphicalElement );
                }
                trackedElements.add( graphicalElement );
                if ( graphicalElement.isShowLabel() ) {
                    addLabel( graphicalElement.getLabel() );
                }
                if ( graphicalElement instanceof IGraphicalContainer ) {
                    for ( AbstractModelElement child : ((IGraphicalContainer)graphicalElement).getGraphicalChildren() ) {
                        addElement( child, true );
                    }
                }
            }
            // Children of a Level are always visited, even when the Level itself does not qualify,
            // and they are judged by their own flags.
            if ( graphicalElement instanceof Level )
            {
                for ( AbstractModelElement level : ((Level)graphicalElement).getGraphicalChildren() ) {
                    addElement( level, false );
                }
            }
        }
    }

    private void addLabel( Label label )
    {
        if ( label != null )
        {
            HashSet<AbstractGraphicalElement> set = elementsByContainer.get( ObjModelUtils.getParentContainer( label ) );
            if ( set != null )
            {
                set.add( label );
            }
            trackedElements.add( label );
            label.addPropertyChangeListener( this );
        }
    }

    private void removeElement( AbstractModelElement element, boolean force )
    {
        // Only an element found in its parent container's set is removed. An element that is only
        // in trackedElements is left there.
        HashSet<AbstractGraphicalElement> set = elementsByContainer.get( ObjModelUtils.getParentContainer( element ) );

        // model changes may be delayed, so there may not be element in current set
        if ( set != null && set.contains( element ) )
        {
            // The cast holds because these sets contain only AbstractGraphicalElement instances.
            AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement)element;
            set.remove( graphicalElement );
            trackedElements.remove( graphicalElement );
            if ( graphicalElement.isShowLabel() )
            {
                removeLabel( graphicalElement.getLabel() );
            }
            if ( graphicalElement instanceof Group )
            {
                // Children of a removed Group are removed recursively.
                for ( AbstractModelElement child : ((Group)graphicalElement).getGraphicalChildren() )
                {
                    removeElement( child, true );
                }
            }
        }
    }

    private void removeLabel( Label label )
    {
        HashSet<AbstractGraphicalElement> set = elementsByContainer.get( ObjModelUtils.getParentContainer( label ) );
        if ( set != null )
        {
            set.remove( label );
        }
        trackedElements.remove( label );
        label.removePropertyChangeListener( this );
    }

    public final void updateArea()
    {
        area = null;
        // Starts from the container's own set and then takes the first non-empty set in insertion
        // order, so the area covers one level only. For example, if the container has no icon
        // elements and its direct super container has two, the frame surrounds those two.
        HashSet<AbstractGraphicalElement> toUpdate = elementsByContainer.get(container);
        for (HashSet<AbstractGraphicalElement> set : elementsByContainer.values()) {
        	if (set != null && !set.isEmpty()) {
        		toUpdate = set;
        		break;
        	}
        }
        for ( AbstractGraphicalElement element : toUpdate)
        {
            // Ports, and elements whose parent is a port, are skipped when they belong to a
            // container other than this one.
            if ( isExcludedFromArea( element ) )
            {
                continue;
            }
            AbstractFigure figure = figureManager.getFigureByModelElement( element );
            if ( figure != null )
            {
                // A fresh copy is used, so the unions below never change a figure's own bounds.
                // Flows get their bounds from ConnectionHelper.
                PrecisionRectangle bounds = new PrecisionRectangle( figure.getBounds() );
                if( element instanceof Flow )
                {
                    ConnectionHelper.getBoundsOf( bounds, element );
                }
                if ( area == null )
                {
                    area = bounds;
                }
                else {
                    area.union( bounds );
                }
            }
        }
    }

    private boolean isExcludedFromArea( AbstractModelElement element )
    {
        if ( ((element instanceof Port) || (element.getParent() instanceof Port)) )
        {
            return ObjModelUtils.getParentContainer( element ) != container;
        }
        return false;
    }

    @Override
    public Set<String> getRelevantProperties()
    {
        return Collections.emptySet();
    }

    @Override
    public void update()
    {
        updateArea();
        // The figure is hidden when nothing was found, when the area is degenerate, or when it is
        // not attached to a parent.
        if ( area == null || area.width == 0 || area.height == 0 || getParent() == null )
        {
            setVisible( false );
            return;
        }
        
        // Expects the grandparent to be a LayeredPane holding a GridLayer named "Grid Layer". For
        // example, area (100,50,200,80) with spacing 10 and fontHeight 15 gives bounds
        // (90,10,220,130), leaving a 30-pixel title strip on top.
        LayeredPane lp = (LayeredPane)getParent().getParent();
        int spacing = ((GridLayer)lp.getLayer("Grid Layer")).getSpacing();
        bounds.x = area.x - spacing;
        bounds.y = area.y - spacing - 2 * fontHeight;
        bounds.width = area.width + 2 * spacing;
        bounds.height = area.height + 2 * spacing + 2 * fontHeight;
        setVisible( true );      
    }


    @Override
    protected void paintFigure( Graphics graphics )
    {
        if ( area != null )
        {
            graphics.setLineWidth( 1 );
            graphics.setLineStyle( SWT.LINE_CUSTOM );
            graphics.setLineDash( FigureConstants.FRAME_LINE_DASH );
            graphics.setAntialias( SWT.OFF );
            graphics.setForegroundColor( ColorConstants.gray );

            // draw icon area in new coordinate system
            graphics.translate( bounds.x, bounds.y );
            // The rectangle begins below the title strip, and the -1 keeps the one-pixel line
            // inside the bounds.
            graphics.drawRectangle( 0, 2 * fontHeight, bounds.width - 1, bounds.height - 2 * fontHeight - 1 );
            // The previous font is restored so later painting with the same Graphics is
            // unaffected.
            Font old = graphics.getFont();
            graphics.setFont( labelFont );
            graphics.drawString( GraphicalEditorMessages.iconAreaTitle, 0, 0 );
            graphics.setFont( old );
        }
    }

    @Override
    public void zoomChanged( double value )
    {
        zoom = value;
        // update recomputes the bounds for the new zoom.
        update();
    }

    @Override
    public boolean containsPoint( double px, double py, int fig )
    {
        // No point ever counts as inside, so this frame is never picked.
        return false;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Indicator changes neither alter tracking nor trigger a repaint.
        if ( "Indicator added".equals( evt.getPropertyName() ) || "Indicator removed".equals( evt.getPropertyName() ))
        {
            return;
        }
        if ( "Child added".equals( evt.getPropertyName() ) )
        {
            // A grouped child is added, forced, only when its outermost group is public and
            // embedded; otherwise it is ignored.
            if ( evt.getNewValue() instanceof IGroupable )
            {
                Group group = ((IGroupable)evt.getNewValue()).getGroup();
                if ( group != null )
                {
                    while ( group.getGroup() != null )
                    {
                        group = group.getGroup();
                    }
                    if (group.isPublicFlag() && group.isEmbeddedIcon())
                    {
                        addElement( (AbstractModelElement)evt.getNewValue(), true );
                    }
                }
                else
                {
                    addElement( (AbstractModelElement)evt.getNewValue(), false );
                }
            }
            else
            {
                addElement( (AbstractModelElement)evt.getNewValue(), false );
            }
        }
        else if ( "Child removed".equals( evt.getPropertyName() ) )
        {
            removeElement( (AbstractModelElement)evt.getOldValue(), false );
        }
        else if ( "Embedded Icon".equals( evt.getPropertyName() ) )
        {
            // The old flag controls removal and the new one controls addition, so a true-to-true
            // event removes the element and then adds it again.
            if ( (Boolean)evt.getOldValue() )
            {
                removeElement( (AbstractModelElement)evt.getSource(), false );
            }
            if ( (Boolean)evt.getNewValue() )
            {
                addElement( (AbstractModelElement)evt.getSource(), false );
            }
        }
        else if ( "PublicElement".equals( evt.getPropertyName() ) )
        {
            if ( (Boolean)evt.getOldValue() )
            {
                removeElement( (AbstractModelElement)evt.getSource(), false );
            }
            if ( (Boolean)evt.getNewValue() )
            {
                addElement( (AbstractModelElement)evt.getSource(), false );
            }
        }
        else if ( "Extends".equals( evt.getPropertyName() ) )
        {
            // The old super chain is unregistered and its sets are dropped. The new chain is then
            // registered, given fresh sets and scanned; oldValue is reused to hold the new value.
            Object oldValue = evt.getOldValue();
            if ( oldValue instanceof ClassReference )
            {
                IReferencable element = ((ClassReference)oldValue).getElement();
                if ( element instanceof ActiveObjectClass )
                {
                    ActiveObjectClass ao = (ActiveObjectClass)element;
                    while ( ao != null )
                    {
                        ao.removePropertyChangeListener( this );
                        elementsByContainer.remove( ao );
                        ao = ObjModelUtils.getSuperContainer( ao );
                    }
                }
            }
            oldValue = evt.getNewValue();
            if ( oldValue instanceof ClassReference )
            {
                IReferencable element = ((ClassReference)oldValue).getElement();
                if ( element instanceof ActiveObjectClass )
                {
                    ActiveObjectClass ao = (ActiveObjectClass)element;
                    while ( ao != null )
                    {
                        ao.addPropertyChangeListener( this );
                        elementsByContainer.put( ao, new HashSet<AbstractGraphicalElement>() );
                        for ( AbstractModelElement child : ao.getGraphicalChildren() )
                        {
                            addElement( child, false );
                        }

                        ao = ObjModelUtils.getSuperContainer( ao );
                    }
                }
            }
        }
        else if ( !trackedElements.contains( evt.getSource() ) )
        {
            return;
        }
        // Toggling a tracked element's label adds or removes that label from tracking.
        if ( "Show label".equals( evt.getPropertyName() ) )
        {
            if ( (Boolean)evt.getOldValue() )
            {
                removeLabel( ((AbstractGraphicalElement)evt.getSource()).getLabel() );
            }
            if ( (Boolean)evt.getNewValue() )
            {
                addLabel( ((AbstractGraphicalElement)evt.getSource()).getLabel() );
            }
        }
        // while a transaction is active the model may still be changing,
        // so remember the changed state and update when the transaction ends
        if ( !MiremexWorkspace.getWorkspace().isTransactionActive() ) {
            // Outside a transaction the change is shown immediately.
            showChanges();
        }
        else
        {
            pendingUpdate = true;
        }
    }

    public void showChanges()
    {
        // update figure area and mark it changed
        Rectangle areaBeforeUpdate = getBounds().getCopy();
        update();
        // The old and new bounds are combined so that both the region left and the region now
        // covered get repainted.
        areaBeforeUpdate.union( bounds );

        // zoom whole area before repaint
        areaBeforeUpdate.scale( zoom );
        // For example, bounds (90,10,220,130) at zoom 2 are repainted as (180,20,440,260).
        repaint( areaBeforeUpdate );
        pendingUpdate = false;
    }

    @Override
    public void begin()
    {
        
    }

    @Override
    public void end()
    {    
        // A deferred change is shown once when the transaction ends; begin() needs no work.
        if ( pendingUpdate ) {
            showChanges();
        }
    }

}
