/*
 * Computes pixel sizes and positions for material handling figures from model values through
 * ScaleUtilities, and keeps stacker crane systems consistent with their rack storage. Lengths are
 * converted with the scale of the element passed as the scale source. Conveyor helpers gather the
 * ends and neighbours at nodes and spurs. Crane helpers size cabins and clamp overhead bridges
 * between their neighbours. Stacker crane helpers derive trolley, energy block and base sizes, and
 * updateStackerCraneSystemProperties fixes the rail offset before clamping the crane offset,
 * because the crane's range depends on the rails.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.PathPositions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Sizes and layout of material handling elements in pixels: conveyors and their nodes, stations,
 * cranes and stacker crane systems in rack storages.
 * <p>
 * A rack storage is laid out across its width as: left passage, then per aisle a rack unit, the
 * aisle and another unit (each aisle serves the units on both sides; an odd last unit has its
 * aisle after it), then the right passage. Each stacker crane runs along its aisle on rails that
 * reach beyond the storage by the rail offset at both ends.
 */
public final class MaterialUtilities {
	private MaterialUtilities() {
	}

	// ------------------------------------------------------------------ conveyors

	public static double getWidthInPixels(Conveyor conveyor) {
		// Converted with the conveyor's own scale.
		return ScaleUtilities.toPixels(conveyor, conveyor.getWidth());
	}

	/** The ends of the conveyors at the node, in turning order. */
	public static void createConveyorEnds(AbstractConveyorNode<?> node, List<ConveyorEnd> ends) {
		// Incoming conveyors pass false and outgoing ones true as ConveyorEnd's third argument; a
		// conveyor that both enters and leaves the node yields two ends.
		for (IConnection c : node.getIncomingConnections()) {
			if (c instanceof Conveyor conveyor) {
				ends.add(new ConveyorEnd(conveyor, node, false));
			}
		}
		for (IConnection c : node.getOutgoingConnections()) {
			if (c instanceof Conveyor conveyor) {
				ends.add(new ConveyorEnd(conveyor, node, true));
			}
		}
		// The list is appended to, not cleared, and is then sorted by ConveyorEnd's own ordering,
		// including entries that were already in it.
		Collections.sort(ends);
	}

	/**
	 * How far from the node's centre the conveyor ends: at the rim of a node with a radius
	 * (turntable, transfer table, turn station), at the centre of a plain point node.
	 */
	public static double getConnectionOffset(Conveyor conveyor, AbstractConveyorNode<?> node) {
		return node instanceof AbstractControlledConveyorNode<?> controlled ? controlled.getRadius() : 0;
	}

	/**
	 * Where a conveyor attached to a spur ends (absolute): beside the spur's parent conveyor, at
	 * the spur's offset, one parent width away on the spur's side. The parent is taken from
	 * spurGeometry (e.g. the spur before a change), offset and side from spur.
	 */
	public static void getConnectionPoint(PrecisionPoint out, ConveyorSpur spur, ConveyorSpur spurGeometry, Conveyor attached) {
		// If the geometry spur has no conveyor parent, the spur's own location is used.
		if (!(spurGeometry.getParent() instanceof Conveyor parent)) {
			out.setPreciseLocation(spur.getX(), spur.getY());
			return;
		}
		// The point and direction are read along the parent's segments at the spur's offset; the
		// point is relative to the parent, so the parent's X and Y are added below.
		PathPositions.pointAt(parent.getSegments(), out, spur.getOffset());
		Vector d = PathPositions.directionAt(parent.getSegments(), spur.getOffset());
		double shift = (spur.isOnRightSide() ? 1 : -1) * getWidthInPixels(parent);
		// The shift runs along the normal (-d.y, d.x): e.g. direction (1, 0) with parent width 10
		// moves the point by (0, 10) on the right side and by (0, -10) on the left.
		out.setPreciseLocation(out.preciseX() + parent.getX() - d.y * shift, out.preciseY() + parent.getY() + d.x * shift);
	}

	/**
	 * Adds the conveyors that touch the conveyor: the others at its end nodes, those attached to
	 * its spurs, and the one whose spur it starts or ends at.
	 */
	public static void findConnectedConveors(Conveyor conveyor, List<Conveyor> result) {
		// The source, the target and this conveyor's spurs are the places where other conveyors
		// can touch it.
		List<IConnectable> nodes = new ArrayList<>();
		nodes.add(conveyor.getSource());
		nodes.add(conveyor.getTarget());
		for (AbstractGraphicalElement child : conveyor.getGraphicalChildren()) {
			if (child instanceof ConveyorSpur spur) {
				nodes.add(spur);
			}
		}
		for (IConnectable node : nodes) {
			// An unconnected end is skipped.
			if (node == null) {
				continue;
			}
			// For this conveyor's own spurs the parent is this conveyor, which add leaves out; the
			// step matters when the source or target is a spur of another conveyor.
			if (node instanceof ConveyorSpur spur && spur.getParent() instanceof Conveyor parent) {
				add(result, parent, conveyor);
			}
			for (IConnection c : node.getIncomingConnections()) {
				add(result, c, conveyor);
			}
			for (IConnection c : node.getOutgoingConnections()) {
				add(result, c, conveyor);
			}
		}
	}

