package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.SnapManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Tracks the Alt key and disables snapping while it is held down
 */
public class AltKeyFilter {
	/** Key code of the alt key */
	private static final int ALT_KEY_CODE = 0x10000;
	
	/** Set to true when Alt is pressed */
	private boolean altPressed = false;
	
	/** 
	 * Set alt pressed or not 
	 */
	private void setAltPressed(boolean altPressed) {
		this.altPressed = altPressed;
		// Snapping is toggled only if it was on at activation. If it was off, Alt leaves it off.
		if (snapWasEnabled && snapManager != null) {			
			snapManager.setEnabled(!altPressed);			
		}		
	}

	/** To change snap enabling */
	private SnapManager snapManager;
	
	/** 
	 * true if snap was enabled before alt key was pressed
	 */
	private boolean snapWasEnabled;
	
	private Listener keyFilter = new Listener() {
		
			public void handleEvent(Event event) {								
				switch (event.type) {
					case SWT.KeyDown:
						if (event.keyCode == ALT_KEY_CODE) {
							setAltPressed(true);
							// The Alt press is consumed so it gets no further processing while the
							// filter is installed.
							event.doit = false;							
						}
						break;
						
					case SWT.KeyUp:						
						if (event.keyCode == ALT_KEY_CODE) {
							setAltPressed(false);
							event.doit = false;
						}
						break;
						
					default:
						break;
				}			
			}
	};
	
	/** 
	 * Activates the key filter
	 * @param snapManager to disable snap manager while alt is pressed
	 */
	public void activate(SnapManager snapManager) {
		this.snapManager = snapManager;
		if (snapManager != null) {
			snapWasEnabled = snapManager.isEnabled();		
		}		
		// A display filter sees key events for every widget of this display. Display.getCurrent()
		// is null off the UI thread, so activate() and deactivate() must run on it.
		Display.getCurrent().addFilter(SWT.KeyDown, keyFilter);
		Display.getCurrent().addFilter(SWT.KeyUp, keyFilter);
	}
	
	/** 
	 * Deactivates the filter restoring snap state if necessary
	 */
	public void deactivate() {		
		Display.getCurrent().removeFilter(SWT.KeyDown, keyFilter);
		Display.getCurrent().removeFilter(SWT.KeyUp, keyFilter);
		// Restores the state recorded in activate(), even if Alt is still held.
		if (snapManager != null) {
			snapManager.setEnabled(snapWasEnabled);
			snapManager = null;
		}
	}
	
	/**
	 * @return true while the alt key is held down
	 */
	public boolean isAltPressed() {
		return altPressed;
	}
}
