/*
 * Specialises the network conversion so that every path it builds is a RailTrack. All other work,
 * driven by the map from a line and an index to a shape, is done by ConvertToNetworkCommand.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.util.Pair;

import java.util.Map;

/**
 * Creates RailTrack.
 */
public class ConvertToRailyardCommand extends ConvertToNetworkCommand {
	public ConvertToRailyardCommand(AbstractContainerElement oldContainer,
			Map<Pair<BaseLine, Integer>, AbstractShape> shapeMap) {
		super(oldContainer, shapeMap);
	}

	/**
	 * Passes RailTrack.class along with the unchanged line, the indices i and j and the end shapes
	 * to the generic overload.
	 */
	@Override
	protected Path createPath(BaseLine oldLine, Integer i, Integer j,
			AbstractShape from, AbstractShape to) {
		return createPath(RailTrack.class, oldLine, i, j, from, to);
	}
}
