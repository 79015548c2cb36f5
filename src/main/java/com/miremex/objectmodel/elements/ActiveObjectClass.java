/*
 * Defines an agent type: a container element whose constructor makes a level, a scale and an agent
 * link as named children with ids, and which keeps two property holders outside its children. The
 * typed getters filter the children by class. Ports, collect and getElementsInLevels also search
 * each level's children, and getRailTracks walks down through nested containers on the levels.
 * getChildrenWithInherited follows the chain of extends references to append the children of base
 * classes. Setters fire a change named after the field's PropertyName, and clone points the
 * current level and the two holders at the copy's own objects.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.BidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent type. Its model elements (parameters, statecharts, embedded objects, ...) are its
 * children; presentation and space markup are children of its levels. A new class has one level
 * (the current one), a scale and an agent link.
 */
public class ActiveObjectClass extends AbstractContainerElement implements OMActiveObjectClass {
	private static final long serialVersionUID = 1L;

	/**
	 * This level can stop being a child, for example after it is removed, so getCurrentLevel
	 * checks that it is still a child before returning it.
	 */
	@PropertyName("CURRENT_LEVEL ")
	private Level currentLevel;

	/**
	 * Null when the type extends no other agent type; getChildrenWithInherited follows the chain
	 * of these references.
	 */
	@PropertyName("Extends")
	private ClassReference<ActiveObjectClass> extendsReference;

	/**
	 * Starts as the empty string rather than null.
	 */
	@PropertyName("Description")
	private String description = "";

	@PropertyName("Space Type")
	private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;

	@PropertyName("Flowcharts Usage")
	private FlowChartsUsage flowChartsUsage = FlowChartsUsage.NONE;

	/**
	 * Only the stored flag; isFlowchartBlock also reports true for any class that lies under a
	 * library.
	 */
	@PropertyName("Flowchart Block")
	private boolean flowchartBlock;

	/**
	 * Null means no color has been set, which the boxed Integer allows.
	 */
	@PropertyName("Scene Background Color")
	private Integer sceneBackgroundColor;

	@PropertyName("Scene Grid Color")
	private Integer sceneGridColor;

	@PropertyName("Scene Skybox")
	private SkyboxEnum sceneSkybox;

	/**
	 * Never added as a child, so getChildren and the typed getters never return it; clone copies
	 * it and sets the copy's parent separately.
	 */
	private DimensionProperties dimensionProperties = new DimensionProperties();

	/**
	 * Held the same way as dimensionProperties: outside the children, and copied and re-parented
	 * by clone.
	 */
	private DatasetsUpdateTimeProperties datasetsUpdateTimeProperties = new DatasetsUpdateTimeProperties();

	public ActiveObjectClass() {
		// part returns the element it adds, so the first level made here becomes the current
		// level.
		currentLevel = part(new Level(), "level");
		part(new Scale(), "scale");
		part(new AgentLink(), "connections");
		// parts that are no children: their changes are the class's
		dimensionProperties.setParent(this);
		datasetsUpdateTimeProperties.setParent(this);
	}

	/**
	 * Names the element, gives it a fresh id from IdGenerator and adds it as a child, returning it
	 * with its own type so the caller can keep a reference.
	 */
	private <T extends AbstractModelElement> T part(T element, String name) {
		element.setName(name);
		element.setId(IdGenerator.getId());
		addModelElement(element);
		return element;
	}

	public ActiveObjectClass(String name) {
		// Runs the no-argument constructor first, so the level, scale and agent link exist before
		// the name is set.
		this();
		setName(name);
	}

	/**
	 * The children of the type, looking into the levels too (levels' children follow the class's
	 * own children).
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getElementsInLevels(Class<T> type) {
		// Own children of the type come first, then matches from each level in level order; only a
		// level's direct children are checked, not containers nested inside them, unlike
		// getRailTracks.
		List<T> result = getChildren(type);
		for (Level level : getLevels()) {
			for (AbstractModelElement e : level.getChildren()) {
				// The isInstance test keeps the unchecked cast below from ever adding an element
				// of the wrong type.
				if (type.isInstance(e)) {
					result.add((T) e);
				}
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ levels and parts

	@Override
	public List<Level> getLevels() {
		return getChildren(Level.class);
	}

	/** The level new presentation goes to: the one set, else the first level. */
	@Override
	public Level getCurrentLevel() {
		// The contains check drops a current level that has been removed: with levels L1 and L2
		// and the current level L2 removed, this returns L1.
		if (currentLevel != null && getChildren().contains(currentLevel)) {
			return currentLevel;
		}
		List<Level> levels = getLevels();
		// Null only when the class has no levels at all.
		return levels.isEmpty() ? null : levels.get(0);
	}

