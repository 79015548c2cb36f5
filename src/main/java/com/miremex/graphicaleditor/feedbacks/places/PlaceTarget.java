/*
 * Drop target drawn as a small circle where a chain of action elements can be inserted between two
 * neighbours in an action chart. The position is kept in model coordinates in location. getBounds
 * converts it to pixels, and paintFigure uses those pixels; setOver turns the circle green. After
 * setElement supplies the chain, addExtraCommands appends property commands that rewire the
 * neighbours' links around it. Subclasses override getElementBefore and getElementAfter to
 * describe branch and loop ends.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class PlaceTarget extends AbstractFeedback {
	
	private Point pixelLocation = new Point();
	private int halfSize;
	private int size;
	private boolean over;
	
	/**
	 * Head of the chain being inserted; set by setElement.
	 */
	protected com.miremex.objectmodel.elements.graphical.action.AbstractActionElement element;
	/**
	 * Element the insertion goes in front of; its previous element serves as the element before.
	 */
	protected AbstractActionElement elementAfter; 
	protected ActiveObjectClass container;
	protected PrecisionPoint location = new PrecisionPoint();
	
	/**
	 * This flag says whether this target can be made visible by setVisible(true).
	 * <p>DecisionTarget and LoopTarget set it from the last element of their branch or body.
	 */
	protected boolean canBeVisible = true;
	/**
	 * Last element of the inserted chain, found by setElement; used to link to the element after.
	 */
	private AbstractActionElement elementEnd;

	protected PlaceTarget(ActiveObjectClass aoc) {
		container = aoc;
	}

	/**
	 * Sets y to elementAfter's y minus one element spacing plus 10. elementAfter must be non-null
	 * because getElementBefore reads it here.
	 */
	public PlaceTarget(ActiveObjectClass aoc, AbstractActionElement elementAfter) {
		this(aoc);
		this.elementAfter = elementAfter;
		location.setPreciseX(elementAfter.getX());
		location.setPreciseY(elementAfter.getY() - 
				ActionChartHelper.getElementSpacing(getElementBefore(), getElementAfter()) + 10);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Requests to show the target are dropped while canBeVisible is false.
		super.setVisible(canBeVisible && visible);
	}
	
	/**
	 * element must be non-null, and this must run before addExtraCommands, which reads elementEnd.
	 */
	public void setElement(AbstractActionElement element) {
		this.element = element;
		elementEnd = element;
		while (elementEnd.getNext() != null) {
			elementEnd = elementEnd.getNext();
		}
	}

	public AbstractActionElement getElementBefore() {
		return elementAfter.getPrevious();
	}
	public AbstractActionElement getElementAfter() {
		return elementAfter;
	}
	public Point getPlaceLocation() {
		return location;
	}
	
	public void setOver(boolean over) {
		this.over = over;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setBackgroundColor(over ? ColorConstants.green : ColorConstants.white);
		graphics.fillOval(
				pixelLocation.x - halfSize, 
				pixelLocation.y - halfSize, 
				size, size);
		graphics.drawOval(
				pixelLocation.x - halfSize, 
				pixelLocation.y - halfSize, 
				size, size);
	}

	@Override
	public Rectangle getBounds() {
		pixelLocation.x = Utilities.getScaled(location.x, scale);
		pixelLocation.y = Utilities.getScaled(location.y, scale);
		// The circle is 6 pixels across and centred on the scaled location. The bounds are 7 wide
		// because a drawn oval covers one pixel beyond its given width and height.
		size = 6;
		halfSize = size / 2;
		bounds.x = pixelLocation.x - halfSize;
		bounds.y = pixelLocation.y - halfSize;
		bounds.width = size + 1;
		bounds.height = size + 1;
		
		return bounds;
	}
	
	public void addExtraCommands(IHasExtraCommand command) {
		if (getElementBefore() != null) {
			// When the element before is a decision or loop whose next element is not the element
			// after, the insertion goes at the start of a branch or body. The decision's matching
			// True or False Action, or the loop's first body element, is set instead of a next
			// link.
			if (getElementBefore() instanceof Decision && getElementBefore().getNext() != getElementAfter()) {
				Decision before = (Decision) getElementBefore();
				command.addExtraCommand(new PropertyCommand(container, before, 
						before.getTrueAction() == getElementAfter() ? "True Action" : "False Action",
						ActionChartUtilities.canHavePrevious(element) ? element : null));
			} else if (getElementBefore() instanceof AbstractLoop && getElementBefore().getNext() != getElementAfter()) {
				AbstractLoop before = (AbstractLoop) getElementBefore();
				command.addExtraCommand(new PropertyCommand(container, before, 
						"Fisrt element of loop body",
						ActionChartUtilities.canHavePrevious(element) ? element : null));
			} else {
				// An element that cannot have a previous element is stored as null here, so the
				// element before gets no link to it.
				command.addExtraCommand(new PropertyCommand(container, getElementBefore(), 
						"Decision Link to Next Element",
						ActionChartUtilities.canHavePrevious(element) ? element : null));
			}
			if (ActionChartUtilities.canHavePrevious(element)) {
				command.addExtraCommand(new PropertyCommand(container, element, 
						"Decision Link to Previous Element", getElementBefore()));
			}
			
		}
		// The element after is relinked to the chain's end. If that end cannot take a successor,
		// the element after is instead moved down by the inserted element's height plus spacing;
		// for example, y 100, height 30 and spacing 20 give 150.
		if (getElementAfter() != null) {
			command.addExtraCommand(new PropertyCommand(container, getElementAfter(), 
					"Decision Link to Previous Element", 
					ActionChartUtilities.canHaveNext(elementEnd) ? elementEnd : null));
			if (ActionChartUtilities.canHaveNext(elementEnd)) {
				command.addExtraCommand(new PropertyCommand(container, elementEnd, 
						"Decision Link to Next Element", getElementAfter()));
			} else {
				command.addExtraCommand(new PropertyCommand(container, getElementAfter(), "y",
					getElementAfter().getY() + 
					ActionChartHelper.getElementHeight(element) + 
					ActionChartHelper.getElementSpacing(element, getElementAfter())));
			}
		}
	}
}
