/*
 * Uses small test types, Box as a container and Item with two annotated properties, to check
 * shared model-element behaviour: reading and writing properties by their display name through a
 * setter or the field, change events that pass from a child to each ancestor's listeners, ordered
 * child lists with moves and inserts, deep cloning that leaves copies silent until added, and
 * free-name generation among children.
 */
package com.miremex.objectmodel.elements;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Properties by name, property events going up the parent chain, containment kept both ways. */
class ModelElementTest {

	static class Box extends AbstractContainerElement {
	}

	static class Item extends AbstractModelElement {
		/**
		 * The annotation gives the name setPropertyValue and getPropertyValue use; x has a setter,
		 * color has none, so a by-name write of color reaches the field directly.
		 */
		@PropertyName("x")
		private double x;
		@PropertyName("Line Color")
		private Integer color;
		/**
		 * Counts setX calls so the test can tell whether a by-name write went through the setter.
		 */
		int setterCalls;

		public double getX() {
			return x;
		}

		public void setX(double x) {
			setterCalls++;
			double old = this.x;
			this.x = x;
			// Old and new values are both passed; an event whose values are equal is not
			// delivered, which the unchanged write in the test relies on.
			firePropertyChange("x", old, x);
		}
	}

	static class Deep extends Item {
	}

	/**
	 * Two levels below Item, so the property lookup must walk up the superclass chain.
	 */
	static class Deeper extends Deep {
	}

	@Test
	void propertiesByNameUseSetterOrFieldAndFireTheirEvent() {
		// a class scanned before its superclasses inherits their properties
		Deeper deeper = new Deeper();
		deeper.setPropertyValue("x", 2.0);
		assertEquals(2.0, deeper.getX());

		Item item = new Item();
		List<PropertyChangeEvent> events = new ArrayList<>();
		item.addPropertyChangeListener(events::add);

		item.setPropertyValue("x", 5.0);
		item.setPropertyValue("Line Color", 7);
		item.setPropertyValue("x", 5.0); // unchanged: no event
		item.setPropertyValue("no such property", 1); // ignored

		// Both "x" writes reach the setter, the second firing no event because old and new values
		// are equal; the color write bypasses the setter.
		assertEquals(2, item.setterCalls);
		assertEquals(5.0, item.getPropertyValue("x"));
		assertEquals(7, item.getPropertyValue("Line Color"));
		assertNull(item.getPropertyValue("no such property"));
		assertEquals(List.of("x", "Line Color"), events.stream().map(PropertyChangeEvent::getPropertyName).toList());
		assertEquals(0.0, events.get(0).getOldValue());
		// A by-name write does not convert values: a String for a double property fails with
		// ClassCastException.
		assertThrows(ClassCastException.class, () -> item.setPropertyValue("x", "text"));
	}

	@Test
	void containmentIsKeptBothWaysAndEventsGoUp() {
		Box root = new Box();
		Box box = new Box();
		Item a = new Item();
		Item b = new Item();
		root.addModelElement(box);
		List<PropertyChangeEvent> heard = new ArrayList<>();
		root.addPropertyChangeListener(heard::add);

		box.addModelElement(a);
		box.addModelElement(b);
		assertSame(box, a.getParent());
		assertEquals(List.of(a, b), box.getChildren());

		a.setX(3);
		PropertyChangeEvent last = heard.get(heard.size() - 1);
		assertSame(a, last.getSource());
		assertEquals("x", last.getPropertyName());
		// The first event root heard is box's CHILD_ADDED for a, passed up one level.
		assertEquals(AbstractContainerElement.CHILD_ADDED, heard.get(0).getPropertyName());
		assertSame(a, heard.get(0).getNewValue());

		// moveBefore(b, a) puts b ahead of a.
		box.moveBefore(b, a);
		assertEquals(List.of(b, a), box.getChildren());
		assertSame(a, box.getFollowingElement(b));
		assertNull(box.getFollowingElement(a));

		assertTrue(box.removeModelElement(a));
		assertSame(a, heard.get(heard.size() - 1).getOldValue());
		int count = heard.size();
		a.setX(9); // a removed element no longer tells its former parents
		assertEquals(count, heard.size());
		// Removal stops the event passing but leaves a's parent reference in place, so getParent
		// still returns box.
		assertSame(box, a.getParent());

		// insertBefore(a, b) re-adds a ahead of b.
		box.insertBefore(a, b);
		assertEquals(List.of(a, b), box.getChildren());
	}

	@Test
	void aCloneIsDeepAndSilentUntilAdded() {
		Box root = new Box();
		Item a = new Item();
		root.addModelElement(a);
		List<PropertyChangeEvent> heard = new ArrayList<>();
		root.addPropertyChangeListener(heard::add);

		// clone copies the children too, each with the copy as its parent.
		Box copy = (Box) root.clone();
		Item copiedItem = (Item) copy.getChildren().get(0);
		assertNotSame(a, copiedItem);
		assertSame(copy, copiedItem.getParent());

		Item c = (Item) a.clone();
		c.setX(4);
		// The clone of a passes no events to root while it is not added.
		assertTrue(heard.isEmpty());
		assertEquals(0.0, a.getX());
		root.addModelElement(c);
		c.setX(5);
		assertEquals("x", heard.get(heard.size() - 1).getPropertyName());
	}

	@Test
	void freeNamesAvoidTheChildrensNames() {
		Box box = new Box();
		Item a = new Item();
		a.setName("item");
		Item b = new Item();
		b.setName("item1");
		box.addModelElement(a);
		box.addModelElement(b);
		// item and item1 are taken, so the counter moves on to 2; a base name no child uses comes
		// back unchanged.
		assertEquals("item2", box.getFreeElementName("item"));
		assertEquals("other", box.getFreeElementName("other"));
	}
}