	public void setCurrentLevel(Level level) {
		Level old = this.currentLevel;
		this.currentLevel = level;
		// Every setter in this class keeps the old value, stores the new one and fires a change
		// under the field's PropertyName string, so listeners get both values.
		firePropertyChange("CURRENT_LEVEL ", old, level);
	}

	@Override
	public Scale getScale() {
		// The first Scale child is normally the one the constructor made; null once no Scale child
		// remains.
		List<Scale> scales = getChildren(Scale.class);
		return scales.isEmpty() ? null : scales.get(0);
	}

	public AgentLink getAgentLink() {
		// Follows the same first-child rule as getScale.
		List<AgentLink> links = getChildren(AgentLink.class);
		return links.isEmpty() ? null : links.get(0);
	}

	public DimensionProperties getDimensionProperties() {
		return dimensionProperties;
	}

	public DatasetsUpdateTimeProperties getDatasetsUpdateTimeProperties() {
		return datasetsUpdateTimeProperties;
	}

	// ------------------------------------------------------------------ elements by kind

	@Override
	public List<Parameter> getParameters() {
		return getChildren(Parameter.class);
	}

	@Override
	public List<Port> getPorts() {
		// Ports can sit on the levels as well as on the class, so both are searched; the other
		// typed getters look only at the class's own children.
		return getElementsInLevels(Port.class);
	}

	@Override
	public List<Connector> getConnectors() {
		return getChildren(Connector.class);
	}

	@Override
	public List<EmbeddedObject> getEmbeddedObjects() {
		return getChildren(EmbeddedObject.class);
	}

	@Override
	public List<BidirectionalLinkToAgents> getAgentLinks() {
		return getChildren(BidirectionalLinkToAgents.class);
	}

	public List<ContainerLink> getContainerLinks() {
		return getChildren(ContainerLink.class);
	}

	public List<Flow> getFlows() {
		return getChildren(Flow.class);
	}

	public List<Link> getLinks() {
		return getChildren(Link.class);
	}

	public List<AuxVariable> getAuxVariables() {
		return getChildren(AuxVariable.class);
	}

	public List<StockVariable> getStockVariables() {
		return getChildren(StockVariable.class);
	}

	public List<PlainVariable> getPlainVariables() {
		return getChildren(PlainVariable.class);
	}

	/** States, transitions and the other statechart elements. */
	@Override
	public List<AbstractStateChartElement> getStateChartElements() {
		return getChildren(AbstractStateChartElement.class);
	}

	/** The statechart elements that are connections (transitions). */
	public List<AbstractStateChartElement> getStateChartConnections() {
		// Keeps the statechart elements that also implement IConnection, so states are left out.
		List<AbstractStateChartElement> result = new ArrayList<>();
		for (AbstractStateChartElement e : getStateChartElements()) {
			if (e instanceof IConnection) {
				result.add(e);
			}
		}
		return result;
	}

	public List<AbstractActionElement> getActionChartElements() {
		return getChildren(AbstractActionElement.class);
	}

	/** The rail tracks on the levels, also those inside railyards (and other holders there). */
	public List<RailTrack> getRailTracks() {
		List<RailTrack> result = new ArrayList<>();
		for (Level level : getLevels()) {
			// Each level is searched recursively, so a track inside a holder that is itself inside
			// a holder is still found.
			collectDeep(level, RailTrack.class, result);
		}
		return result;
	}

	private static <T> void collectDeep(IReadContainer container, Class<T> type, List<T> result) {
		for (AbstractModelElement e : container.getChildren()) {
			// A matching element is added and not searched further; any other container is
			// searched in turn.
			if (type.isInstance(e)) {
				result.add(type.cast(e));
			} else if (e instanceof IReadContainer c) {
				collectDeep(c, type, result);
			}
		}
	}

