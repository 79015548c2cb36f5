/*
 * Renders a Slider element as a JSlider in the model's orientation. Every rendering discards the
 * previous JSlider and creates a new one. The new slider is given its orientation and size, and
 * then the base paint applies the fill and paints it. noDefaultFill leaves the slider transparent
 * when no fill colour is set.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.Slider;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

import org.eclipse.core.runtime.Platform;

public class SliderFigure extends AbstractControlFigure<Slider> {
	
    public SliderFigure(Slider sliderEditor){
    	super(sliderEditor);
    	noDefaultFill=true;
    }
        
    @Override        
    protected JComponent createComponent(){
    	JSlider slider = new JSlider();
    	// On the GTK window system the slider uses BasicSliderUI instead of its default look.
    	if (Platform.WS_GTK.equals(Platform.getWS())){
    		slider.setUI(new BasicSliderUI(slider));
    	}
    	return slider;    	
    }

    @Override public JSlider getComponent(){return (JSlider) super.getComponent();}
           
    OrientationEnum orientation = null;
    
    @Override protected void paintComponent(Graphics2D g){    	
    	if (component!=null)
    		((JSlider)component).setUI(null);
    	// The new slider replaces the shared component field, so getComponent returns it, while
    	// defaultFillColor still comes from the slider created in the constructor.
    	component = createComponent();
    	// VERTICAL gives a vertical slider, and any other orientation gives a horizontal one.
    	getComponent().setOrientation(orientation.equals(OrientationEnum.VERTICAL) ? JSlider.VERTICAL : JSlider.HORIZONTAL);   
    	getComponent().setSize(width,height);    	    		    			
    	getComponent().doLayout();
    		    		    	
    	super.paintComponent(g);
    }    
    
	@Override protected void saveState(){
		// Orientation is cached so that both paintComponent and equalsSavedState can read it.
		orientation=getControl().getOrientation();
		super.saveState();
	}
    	
	@Override protected boolean equalsSavedState(){
		if (super.equalsSavedState() && Utilities.equals(orientation,getControl().getOrientation()) 				){
			return true;
		}
		return false;
	}
    
}
