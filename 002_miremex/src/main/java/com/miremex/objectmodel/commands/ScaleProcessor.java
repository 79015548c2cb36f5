package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * What follows from a change of a scale: the elements sized in real units whose derived values
 * depend on the scale are brought in line again.
 */
public final class ScaleProcessor {
	private ScaleProcessor() {
	}

	/**
	 * Commands (to run after the scale changed) that recompute the stacker crane systems under the
	 * scale's agent type, undoably.
	 */
	public static List<ICommand> createScaleUpdateCommands(Scale scale) {
		List<ICommand> commands = new ArrayList<>();
		if (scale.getParent() instanceof IReadContainer container) {
			List<OMStackerCraneSystem> systems = new ArrayList<>();
			collect(container, systems);
			for (OMStackerCraneSystem system : systems) {
				commands.add(new RecomputeCommand((AbstractModelElement) system,
						() -> MaterialUtilities.updateStackerCraneSystemProperties(system), "Update to Scale"));
			}
		}
		return commands;
	}

	private static void collect(IReadContainer container, List<OMStackerCraneSystem> result) {
		for (AbstractModelElement e : container.getChildren()) {
			if (e instanceof OMStackerCraneSystem s) {
				result.add(s);
			} else if (e instanceof IReadContainer c) {
				collect(c, result);
			}
		}
	}
}
