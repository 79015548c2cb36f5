/*
 * Keeps the members of a services group in one GraphicalChildren list and routes every container
 * operation to it: adding, inserting, removing, reordering, free names, tree and animation views,
 * and clone. The service units are the members of type AbstractServiceUnit, and "Number of
 * Services" is derived from them rather than stored. setNumberOfServices grows the group by
 * cloning the last unit one step further, or shrinks it from the end. Subclasses fill a new group
 * through addMember in their constructors and supply createUnit for growing from zero. The generic
 * property getter and setter route the derived count by name, so the property sheet can read and
 * write it.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Services where pedestrians queue and are served: its members are the service units, drawn in
 * "Service color", and their queues or waiting areas (members keep the coordinates of the
 * services' container). "Number of Services" is the number of units: raising it adds copies of
 * the last unit, each one step further (the step between the last two units), lowering it removes
 * the last units.
 */
public abstract class Services extends AbstractMarkup implements OMServices, IOrderableContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * The same constant names the fired event and is matched in getPropertyValue and
	 * setPropertyValue, so all three stay in step.
	 */
	public static final String NUMBER_OF_SERVICES = "Number of Services";

	@PropertyName("Service color")
	private Integer serviceColor = 0xFF00A000;

	/**
	 * clone replaces this with children.copyFor(copy), so a copied group gets its own members
	 * rather than this group's list.
	 */
	private GraphicalChildren children = new GraphicalChildren(this);

	protected Services() {
		setLabel(new Label(this)); // the network editor moves it with the root
	}

	/** A unit for services that have none yet. */
	protected abstract AbstractServiceUnit createUnit();

	/** Adds a member made with the services (a fresh id, a free name). */
	protected void addMember(AbstractGraphicalElement member, String name, double x, double y) {
		// A fresh id and a name free among the current members let the constructors pass the same
		// desired name twice and still get distinct names.
		member.setId(IdGenerator.getId());
		member.setName(getFreeElementName(name));
		member.setX(x);
		member.setY(y);
		addModelElement(member);
	}

	@Override
	public List<AbstractServiceUnit> getServices() {
		// Members of type AbstractServiceUnit in member order; the last of them is the one that
		// addUnit copies.
		return children.get(AbstractServiceUnit.class);
	}

	public int getNumberOfServices() {
		return getServices().size();
	}

	/**
	 * At most one of the two loops does anything in a call. Example: with units at y 0 and 20,
	 * number 4 adds copies at y 40 and 60, and number 1 removes the unit at y 20. A negative
	 * number removes every unit, because of Math.max, yet the event still carries the number as
	 * passed.
	 */
	public void setNumberOfServices(int number) {
		int old = getNumberOfServices();
		List<AbstractServiceUnit> units = getServices();
		while (units.size() < number) {
			// Appending the new unit to units makes it the last unit that the next pass copies and
			// steps beyond, and counts it toward number.
			units.add(addUnit(units));
		}
		while (units.size() > Math.max(number, 0)) {
			// Units are removed from the end, so the most recently added go first; each is also
			// removed from the members.
			removeModelElement(units.remove(units.size() - 1));
		}
		firePropertyChange(NUMBER_OF_SERVICES, old, number);
	}

	/** A copy of the last unit one step beyond it (a new unit if there is none). */
	private AbstractServiceUnit addUnit(List<AbstractServiceUnit> units) {
		// With no units, the first comes from createUnit at the group's own position. With one
		// unit, the copy goes 20 below it. With two or more, the step between the last two is
		// repeated: units at (0,0) and (10,20) give a new one at (20,40).
		if (units.isEmpty()) {
			AbstractServiceUnit unit = createUnit();
			addMember(unit, "service", getX(), getY());
			return unit;
		}
		AbstractServiceUnit last = units.get(units.size() - 1);
		double dx = 0, dy = 20;
		if (units.size() > 1) {
			AbstractServiceUnit previous = units.get(units.size() - 2);
			dx = last.getX() - previous.getX();
			dy = last.getY() - previous.getY();
		}
		// Cloning keeps the last unit's own settings, such as a line's dX and dY; addMember then
		// gives the clone a fresh id and a free name derived from the last unit's name.
		AbstractServiceUnit unit = (AbstractServiceUnit) last.clone();
		addMember(unit, last.getName(), last.getX() + dx, last.getY() + dy);
		return unit;
	}

	/** "Number of Services" has no field of its own: it is the number of units. */
	@Override
	public Object getPropertyValue(String property) {
		return NUMBER_OF_SERVICES.equals(property) ? getNumberOfServices() : super.getPropertyValue(property);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		if (NUMBER_OF_SERVICES.equals(property)) {
			// A null value throws NullPointerException on unboxing, and a value of another type
			// throws ClassCastException.
			setNumberOfServices((Integer) value);
		} else {
			super.setPropertyValue(property, value);
		}
	}

	public Integer getServiceColor() {
		return serviceColor;
	}

	public void setServiceColor(Integer serviceColor) {
		Integer old = this.serviceColor;
		this.serviceColor = serviceColor;
		firePropertyChange("Service color", old, serviceColor);
	}

	// ------------------------------------------------------------------ members

	/** The members (all graphical), in drawing order: a read-only live view. */
	@SuppressWarnings("unchecked")
	@Override
	public List<AbstractGraphicalElement> getChildren() {
		// The cast through List<?> reinterprets the same list without copying it, so the view
		// stays live.
		return (List<AbstractGraphicalElement>) (List<?>) children.get();
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return children.getGraphical();
	}

	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		// A new ArrayList gives callers the wider AbstractModelElement element type; changing it
		// leaves the members unchanged.
		return new ArrayList<>(children.getGraphical());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Only services parts (IServicesElement) and area markup are accepted; other markup is
		// refused.
		return element instanceof IServicesElement || element instanceof AbstractAreaMarkup;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// A null "before" element appends the member, so it is drawn last.
		children.insertBefore(element, null);
	}

	@Override
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		children.insertBefore(element, before);
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public AbstractModelElement getFollowingElement(AbstractModelElement element) {
		return children.getFollowing(element);
	}

	@Override
	public void moveBefore(AbstractModelElement element, AbstractModelElement before) {
		children.moveBefore(element, before);
	}

	@Override
	public String getFreeElementName(String desiredName) {
		// Names are checked against all members, units and queues alike, so no two members share a
		// name.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public Services clone() {
		Services copy = (Services) super.clone();
		// super.clone copies the group's own settings; this line gives the copy a member list of
		// copied members bound to the copy.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
