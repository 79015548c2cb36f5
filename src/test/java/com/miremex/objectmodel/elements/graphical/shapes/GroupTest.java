/*
 * Checks that a group's members are its children, kept in drawing order, and that insertion,
 * reordering and removal each fire a container event to the group's listeners. A removed member
 * keeps its parent but stops reaching the group's listeners. Clones copy nested groups deeply,
 * with each copy parented to its new group and the original left unchanged. A group read back
 * through Java serialization restores its members, points, z values, fonts and label, and reports
 * member changes again.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.AbstractModelElement;

import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

import org.junit.jupiter.api.Test;

/** Group membership is the parent: members are kept in drawing order and told apart from ex-members. */
class GroupTest {

	@Test
	void membersKeepOrderAndParentAndFireContainerEvents() {
		Group group = new Group();
		Rectangle a = new Rectangle();
		Oval b = new Oval();
		Text c = new Text();
		List<String> events = new ArrayList<>();
		// Records only the property names, in the order the events arrive.
		group.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

		group.addModelElement(a);
		group.addModelElement(b);
		group.insertBefore(c, b);
		assertEquals(List.of(a, c, b), group.getChildren());
		assertSame(group, b.getGroup());
		// getFollowingElement gives the next member in drawing order, or null for the last.
		assertSame(c, group.getFollowingElement(a));
		assertNull(group.getFollowingElement(b));

		group.moveBefore(b, a);
		// Moving b before a puts b first; c keeps its place after a.
		assertEquals(List.of(b, a, c), group.getChildren());
		assertTrue(group.removeModelElement(a));
		// The three additions, one reorder and one removal each fire one event, in that order.
		assertEquals(List.of("Child added", "Child added", "Child added", "Children order changed", "Child removed"), events);

		// an ex-member keeps its parent (undo puts it back) but no longer tells the group
		events.clear();
		assertSame(group, a.getParent());
		a.setWidth(7);
		// Changing a removed member fires no group event, while changing a current member does.
		assertTrue(events.isEmpty());
		b.setRadiusX(7);
		assertFalse(events.isEmpty());
	}

	@Test
	void nestedGroupsAndCopies() {
		Group outer = new Group();
		Group inner = new Group();
		Rectangle r = new Rectangle();
		outer.addModelElement(inner);
		inner.addModelElement(r);
		assertSame(outer, inner.getGroup());
		assertNull(outer.getGroup());

		Group copy = outer.clone();
		Group innerCopy = (Group) copy.getChildren().get(0);
		AbstractModelElement rCopy = innerCopy.getChildren().get(0);
		assertNotSame(inner, innerCopy);
		assertNotSame(r, rCopy);
		assertSame(copy, innerCopy.getGroup());
		assertSame(innerCopy, ((Rectangle) rCopy).getGroup());
		// The copy's label is parented to the copy, not to the original group.
		assertSame(copy, copy.getLabel().getParent());
		// the original is untouched
		assertSame(inner, r.getGroup());
		assertEquals(1, inner.getChildren().size());
	}

	/** Models, templates and the clipboard are written with Java serialization. */
	@Test
	void groupWithShapesSurvivesSerialization() throws Exception {
		Group group = new Group();
		group.setRotation(15);
		Polyline line = new Polyline();
		PointList points = new PointList();
		points.addPoint(0, 0);
		points.addPoint(30, 40);
		line.setPointList(points);
		// The z of point 1 is set through the line's own point list, which is then read back below
		// as a 3D list.
		line.getPointList().setZ(1, 5);
		Text text = new Text();
		text.setFont(new Font("Serif", Font.BOLD, 14));
		group.addModelElement(line);
		group.addModelElement(text);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(group);
		}
		Group read;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			read = (Group) in.readObject();
		}
		assertEquals(15f, read.getRotation());
		Polyline readLine = (Polyline) read.getChildren().get(0);
		assertSame(read, readLine.getGroup());
		assertEquals(40, readLine.getPointList().getPoint(1).y);
		assertEquals(5, readLine.getPointList3D().getZ(1));
		assertEquals(new Font("Serif", Font.BOLD, 14), ((Text) read.getChildren().get(1)).getFont());
		assertSame(read, read.getLabel().getParent());
		// the read group tells its listeners about its members again
		List<String> events = new ArrayList<>();
		read.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		readLine.setX(3);
		// Changing a member fires exactly one event, named "x".
		assertEquals(List.of("x"), events);
	}
}
