/*
 * Checks two path commands on a level: MergePathCommand folding one path into another at a shared
 * end, and SplitPathNodeCommand putting a node on a path's first vertex when run through the
 * workspace's command stack. Paths are built with point lists relative to the path's x and y and
 * are read back as absolute x,y pairs by vertices, so the assertions can compare plain
 * coordinates.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.commands.SplitPathNodeCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

import org.junit.jupiter.api.Test;

/** Merging two paths joins their points and ends, and undo brings both back; a node put on a path's first vertex leaves
 * the path's far end free, also on redo. */
class PathCommandsTest {

	/** A straight path from (x1, y1) to (x2, y2), three entries per vertex. */
	private static Path path(double x1, double y1, double x2, double y2) {
		Path p = new Path();
		p.setX(x1);
		p.setY(y1);
		// The first vertex sits at the path's own origin, so a path from (200,50) to (100,0)
		// stores 0,0 and then -100,-50 in each slot.
		p.setPointList(new PointList3D(new double[] { 0, 0, 0, 0, 0, 0, x2 - x1, y2 - y1, x2 - x1, y2 - y1, x2 - x1, y2 - y1 }));
		return p;
	}

	private static double[] vertices(Path p) {
		double[] xy = p.getPointList().toDoubleArray();
		// xy.length / 3 leaves two doubles per six-entry vertex: 12 entries give 4 results, that
		// is 2 vertices, and only the first pair of each vertex is read, shifted by the path's
		// position.
		double[] result = new double[xy.length / 3];
		for (int v = 0; v < result.length / 2; v++) {
			result[2 * v] = xy[6 * v] + p.getX();
			result[2 * v + 1] = xy[6 * v + 1] + p.getY();
		}
		return result;
	}

	@Test
	void mergeJoinsThePathsAndUndoSplitsThemAgain() {
		Level level = new ActiveObjectClass().getCurrentLevel();
		PointNode node = new PointNode();
		Path remain = path(0, 0, 100, 0);
		Path drawn = path(200, 50, 100, 0); // its target touches remain's end
		level.addModelElement(node);
		level.addModelElement(remain);
		level.addModelElement(drawn);
		drawn.setSource(node);

		// With these flags the merge keeps remain, appends drawn's far point (200,50) after the
		// shared vertex (100,0) without repeating it, and hands drawn's source node to remain as
		// its target.
		MergePathCommand<Path> merge = new MergePathCommand<>(drawn, remain, false, true);
		merge.execute();
		assertArrayEquals(new double[] { 0, 0, 100, 0, 200, 50 }, vertices(remain), 1e-9);
		assertSame(node, remain.getTarget());
		assertFalse(level.getChildren().contains(drawn));

		merge.undo();
		assertArrayEquals(new double[] { 0, 0, 100, 0 }, vertices(remain), 1e-9);
		assertNull(remain.getTarget());
		// Undo puts drawn back at its old place in the child order, after node and remain, and
		// reconnects its source.
		assertEquals(List.of(node, remain, drawn), level.getChildren());
		assertSame(node, drawn.getSource());

		merge.redo();
		assertArrayEquals(new double[] { 0, 0, 100, 0, 200, 50 }, vertices(remain), 1e-9);
	}

	@Test
	void aNodeOnThePathsFirstVertexLeavesItsFarEndFreeAfterUndoAndRedo() {
		try (EditorFixture f = new EditorFixture()) {
			Level level = f.aoc.getCurrentLevel();
			Path path = path(0, 0, 100, 0);
			PointNode node = new PointNode();
			level.addModelElement(path);
			level.addModelElement(node);

			// The split runs through the shared command stack so that undo and redo below act on
			// it; (0,0) is the path's first vertex.
			MiremexWorkspace.getCommandStack().execute(new SplitPathNodeCommand<>(f.aoc, path, node, new PrecisionPoint(0, 0)));
			assertNull(path.getTarget());
			MiremexWorkspace.getCommandStack().undo();
			MiremexWorkspace.getCommandStack().redo();
			assertNull(path.getTarget(), "redo does as execute: the path's far end stays free");
		}
	}
}
