/*
 * Draws a Control model element on the draw2d canvas by painting a Swing component offscreen into
 * a Graphics2DRenderer image and drawing that image at the element's absolute position. update
 * compares the cached size, fill colour and ignored flag with the control. Only when they differ
 * does it call saveState, size the renderer, run paintComponent and render the image; the bounds
 * are recomputed on every call. Subclasses supply the component through createComponent and extend
 * saveState, equalsSavedState and paintComponent with their own properties. paintComponent reads
 * only cached fields, so saveState must run first, and paint just clips, translates and draws the
 * last rendered image.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

/**
 * Figure for Control element 
 *
 */
public abstract class AbstractControlFigure<T extends Control> extends AbstractShapeFigure implements Disposable {

	/**
	 * Holds the offscreen image: update sizes and fills it, paintFigure draws it, and dispose
	 * releases it.
	 */
	protected final Graphics2DRenderer renderer = new Graphics2DRenderer();
	
	protected JComponent component;
    /**
     * Property names returned by getRelevantProperties; subclasses copy this set into their own
     * and add names to it.
     */
    protected static final Set<String> relevantProperties=Utilities.createHashSet(new String[]{
    	"x",
    	"y",
    	"Width",
    	"Height",
    	"Fill Color",
    	"Orientation"
    	});

	protected int width;
	protected int height;
	
	/**
	 * When true, paintComponent leaves the component transparent if no fill colour is set, instead
	 * of painting the default background.
	 */
	protected boolean noDefaultFill=false;
	
	/**
	 * Packed RGB value from the model, or null when the control has no fill colour.
	 */
	protected Integer fillColor;	
	/**
	 * Background of the component created in the constructor, used when fillColor is null and
	 * noDefaultFill is false.
	 */
	protected Color defaultFillColor;

 	 private T control;
	 protected T getControl(){return control;}
	    
    public AbstractControlFigure(T control){
    	super(control);
    	this.control=control; 
    	// This runs inside the base constructor, before subclass field initializers, so a subclass
    	// createComponent must not depend on its own instance fields.
    	component=createComponent();
		defaultFillColor=component.getBackground();
    }
        
	@Override public void update(){
		if (!equalsSavedState()){
			saveState();
	        renderer.prepareRendering(width,height);
	        paintComponent(renderer.getGraphics2D());
	        renderer.renderImage(ModelUtilities.isIgnored(control));
		}
        // The model position is relative to the control's group, so it is converted to absolute
        // coordinates and rounded, while the size comes from the cached integers.
        double[] position = new double[]{control.getX(),control.getY()};
        Utilities.convertToAbsolute(position, control.getGroup());
		bounds.setPreciseBounds(Math.round(position[0]), Math.round(position[1]), width, height);
	}
	
	protected void saveState(){
		// Rounded up so the image covers fractional sizes; a width of 40.2 becomes 41.
		width =Utilities.doubleToInteger(Math.ceil(control.getWidth()));
		height =Utilities.doubleToInteger(Math.ceil(control.getHeight()));
		fillColor=control.getFillColor();
		ignored = ModelUtilities.isIgnored(control);
	}
	
	
	private boolean ignored;
	protected boolean equalsSavedState(){		
		if (width ==control.getWidth() &&
			height ==control.getHeight() &&				
			Utilities.equals(fillColor,control.getFillColor()) &&
			ignored==control.isExcludeFromBuild()){
			return true;
		}
		return false;
	}

	
	
	/**
	 * Creates the Swing component to be rendered.
	 */
	protected abstract JComponent createComponent();
	public JComponent getComponent(){return component;}
      
    
    protected void paintComponent(Graphics2D g){
    	getComponent().setSize(width,height);
    	getComponent().doLayout();
		if (noDefaultFill){
	    	// Without a fill colour the component is made non-opaque, so its background is not
	    	// painted into the image.
	    	getComponent().setOpaque(fillColor!=null);
			if (fillColor!=null)
				getComponent().setBackground(new java.awt.Color(fillColor));				
		} else {
			getComponent().setBackground(fillColor==null ? defaultFillColor : new java.awt.Color(fillColor));
		}
    	// Paints into the renderer's Graphics2D, which update passes in after prepareRendering.
    	getComponent().paint(g);
    }
	
    
    @Override public void paint(Graphics graphics) {
    	graphics.setAlpha(getAlpha());
		// Clipping to the bounds keeps the image from drawing outside the figure.
		graphics.setClip(bounds);
		paintFigure(graphics);
	}            

	@Override public void paintFigure(Graphics graphics) {
		// The rendered image starts at 0,0, so the origin is moved to the figure's position first.
		graphics.translate((float)bounds.preciseX(), (float)bounds.preciseY());
		graphics.setAntialias(SWT.ON);           			
		renderer.paintRenderedImage(graphics);
	}
	
	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
    }
              
    /**
     * Half-open box widened by delta on every side; with x=10, width=20 and delta=2, hits run from
     * 8 up to but not including 32.
     */
    @Override public boolean containsPoint(double x, double y, int delta) {      	
    	if (x >= bounds.preciseX()-delta && x < bounds.preciseX()+bounds.preciseWidth()+delta
    			&& y >= bounds.preciseY()-delta && y < bounds.preciseY()+bounds.preciseHeight()+delta) {    	    
    		return true;
        }
    	return false;
    }
    
	
	/*************************************      Update      ***********************************/
        	 
	@Override public Set<String> getRelevantProperties() {return relevantProperties;}

	/**
	 * The figure's own resources are released first, then the renderer's image.
	 */
	@Override public void dispose() {
		super.dispose();
		renderer.dispose();
	}
}
