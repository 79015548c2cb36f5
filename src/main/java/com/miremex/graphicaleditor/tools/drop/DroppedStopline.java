/*
 * Drag support for a rail stopline. The candidate targets are the class's rail tracks, the target
 * is the rail track found at the pointer location, and the handling of the drop itself is
 * inherited unchanged.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.ToolUtilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Dropped stopline. RailTrack is considered to be a possible container.
 */
public class DroppedStopline extends AbstractDroppedOffsetElement<RailStopline> {

	public DroppedStopline(DropTool tool, RailStopline element) {
		super(tool, element);
	}

	@Override
	protected Collection<? extends AbstractModelElement> findPossibleTargets(ActiveObjectClass cls) {
		// Takes the class's rail tracks directly, rather than searching the current level as the
		// road and conveyor variants do.
		return cls.getRailTracks();
	}
	

	@Override
	protected IContainer findTarget(ActiveObjectClass cls, PrecisionPoint location) {
		// The rail track found at the pointer location becomes the target.
		return ToolUtilities.findRailTrack(cls, location);
	}
}
