/*
 * Gives area markup its look, its attractor members and a slope. Each look property fires a change
 * under its displayed name with the old and the new value. Members live in a GraphicalChildren
 * list owned by the area, which answers the child, graphical-child and tree queries. acceptAsChild
 * admits only Attractor instances. The slope is a separate Slope object whose parent is set to the
 * area in the constructor and again in clone, so a copy holds its own slope and member list.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

/**
 * An area of space markup (rectangle and polygon nodes, ...): outlined ("Line Color", "Line
 * Width", "Line Style", "Line Material") and filled ("Fill Color", "Fill Material"). Its members
 * are its attractors (x, y relative to the area). It owns a Slope part (parent = the area), which
 * applies when the area is "Sloped".
 */
public abstract class AbstractAreaMarkup extends AbstractMarkup
		implements IAttractable, ISloped, IGraphicalContainer, ILineMaterialEnabled, IFillableStatic {
	private static final long serialVersionUID = 1L;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF808080;

	@PropertyName("Line Width")
	private double lineWidth = 1;

	@PropertyName("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFE0E0E0;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	@PropertyName("Sloped")
	private boolean sloped;

	/**
	 * Exists from construction on and is kept whether or not the area is sloped; isSloped alone
	 * says whether it applies.
	 */
	private Slope slope = new Slope();

	/**
	 * Holds the attractors, with this area passed to GraphicalChildren as owner.
	 */
	private GraphicalChildren children = new GraphicalChildren(this);

	protected AbstractAreaMarkup() {
		// Runs after the field initialisers, so slope already exists here; without this call the
		// Slope would have no parent.
		slope.setParent(this);
	}

	@Override
	public List<Attractor> getAttractors() {
		// Returns only the members that are Attractor instances, as read through
		// GraphicalChildren.get(type).
		return getChildren(Attractor.class);
	}

	private <E> List<E> getChildren(Class<E> type) {
		return children.get(type);
	}

	@Override
	public Slope getSlope() {
		return slope;
	}

	@Override
	public boolean isSloped() {
		return sloped;
	}

	public void setSloped(boolean sloped) {
		boolean old = this.sloped;
		this.sloped = sloped;
		firePropertyChange("Sloped", old, sloped);
	}

	// ------------------------------------------------------------------ members (attractors)

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return children.getGraphical();
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Callers are expected to ask this before addModelElement, which inserts without checking
		// the type.
		return element instanceof Attractor;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// Inserts with null as the element to go before, the same call both markup bases use to
		// add a member.
		children.insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		// Returns what GraphicalChildren.remove reports, so false tells the caller that nothing
		// was removed.
		return children.remove(element);
	}

	@Override
	public String getFreeElementName(String desiredName) {
		// Checks the wanted name only against this area's members, using the shared helper of
		// AbstractContainerElement.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		// An area without attractors gives an empty array; toArray with a zero-length array sizes
		// the result to the list.
		return children.get().toArray(new ITreeNode[0]);
	}

	// ------------------------------------------------------------------ look

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	public EnumLineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(EnumLineStyle lineStyle) {
		EnumLineStyle old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange("Line Style", old, lineStyle);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	/** A copy holding copies of the attractors and of the slope. */
	@Override
	public AbstractAreaMarkup clone() {
		// The copy from super.clone is replaced field by field below, so that it does not keep
		// this area's children or slope.
		AbstractAreaMarkup copy = (AbstractAreaMarkup) super.clone();
		// Gives the copy its own member list, built by copyFor with the copy as owner.
		copy.children = children.copyFor(copy);
		copy.slope = (Slope) slope.clone();
		// clone runs no constructor, so the parent link the constructor sets must be made here for
		// the copy's slope.
		copy.slope.setParent(copy);
		return copy;
	}
}
