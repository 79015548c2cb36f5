/*
 * Base for every conveyor node, generic in its own class so that clone returns the concrete node
 * type without a cast at the call site. It keeps line and fill colours and materials and narrows
 * the inherited connection list to conveyors only. Connections themselves are kept by the
 * superclass; the nodes only filter them.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;

import java.util.List;

/**
 * A node of a conveyor network that conveyors start ("Connection Source") or end ("Connection
 * Target") at; it knows them through AbstractMarkup.relink. Drawn as the outline joining the ends
 * of its conveyors ("Line Color", "Fill Color", or materials).
 *
 * @param <T> the node's own class
 */
public abstract class AbstractConveyorNode<T extends AbstractConveyorNode<T>> extends AbstractMarkup
		implements OMAbstractConveyorNode, IConnectableConveyorNode {
	private static final long serialVersionUID = 1L;

	@PropertyName("Line Color")
	private Integer lineColor = ModelDefaultValues.DEFAULT_CONVEYOR_COLOR;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFD3D3D3;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	/** The conveyors that start or end here (a conveyor node connects nothing else). */
	@Override
	public List<Conveyor> getConnections() {
		// Anything in the inherited list that is not a Conveyor is dropped, so the result can be
		// shorter than super's; a new unmodifiable list is built on each call, and adding to it
		// throws.
		return super.getConnections().stream().filter(Conveyor.class::isInstance).map(Conveyor.class::cast).toList();
	}

	public Integer getLineColor() {
		return lineColor;
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	/** A copy of the node's own class. */
	@SuppressWarnings("unchecked")
	@Override
	public T clone() {
		// The unchecked cast holds as long as each subclass passes itself as T, as
		// ConveyorPointNode and ConveyorSpur do; a subclass naming another class would fail with
		// ClassCastException where the result is used.
		return (T) super.clone();
	}
}