	private static void add(List<Conveyor> result, Object candidate, Conveyor self) {
		// Keeps the conveyor itself, non-conveyor connections and duplicates out of the list; the
		// result is appended to, not cleared.
		if (candidate instanceof Conveyor c && c != self && !result.contains(c)) {
			result.add(c);
		}
	}

	/** The station's length in pixels, with the scale of scaleOf. */
	public static double getStationLength(OMAbstractModelElement scaleOf, ConveyorSimpleStation station) {
		return ScaleUtilities.toPixels(scaleOf, station.getLength());
	}

	public static double getStationLength(ConveyorSimpleStation station) {
		// Uses the station's own scale.
		return getStationLength(station, station);
	}

	// ------------------------------------------------------------------ cranes

	/** The width of a tower crane's cabin: that of its jib (a fifteenth of the jib length). */
	public static double getCraneCabinWidth(Crane crane) {
		// E.g. a jib 150 pixels long gives a cabin 10 pixels wide.
		return ScaleUtilities.toPixels(crane, crane.getJibLength()) / 15;
	}

	/** The runway length all bridges of the crane need side by side, with the safety gaps between them. */
	public static double getMinOverheadCraneWidth(OverheadCrane crane, OverheadCrane scaleOf) {
		int n = crane.getBridges().size();
		// Counts n widths plus n - 1 gaps: 3 bridges 20 wide with gaps of 5 need 70; no bridges
		// need 0, because max keeps the gap count from going negative.
		return n * ScaleUtilities.toPixels(scaleOf, crane.getBridgeWidth())
				+ Math.max(0, n - 1) * ScaleUtilities.toPixels(scaleOf, crane.getBridgeSafetyGap());
	}

	/** Whether every bridge lies where getValidBridgeLocation allows it. */
	public static boolean isValidOverheadCrane(OverheadCrane crane, OverheadCrane scaleOf) {
		List<? extends OMOverheadCraneBridge> bridges = crane.getBridges();
		for (int i = 0; i < bridges.size(); i++) {
			// Parking positions are converted with scaleOf's scale, and each must equal its
			// clamped location to within a millionth of a pixel.
			double position = ScaleUtilities.toPixels(scaleOf, ((OverheadCraneBridge) bridges.get(i)).getParkingPosition());
			if (Math.abs(getValidBridgeLocation(crane, bridges, i, position) - position) > 1e-6) {
				return false;
			}
		}
		return true;
	}

	/** The nearest allowed parking position (pixels) of the bridge on its crane's runway. */
	public static double getValidBridgeLocation(OverheadCraneBridge bridge, double position) {
		OverheadCrane crane = (OverheadCrane) bridge.getParent();
		// The bridge's index in its crane's list selects its neighbours.
		return getValidBridgeLocation(crane, crane.getBridges(), crane.getBridges().indexOf(bridge), position);
	}

	/**
	 * The nearest allowed parking position (pixels) of bridge number index of the list: on the
	 * runway, at least a bridge width and the safety gap after the bridge before it and before the
	 * bridge after it.
	 */
	public static double getValidBridgeLocation(OMOverheadCrane omCrane, List<? extends OMOverheadCraneBridge> bridges, int index,
			double position) {
		OverheadCrane crane = (OverheadCrane) omCrane;
		double width = ScaleUtilities.toPixels(crane, crane.getBridgeWidth());
		double gap = ScaleUtilities.toPixels(crane, crane.getBridgeSafetyGap());
		// The first bridge may start at 0; the last must end on the runway, so its limit is the
		// runway length less one bridge width.
		double min = index > 0 ? location(crane, bridges.get(index - 1)) + width + gap : 0;
		double max = index + 1 < bridges.size() ? location(crane, bridges.get(index + 1)) - width - gap
				: ScaleUtilities.toPixels(crane, crane.getRunwayLength()) - width;
		// E.g. width 20, gap 5 and neighbours at 0 and 100 allow 25 to 75, so 90 becomes 75; if
		// the neighbours leave min above max, min wins.
		return Math.max(min, Math.min(position, max));
	}

	private static double location(OverheadCrane crane, OMOverheadCraneBridge bridge) {
		// Converted with the crane's scale.
		return ScaleUtilities.toPixels(crane, ((OverheadCraneBridge) bridge).getParkingPosition());
	}

	// ------------------------------------------------------------------ stacker cranes in rack storages

	public static double getCellWidthPx(OMRackStorage storage) {
		// Converted with the storage's own scale.
		return ScaleUtilities.toPixels(storage, storage.getCellWidth());
	}

	/** One aisle for every two rack units (an odd last unit gets one too). */
	public static int getNumberOfAisles(OMRackStorage storage) {
		// E.g. 5 units give 3 aisles, 4 give 2, and none give 0.
		return (storage.getNumberOfUnits() + 1) / 2;
	}

	public static double getLeftPassagePx(OMRackStorage storage) {
		// Converted with the storage's own scale.
		return ScaleUtilities.toPixels(storage, storage.getLeftPassage());
	}

