/*
 * Works out which other model elements must be refreshed after one property of an element changes,
 * and hands each one to a caller-supplied ISuggestable callback. suggestDependentElements is the
 * entry point. It turns the changed property name into a few flags, then runs a fixed sequence of
 * type-specific checks, each of which may suggest neighbours, parents, labels, connections or
 * whole container subtrees. The private helpers walk containers, action chains, services and
 * slopes, and some branches recurse back into suggestDependentElements for flows and shadows. The
 * only shared state is three constant class sets. Nothing here removes repeats, so one element can
 * reach the callback several times.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.util.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DependencyHelper {
    /**
     * Equipment types that are re-suggested when a conveyor or path in the same container changes
     * geometry.
     */
    private static final Set<Class<? extends OMAbstractMarkup>> craneClasses = CollectionUtils.toSet(OMCrane.class, OMOverheadCrane.class, OMRackStorage.class);
    /**
     * Equipment types that are all suggested when a Scale in their container changes.
     */
    private static final Set<Class<? extends OMAbstractMarkup>> movingEquipmentClasses = CollectionUtils.toSet(OMCrane.class, OMOverheadCrane.class, OMStackerCraneSystem.class, OMRackStorage.class, OMLift.class, OMElevator.class, OMRobot.class);
    /**
     * Network containers whose children are re-suggested when a Scale in their container changes.
     */
    private static final Set<Class<? extends OMAbstractMarkupAggregator<?>>> networkClasses = CollectionUtils.toSet(OMRoadNetwork.class, OMConveyorNetwork.class, OMRailyard.class);

    /**
     * changedProperty is compared with String.equals, so a null or non-String value matches no
     * property name and only the type-only branches fire. newValue is read only for road, conveyor
     * and path endpoint changes, and is passed unchanged into the recursive calls. The checks are
     * independent ifs rather than else-ifs, so an element that fits several types gets all of
     * their suggestions.
     */
    public static void suggestDependentElements(OMAbstractModelElement element, Object changedProperty, Object newValue, ISuggestable suggestable) {
        // Labels have no dependents, so nothing is suggested for them.
        if (element instanceof OMLabel) {
            return;
        }

        // Services are handled before the indicator check, so their colour rules run whatever
        // property changed.
        if (element instanceof OMServices) {
            suggestServiceElements((OMServices) element, changedProperty, suggestable);
        }

        // Indicator changes affect no other element, so the remaining checks are skipped.
        if ("Indicator removed".equals(changedProperty) || "Indicator added".equals(changedProperty) || "Indicators changed".equals(changedProperty)) {
            return;
        }

        // The flags nest: exclude-from-build implies position, and position implies angle,
        // dimension and label; dimension implies geometry, which implies color. For example,
        // "Width" sets dimension, geometry and color but not position, angle or label, while "x"
        // sets every flag except excludeFromBuild.
        boolean excludeFromBuild = "Exclude From Build".equals(changedProperty);
        boolean position = excludeFromBuild || "x".equals(changedProperty) || "y".equals(changedProperty);
        boolean angle = position || "Rotation".equals(changedProperty);
        boolean dimension = position || "Width".equals(changedProperty) || "Height".equals(changedProperty);
        boolean geometry = dimension || "pointlist changed".equals(changedProperty);
        boolean label = position || "Show label".equals(changedProperty) || "Name".equals(changedProperty) || "Array".equals(changedProperty) || "Type".equals(changedProperty);
        boolean color = geometry || "Line Color".equals(changedProperty);

        // && binds tighter than ||, so the OMFlow test applies only to the pointlist clause. A
        // pointlist change therefore re-suggests the label of a flow but not of any other element.
        if ((label || "ReplicationCode".equals(changedProperty) || "Replication".equals(changedProperty)) || "pointlist changed".equals(changedProperty) && element instanceof OMFlow) {
            if (element instanceof OMAbstractGraphicalElement && ((OMAbstractGraphicalElement) element).getLabel() != null) {
                suggestable.suggest(((OMAbstractGraphicalElement) element).getLabel());
            }
        }

        //rotate attractor
        if ((angle || color) && element instanceof IAttractable) {
            // Attractors follow the element when it moves, rotates, is resized, changes its point
            // list or changes line colour.
            for (OMAttractor attractor : (((IAttractable) element).getAttractors())) {
                suggestable.suggest(attractor);
            }
        }

        // The slope is refreshed under the same conditions as the attractors.
        if ((angle || color) && element instanceof ISloped) {
            suggestSlope((ISloped) element, suggestable);
        }

        // Again && binds first, so either a geometry change on any connectable or a diameter
        // change on a turn station or turntable triggers this. Both incoming and outgoing
        // connections are suggested. Flows are also run back through this method with the same
        // property, so a flow's own label and attractors follow too.
        if (geometry && element instanceof IConnectable || "Diameter".equals(changedProperty) && (element instanceof OMTurnStation || element instanceof OMTurntable)) {
            for (IConnection connection : ((IConnectable) element).getIncomingConnections()) {
                suggestable.suggest((OMAbstractModelElement) connection);
                if (connection instanceof OMFlow) {
                    suggestDependentElements((OMAbstractModelElement) connection, changedProperty, newValue, suggestable);
                }
            }

            for (IConnection connection : ((IConnectable) element).getOutgoingConnections()) {
                suggestable.suggest((OMAbstractModelElement) connection);
                if (connection instanceof OMFlow) {
                    suggestDependentElements((OMAbstractModelElement) connection, changedProperty, newValue, suggestable);
                }
            }
        }

        // Groups re-suggest their children on any angle change, which includes position changes.
        if (angle && element instanceof Group) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // Rail tracks re-suggest their children on any geometry or line-colour change.
        if (color && element instanceof OMRailTrack) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // Escalator groups re-suggest their children when moved, rotated or resized.
        if ((angle || dimension) && element instanceof EscalatorGroup) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // Overhead cranes re-suggest their children for every property change.
        if (element instanceof OverheadCrane) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // Stacker crane systems suggest their parent as well as their children, for every property
        // change.
        if (element instanceof StackerCraneSystem) {
            StackerCraneSystem craneSystem = (StackerCraneSystem) element;
            suggestable.suggest(craneSystem.getParent());
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // Every rack storage change except the storage service type recomputes the attached
        // stacker crane system's properties before the children are suggested. The recomputation
        // is a side effect on the model, not just a suggestion.
        if (element instanceof RackStorage) {
            RackStorage rackStorage = (RackStorage) element;
            if (!("STORAGE_SERVICE_TYPE".equals(changedProperty))) {
                MaterialUtilities.updateStackerCraneSystemProperties(rackStorage.getStackerCraneSystem());
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }

        // Road networks re-suggest their children for every property change.
        if (element instanceof OMRoadNetwork) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // A GIS map change reaches three sets of elements. The first is the map's own children.
        // The second is the embedded object presentations collected from the map's parent
        // container. The third is the current temporary elements when this map is their target
        // container.
        if (element instanceof GISMap) {
            if (color || "Scale".equals(changedProperty)
                    || "Latitude".equals(changedProperty)
                    || "Longitude".equals(changedProperty)
                    || "Generalization depends on absolute value".equals(changedProperty)
                    || "Generalization depends on map scale".equals(changedProperty)
            ) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);

                OMAbstractContainerElement parentContainer = ObjModelUtils.getParentContainer(element);
                ObjModelUtils.collectElements(parentContainer, OMEmbeddedObjectPresentation.class, OMGroup.class)
                        .forEach(e -> suggestable.suggest(e));

                TemporaryModelElements instance = TemporaryModelElements.getInstance();
                TemporaryModelElementsSet elementsSet = instance.getElementsSet();
                if (elementsSet != null && instance.getElementsSet().getTargetContainer() == element) {
                    for (TemporaryModelElement temporaryElement : elementsSet.getElements()) {
                        OMAbstractModelElement e = temporaryElement.getElement();
                        // A multi-region is replaced by its individual regions; the multi-region
                        // itself is not suggested.
                        if (e instanceof OMGISMultiRegion) {
                            for (OMAbstractModelElement region : ((OMGISMultiRegion) e).getRegions()) {
                                suggestable.suggest(region);
                            }
                        } else {
                            suggestable.suggest(e);
                        }
                    }
                }
            }
        }

        // Excluding any container from build re-suggests its whole subtree. Groups and some other
        // containers may already have been walked above.
        if (excludeFromBuild && ModelUtilities.isContainer(element)) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }


        // This branch applies only while the stock uses the custom equation style. Then an
        // equation change re-suggests the Link connections entering the stock and each of its
        // shadows; other connection kinds are left alone.
        if (element instanceof OMStockVariable && ((OMStockVariable) element).getEquationStyle() == EquationStyleEnum.custom) {
            if ("Equation Style".equals(changedProperty) || "Initial Value".equals(changedProperty) || "Expression".equals(changedProperty) || "Item Expression".equals(changedProperty)) {
                for (IConnection connection : ((IConnectable) element).getIncomingConnections()) {
                    if (connection instanceof Link) {
                        suggestable.suggest((OMAbstractModelElement) connection);
                    }
                }
                for (OMShadow shadow : ((OMStockVariable) element).getShadows()) {
                    for (IConnection connection : shadow.getIncomingConnections()) {
                        if (connection instanceof Link) {
                            suggestable.suggest((OMAbstractModelElement) connection);
                        }
                    }
                }
            }
        }

        // The parent is cast to OMActiveObjectClass, so an embedded object is expected to sit
        // directly in one. Only connectors whose endpoint reference is resolved and points at this
        // exact object are suggested. A connector with both ends on the object is suggested twice.
        if (position && element instanceof OMEmbeddedObject) {
            List<? extends OMConnector> connectorList = ((OMActiveObjectClass) element.getParent()).getConnectors();
            for (OMConnector connector : connectorList) {
                if (connector.getSource() != null && connector.getSource() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference source = (EmbeddedConnectableReference) connector.getSource();
                    if (source.isResolved() && source.getEmbeddedObject() == element) {
                        suggestable.suggest(connector);
                    }
                }

                if (connector.getTarget() != null && connector.getTarget() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference target = (EmbeddedConnectableReference) connector.getTarget();
                    if (target.isResolved() && target.getEmbeddedObject() == element) {
                        suggestable.suggest(connector);
                    }
                }
            }
        }

        // Shape file display properties refresh the parent that draws the shape file.
        if (element instanceof OMGISShapeFile) {
            if ("Shape File Name".equals(changedProperty)
                    || "Show At Runtime".equals(changedProperty)
                    || "Fill Color".equals(changedProperty)
                    || "Line Color".equals(changedProperty)
            ) {
                suggestable.suggest(element.getParent());
            }
        }

        // Each shadow is suggested and then processed as if the change had happened on it. For
        // example, "Name" sets the label flag, so each shadow's label is re-suggested as well.
        if (element instanceof IShadowable && (excludeFromBuild || "External".equals(changedProperty)
                || "Array".equals(changedProperty) || "Constant".equals(changedProperty)
                || "Name".equals(changedProperty) || "Width".equals(changedProperty)
                || "Color".equals(changedProperty) || "Height".equals(changedProperty))) {
            for (OMShadow shadow : ((IShadowable) element).getShadows()) {
                suggestable.suggest(shadow);
                suggestDependentElements(shadow, changedProperty, newValue, suggestable);
            }
        }

        // An expression's change is shown by its owner, so the parent is suggested when present.
        if (element instanceof Expression) {
            if (element.getParent() != null) {
                suggestable.suggest(element.getParent());
            }
        }

        // A parameter value is suggested up two levels, to its grandparent, and only when both
        // parents exist.
        if (element instanceof OMParamValue) {
            OMParamValue parameterValue = (OMParamValue) element;
            if (parameterValue.getParent() != null && parameterValue.getParent().getParent() != null) {
                suggestable.suggest(parameterValue.getParent().getParent());
            }
        }

        // The property strings must match exactly what the editor reports, including the spelling
        // of the loop-body entry.
        if (element instanceof OMAbstractActionElement && (dimension
                || "Decision Link to Next Element".equals(changedProperty)
                || "ReturnType".equals(changedProperty)
                || "True Action".equals(changedProperty)
                || "False Action".equals(changedProperty)
                || "Fisrt element of loop body".equals(changedProperty)
                || "Appearance of Decision Elements".equals(changedProperty)
        )) {
            OMAbstractActionElement startElement = (OMAbstractActionElement) element;
            // The walk runs back along previous links to the head of the chain. first moves to a
            // Decision or loop only when the current element is not that element's next, meaning
            // it sits inside a branch or body. Later matches overwrite earlier ones, so the
            // outermost such enclosing element is kept. For example, if B's previous is decision
            // D, D.next is not B, and D's previous is A, then first becomes D and A is not
            // suggested. If no match is found, first stays the changed element and only it and its
            // successors are suggested.
            OMAbstractActionElement first = startElement;
            while (startElement.getPrevious() != null) {
                if ((startElement.getPrevious() instanceof Decision || startElement.getPrevious() instanceof AbstractLoop)
                        && startElement.getPrevious().getNext() != startElement) {
                    first = startElement.getPrevious();
                }
                startElement = startElement.getPrevious();
            }

            suggestActionChain(first, suggestable);
        }

        // Changing a transition's default flag or source re-suggests its sibling transitions that
        // leave the same branch, but not the transition itself.
        if (element instanceof OMTransition && (excludeFromBuild
                || "Default Transition".equals(changedProperty)
                || "Connection Source".equals(changedProperty))) {
            OMTransition transition = (OMTransition) element;
            if (transition.getSource() instanceof OMBranch) {
                for (IConnection c : ((OMBranch) transition.getSource()).getOutgoingConnections()) {
                    if (transition != c) {
                        suggestable.suggest((OMAbstractModelElement) c);
                    }
                }
            }

        }

        // A state is drawn composite while another state lies inside it, so moving or resizing a
        // state re-suggests the states of its container.
        if (dimension && element instanceof BaseState) {
            ObjModelUtils.collectElements(ObjModelUtils.getParentContainer(element), OMState.class, OMGroup.class).forEach(suggestable::suggest);
        }

        // A Scale change re-suggests everything sized from it in its container. That includes
        // auto-scaled embedded presentations at any depth, paths and networks, auto-scaled 3D
        // objects, the children of each network, and the moving equipment.
        if (element instanceof Scale && (excludeFromBuild
                || "Length".equals(changedProperty)
                || "Type".equals(changedProperty)
                || "Length Model".equals(changedProperty)
                || "Length Units".equals(changedProperty)
                || "Scale".equals(changedProperty)
        )) {
            OMAbstractContainerElement parentContainer = ObjModelUtils.getParentContainer(element);
            suggestAutoScalePresentations(parentContainer.getGraphicalChildren(), suggestable);
            ObjModelUtils.collectElements(parentContainer, Path.class, OMNetwork.class).forEach(suggestable::suggest);
            ObjModelUtils.collectElements(parentContainer, OMObject3D.class, OMGroup.class)
                    .stream()
                    .filter(OMObject3D::isAutoScale)
                    .forEach(suggestable::suggest);
            ObjModelUtils.findAllElements(parentContainer, networkClasses)
                    .forEach(n -> suggestDependentContainerElements(n, suggestable));

            ObjModelUtils.findAllElements(parentContainer, movingEquipmentClasses)
                    .forEach(suggestable::suggest);

            // As with rack storage above, stacker crane system properties are recomputed before
            // the element is suggested.
            ObjModelUtils.collectElements(parentContainer, OMStackerCraneSystem.class, OMRackStorage.class)
                    .forEach(c -> {
                                MaterialUtilities.updateStackerCraneSystemProperties(c);
                                suggestable.suggest(c);
                            }
                    );
        }

        // Roads, conveyors and paths are treated as connections: both current endpoints are
        // suggested. When the endpoint itself changed, the new endpoint from newValue is suggested
        // too.
        if (element instanceof OMRoad || element instanceof OMConveyor || element instanceof Path) {
            IConnection elem = (IConnection) element;

            if (elem.getSource() != null) {
                suggestable.suggest((OMAbstractModelElement) elem.getSource());
            }

            if (elem.getTarget() != null) {
                suggestable.suggest((OMAbstractModelElement) elem.getTarget());
            }

            if ("Connection Source".equals(changedProperty) && newValue instanceof IConnectable) {
                suggestable.suggest((OMAbstractModelElement) newValue);
            }

            if ("Connection Target".equals(changedProperty) && newValue instanceof IConnectable) {
                suggestable.suggest((OMAbstractModelElement) newValue);
            }

            // Container roads, conveyors or paths also re-suggest their whole subtree.
            if (ModelUtilities.isContainer(element)) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }

        // Cranes and rack storage in the same container are suggested when a conveyor or path
        // changes shape.
        if (geometry && (element instanceof OMConveyor || element instanceof Path)) {
            ObjModelUtils
                    .findAllElements(ObjModelUtils.getParentContainer(element), craneClasses)
                    .forEach(suggestable::suggest);
        }

        // Colour mapping changes are drawn by the owning chart, so the parent is suggested.
        if (element instanceof OMColorMapping && ("Item Color".equals(changedProperty)
                || "COLOR_MAPPING_TITLE".equals(changedProperty))) {
            suggestable.suggest(element.getParent());
        }

        // Bridge parking position, trolley location and colour are drawn by the owning crane, so
        // the parent is suggested.
        if (element instanceof OMOverheadCraneBridge && ("BRIDGE_PARKING_POSITION".equals(changedProperty)
                || "TROLLEY_LOCATION".equals(changedProperty)
                || "CRANE_COLOR_PROP".equals(changedProperty))) {
            suggestable.suggest(element.getParent());
        }
    }

    /**
     * Searches depth-first for embedded object presentations whose scale is calculated
     * automatically. It descends only into containers that are not presentations, so a
     * presentation's own children are never searched.
     */
    private static void suggestAutoScalePresentations(Collection<? extends OMAbstractModelElement> elements, ISuggestable suggestable) {
        for (OMAbstractModelElement object : elements) {
            if (object instanceof EmbeddedObjectPresentation) {
                EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation) object;
                if (eop.getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
                    suggestable.suggest(eop);
                }
            } else if (object instanceof IGraphicalContainer) {
                suggestAutoScalePresentations(((IGraphicalContainer) object).getGraphicalChildren(), suggestable);
            }
        }
    }

    /**
     * A slope is suggested only when the element is marked sloped and a slope object exists.
     */
    private static void suggestSlope(ISloped anim, ISuggestable suggestable) {
        if (anim.isSloped() && anim.getSlope() != null) {
            suggestable.suggest(anim.getSlope());
        }
    }

    /**
     * Suggests each action along the next links until getNext returns null. A decision recurses
     * into its false branch and then its true branch before moving on, and a loop recurses into
     * its body. Nested branches are therefore covered at any depth.
     */
    private static void suggestActionChain(OMAbstractActionElement firstAction, ISuggestable suggestable) {
        while (firstAction != null) {
            suggestable.suggest(firstAction);

            if (firstAction instanceof Decision) {
                Decision decision = (Decision) firstAction;

                suggestActionChain(decision.getFalseAction(), suggestable);
                suggestActionChain(decision.getTrueAction(), suggestable);

            } else if (firstAction instanceof AbstractLoop) {
                AbstractLoop loop = (AbstractLoop) firstAction;
                suggestActionChain(loop.getBodyAction(), suggestable);
            }

            firstAction = firstAction.getNext();
        }
    }

    /**
     * Service, queue and reverse-queue colour changes all re-suggest every service. Queue colour
     * also reaches the queues, and reverse-queue colour the reversed queues.
     */
    private static void suggestServiceElements(OMServices service, Object changedProperty, ISuggestable suggestable) {
        boolean color = "Service color".equals(changedProperty);
        boolean queueColor = "Queue Color".equals(changedProperty);
        boolean reverseColor = "Reverse Queue Color".equals(changedProperty);

        if (color || queueColor || reverseColor) {
            for (OMAbstractModelElement element : service.getServices()) {
                suggestable.suggest(element);
            }
        }

        // Only services with lines have queues, so other services stop after refreshing their
        // service elements.
        if (!(service instanceof ServiceWithLine)) {
            return;
        }

        if (queueColor) {
            for (OMAbstractModelElement element : ((ServiceWithLine) service).getQueues()) {
                suggestable.suggest(element);
            }
        }

        if (reverseColor) {
            for (OMAbstractModelElement element : ((ServiceWithLine) service).getReversedQueues()) {
                suggestable.suggest(element);
            }
        }
    }

    /**
     * Suggests every graphical child at any depth, together with each child's label and slope. It
     * is also called by the Scale branch on network containers.
     */
    public static void suggestDependentContainerElements(IGraphicalContainer container, ISuggestable suggestable) {
        for (OMAbstractModelElement elem : container.getGraphicalChildren()) {
            suggestable.suggest(elem);

            if (elem instanceof OMAbstractGraphicalElement && ((OMAbstractGraphicalElement) elem).getLabel() != null) {
                suggestable.suggest(((OMAbstractGraphicalElement) elem).getLabel());
            }

            if (elem instanceof ISloped) {
                suggestSlope((ISloped) elem, suggestable);
            }

            if (ModelUtilities.isContainer(elem)) {
                suggestDependentContainerElements((IGraphicalContainer) elem, suggestable);
            }
        }
    }

    /**
     * The callback that receives every suggested element. Implementations should expect duplicates
     * and elements of many kinds.
     */
    public interface ISuggestable {
        void suggest(OMAbstractModelElement element);
    }
}
