/*
 * Holds up to five optional references: a model element, a connectable, a connector, an agent type
 * string and a Position, any of which may be null. Each constructor fills one field and setters
 * fill the rest, while getAgentType can derive the agent type from an EmbeddedObject element. get
 * returns one field chosen by the runtime type of its argument, and equality and hashing cover all
 * five fields.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * Reference for model element/Connector/Agent Type/ElementPosition is stored
 * !!! NULLABLE
 */
public class TripleElement {
	private AbstractModelElement element;
	private IConnectable connectable;
	private Connector connector;
	private String agentType;
	private TripleElement.Position position;

	public TripleElement(TripleElement.Position position) {
		this.position = position;
	}

	public TripleElement(AbstractModelElement ame) {
		this.element = ame;
	}

	public AbstractModelElement getAME() {
		return element;
	}

	public void setAME(AbstractModelElement ame) {
		this.element = ame;
	}

	public IConnectable getConnectable() {
		return connectable;
	}

	public void setConnectable(IConnectable connectable) {
		this.connectable = connectable;
	}

	public Connector getConnector() {
		return connector;
	}

	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public String getAgentType() {
		// Fills agentType lazily from the code of the first generic parameter substitute when the
		// element is an EmbeddedObject and no type is set; the result is cached, so a later setAME
		// does not refresh it.
		if (agentType == null && element != null && element instanceof EmbeddedObject) {
			agentType = ((GenericParameterSubstitute) ((EmbeddedObject)element).getGenericParameterSubstitutes().get(0)).getActualValue().getCode();
		}
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public TripleElement.Position getPosition() {
		return position;
	}

	public void setElementPosition(TripleElement.Position position) {
		this.position = position;
	}

	/**
	 * Chooses the field by the argument's runtime type only, not its value; checks run in order,
	 * so an argument that is both an AbstractModelElement and a Connector returns element, and
	 * null returns null.
	 */
	public Object get(Object nameClass) {

		if (nameClass instanceof AbstractModelElement) {
			return element;
		}
		if (nameClass instanceof Connector) {
			return connector;
		}
		if (nameClass instanceof IConnectable) {
			return connectable;
		}
		if (nameClass instanceof String) {
			return agentType;
		}
		if (nameClass instanceof TripleElement.Position) {
			return position;
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ConnectorElement");
		if (element != null) {
			sb.append("AME - " + element.getName() + " ");
		}
		if (connector != null) {
			sb.append("connector - " + connector.getName() + " ");
		}
		if (position != null) {
			sb.append("elementType - " + position + " ");
		}
		if (connectable != null) {
			sb.append("connectable - " + connectable + " ");
		}
		// Goes through getAgentType, so printing may compute and store the agent type.
		sb.append("agentType - " +  getAgentType() + " ");
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines all five fields with the usual 31-multiplier scheme; null fields contribute 0.
		result = prime * result + ((agentType == null) ? 0 : agentType.hashCode());
		result = prime * result + ((connectable == null) ? 0 : connectable.hashCode());
		result = prime * result + ((connector == null) ? 0 : connector.hashCode());
		result = prime * result + ((position == null) ? 0 : position.hashCode());
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		TripleElement other = (TripleElement) obj;
		if (agentType == null) {
			if (other.agentType != null)
				return false;
		} else if (!agentType.equals(other.agentType))
			return false;
		if (connectable == null) {
			if (other.connectable != null)
				return false;
		} else if (!connectable.equals(other.connectable))
			return false;
		if (connector == null) {
			if (other.connector != null)
				return false;
		} else if (!connector.equals(other.connector))
			return false;
		// Enum constants are singletons, so identity comparison suffices for position.
		if (position != other.position)
			return false;
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;
		return true;
	}

	public enum Position {
		IN,
		OUT,
		NEW
	}
}
