/*
 * Renders a ProgressBar element as a JProgressBar. saveState caches the orientation, the
 * progress-string flag and whether the determinate code is "true". Only in the determinate case
 * does it parse the minimum, maximum and value strings, falling back to defaults. equalsSavedState
 * re-parses those strings only for a determinate bar. paintComponent pushes the cached values onto
 * the bar before the base paint.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

public class ProgressBarFigure extends AbstractControlFigure<ProgressBar> {
	    
    /**
     * Base property names plus the range, value, progress-string and determinate names added in
     * the static block.
     */
    private final static Set<String> progressBarRelevantProperties=new HashSet<String>(relevantProperties);
    	    
    static{
    	progressBarRelevantProperties.add("Minimum Value");
    	progressBarRelevantProperties.add("Maximum Value");
    	progressBarRelevantProperties.add("Value Code");    	
    	progressBarRelevantProperties.add("Progress String");
    	progressBarRelevantProperties.add("Determinate Code");
    }     
    	       
    public ProgressBarFigure(ProgressBar progressBarEditor){
    	super(progressBarEditor);
    }
    
    @Override        
    protected JComponent createComponent(){return new JProgressBar();}

    @Override public JProgressBar getComponent(){return (JProgressBar) super.getComponent();}
       
    private OrientationEnum orientation;
    private int minimum, maximum, value;
    boolean showProgressString;
    private boolean determinate;
            
    @Override protected void paintComponent(Graphics2D g){    	    	
    	// Only HORIZONTAL yields a horizontal bar; any other value gives a vertical one.
    	getComponent().setOrientation(orientation==OrientationEnum.HORIZONTAL ?  JProgressBar.HORIZONTAL :  JProgressBar.VERTICAL);
    	getComponent().setMinimum(minimum);
    	getComponent().setMaximum(maximum);
    	getComponent().setValue(value);    	    		    			
    	// A bar that is not determinate is drawn indeterminate, and the bar keeps whatever
    	// minimum, maximum and value were last cached.
    	getComponent().setIndeterminate(!determinate);
    	getComponent().setStringPainted(showProgressString);
    	if (showProgressString){
    		// Shows the element's name in angle brackets in place of a percentage.
    		getComponent().setString("<"+getControl().getName()+">");
    	}
    	
    	super.paintComponent(g);
    }    
    
    private int parseMinValue(){
		int min = 0;
		try{
			// A non-integer string falls back to 0.
			min = Integer.valueOf(getControl().getMinValue().trim());
		} catch (NumberFormatException ex){
			//Default min value = 0
		}
		return min;
	}
	
	private int parseMaxValue(){
		// If the maximum does not parse, it falls back to minimum+100; a minimum of "5" with a
		// maximum of "abc" gives 105.
		int max = parseMinValue()+100;
		try{
			max = Integer.valueOf(getControl().getMaxValue().trim());
		} catch (NumberFormatException ex){
			//Default max value = min value + 100
		}
		return max;
	}
	
	private int parseValue(){
		// Default with integer division: with minimum 10 and maximum 40 this is 10+(30*2)/3=30,
		// and with 0 and 100 it is 66.
		int v = parseMinValue()+(parseMaxValue() - parseMinValue())*2/3;
		try{
			v = Integer.valueOf(getControl().getValueCode().trim());
		} catch (NumberFormatException ex){
			//Default value = two thirds of the way from min to max
		}
		return v;
	}
	    
	@Override protected void saveState(){
		orientation=getControl().getOrientation();
		showProgressString=getControl().isShowProgressString();
		// Only the exact text "true" after trimming counts, so "TRUE" gives an indeterminate bar.
		determinate="true".equals(getControl().getDeterminateCode().trim());
		if (determinate){
			minimum=parseMinValue();
			maximum=parseMaxValue();
			value=parseValue();
		}
		super.saveState();
	}	    
    	
	/**
	 * For an indeterminate bar the numeric strings are not compared, so editing them alone does
	 * not trigger a new rendering.
	 */
	@Override protected boolean equalsSavedState(){
		if (super.equalsSavedState() && Utilities.equals(orientation,getControl().getOrientation()) &&
				Utilities.equals(showProgressString, getControl().isShowProgressString()) &&
				Utilities.equals(determinate, "true".equals(getControl().getDeterminateCode().trim())) &&
				(!determinate ||
					(Utilities.equals(minimum, parseMinValue()) &&
				 Utilities.equals(maximum, parseMaxValue()) &&
				 Utilities.equals(value, parseValue())))
				){
			return true;
		}
		return false;
	}
    
	@Override public Set<String> getRelevantProperties() {return progressBarRelevantProperties;}

	
}
