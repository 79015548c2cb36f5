/*
 * Renders a RadioButtons element as a JPanel holding one JRadioButton per entry of the inherited
 * values array, stacked vertically or laid out in a row according to orientation. paintComponent
 * replaces the base painting entirely. It rebuilds the buttons on every rendering, fills the
 * background itself and paints each button at its layout position. Orientation is added to the
 * cached state, so changing it triggers a new rendering.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;

import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonsFigure extends AbstractListOfValuesControlFigure<RadioButtons> {
	    
    public RadioButtonsFigure(RadioButtons radioButtonsEditor){
    	super(radioButtonsEditor);
    }
    
    @Override        
    protected JComponent createComponent(){return new JPanel();}

    @Override public JPanel getComponent(){return (JPanel) super.getComponent();}
       
    private OrientationEnum orientation;
      
    @Override protected void paintComponent(Graphics2D g){
    	// A null colour means no fill or no explicit text colour.
    	java.awt.Color fColor = fillColor==null ? null : new java.awt.Color(fillColor);
    	java.awt.Color tColor = textColor==null ? null : new java.awt.Color(textColor);
    	java.awt.Font font = new java.awt.Font(controlFont.getName(), controlFont.getStyle(), controlFont.getSize());    	
    	getComponent().setSize(width,height);
    	// Buttons from the previous rendering are removed before new ones are added.
    	getComponent().removeAll();
    	getComponent().validate();
    	for(int i=0; i<values.length; i++){    		
    		JRadioButton radioButton = new JRadioButton(values[i]);
    		if (fColor!=null){
    			radioButton.setBackground(fColor);
    		} else {
    			// Transparent buttons let the background filled below show through.
    			radioButton.setOpaque(false);
    		}
    		// Compares references, so the step is skipped only when both colours are null; with a
    		// fill but no text colour, the foreground is set to null.
    		if (fColor!=tColor) 
    			radioButton.setForeground(tColor);
    		radioButton.setFont(font);
    		getComponent().add(radioButton);
    	}
    	// VERTICAL stacks the buttons along the Y axis, and any other orientation places them in a
    	// row.
    	getComponent().setLayout(new BoxLayout(getComponent(),orientation.equals(OrientationEnum.VERTICAL) ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
    	getComponent().doLayout();
    	// The first button is drawn selected; when values is empty, no button is selected.
    	if (getComponent().getComponentCount()>0)
    		((JRadioButton)getComponent().getComponent(0)).setSelected(true);    	
    	if (fColor!=null){
    		g.setColor(fColor);
    		// The panel itself is never painted, so the fill colour is drawn once over the whole
    		// area here.
    		g.fillRect(0, 0, width, height);
    	}
    	for(int i=0; i<getComponent().getComponentCount(); i++){
    		JRadioButton radioButton = (JRadioButton)getComponent().getComponent(i);
    		// Each button paints from its own origin, so the graphics are moved to the button's
    		// layout position and moved back afterwards.
    		g.translate(radioButton.getX(), radioButton.getY());
    		radioButton.paint(g);    		
    		g.translate(-radioButton.getX(), -radioButton.getY());
    	}
    	
    }    
          
	/**
	 * Orientation is cached before the base state so that paintComponent and equalsSavedState can
	 * use it.
	 */
	@Override protected void saveState(){
		orientation=getControl().getOrientation();
		super.saveState();
	}	    
    	
	@Override protected boolean equalsSavedState(){
		if (super.equalsSavedState() && Utilities.equals(orientation,getControl().getOrientation())
				){
			return true;
		}
		return false;
	}

	
}
