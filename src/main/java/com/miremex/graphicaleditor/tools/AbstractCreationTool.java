/*
 * Creation tools attach an ALT key filter to the viewer's snap manager on activation and detach it
 * before the base class deactivates.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;

/**
 * Base class for all creational tools.
 */
public abstract class AbstractCreationTool extends AbstractTool implements ICreationTool {
	
	private AltKeyFilter altKeyFilter = new AltKeyFilter();

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);
		altKeyFilter.activate(toolManager.getViewer().getSnapManager());
	}

	@Override
	public void deactivate() {
		altKeyFilter.deactivate();
		super.deactivate();
	}

}
