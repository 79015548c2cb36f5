/*
 * Places a stacker crane from its system's layout instead of a stored position. getX and getY
 * compute the position on every call and fall back to the stored coordinates when the crane has no
 * system parent or the system has no storage. The rail x comes from
 * ModelUtilities.calculateStackerCraneRailXLocation and the y from the system's offsets and base
 * length; both are then rotated by the storage's rotation about the system's position.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

/**
 * A stacker crane of its system (its parent): crane i runs in aisle i of the system's storage. Its
 * position follows from the layout: the middle of its base, on the axis of its aisle, turned with
 * the storage about the system's position.
 */
public class StackerCrane extends AbstractMarkup implements OMStackerCrane {
	private static final long serialVersionUID = 1L;

	@Override
	public StackerCraneSystem getStackerCraneSystem() {
		// The pattern match returns null for any parent that is not a StackerCraneSystem,
		// including no parent.
		return getParent() instanceof StackerCraneSystem system ? system : null;
	}

	@Override
	public double getX() {
		// Nothing is cached, so a change in the layout shows up on the next read; reading both
		// coordinates computes the position twice.
		double[] p = position();
		return p == null ? super.getX() : p[0];
	}

	@Override
	public double getY() {
		double[] p = position();
		return p == null ? super.getY() : p[1];
	}

	/** The absolute position in its aisle, or null outside a system with a storage. */
	private double[] position() {
		StackerCraneSystem system = getStackerCraneSystem();
		if (system == null || system.getStorage() == null) {
			return null;
		}
		double x = ModelUtilities.calculateStackerCraneRailXLocation(this);
		// With a crane offset of 2, a rail offset of 1 and a base length of 4 (in pixels), y = 2 −
		// 1 + 4 / 2 = 3.
		double y = ScaleUtilities.toPixels(system, system.getCraneOffset()) - ScaleUtilities.toPixels(system, system.getRailOffset())
				+ ScaleUtilities.toPixels(system, system.getBaseLength()) / 2;
		// The storage's rotation, not the system's own, turns the offset, and it is taken in
		// degrees.
		double a = Math.toRadians(system.getStorage().getRotation());
		// Rotates (x, y) and then shifts it to the system's position. At a rotation of 90, (x, y)
		// becomes (−y, x) relative to the system.
		return new double[] { system.getX() + x * Math.cos(a) - y * Math.sin(a), system.getY() + x * Math.sin(a) + y * Math.cos(a) };
	}
}