	/** The class's own children followed by those of the classes it extends. */
	@Override
	public List<AbstractModelElement> getChildrenWithInherited() {
		// Own children come first, then each base class's children going up the chain: for A
		// extends B extends C the list holds A's children, then B's, then C's.
		List<AbstractModelElement> result = new ArrayList<>(getChildren());
		ActiveObjectClass base = extendsReference == null ? null : extendsReference.getElement();
		// The loop stops at a null reference, when the chain leads back to this class, or after
		// 100 bases, so a cyclic extends chain cannot loop forever.
		for (int depth = 0; base != null && base != this && depth < 100; depth++) {
			result.addAll(base.getChildren());
			base = base.extendsReference == null ? null : base.extendsReference.getElement();
		}
		return result;
	}

	@Override
	protected <T> List<T> collect(Class<T> type) {
		// Lookups by type that go through collect therefore cover the levels' children as well as
		// the class's own.
		return getElementsInLevels(type);
	}

	// ------------------------------------------------------------------ properties

	public ClassReference<ActiveObjectClass> getExtendsReference() {
		return extendsReference;
	}

	public void setExtendsReference(ClassReference<ActiveObjectClass> extendsReference) {
		ClassReference<ActiveObjectClass> old = this.extendsReference;
		this.extendsReference = extendsReference;
		firePropertyChange("Extends", old, extendsReference);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange("Description", old, description);
	}

	public SpaceTypeEnum getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(SpaceTypeEnum spaceType) {
		SpaceTypeEnum old = this.spaceType;
		this.spaceType = spaceType;
		firePropertyChange("Space Type", old, spaceType);
	}

	@Override
	public FlowChartsUsage getFlowChartsUsage() {
		return flowChartsUsage;
	}

	@Override
	public void setFlowChartsUsage(FlowChartsUsage flowChartsUsage) {
		FlowChartsUsage old = this.flowChartsUsage;
		this.flowChartsUsage = flowChartsUsage;
		firePropertyChange("Flowcharts Usage", old, flowChartsUsage);
	}

	@Override
	public boolean isFlowchartBlock() {
		// A class anywhere under a Library counts as a flowchart block even when the flag is
		// false.
		return flowchartBlock || getLibrary() != null;
	}

	public void setFlowchartBlock(boolean flowchartBlock) {
		boolean old = this.flowchartBlock;
		this.flowchartBlock = flowchartBlock;
		firePropertyChange("Flowchart Block", old, flowchartBlock);
	}

	public Integer getSceneBackgroundColor() {
		return sceneBackgroundColor;
	}

	public void setSceneBackgroundColor(Integer color) {
		Integer old = this.sceneBackgroundColor;
		this.sceneBackgroundColor = color;
		firePropertyChange("Scene Background Color", old, color);
	}

	public Integer getSceneGridColor() {
		return sceneGridColor;
	}

	public void setSceneGridColor(Integer color) {
		Integer old = this.sceneGridColor;
		this.sceneGridColor = color;
		firePropertyChange("Scene Grid Color", old, color);
	}

	public SkyboxEnum getSceneSkybox() {
		return sceneSkybox;
	}

	public void setSceneSkybox(SkyboxEnum skybox) {
		SkyboxEnum old = this.sceneSkybox;
		this.sceneSkybox = skybox;
		firePropertyChange("Scene Skybox", old, skybox);
	}

	@Override
	public Library getLibrary() {
		// Walks up the parent chain and returns the nearest Library ancestor, or null when no
		// ancestor is a Library.
		for (AbstractModelElement e = getParent(); e != null; e = e.getParent()) {
			if (e instanceof Library l) {
				return l;
			}
		}
		return null;
	}

	@Override
	public ActiveObjectClass clone() {
		// The fields below are set after super.clone so that the copy's current level and property
		// holders are its own objects, not the original's.
		ActiveObjectClass copy = (ActiveObjectClass) super.clone();
		// the copy's current level is the copy of the current level
		int i = getChildren().indexOf(getCurrentLevel());
		copy.currentLevel = i < 0 ? null : (Level) copy.getChildren().get(i);
		copy.dimensionProperties = (DimensionProperties) dimensionProperties.clone();
		// Setting the parent points the copied holder at the copy rather than at the original.
		copy.dimensionProperties.setParent(copy);
		copy.datasetsUpdateTimeProperties = (DatasetsUpdateTimeProperties) datasetsUpdateTimeProperties.clone();
		copy.datasetsUpdateTimeProperties.setParent(copy);
		return copy;
	}

	/** When the class's datasets are updated; a part of the class, not one of its children. */
	public static final class DatasetsUpdateTimeProperties extends AbstractModelElement {
		private static final long serialVersionUID = 1L;
	}
}
