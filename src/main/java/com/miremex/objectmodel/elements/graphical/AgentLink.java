/*
 * Stores the target agent type, the link kind and the direction as properties that fire changes
 * when set. It also holds a mutable AnimationProperties object for run-time drawing, which the
 * getter hands out directly. clone gives the copy its own AnimationProperties filled from this
 * link's, so line settings edited on one link do not reach its copy.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentLinkAnimationProperties;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

/**
 * A link from the agents of the type that holds it to agents of "Agent Reference" (every agent
 * type has the standard one, "connections"): one agent or a collection ("Agent Link Type"),
 * one-way or both ways ("AgentLink Bidirectional"), drawn at run time as its animation
 * properties say.
 */
public class AgentLink extends AbstractGraphicalElement implements OMAgentLink {

	/** How the links are drawn at run time: line colour (ARGB, null: not drawn), width, style. */
	public static class AnimationProperties implements OMAgentLinkAnimationProperties, java.io.Serializable {
		private static final long serialVersionUID = 1L;

		private Integer lineColor = 0xFF808080;
		private double lineWidth = 1;
		private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

		@Override
		public void fillFrom(OMAgentLinkAnimationProperties other) {
			// The argument must be an AnimationProperties, else the cast throws
			// ClassCastException. All three fields are copied, the colour as the same Integer
			// object.
			AnimationProperties o = (AnimationProperties) other;
			lineColor = o.lineColor;
			lineWidth = o.lineWidth;
			lineStyle = o.lineStyle;
		}
	}

	@PropertyName("Agent Reference")
	private ActiveObjectClass agentType;

	@PropertyName("Agent Link Type")
	private AgentLinkTypeEnum type = AgentLinkTypeEnum.COLLECTION_OF_LINKS;

	@PropertyName("AgentLink Bidirectional")
	private boolean bidirectional = true;

	private AnimationProperties animationProperties = new AnimationProperties();

	public AgentLink() {
		// Every link starts with a label created for it.
		setLabel(new Label(this));
	}

	public ActiveObjectClass getAgentType() {
		return agentType;
	}

	public void setAgentType(OMActiveObjectClass agentType) {
		ActiveObjectClass old = this.agentType;
		// The argument must be an ActiveObjectClass or null, else the cast throws
		// ClassCastException.
		this.agentType = (ActiveObjectClass) agentType;
		firePropertyChange("Agent Reference", old, agentType);
	}

	public AgentLinkTypeEnum getType() {
		return type;
	}

	public void setType(AgentLinkTypeEnum type) {
		AgentLinkTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Agent Link Type", old, type);
	}

	public boolean isBidirectional() {
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("AgentLink Bidirectional", old, bidirectional);
	}

	public AnimationProperties getAnimationProperties() {
		// Returns the live object; changes made to it apply to this link without firing a property
		// change.
		return animationProperties;
	}

	@Override
	public AgentLink clone() {
		AgentLink copy = (AgentLink) super.clone();
		copy.animationProperties = new AnimationProperties();
		copy.animationProperties.fillFrom(animationProperties);
		return copy;
	}
}
