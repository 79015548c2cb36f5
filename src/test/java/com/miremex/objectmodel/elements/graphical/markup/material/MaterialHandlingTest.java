/*
 * Checks material-handling markup. Conveyors join at turntables, point nodes and spurs inside a
 * conveyor network or level, and helpers such as MaterialUtilities report their ends and
 * neighbours. Stations and positions live inside their conveyor and are copied with it.
 * Overhead-crane bridges follow a bridge count that a command can undo, and are kept apart and on
 * the runway. Stacker cranes are placed in the aisles of their rack storage, and the split command
 * turns a conveyor end lying on another conveyor into a spur or a node.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.graphicaleditor.commands.ConveyorSplitCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

/** Conveyors joined at nodes and spurs, stations along them, overhead crane bridges, stacker cranes in their aisles. */
class MaterialHandlingTest {

	/**
	 * Each vertex is given three times, as in the other markup tests, so conveyor(0,0,0,0,92,0) is
	 * a straight conveyor 92 px long.
	 */
	private static Conveyor conveyor(double x, double y, double... xy) {
		Conveyor c = new Conveyor();
		c.setX(x);
		c.setY(y);
		org.eclipse.draw2d.geometry.PointList points = new org.eclipse.draw2d.geometry.PointList();
		for (int i = 0; i < xy.length; i += 2) {
			for (int k = 0; k < 3; k++) {
				points.addPoint(new org.eclipse.draw2d.geometry.PrecisionPoint(xy[i], xy[i + 1]));
			}
		}
		c.setPointList(points);
		return c;
	}

	@Test
	void conveyorsJoinAtNodesAndSpursInNetworks() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		ConveyorNetwork network = new ConveyorNetwork();
		aoc.getCurrentLevel().addModelElement(network);
		Turntable table = new Turntable();
		table.setX(100);
		network.addModelElement(table);
		// The in conveyor stops at x 92, short of the table at x 100, and out starts 8 px below
		// the table. The connection offset reported for in is the table's radius.
		Conveyor in = conveyor(0, 0, 0, 0, 92, 0);
		Conveyor out = conveyor(100, 8, 0, 0, 0, 100);
		network.addModelElement(in);
		network.addModelElement(out);
		in.setTarget(table);
		out.setSource(table);

		// Both conveyors are listed, in before out, and each appears only in its own direction.
		assertEquals(List.of(in, out), table.getConnections());
		assertEquals(List.of(in), List.copyOf(table.getIncomingConnections()));
		assertEquals(List.of(out), List.copyOf(table.getOutgoingConnections()));
		assertEquals(table.getRadius(), MaterialUtilities.getConnectionOffset(in, table));
		List<ConveyorEnd> ends = new ArrayList<>();
		// createConveyorEnds adds one end per attached conveyor to the caller's list. The ends are
		// compared as a set, so their order does not matter.
		MaterialUtilities.createConveyorEnds(table, ends);
		assertEquals(Set.of(out, in), Set.copyOf(ends.stream().map(ConveyorEnd::getElement).toList()));

		// a spur is a member of its conveyor; the conveyor branching off there joins it
		ConveyorSpur spur = new ConveyorSpur();
		spur.setOffset(50);
		out.addModelElement(spur);
		// Out runs down from (100,8), so 50 px along it is (100,58). The branch starts 10 px to
		// the right of that point.
		Conveyor branch = conveyor(110, 58, 0, 0, 50, 0);
		network.addModelElement(branch);
		branch.setSource(spur);
		assertSame(out, spur.getParent());
		assertEquals(List.of(branch), spur.getConnections());
		List<Conveyor> touching = new ArrayList<>();
		// The neighbours of out are collected into the given list: in through the table and branch
		// through the spur. Out itself is not listed.
		MaterialUtilities.findConnectedConveors(out, touching);
		assertEquals(List.of(in, branch), touching);

