/*
 * Checks that a switch's radius follows the widest track still attached to it, and that a track's
 * stoplines are its children and are copied with it.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Tracks join at switches and hold their stoplines. */
class RailTest {
	/**
	 * Tolerance for the double comparisons below.
	 */
	private static final double E = 1e-6;

	@Test
	void tracksHoldTheirStoplinesAndSwitchesAreAsWideAsTheirWidestTrack() {
		Railyard yard = new Railyard();
		RailroadSwitch sw = new RailroadSwitch();
		RailTrack a = new RailTrack(), b = new RailTrack();
		for (var e : List.of(sw, a, b)) {
			yard.addModelElement(e);
		}
		a.setTarget(sw);
		b.setSource(sw);
		b.setWidth(14);
		// The radius follows b, the wider track at 14. Once b is detached, it falls back to a's
		// width.
		assertEquals(14, ModelUtilities.getSwitchRadius(sw), E);
		b.setSource(null);
		assertEquals(a.getWidth(), ModelUtilities.getSwitchRadius(sw), E);

		RailStopline stop = new RailStopline();
		stop.setOffset(20);
		a.addModelElement(stop);
		assertEquals(List.of(stop), a.getGraphicalChildren());
		// The copy gets its own stopline at offset 20, parented to the copy, while the original
		// stopline stays with a.
		RailTrack copy = a.clone();
		assertEquals(20, ((RailStopline) copy.getChildren().get(0)).getOffset(), E);
		assertSame(copy, copy.getChildren().get(0).getParent());
		assertSame(a, stop.getParent());
	}
}
