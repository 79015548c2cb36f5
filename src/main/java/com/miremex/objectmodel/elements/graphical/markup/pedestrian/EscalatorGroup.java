/*
 * Holds the layout of an escalator group and its escalator children. The number of escalators has
 * no field: it is read from the children, and setNumberOfEscalators adds or removes Escalator
 * children at the end. The two property overrides route the NUMBER_OF_ESCALATORS key to that
 * getter and setter. acceptAsChild keeps the children to escalators only. The other properties are
 * plain fields whose setters fire a change named exactly as their PropertyName, old value first.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractContainerMarkup;
import com.miremex.util.IdGenerator;

import java.util.List;

/**
 * Escalators side by side: from its position along x, a "Lower Landing Length", the moving part
 * ("Length") and an "Upper Landing Length"; across, the "Left Balustrade Width" (above), then each
 * escalator "Width" wide with an "Internal Balustrade Width" between two, then the "Rigth
 * Balustrade Width"; turned by "Rotation". Its members are the escalators (their "Number Of
 * Escalators": raising it adds escalators moving like the last one, lowering it removes the last
 * ones). A new group has two escalators.
 */
public class EscalatorGroup extends AbstractContainerMarkup implements OMEscalatorGroup, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared key for the change event and both property overrides, so all three stay in step.
	 */
	public static final String NUMBER_OF_ESCALATORS = "Number Of Escalators";

	/**
	 * Across the group, with the defaults and two escalators: 2 left + 10 + 4 internal + 10 + 2
	 * right = 28.
	 */
	@PropertyName("Width")
	private double width = 10;

	/**
	 * Along x, with the defaults: 10 lower landing + 40 moving + 10 upper landing = 60.
	 */
	@PropertyName("Length")
	private double length = 40;

	@PropertyName("Lower Landing Length")
	private double lowerLandingLength = 10;

	@PropertyName("Upper Landing Length")
	private double upperLandingLength = 10;

	@PropertyName("Left Balustrade Width")
	private double leftBalustradeWidth = 2;

	@PropertyName("Rigth Balustrade Width")
	private double rightBalustradeWidth = 2;

	@PropertyName("Internal Balustrade Width")
	private double internalBalustradeWidth = 4;

	@PropertyName("Escalator Balustrade Color")
	private Integer balustradeColor = 0xFFA0A0A0;

	@PropertyName("Escalator Solid Balustrade")
	private boolean solidBalustrade = true;

	@PropertyName("Rotation")
	private float rotation;

	/**
	 * Goes through the setter, so a new group starts with two escalator children and fires one
	 * change, from 0 to 2.
	 */
	public EscalatorGroup() {
		setNumberOfEscalators(2);
	}

	public List<Escalator> getEscalators() {
		return getChildren(Escalator.class);
	}

	public int getNumberOfEscalators() {
		// Counted from the children on each call, so the number always matches the escalators
		// actually present.
		return getEscalators().size();
	}

	public void setNumberOfEscalators(int number) {
		// Read before anything changes, so the event reports the count from before the call.
		int old = getNumberOfEscalators();
		List<Escalator> escalators = getEscalators();
		// Adds at the end until the count is reached. A number at or below the current count adds
		// nothing.
		while (escalators.size() < number) {
			Escalator e = new Escalator();
			// Each new escalator gets an id from IdGenerator and a name from getFreeElementName
			// before it becomes a child.
			e.setId(IdGenerator.getId());
			e.setName(getFreeElementName("escalator"));
			// The first escalator of an empty group keeps its own default, UP. Each later one
			// copies the current last escalator: raising a group of 2 DOWN escalators to 4 adds
			// two more DOWN ones.
			if (!escalators.isEmpty()) {
				e.setMovementDirection(escalators.get(escalators.size() - 1).getMovementDirection());
			}
			addModelElement(e);
			escalators.add(e);
		}
		// Removes from the end, so the first escalators are the ones kept. Math.max stops the loop
		// once no escalators are left.
		while (escalators.size() > Math.max(number, 0)) {
			removeModelElement(escalators.remove(escalators.size() - 1));
		}
		firePropertyChange(NUMBER_OF_ESCALATORS, old, number);
	}

	/** "Number Of Escalators" has no field of its own: it is the number of escalators. */
	@Override
	public Object getPropertyValue(String property) {
		return NUMBER_OF_ESCALATORS.equals(property) ? getNumberOfEscalators() : super.getPropertyValue(property);
	}

	@Override
	public void setPropertyValue(String property, Object value) {
		// Writes to the key go to setNumberOfEscalators, so setting it through the generic path
		// also adds or removes children. The value is cast to Integer.
		if (NUMBER_OF_ESCALATORS.equals(property)) {
			setNumberOfEscalators((Integer) value);
		} else {
			super.setPropertyValue(property, value);
		}
	}

	/** The width of one escalator. */
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		// Fired after the assignment, with the old value first. The other setters here follow the
		// same order.
		firePropertyChange("Width", old, width);
	}

	/** The length of the moving part. */
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		double old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}

	public double getLowerLandingLength() {
		return lowerLandingLength;
	}

	public void setLowerLandingLength(double lowerLandingLength) {
		double old = this.lowerLandingLength;
		this.lowerLandingLength = lowerLandingLength;
		firePropertyChange("Lower Landing Length", old, lowerLandingLength);
	}

	public double getUpperLandingLength() {
		return upperLandingLength;
	}

	public void setUpperLandingLength(double upperLandingLength) {
		double old = this.upperLandingLength;
		this.upperLandingLength = upperLandingLength;
		firePropertyChange("Upper Landing Length", old, upperLandingLength);
	}

	public double getLeftBalustradeWidth() {
		return leftBalustradeWidth;
	}

	public void setLeftBalustradeWidth(double leftBalustradeWidth) {
		double old = this.leftBalustradeWidth;
		this.leftBalustradeWidth = leftBalustradeWidth;
		firePropertyChange("Left Balustrade Width", old, leftBalustradeWidth);
	}

	public double getRightBalustradeWidth() {
		return rightBalustradeWidth;
	}

	public void setRightBalustradeWidth(double rightBalustradeWidth) {
		double old = this.rightBalustradeWidth;
		this.rightBalustradeWidth = rightBalustradeWidth;
		// The event name matches the field's PropertyName exactly, spelling included, "Rigth
		// Balustrade Width".
		firePropertyChange("Rigth Balustrade Width", old, rightBalustradeWidth);
	}

	public double getInternalBalustradeWidth() {
		return internalBalustradeWidth;
	}

	public void setInternalBalustradeWidth(double internalBalustradeWidth) {
		double old = this.internalBalustradeWidth;
		this.internalBalustradeWidth = internalBalustradeWidth;
		firePropertyChange("Internal Balustrade Width", old, internalBalustradeWidth);
	}

	public Integer getBalustradeColor() {
		return balustradeColor;
	}

	public void setBalustradeColor(Integer balustradeColor) {
		Integer old = this.balustradeColor;
		this.balustradeColor = balustradeColor;
		firePropertyChange("Escalator Balustrade Color", old, balustradeColor);
	}

	public boolean isSolidBalustrade() {
		return solidBalustrade;
	}

	public void setSolidBalustrade(boolean solidBalustrade) {
		boolean old = this.solidBalustrade;
		this.solidBalustrade = solidBalustrade;
		firePropertyChange("Escalator Solid Balustrade", old, solidBalustrade);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	// ------------------------------------------------------------------ members

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Accepting only escalators means every child counts toward the number of escalators.
		return element instanceof Escalator;
	}

	/** A copy holding copies of the escalators. */
	@Override
	public EscalatorGroup clone() {
		return (EscalatorGroup) super.clone();
	}
}
