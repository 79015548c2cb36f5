/*
 * Renders a CheckBox element as a JCheckBox that is drawn ticked and shows the element's label
 * text. The label text is cached like the base state, so changing only the text triggers a new
 * rendering. noDefaultFill is set, so the check box is transparent when no fill colour is given.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxFigure extends AbstractControlWithTextFigure<CheckBox> {
	    
    /**
     * Copy of the base property set with "Label Text" added, so changes here leave the shared base
     * set untouched.
     */
    private final static Set<String> checkBoxRelevantProperties=new HashSet<String>(relevantProperties);
    	    
    static{
    	checkBoxRelevantProperties.add("Label Text");	
    }     
    	   
    
	public CheckBoxFigure(CheckBox checkBoxEditor){
    	super(checkBoxEditor);
    	// Makes the base paint leave the box transparent when no fill colour is set, instead of
    	// painting the default background.
    	noDefaultFill=true;
    }
    
    @Override        
    protected JComponent createComponent(){
    	JCheckBox jcb = new JCheckBox();
    	// The preview is always drawn checked.
    	jcb.setSelected(true);
    	return jcb;
    }
    
    @Override public JCheckBox getComponent(){return (JCheckBox) super.getComponent();}
    
    protected String labeledText;
          
    @Override protected void paintComponent(Graphics2D g){    	
    	// The label is applied before the base paint sizes, lays out and paints the box.
    	getComponent().setText(labeledText);
    	super.paintComponent(g);
    }
        
	@Override protected void saveState(){
		super.saveState();
		labeledText = getControl().getLabelText();
	}    
	
	@Override protected boolean equalsSavedState(){
		if (super.equalsSavedState() && Utilities.equals(labeledText,getControl().getLabelText())){
			return true;
		}
		return false;
	}
    
	@Override public Set<String> getRelevantProperties() {return checkBoxRelevantProperties;}
	
}