		// re-attaching an end (as undo of a connection does) leaves the old node
		in.setTarget(null);
		assertEquals(List.of(out), table.getConnections());
		// a removed conveyor no longer counts, and is back with its container
		network.removeModelElement(out);
		assertTrue(table.getConnections().isEmpty());
		network.addModelElement(out);
		assertEquals(List.of(out), table.getConnections());
	}

	@Test
	void conveyorCopiesCarryTheirMembersAndOwnPoints() {
		Conveyor c = conveyor(10, 10, 0, 0, 100, 0);
		ConveyorSimpleStation station = new ConveyorSimpleStation();
		station.setOffset(60);
		PositionOnConveyor position = new PositionOnConveyor();
		position.setOffset(80);
		c.addModelElement(station);
		c.addModelElement(position);
		// The conveyor's first segment, from (0,0) to (100,0), is 100 px long.
		assertEquals(100, c.getSegments().get(0).length(), 1e-9);
		assertEquals(20, MaterialUtilities.getStationLength(station), 1e-9); // 2 m at 10 px/m: the stretch 40..60

		Conveyor copy = c.clone();
		ConveyorSimpleStation stationCopy = (ConveyorSimpleStation) copy.getChildren().get(0);
		assertNotSame(station, stationCopy);
		assertSame(copy, stationCopy.getParent());
		assertEquals(60, stationCopy.getOffset());
		assertNotSame(c.getLibraryController(), copy.getLibraryController());
		// Point 3 is the first copy of the vertex (100,0). Moving it in the copy leaves the
		// original's point at x 100, so the points are not shared.
		copy.getPointList().setPoint(new org.eclipse.draw2d.geometry.PrecisionPoint(50, 0), 3);
		assertEquals(100, c.getPointList().getPoint(3).preciseX(), 1e-9);
		// Cloning leaves the original's members in place; they are copied rather than moved.
		assertTrue(c.getChildren().containsAll(List.of(station, position)));
	}

	@Test
	void overheadCraneBridgesKeepTheirDistanceAndFollowTheirNumber() {
		OverheadCrane crane = new OverheadCrane();
		assertEquals(1, crane.getNumberOfBridges());
		// The count is changed through a command so that undo can later bring back one bridge.
		PropertyChangeCommand more = new PropertyChangeCommand(crane, OverheadCrane.NUMBER_OF_BRIDGES, 3);
		more.execute();
		List<OverheadCraneBridge> bridges = crane.getBridges();
		assertEquals(3, bridges.size());
		// 1 m bridges, 1 m safety gap: parked 2 m apart from the runway's start
		assertEquals(List.of(0.0, 2.0, 4.0), bridges.stream().map(b -> b.getParkingPosition().getValue()).toList());
		// The crane is passed twice; with the bridges at their parking positions it counts as
		// valid.
		assertTrue(MaterialUtilities.isValidOverheadCrane(crane, crane));
		// 5 m at 10 px per metre is 50 px, the same scale by which 2 m is 20 px below.
		assertEquals(50, ScaleUtilities.toPixels(crane, bridges.get(1).getTrolleyLocation()), 1e-9); // middle of 10 m

		// a bridge cannot come closer to its neighbours than width + gap, nor leave the runway
		assertEquals(20, MaterialUtilities.getValidBridgeLocation(bridges.get(1), 5), 1e-9);
		// A request for 500 px is cut back to 190 px, the furthest the last bridge may go.
		assertEquals(190, MaterialUtilities.getValidBridgeLocation(bridges.get(2), 500), 1e-9);
		// 25 px is 2.5 m, which is only 1.5 m from bridge 2 at 4 m. That is less than the 2 m of
		// width plus gap, so the crane becomes invalid.
		bridges.get(1).setParkingPosition(ScaleUtilities.toUnits(25, crane, LengthUnits.METER));
		assertFalse(MaterialUtilities.isValidOverheadCrane(crane, crane));

		more.undo();
		// Undo leaves only the first bridge, the same object as before.
		assertEquals(List.of(bridges.get(0)), crane.getBridges());
		OverheadCrane copy = crane.clone();
		assertNotSame(bridges.get(0), copy.getBridges().get(0));
		assertSame(copy, copy.getBridges().get(0).getParent());
	}

	@Test
	void stackerCranesRunInTheirAislesOfTheStorage() {
		RackStorage storage = new RackStorage();
		storage.setX(100);
		storage.setY(200);
		storage.setNumberOfUnits(3);
		StackerCraneSystem system = new StackerCraneSystem();
		storage.addModelElement(system);
		assertSame(system, storage.getStackerCraneSystem());
		assertSame(storage, system.getStorage());
		assertEquals(2, system.getStackerCranes().size());
		// 3 units give 2 aisles and 2 cranes.
		assertEquals(2, MaterialUtilities.getNumberOfAisles(storage));
		// across: passage 1, unit 1, aisle 3, unit 1, unit 1, aisle 3, passage 1 = 11 m
		assertEquals(11, storage.getWidth().getValue(), 1e-9);

		// crane i in the middle of aisle i; along the aisle at the middle of its base
		StackerCrane second = system.getStackerCranes().get(1);
		assertSame(system, second.getStackerCraneSystem());
		// 100 for the storage x, plus a 10 px passage, a 10 px unit, a 30 px aisle and two 10 px
		// units, plus half an aisle (15) gives 185.
		assertEquals(100 + 10 + 10 + 30 + 10 + 10 + 15, second.getX(), 1e-9);
		assertEquals(200 - 20 + 0 + 10, second.getY(), 1e-9);
		storage.setRotation(90);
		// Turned by 90°, the offset (85, -10) from the storage becomes (10, 85). So x is 100 + 10
		// = 110 and y is 200 + 85 = 285.
		assertEquals(100 - (-20 + 10), second.getX(), 1e-9);
		assertEquals(200 + 85, second.getY(), 1e-9);
		// The crane system keeps the storage's x.
		assertEquals(system.getX(), storage.getX());

		storage.setNumberOfUnits(6);
		// 6 units give 3 cranes. Going down to 1 unit keeps only the first crane, the same object.
		assertEquals(3, system.getStackerCranes().size());
		storage.setNumberOfUnits(1);
		assertEquals(List.of(system.getStackerCranes().get(0)), system.getStackerCranes());
		assertEquals(StackerCraneIOSystemLocationEnum.FRONT_LEFT, system.getInputSystemLocation());
		assertTrue(system.getInputSystemLocation().isFront() && system.getInputSystemLocation().isLeft());
	}

	@Test
	void conveyorEndingOnAConveyorSplitsItWithASpur() {
		ActiveObjectClass aoc = new ActiveObjectClass();
		Level level = aoc.getCurrentLevel();
		// Main runs from (0,0) to (200,0). The branch runs from (100,100) straight up and ends on
		// main at x 100.
		Conveyor main = conveyor(0, 0, 0, 0, 200, 0);
		Conveyor branch = conveyor(100, 100, 0, 0, 0, -100);
		level.addModelElement(main);
		level.addModelElement(branch);
		branch.setTarget(main);

		ConveyorSplitCommand split = new ConveyorSplitCommand(aoc, new EditableConveyor(branch), SplitPathCommand.TARGET);
		split.execute();
		// the end lies inside the main conveyor: a spur on it at that offset, on the branch's side
		ConveyorSpur spur = (ConveyorSpur) branch.getTarget();
		assertSame(main, spur.getParent());
		// The spur sits at offset 100, where the branch met main 100 px from main's start.
		assertEquals(100, spur.getOffset(), 1e-9);
		assertTrue(spur.isOnRightSide());
		assertEquals(List.of(branch), spur.getConnections());
		// the branch now ends one main conveyor width beside it
		PrecisionPoint end = new PrecisionPoint();
		// Index size-3 is the first copy of the branch's last vertex. The relative point (0,-90)
		// is (100,10) in absolute terms, 10 px below main's line.
		branch.getPointList().getPoint(end, branch.getPointList().size() - 3);
		assertEquals(new PrecisionPoint(0, -90), end);


		// ending at the main conveyor's last vertex: a plain node joins both instead
		Conveyor tail = conveyor(200, 100, 0, 0, 0, -100);
		level.addModelElement(tail);
		tail.setTarget(main);
		new ConveyorSplitCommand(aoc, new EditableConveyor(tail), SplitPathCommand.TARGET).execute();
		assertInstanceOf(ConveyorPointNode.class, tail.getTarget());
		assertSame(tail.getTarget(), main.getTarget());
		assertEquals(List.of(main, tail), ((ConveyorPointNode) main.getTarget()).getConnections());
	}
}
