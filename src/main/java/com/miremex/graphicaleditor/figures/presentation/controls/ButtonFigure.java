/*
 * Renders a Button element as a JButton that shows the element's label text. The label text is
 * added to the cached state, so changing only the text triggers a new rendering, and "Label Text"
 * is added to the relevant properties.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.Button;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ButtonFigure extends AbstractControlWithTextFigure<Button> {
	    
    /**
     * Copy of the base property set, so adding to it leaves the shared base set unchanged; the
     * static block adds "Label Text".
     */
    private final static Set<String> buttonRelevantProperties=new HashSet<String>(relevantProperties);
    	    
    static{
    	buttonRelevantProperties.add("Label Text");	
    }     
    	       
    public ButtonFigure(Button buttonEditor){
    	super(buttonEditor);
    }
    
    @Override        
    protected JComponent createComponent(){return new JButton();}

    @Override public JButton getComponent(){return (JButton) super.getComponent();}
    
    protected String labeledText;
       
    @Override protected void paintComponent(Graphics2D g){    	
    	// Text is set before the base paint so that the button is laid out and painted with the
    	// current label.
    	getComponent().setText(labeledText);
    	super.paintComponent(g);
    }    
    
	@Override protected void saveState(){
		super.saveState();
		// Cached alongside the base state so that equalsSavedState can detect label changes.
		labeledText = getControl().getLabelText();
	}
	
	@Override protected boolean equalsSavedState(){
		if (super.equalsSavedState() && Utilities.equals(labeledText,getControl().getLabelText())){
			return true;
		}
		return false;
	}
    
	@Override public Set<String> getRelevantProperties() {return buttonRelevantProperties;}
}