	public static double getRightPassagePx(OMRackStorage storage) {
		return ScaleUtilities.toPixels(storage, storage.getRightPassage());
	}

	/** The depth of a mast's energy block: a quarter of the rack cell. */
	public static double calculateStackerCraneEnergyBlockHeightPx(double rackCellSize) {
		// E.g. a cell of 40 gives a block 10 deep.
		return rackCellSize / 4;
	}

	/** The width of a mast's energy block: half the trolley's. */
	public static double calculateStackerCraneEnergyBlockWidthPx(double trolleyWidth) {
		// E.g. a trolley 40 wide gives a block 20 wide.
		return trolleyWidth / 2;
	}

	/** A trolley fills its aisle but for a tenth on each side. */
	public static double calculateStackerCraneTrolleyWidthPx(OMStackerCraneSystem system) {
		// The system's storage must be an OMRackStorage for this cast to succeed.
		OMRackStorage storage = (OMRackStorage) system.getStorage();
		// E.g. an aisle 50 wide gives a trolley 40 wide, measured with the storage's scale.
		return 0.8 * ScaleUtilities.toPixels(storage, storage.getAisleWidth());
	}

	public static double calculateStackerCraneTrolleyWidthPx(OMStackerCrane crane) {
		return calculateStackerCraneTrolleyWidthPx(crane.getStackerCraneSystem());
	}

	/** The shortest crane base: one rack cell with an energy block on each side. */
	public static double calculateMinimalStackerCraneBaseLengthPx(double rackCellSize) {
		// E.g. a cell of 40 gives 40 + 2 * 10 = 60.
		return rackCellSize + 2 * calculateStackerCraneEnergyBlockHeightPx(rackCellSize);
	}

	/** The rails must reach far enough beyond the storage for a crane to stand clear of it. */
	public static double calculateMinimalStackerCraneRailOffsetPx(OMStackerCraneSystem system) {
		// The minimum equals the base length, converted with the system's scale.
		return ScaleUtilities.toPixels(system, system.getBaseLength());
	}

	/**
	 * Keeps the cranes' position on the rails: the crane offset is moved into [0, rail length -
	 * base length], the rails being the storage's length and the rail offset at both ends.
	 */
	public static void fixStackerCraneCraneOffsetPosition(OMStackerCraneSystem system) {
		OMRackStorage storage = (OMRackStorage) system.getStorage();
		// E.g. a storage 300 long with a rail offset of 30 gives rails 360 long; with a base of
		// 60, max is 300.
		double railLength = ScaleUtilities.toPixels(storage, storage.getLength()) + 2 * ScaleUtilities.toPixels(system, system.getRailOffset());
		double max = Math.max(0, railLength - ScaleUtilities.toPixels(system, system.getBaseLength()));
		double offset = ScaleUtilities.toPixels(system, system.getCraneOffset());
		// An offset of 320 becomes 300 and a negative one becomes 0; max is floored at 0, so rails
		// shorter than the base hold the crane at 0.
		double fixed = Math.max(0, Math.min(offset, max));
		// Writes only on a change, converting back through ScaleUtilities.toUnits with the current
		// value.
		if (fixed != offset) {
			system.setCraneOffset(ScaleUtilities.toUnits(fixed, system, system.getCraneOffset()));
		}
	}

	/**
	 * Brings the system back in line with its storage after the storage changed: the rails reach
	 * at least the minimal rail offset beyond it, and the cranes stay on the rails.
	 */
	public static void updateStackerCraneSystemProperties(OMStackerCraneSystem system) {
		// A null system leaves nothing to do.
		if (system == null) {
			return;
		}
		double minRailOffset = calculateMinimalStackerCraneRailOffsetPx(system);
		// The rail offset is only ever raised here; a larger one is kept.
		if (ScaleUtilities.toPixels(system, system.getRailOffset()) < minRailOffset) {
			system.setRailOffset(ScaleUtilities.toUnits(minRailOffset, system, system.getRailOffset()));
		}
		// This must come after the rail offset fix, because the crane's range depends on the rail
		// length.
		fixStackerCraneCraneOffsetPosition(system);
	}

	/** The x of the middle of the crane's aisle across the storage (storage coordinates, unrotated). */
	static double getAisleCenterPx(OMStackerCrane crane) {
		OMStackerCraneSystem system = crane.getStackerCraneSystem();
		OMRackStorage storage = (OMRackStorage) system.getStorage();
		// A crane not in the system's list is placed in aisle 0.
		int aisle = Math.max(0, system.getStackerCranes().indexOf(crane));
		double unit = ScaleUtilities.toPixels(storage, storage.getSlotDepth());
		double aisleWidth = ScaleUtilities.toPixels(storage, storage.getAisleWidth());
		// Each aisle step spans the aisle and the units on both its sides; e.g. left passage 10,
		// slot depth 30, aisle width 20 and aisle 1 give 10 + 30 + 80 + 10 = 130.
		return getLeftPassagePx(storage) + unit + aisle * (aisleWidth + 2 * unit) + aisleWidth / 2;
	}
}
