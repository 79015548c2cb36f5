/*
 * Rewrites the geometry and structure of road, rail and conveyor markups in one agent so that they
 * follow the block chains of its flowchart and the element connections listed in the model
 * structure. postProcessMarkups runs a fixed pipeline. It builds a graph of linked flowchart
 * blocks and a graph of linked path markups, drops unconnected blocks and adjusts stopline and
 * part offsets. Then, for each network type, it turns the linked paths into nodes and networks and
 * moves path ends next to the nodes. The Linked class carries every intermediate graph, and
 * NetworkType records describe which blocks, markup classes and parameters each network uses. Path
 * points are stored as triples, so every point helper multiplies vertex indexes by three and
 * counts negative indexes from the end, while failures of several steps are added to the shared
 * exceptions list so the rest of the pipeline still runs.
 */
package com.miremex.python;

import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesStream;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMPositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.python.dto.model.ElementConnection;
import com.miremex.python.dto.model.ElementInstance;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.ui.PathPositions;
import com.miremex.ui.PythonServiceHost;
import com.miremex.ui.ShapeMath;
import com.miremex.util.GeometryUtils;
import com.miremex.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;

/**
 * Refactors markups (mainly their positions) to match the connections specified by Python API.
 * MoveTo blocks are translated to path markup objects, nodes are created between paths and
 * path ends are moved near their nodes.
 */
class AIMarkupPostProcessor {

    /**
     * Creates and connects elements for path splits and for the fallback connection mode; the only
     * constructor argument that is checked for null.
     */
    private final ElementManager elementManager;
    /**
     * Agent whose embedded blocks, connectors and animation layer markups are read and rewritten
     * by every step of the pipeline.
     */
    private final OMActiveObjectClass agent;
    /**
     * Supplies the element_connections list and the element instances that setPathPartOffsets
     * looks up by name.
     */
    private final ModelStructure modelStructure;
    /**
     * Name-to-element lookup used to resolve markup names written in block parameters and in
     * element connections.
     */
    private final Map<String, OMAbstractModelElement> elementByName;
    /**
     * Shared sink: failures of single connections, splits, offset parsing and whole network types
     * are added here so that processing continues.
     */
    private final List<Exception> exceptions;

    /**
     * Describes a kind of markup network: its blocks, markup classes and how blocks refer to markups.
     */
    private record NetworkType(String name, GraphKind graphKind,
                               String blockStart, String blockMove, String blockEnd,
                               Class<? extends OMAbstractMarkup> pathClass,
                               Class<? extends OMAbstractMarkup> nodeBaseClass,
                               Class<? extends OMAbstractMarkup> nodeDefaultClass,
                               int nodeRadius,
                               Class<? extends OMAbstractMarkupAggregator<?>> networkClass,
                               String pathNameSuffix,
                               Function<OMEmbeddedObject, String> markupParamName,
                               Function<OMEmbeddedObject, Class<? extends OMAbstractMarkup>> markupClass,
                               Function<Class<? extends OMAbstractMarkup>, MarkupKind> markupKind
    ) {
        /**
         * @return Name of the markup referenced by the block, or null
         */

        public String getMarkup(OMEmbeddedObject block) {
            // The parameter name depends on the block type and its mode parameter; a null name
            // means the block refers to no markup, and then null is returned without reading any
            // parameter.
            String markupParam = markupParamName.apply(block);
            return markupParam != null
                    ? InternalPythonAPIUtils.getCodeParameterValue(block, markupParam)
                    : null;
        }

        /**
         * Writes the markup name into the parameter chosen by markupParamName; for blocks without
         * such a parameter the call does nothing, so a newly created path is then not recorded on
         * the block.
         */
        public void setMarkup(OMEmbeddedObject block, String markupName) {
            String markupParam = markupParamName.apply(block);
            if (markupParam != null) {
                InternalPythonAPIUtils.setCodeParameterValue(block, markupParam, markupName);
            }
        }

        /**
         * @param block Target block
         * @return Markup class used by the specified block
         */
        public Class<? extends OMAbstractMarkup> markupClass(OMEmbeddedObject block) {
            // Null when the block type, or the value of its mode parameter, is not listed for this
            // network type.
            return markupClass.apply(block);
        }

        /**
         * @param block Target block
         * @return Kind of markup used by the specified block
         */
        public MarkupKind markupKind(OMEmbeddedObject block) {
            // Optional.map turns a null class into an empty Optional, so a block without a known
            // markup class yields null instead of throwing.
            return Optional.of(block)
                    .map(markupClass)
                    .map(markupKind)
                    .orElse(null);
        }

        /**
         * @param markup Target markup
         * @return Kind of the specified markup
         */
        public MarkupKind markupKind(OMAbstractMarkup markup) {
            // Classifies by the runtime class of the markup; the kind function tests with
            // isAssignableFrom, so subclasses of the listed classes are classified too.
            return Optional.of(markup)
                    .map(m -> m.getClass())
                    .map(markupKind)
                    .orElse(null);
        }
    }

    /**
     * Road network: cars enter on a road or in a parking lot and move to roads, parking lots, bus
     * stops or stoplines; junctions are the nodes, and path ends stop 20 units short of them.
     */
    private final NetworkType NETWORK_ROAD = new NetworkType(
            "Road",
            GraphKind.MARKUP_CONNECTIONS,
            "CarSource",
            "CarMoveTo",
            "CarDispose",
            OMRoad.class,
            OMRoadJunction.class,
            OMRoadJunction.class,
            20,
            OMRoadNetwork.class,
            "Road",
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                // For CarSource, the value of 'appears' (with 'self.ON_ROAD' passed as the
                // default) picks the parameter that names the markup; any other value gives null.
                case "CarSource" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "appears", "self.ON_ROAD")) {
                    case "self.ON_ROAD" -> "road";
                    case "self.IN_PARKING_LOT" -> "parkingLot";
                    default -> null;
                };
                // For CarMoveTo, the 'movesTo' value selects one of four markup parameters; these
                // cases must stay in step with the class mapping below, case by case.
                case "CarMoveTo" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "movesTo", "self.ROAD")) {
                    case "self.ROAD" -> "road";
                    case "self.PARKING_LOT" -> "parkingLot";
                    case "self.BUS_STOP" -> "busStop";
                    case "self.STOP_LINE" -> "stopLine";
                    default -> null;
                };
                default -> null;
            },
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                // Mirrors the parameter mapping above and returns the markup class expected in the
                // chosen parameter, which the kind function then classifies.
                case "CarSource" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "appears", "self.ON_ROAD")) {
                    case "self.ON_ROAD" -> OMRoad.class;
                    case "self.IN_PARKING_LOT" -> OMParkingLot.class;
                    default -> null;
                };
                case "CarMoveTo" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "movesTo", "self.ROAD")) {
                    case "self.ROAD" -> OMRoad.class;
                    case "self.PARKING_LOT" -> OMParkingLot.class;
                    case "self.BUS_STOP" -> OMBusStop.class;
                    case "self.STOP_LINE" -> OMRoadStopline.class;
                    default -> null;
                };
                default -> null;
            },
            cls -> OMRoad.class.isAssignableFrom(cls) ? MarkupKind.PATH
                    : OMRoadJunction.class.isAssignableFrom(cls) ? MarkupKind.NODE
                    : OMAbstractRoadMarkup.class.isAssignableFrom(cls) ? MarkupKind.IN_PATH
                    : null
    );

    /**
     * Rail network: trains start on a track or at a stopline and move to track offsets or
     * stoplines; switches are the nodes, and with radius 0 path ends are placed exactly on the
     * switch position.
     */
    private final NetworkType NETWORK_RAIL = new NetworkType(
            "Rail",
            GraphKind.MARKUP_CONNECTIONS,
            "TrainSource",
            "TrainMoveTo",
            "TrainDispose",
            OMRailTrack.class,
            OMRailroadSwitch.class,
            OMRailroadSwitch.class,
            0,
            OMRailyard.class,
            "RailTrack",
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                // With the default 'self.LOCATION_POSITION_ON_TRACK', a TrainSource that has no
                // 'locationType' is read as referring to a stopline through 'positionOnTrack'.
                case "TrainSource" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "locationType", "self.LOCATION_POSITION_ON_TRACK")) {
                    case "self.LOCATION_TRACK_OFFSET" -> "track";
                    case "self.LOCATION_POSITION_ON_TRACK" -> "positionOnTrack";
                    default -> null;
                };
                // With 'self.TARGET_NOT_SPECIFIED', which is also the default, the move block
                // names no markup, so both its parameter name and its markup class are null and it
                // has no markup kind.
                case "TrainMoveTo" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "targetType", "self.TARGET_NOT_SPECIFIED")) {
                    case "self.TARGET_AT_TRACK_OFFSET" -> "targetTrack";
                    case "self.TARGET_AT_POINT_ON_TRACK" -> "positionOnTrack";
                    case "self.TARGET_NOT_SPECIFIED" -> null;
                    default -> null;
                };
                default -> null;
            },
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                case "TrainSource" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "locationType", "self.LOCATION_POSITION_ON_TRACK")) {
                    case "self.LOCATION_TRACK_OFFSET" -> OMRailTrack.class;
                    case "self.LOCATION_POSITION_ON_TRACK" -> OMRailStopline.class;
                    default -> null;
                };
                case "TrainMoveTo" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "targetType", "self.TARGET_NOT_SPECIFIED")) {
                    case "self.TARGET_AT_TRACK_OFFSET" -> OMRailTrack.class;
                    case "self.TARGET_AT_POINT_ON_TRACK" -> OMRailStopline.class;
                    case "self.TARGET_NOT_SPECIFIED" -> null;
                    default -> null;
                };
                default -> null;
            },
            cls -> OMRailTrack.class.isAssignableFrom(cls) ? MarkupKind.PATH
                    : OMRailroadSwitch.class.isAssignableFrom(cls) ? MarkupKind.NODE
                    : OMRailStopline.class.isAssignableFrom(cls) ? MarkupKind.IN_PATH
                    : null
    );

    /**
     * Conveyor network: the only flowchart-based type; turntables are created as default nodes,
     * any controlled conveyor node counts as an existing node, and path ends stop 10 units short
     * of nodes.
     */
    private final NetworkType NETWORK_CONVEYOR = new NetworkType(
            "Conveyor",
            GraphKind.FLOWCHART_BASED,
            "ConveyorEnter",
            "Convey",
            "ConveyorExit",
            OMConveyor.class,
            OMAbstractControlledConveyorNode.class,
            OMTurntable.class,
            10,
            OMConveyorNetwork.class,
            "Conveyor",
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                case "ConveyorEnter" -> Optional.ofNullable(
                        switch (InternalPythonAPIUtils.getCodeParameterValue(block, "positionType", "self.CONVEYOR_OFFSET")) {
                            case "self.CONVEYOR_OFFSET" -> "conveyor";
                            case "self.POSITION_ON_CONVEYOR" -> "positionOnConveyor";
                            default -> null;
                        }).orElse(null);
                // For Convey the target type is tried first, and only when it maps to no parameter
                // does the source type decide through Optional.or; because the target default maps
                // to 'targetConveyor', the source side is consulted only for unlisted target
                // values.
                case "Convey" -> Optional.ofNullable(
                                switch (InternalPythonAPIUtils.getCodeParameterValue(block, "targetType", "self.TARGET_CONVEYOR_OFFSET")) {
                                    case "self.TARGET_STATION" -> "targetStation";
                                    case "self.TARGET_CUSTOM_STATION" -> "targetCustomStation";
                                    case "self.TARGET_CONVEYOR_OFFSET" -> "targetConveyor";
                                    case "self.TARGET_POSITION_ON_CONVEYOR" -> "targetPositionOnConveyor";
                                    default -> null;
                                })
                        .or(() -> Optional.ofNullable(
                                switch (InternalPythonAPIUtils.getCodeParameterValue(block, "sourceType", "self.SOURCE_CONVEYOR_OFFSET")) {
                                    case "self.SOURCE_CONVEYOR_OFFSET" -> "sourceConveyor";
                                    case "self.SOURCE_POSITION_ON_CONVEYOR" -> "sourcePositionOnConveyor";
                                    default -> null;
                                }))
                        .orElse(null);
                // ConveyorExit has no markup parameter here, but the class mapping below still
                // gives OMConveyor, so its kind is PATH while getMarkup returns null.
                case "ConveyorExit" -> null;
                default -> null;
            },
            block -> switch (InternalPythonAPIUtils.getBlockType(block)) {
                case "ConveyorEnter" -> switch (InternalPythonAPIUtils.getCodeParameterValue(block, "positionType", "self.CONVEYOR_OFFSET")) {
                            case "self.CONVEYOR_OFFSET" -> OMConveyor.class;
                            case "self.POSITION_ON_CONVEYOR" -> OMPositionOnConveyor.class;
                            default -> null;
                        };
                // Same target-then-source fallback as for the parameter names; the explicit type
                // witness lets Optional.or combine the two class results.
                case "Convey" -> Optional.<Class<? extends OMAbstractMarkup>>ofNullable(
                                switch (InternalPythonAPIUtils.getCodeParameterValue(block, "targetType", "self.TARGET_CONVEYOR_OFFSET")) {
                                    case "self.TARGET_STATION" -> OMConveyorSimpleStation.class;
                                    case "self.TARGET_CUSTOM_STATION" -> OMCustomStation.class;
                                    case "self.TARGET_CONVEYOR_OFFSET" -> OMConveyor.class;
                                    case "self.TARGET_POSITION_ON_CONVEYOR" -> OMPositionOnConveyor.class;
                                    default -> null;
                                })
                        .or(() -> Optional.ofNullable(
                                switch (InternalPythonAPIUtils.getCodeParameterValue(block, "sourceType", "self.SOURCE_CONVEYOR_OFFSET")) {
                                    case "self.SOURCE_CONVEYOR_OFFSET" -> OMConveyor.class;
                                    case "self.SOURCE_POSITION_ON_CONVEYOR" -> OMPositionOnConveyor.class;
                                    default -> null;
                                }))
                        .orElse(null);
                case "ConveyorExit" -> OMConveyor.class;
                default -> null;
            },
            cls -> OMConveyor.class.isAssignableFrom(cls) ? MarkupKind.PATH
                    : OMAbstractConveyorNode.class.isAssignableFrom(cls) ? MarkupKind.NODE
                    : OMAbstractMaterialMarkup.class.isAssignableFrom(cls) ? MarkupKind.IN_PATH
                    : null
    );

    /**
     * Processing order in postProcessMarkups is road, then rail, then conveyor; a failure in one
     * type is recorded and the next type still runs.
     */
    private final List<NetworkType> NETWORK_TYPES = List.of(NETWORK_ROAD, NETWORK_RAIL, NETWORK_CONVEYOR);

    /**
     * Chooses where a network's path graph comes from: chains of flowchart blocks, or the
     * element_connections between path markups.
     */
    private enum GraphKind {
        FLOWCHART_BASED,
        MARKUP_CONNECTIONS
    }

    /**
     * Role of a markup class in a network: the path itself, a node joining paths, or a markup
     * placed on a path; blocks whose markup is NODE or IN_NODE are rejected when blocks are
     * remapped to paths.
     */
    private enum MarkupKind {
        PATH,
        NODE,
        IN_PATH,
        IN_NODE
    }

    // cache of port types by block class
    private final Map<OMActiveObjectClass, Map<String, InternalPythonAPIUtils.PortType>> portTypesByAOC = new HashMap<>();

    /**
     * Only elementManager is checked for null; the maps and lists are used as given, and callers
     * read the collected errors from the exceptions list afterwards.
     */
    public AIMarkupPostProcessor(ElementManager elementManager,
                                 OMActiveObjectClass agent,
                                 ModelStructure modelStructure,
                                 Map<String, OMAbstractModelElement> elementByName,
                                 List<Exception> exceptions
    ) {
        this.elementManager = Objects.requireNonNull(elementManager);
        this.agent = agent;
        this.modelStructure = modelStructure;
        this.elementByName = elementByName;
        this.exceptions = exceptions;
    }

    /**
     * Refactors geometry of the markups to match the connections between blocks and elements.
     */
    public void postProcessMarkups() {
        // analyze segments defined in model
        Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> rawBlocks = analyzeLinkedBlocks();
        // Both graphs are built before any step changes the model, so later steps work on the
        // connections as they were given.
        Map<IConnection, Linked<IConnection>> rawConnections = analyzeLinkedElements();

        var measureName = "Blocks, just analyzed";
        printGraph(rawBlocks.values(), measureName);

        // remove blocks that are not participating
        removeHangingBlocks(agent, rawBlocks);

        measureName = "Blocks, after removal hanging ones";
        printGraph(rawBlocks.values(), measureName);

        // validate/fix rail stoplines
        fixRailStoplines(rawBlocks);

        // validate/fix offsets
        setPathPartOffsets();

        // When network post-processing is switched off, each element connection is applied
        // directly with connectElement, and no nodes or networks are rebuilt.
        if (AIAPIManager.ENABLE_NETWORK_POSTPROCESSING()) {
            // connect elements and fix positions
            for (NetworkType networkType : NETWORK_TYPES) {
                try {
                    postProcessNetworks(rawBlocks, rawConnections, networkType);
                } catch (Exception e) {
                    exceptions.add(e);
                }
            }
        } else {
            // Up to four attempts per connection: from-to without and then with fromElementBefore,
            // then to-from the same way; only when all four throw is the last exception recorded.
            for (ElementConnection connection : modelStructure.getElementConnections()) {
                try {
                    try {
                        try {
                            connectElement(connection.getFrom(), connection.getTo(), false);
                        } catch (Exception e) {
                            connectElement(connection.getFrom(), connection.getTo(), true);
                        }
                    } catch (Exception e) {
                        try {
                            connectElement(connection.getTo(), connection.getFrom(), false);
                        } catch (Exception e1) {
                            connectElement(connection.getTo(), connection.getFrom(), true);
                        }
                    }
                } catch (Exception e) {
                    exceptions.add(e);
                }
            }
        }

        // path points
        fixPathControlPointsAndNormalize();
        // Runs after the point cleanup because removing collinear points and adding path ends
        // changes the path lengths that the offset scaling compares against.
        normalizePathPartOffsets();

        // Last step, because crane and robot sizes come from the bounding box of node positions,
        // so it must follow every move of nodes and path ends.
        new CraneAndRobotFixer().process();
    }

    /**
     * Collects the stopline names referred to by TrainSource and TrainMoveTo blocks, then pushes
     * their offsets so that none is below 500 and consecutive stoplines on the same parent are at
     * least 500 apart.
     */
    private void fixRailStoplines(Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> rawBlocks) {
        // LinkedHashSet keeps the order in which blocks are met, and that order decides which
        // stopline is pushed further along its track.
        Set<String> stopLineNames = new LinkedHashSet<>();
        // Each root block is inspected once, even when several map entries lead into the same
        // chain.
        Set<OMEmbeddedObject> analyzedBlocks = new LinkedHashSet<>();

        for (Linked<OMEmbeddedObject> rootBlockLinked : rawBlocks.values()) {
            OMEmbeddedObject rootBlock = rootBlockLinked.el;
            if (analyzedBlocks.contains(rootBlock)) {
                continue;
            }
            analyzedBlocks.add(rootBlock);
            // Guards the chain walk against cycles; the walk follows only the first successor of
            // each block.
            Set<Linked<OMEmbeddedObject>> walkedBlocks = new HashSet<>();
            Linked<OMEmbeddedObject> blockLinked = rootBlockLinked;
            do {
                // only the root block of the walk is inspected
                String blockType = rootBlock.getAocReference().getElement().getName();

                if ("TrainSource".equals(blockType) || "TrainMoveTo".equals(blockType)) {
                    String name = rootBlock.getParamValues().stream().filter(v -> v.getName().equals("positionOnTrack")).findFirst().get().getValue().getCode();
                    if (name!= null && !name.isBlank())
                        stopLineNames.add(name);
                }

                // stop at the end of the chain or when the chain loops
                if (blockLinked.next.isEmpty() || !walkedBlocks.add(blockLinked)) {
                    break;
                }
                blockLinked = blockLinked.next.stream().findFirst().get();
            } while (blockLinked != null);
        }

        // validate that stoplines on the same track have distances of 500 or more
        Double lastOffset = 0.0;
        // The running offset restarts whenever the parent changes, so stoplines of one track are
        // spaced against each other only when they are adjacent in the collected order.
        AbstractModelElement lastParent = null;
        for (String name : stopLineNames) {
            OMAbstractModelElement result = elementByName.get(name);
            if (result instanceof RailStopline stopline) {
                if (lastParent == null || lastParent != stopline.getParent()) {
                    lastOffset = 0.0;
                }
                lastParent = stopline.getParent();

                if ( stopline.getOffset() < 500.0)
                    stopline.setOffset(500.0);

                // Example for one track with offsets 200, 600 and 800: 200 is raised to 500; 600
                // is only 100 past 500, so it becomes 1000; 800 is not past 1000, so it becomes
                // 1500.
                if ( ShapeMath.isGreaterOrEqual(lastOffset, stopline.getOffset()) || stopline.getOffset() - lastOffset < 500.0) {
                    stopline.setOffset(lastOffset + 500.0);
                }
                lastOffset = stopline.getOffset();
            }
        }
    }

    /**
     * For each offset-carrying element whose parent is a 3D polyline, moves the parent's last
     * vertex onto the element when the parent seems too short for the element's offset.
     */
    private void setPathPartOffsets() {
        GPrecisionPoint targetPoint = new GPrecisionPoint();

        for (OMAbstractModelElement element : elementByName.values()) {
            if (!(element instanceof IOffset ofst)) {
                continue;
            }

            OMAbstractModelElement parent = element.getParent();
            if (parent instanceof OMAbstractGraphicalElement absParent
                    && absParent instanceof IPolylineModel3D lined) {

                ElementInstance instance = modelStructure.getElements().get(element.getName());
                if (instance == null) {
                    return;
                }

                if (!(ofst instanceof AbstractGraphicalElement eControl)) {
                    return;
                }
                try {
                    // get element coordinates
                    double y2 = eControl.getY();
                    double x2 = eControl.getX();

                    double x1 = absParent.getX();
                    double y1 = absParent.getY();

                    // get polyline points
                    OMPointList points = lined.getPointList();
                    // Reads the second-to-last list entry, which belongs to the last vertex
                    // triple, and converts it to absolute coordinates by adding the parent
                    // position.
                    points.get(targetPoint, points.size() - 2);
                    targetPoint.translate(x1, y1);

                    double offset = ofst.getOffset();
                    // The distance is measured in a straight line from the parent origin to that
                    // end, not along the polyline; only when it is below the offset is the end
                    // moved to the element position, made relative to the parent.
                    if (GeometryUtils.getDistance(x1, y1, targetPoint.getX(), targetPoint.getY()) < offset) {
                        targetPoint.setPreciseLocation(x2 - x1, y2 - y1);

                        // set properly last point of parent to make markups match
                        points = points.getCopy();
                        // Example: a list of 9 entries holds 3 vertices, so index 9/3 - 1 = 2
                        // addresses entries 6 to 8, which is the last vertex.
                        setPoint(points, targetPoint, (points.size() / 3) - 1);

                        // The edited copy is written back with setPointList so that the parent
                        // takes over the changed geometry.
                        lined.setPointList(points);
                    }
                    ofst.setOffset(offset);

                } catch (Exception e) {
                    exceptions.add(new Exception("Couldn't parse coordinates of '%s'".formatted(element.getName()), e));
                }
            }
        }
    }

    /**
     * Scales the offsets of all parts inside each 3D polyline so that the largest offset does not
     * exceed the length of the polyline.
     */
    private void normalizePathPartOffsets() {
        ModelUtilities.visitChildrenDeep(agent.getAnimationLayerElements(),
                IReadContainer.class::isInstance,
                elem -> {
                    if (elem instanceof OMAbstractGraphicalElement absElement
                            && elem instanceof IPolylineModel3D lined
                            && elem instanceof IOrderableContainer orderable) {

                        List<IOffset> partsSorted = orderable.getAnimationLayerElements().stream()
                                .filter(IOffset.class::isInstance)
                                .map(IOffset.class::cast)
                                .toList();

                        // the largest offset should not exceed the path length
                        OptionalDouble max = partsSorted.stream()
                                .mapToDouble(IOffset::getOffset)
                                .max();
                        if (max.isEmpty()) {
                            // no offsets in path parts
                            return;
                        }

                        double currentLength = max.getAsDouble();
                        double path_length = ShapeMath.getPolylineLength(lined.getPointList());
                        // Example: a path of length 300 whose largest part offset is 600 gives
                        // ratio 0.5, so offsets 600 and 200 become 300 and 100; with a ratio of 1
                        // or more nothing changes.
                        double ratio = path_length / currentLength;

                        if (ratio < 1.0) {
                            // scale offsets down to fit the path
                            for (IOffset offsetEl : partsSorted) {
                                double newOffset = offsetEl.getOffset() * ratio;
                                offsetEl.setOffset(newOffset);
                            }
                        }
                    }
                });
    }

    /**
     * For each 3D polyline markup in the agent, normalises its points, drops interior vertices
     * that lie on the line through their neighbours, and updates the control entries of the kept
     * vertices.
     */
    private void fixPathControlPointsAndNormalize() {
        ModelUtilities.visitChildrenDeep(agent.getAnimationLayerElements(),
                IReadContainer.class::isInstance,
                elem -> {
                    if (elem instanceof OMAbstractGraphicalElement absElement
                            && elem instanceof IPolylineModel3D lined) {
                        // Works on a copy, so the original list is replaced in one setPointList
                        // call at the end.
                        GPrecisionPointList points = new GPointList3D();
                        lined.getPointList().forEach(points::addPoint);
                        // Every vertex occupies three entries, so a count that is not a multiple
                        // of three cannot be walked in triples, and the whole pass is aborted.
                        if (points.size() % 3 != 0) throw new RuntimeException("Internal error: '%s' has wrong number of points".formatted(InternalPythonAPIUtils.formatDebugAMEName(elem)));

                        // need to normalize before offsets to coordinates sync
                        ShapeMath.normalizePoints(absElement, points);

                        // drop points lying on the line between their neighbours, fix control points of the rest
                        GPrecisionPoint center = new GPrecisionPoint();
                        GPrecisionPoint pre = new GPrecisionPoint();
                        GPrecisionPoint post = new GPrecisionPoint();
                        for (int i = 0; i < points.size(); i += 3) {
                            // The first and last vertices are never removed; only vertices with a
                            // neighbouring triple on both sides are tested.
                            if (i >= 3 && i + 3 < points.size()) {
                                points.get(pre, i - 3);
                                points.get(center, i);
                                points.get(post, i + 3);

                                // Removing three entries at index i deletes the whole vertex
                                // triple, and the continue skips the control-point update for that
                                // position.
                                if (ShapeMath.isCollinear(center, post, pre)) {
                                    for (int k = 0; k < 3; k++) {
                                        points.removePoint(i);
                                    }
                                    continue;
                                }
                            }
                            PathPositions.updateModelControlPoints(i, points);
                        }

                        lined.setPointList(points);
                    }
                });
    }

    /**
     * Per network type, builds the linked path graph from blocks or from element connections, then
     * creates nodes, fixes move targets, groups markups into networks, lays out nodes and path
     * ends, and applies final fixes; each step reads the connections set by the one before.
     */
    private void postProcessNetworks(Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> rawBlocks,
                                     Map<IConnection, Linked<IConnection>> rawConnections,
                                     NetworkType networkType)
    {
        var pathsMap = switch (networkType.graphKind()) {
            case FLOWCHART_BASED->fixMarkupsBasedOnFlowcharts(rawBlocks, networkType);
            case MARKUP_CONNECTIONS -> fixMarkupsBasedOnConnections(rawConnections, networkType);
        };
        // Logging only; the connection-based result is printed node by node through
        // Linked.toString.
        switch (networkType.graphKind()) {
            case FLOWCHART_BASED->printGraph(pathsMap, "Final paths for " + networkType.name());
            case MARKUP_CONNECTIONS -> {
                System.out.println("Final paths for " + networkType.name());
                pathsMap.forEach(System.out::println);
            }
        }
        createNodesAndConnect(pathsMap, networkType);
        fixTargetOffsetsForMoveBlocksWhereInPathElements(networkType);
        restructureNetworks(networkType);
        layoutNodesAndPathEnds(networkType);
        doFinalFixes(networkType);
    }

    /**
     * Only roads need a final step: the lane connectors of every junction found in the agent are
     * reset through one compound command on the workspace command stack.
     */
    private void doFinalFixes(NetworkType networkType){
        if (networkType == NETWORK_ROAD) {
            @SuppressWarnings("unchecked")
            List<ResetLaneConnectorsCommand> commands = ObjModelUtils.findElements(agent,
                            Set.of(networkType.nodeBaseClass()),
                            true,
                            Set.of(networkType.networkClass(),
                                    OMLevel.class),
                            true)
                    .stream()
                    .map(obj -> new ResetLaneConnectorsCommand((OMRoadJunction) obj))
                    .toList();
            // No command is executed when no junction was found.
            if (!commands.isEmpty()) {
                MiremexWorkspace.getCommandStack().execute(new CompoundCommand(commands));
            }
        }
    }

    /**
     * For non-move conveyor blocks that name a conveyor path holding offset parts, sets the target
     * offset to 1 meter from the beginning when 'targetConveyor' has a value.
     */
    private void fixTargetOffsetsForMoveBlocksWhereInPathElements(NetworkType networkType) {
        // Markups of this network type by name, read after nodes were created and before they are
        // moved into networks.
        Map<String, OMAbstractMarkup> markups = findElementsInAgent(networkType).stream()
                .collect(Collectors.toMap(OMAbstractModelElement::getName, Function.identity()));
        for (OMEmbeddedObject block : agent.getEmbeddedObjects()) {
            // Skips blocks whose markup is not a path, and all move blocks, so only start and exit
            // blocks of the type get this far.
            if (networkType.markupKind(block) != MarkupKind.PATH
                    || InternalPythonAPIUtils.isBlockOfType(block, networkType.blockMove())) {
                continue;
            }

            String pathName = networkType.getMarkup(block);
            if (pathName == null) {
                continue;
            }
            OMAbstractMarkup pathMarkup = markups.get(pathName);
            if (!networkType.pathClass().isInstance(pathMarkup)) {
                continue;
            }

            if (!(pathMarkup instanceof IOrderableContainer updater)) {
                continue;
            }

            // only paths having parts with offsets
            if (updater.getAnimationLayerElements().stream().noneMatch(IOffset.class::isInstance)) {
                continue;
            }

            // The earlier checks also run for road and rail, but only conveyor blocks are changed.
            if (networkType != NETWORK_CONVEYOR) {
                continue;
            }
            if (StringUtilities.isEmpty(InternalPythonAPIUtils.getCodeParameterValue(block, "targetConveyor"))) {
                continue;
            }
            // Parameters are stored as code strings: 'true', and '1' in meters.
            InternalPythonAPIUtils.setCodeParameterValue(block, "targetOffsetFromBeginning", "true");
            InternalPythonAPIUtils.setCodeUnitParameterValue(block, "targetOffset", "1", LengthUnits.METER);
        }
    }

    /**
     * Connects two named elements through the element manager and, when exactly one of them is a
     * conveyor, pulls that conveyor's end towards the other element.
     */
    private void connectElement(String nameFrom, String nameTo, boolean fromElementBefore) {
        OMAbstractModelElement from = findByName(nameFrom);
        OMAbstractModelElement to = findByName(nameTo);
        // Exceptions from connect propagate, so postProcessMarkups can retry with the other order
        // or flag.
        elementManager.connect(from, to, fromElementBefore);

        if (from instanceof OMConveyor fromConv) {
            //  (except between conveyors)
            if (!(to instanceof OMConveyor)) {
                // shrink conveyors (using target sizes)
                shrinkConveyor(fromConv, (OMAbstractGraphicalElement) to);
            }
        } else if (!(from instanceof OMConveyor)) {
            // This branch runs only when from is not a conveyor, so it covers a non-conveyor
            // connected to a conveyor.
            if (to instanceof OMConveyor toConv) {
                // shrink conveyors (using target sizes)
                shrinkConveyor(toConv, (OMAbstractGraphicalElement) from);
            }
        }
    }

    /**
     * Shifts the conveyor by 10 when it sits at the other element's position offset by 5, and
     * pulls an axis-aligned end 5 units back when it lines up with the other element.
     */
    private void shrinkConveyor(OMConveyor conveyor, OMAbstractGraphicalElement pointer2) {
        OMPointList points = conveyor.getPointList();
        // Fewer than three entries means there is no complete vertex triple to edit.
        if (points.size() < 3) {
            return;
        }
        // The last entry holds the last vertex, in coordinates relative to the conveyor.
        OMPoint3D lastPoint = (OMPoint3D) points.get(points.size() - 1);
        double x = lastPoint.getX();
        double y = lastPoint.getY();

        // shift to unblock source shape
        if (ShapeMath.approxEquals(conveyor.getX(), pointer2.getX())
                && ShapeMath.approxEquals(conveyor.getY(), pointer2.getY() - 5.0)) {

            if (ShapeMath.approxEquals(x, 0.0)) {
                conveyor.setY(conveyor.getY() + 10.0);
            }
            if (ShapeMath.approxEquals(y, 0.0)) {
                conveyor.setX(conveyor.getX() + 10.0);
            }
        }
        // Same test as above, with the offset of 5 on the x axis instead of y.
        if (ShapeMath.approxEquals(conveyor.getX(), pointer2.getX() - 5.0)
                && ShapeMath.approxEquals(conveyor.getY(), pointer2.getY())) {

            if (ShapeMath.approxEquals(x, 0.0)) {
                conveyor.setY(conveyor.getY() + 10.0);
            }
            if (ShapeMath.approxEquals(y, 0.0)) {
                conveyor.setX(conveyor.getX() + 10.0);
            }
        }

        // Example: an end at (0, 80) whose other element has y 80 becomes (0, 75); an end at (0,
        // -80) becomes (0, -75).
        if (ShapeMath.approxEquals(x, 0.0) && !ShapeMath.approxEquals(y, 0.0)) {
            if (ShapeMath.approxEquals(pointer2.getY(), y)) {
                // shrink ends of non-rectangular
                if (y > 0.0) {
                    y -= 5.0;
                } else {
                    y += 5.0;
                }
            }
        }

        // Same pull-back along x when the end lies on the horizontal axis through the conveyor's
        // origin.
        if (ShapeMath.approxEquals(y, 0.0) && !ShapeMath.approxEquals(x, 0.0)) {
            if (ShapeMath.approxEquals(pointer2.getX(), x)) {
                // shrink ends of non-rectangular
                if (x > 0.0) {
                    x -= 5.0;
                } else {
                    x += 5.0;
                }
            }
        }

        ((OMPoint3D) points.get(points.size() - 1)).setX(x);
        ((OMPoint3D) points.get(points.size() - 1)).setY(y);

        ((OMPoint3D) points.get(points.size() - 2)).setX(x);
        ((OMPoint3D) points.get(points.size() - 2)).setY(y);

        ((OMPoint3D) points.get(points.size() - 3)).setX(x);
        ((OMPoint3D) points.get(points.size() - 3)).setY(y);

        // All three entries of the last vertex now hold the same coordinates, and setPointList
        // stores the edited list.
        conveyor.setPointList(points);
    }

    /**
     * Returns paths of the network type and their connections determined by the element connections of the model,
     * splitting paths where an end of a peer touches the middle of a path.
     *
     * @param rawConnections Connections defined in the model.
     * @param networkType    Base networkType which blocks are considered as a pair.
     * @return Linked elements for networkType.
     */
    private Collection<Linked<IConnection>> fixMarkupsBasedOnConnections(Map<IConnection, Linked<IConnection>> rawConnections, NetworkType networkType) {
        // filter by isInstance(networkType.pathClass())
        var foundMarkupPaths = Linked.copy(
                rawConnections.values().stream()
                        .filter(p -> networkType.pathClass().isInstance(p.el))
                        .toList());

        // connect paths at shared end points or schedule splits where an end touches the middle of a peer

        GPrecisionPoint pAStart = new GPrecisionPoint();
        // Scratch points reused for every pair: the end points of both paths, the closest point of
        // the latest test and the closest point kept for the smallest distance.
        GPrecisionPoint pAEnd = new GPrecisionPoint();
        GPrecisionPoint pBStart = new GPrecisionPoint();
        GPrecisionPoint pBEnd = new GPrecisionPoint();
        GPrecisionPoint aToB = new GPrecisionPoint();
        GPrecisionPoint closestPoint = new GPrecisionPoint();

        // collect whole-found splits for tasks...
        Map<Pair<IConnection, GPrecisionPoint>, SplitTask> splitTasks = new LinkedHashMap<>();
        // .. and affected Linked<IConnection> by a connection
        Map<IConnection, Linked<IConnection>> affectedConns = new LinkedHashMap<>();

        // Paths without successors add nothing here, but they can still appear as peers of other
        // paths.
        for (Linked<IConnection> pathALinked : foundMarkupPaths) {
            if (pathALinked.next.isEmpty()) {
                continue;
            }
            IConnection pathA = pathALinked.el;
            getPointAbsolute(pathA, 0, pAStart);
            getPointAbsolute(pathA, -1, pAEnd);

            for (Linked<IConnection> pathBLinked : pathALinked.next) {
                IConnection pathB = pathBLinked.el;
                getPointAbsolute(pathB, 0, pBStart);
                getPointAbsolute(pathB, -1, pBEnd);
                // Only the first and last vertices are used, so each path is treated as the
                // straight segment between its two ends.
                double minDist = Double.POSITIVE_INFINITY;

                // The four tests measure each end of one path to the segment of the other; the
                // smallest squared distance decides which end touches which path and where.
                double distAS = distSqToSegment(pAStart, pBStart, pBEnd, aToB);
                if (distAS < minDist) {
                    minDist = distAS;
                    closestPoint.setLocation(aToB);
                }
                double distAE = distSqToSegment(pAEnd, pBStart, pBEnd, aToB);
                if (distAE < minDist) {
                    minDist = distAE;
                    closestPoint.setLocation(aToB);
                }
                double distBS = distSqToSegment(pBStart, pAStart, pAEnd, aToB);
                if (distBS < minDist) {
                    minDist = distBS;
                    closestPoint.setLocation(aToB);
                }
                double distBE = distSqToSegment(pBEnd, pAStart, pAEnd, aToB);
                if (distBE < minDist) {
                    minDist = distBE;
                    closestPoint.setLocation(aToB);
                }

                // An end of A is closest to B: if the closest point is an end of B the paths are
                // linked directly, otherwise B is scheduled to be split at that point.
                if (minDist == distAS || minDist == distAE) {
                    // True when A's start touches, which puts the link on A's predecessor side and
                    // records A as a peer touching by its source.
                    boolean splitB = minDist == distAS;
                    // Example: A starting exactly at B's end gives connect(A, true, B, false), so
                    // B becomes a predecessor of A and A a successor of B.
                    if (closestPoint.equals(pBStart) || closestPoint.equals(pBEnd)) {
                        Linked.connect(affectedConns.computeIfAbsent(pathA, Linked::new), splitB,
                                affectedConns.computeIfAbsent(pathB, Linked::new), closestPoint.equals(pBStart));
                    } else {
                        // cut in split tasks
                        splitTasks.computeIfAbsent(Pair.with(pathB, new GPrecisionPoint(closestPoint)),
                                        k -> new SplitTask(k.getValue0(), k.getValue1()))
                                .addPeer(pathA, splitB);
                    }

                } else if (minDist == distBS || minDist == distBE) {
                    // Mirror case: an end of B is closest to A, with the roles of the two paths
                    // swapped.
                    boolean splitB = minDist == distBS;
                    if (closestPoint.equals(pAStart) || closestPoint.equals(pAEnd)) {
                        Linked.connect(affectedConns.computeIfAbsent(pathB, Linked::new), splitB,
                                affectedConns.computeIfAbsent(pathA, Linked::new), closestPoint.equals(pAStart));
                    } else {
                        // cut in split tasks
                        splitTasks.computeIfAbsent(Pair.with(pathA, new GPrecisionPoint(closestPoint)),
                                        k -> new SplitTask(k.getValue0(), k.getValue1()))
                                .addPeer(pathB, splitB);
                    }
                }
            }
        }

        // execute split tasks
        Queue<SplitTask> laterTasks = new LinkedList<>(splitTasks.values());

        // Tasks run in the order they were found; tasks for a path that was already split are
        // queued again for the new part, so the queue can grow while it drains.
        SplitTask task;
        while ((task = laterTasks.poll()) != null) {
            IConnection conn = task.pathToSplit();
            GPrecisionPoint point = task.splitPoint();

            // Null when the point is not on the current segment, for example after an earlier
            // split shortened the path; the task is then dropped.
            IConnection splitA = trySplitPathIfOnSegment(conn, point, networkType);
            if (splitA == null) {
                continue;
            }

            // computeIfAbsent adds paths that had no direct link yet, so split paths and their new
            // parts appear in the result.
            Linked<IConnection> orgConnLinked = affectedConns.computeIfAbsent(conn, Linked::new);
            Linked<IConnection> splitALinked = affectedConns.computeIfAbsent(splitA, Linked::new);

            // make copy of peers and immediately clear original's peers
            splitALinked.next.addAll(orgConnLinked.next);
            // Each old successor now refers to the new part instead of the original.
            for (Linked<IConnection> del : orgConnLinked.next) {
                del.changePeer(orgConnLinked, splitALinked);
            }
            orgConnLinked.next.clear();

            // connect both splitted elems
            Linked.connect(orgConnLinked, false, splitALinked, true);

            // setup updated relations for new pairs
            for (IConnection asSource : task.peersConnectedBySource()) {
                // Links a peer whose start touches the cut to both halves; the boolean flags
                // choose which side of each node receives the link.
                Linked<IConnection> peerLinked = affectedConns.computeIfAbsent(asSource, Linked::new);
                Linked.connect(orgConnLinked, false, peerLinked, true);  // peer is a source
                Linked.connect(splitALinked, true, peerLinked, true);
            }
            for (IConnection asTarget : task.peersConnectedByTarget()) {
                Linked<IConnection> peerLinked = affectedConns.computeIfAbsent(asTarget, Linked::new);
                Linked.connect(orgConnLinked, false, peerLinked, false); // peer is a target
                Linked.connect(splitALinked, true, peerLinked, false);
            }

            // tasks for the original path are also queued for the new split part
            List<SplitTask> refixedTasks = laterTasks.stream()
                    .filter(op -> op.pathToSplit() == conn)
                    .map(op -> new SplitTask(splitA, new GPrecisionPoint(op.splitPoint()),
                            new LinkedList<>(op.peersConnectedBySource()), // because they may be updated later
                            new LinkedList<>(op.peersConnectedByTarget())))
                    .toList();
            // Added at the tail, so they run after the tasks already queued; each copy has its own
            // point and peer lists.
            laterTasks.addAll(refixedTasks);
        }


        // The result holds only paths that were linked or split here, so a listed path that
        // touches no peer is not returned.
        return affectedConns.values();
    }

    /**
     * A pending cut of one path at one point, with the peers whose start (by source) or end (by
     * target) touches that point.
     */
    private record SplitTask(IConnection pathToSplit, GPrecisionPoint splitPoint,
                             List<IConnection> peersConnectedBySource, List<IConnection> peersConnectedByTarget) {

        SplitTask(IConnection pathToSplit, GPrecisionPoint splitPoint) {
            this(pathToSplit, splitPoint, new LinkedList<>(), new LinkedList<>());
        }

        /**
         * Returns this so that computeIfAbsent(...).addPeer(...) can be chained.
         */
        SplitTask addPeer(IConnection peer, boolean bySource) {
            (bySource ? peersConnectedBySource : peersConnectedByTarget).add(peer);
            return this;
        }
    }

    /**
     * Cuts a path at a point on its end-to-end segment: the original keeps the part up to the
     * point, and a new path of the network's path class runs from the point to the old end and is
     * returned; null when the point is off the segment or the element cannot be created.
     */
    private IConnection trySplitPathIfOnSegment(IConnection conn, GPrecisionPoint splitPoint, NetworkType networkType) {
        GPrecisionPoint pAStart = new GPrecisionPoint();
        GPrecisionPoint pAEnd = new GPrecisionPoint();
        getPointAbsolute(conn, 0, pAStart);
        getPointAbsolute(conn, -1, pAEnd);

        // split only if the point lies on the segment
        if (distSqToSegment(splitPoint, pAStart, pAEnd, null) > 0.001) {
            return null;
        }
        // Shortens the original while splitPoint is still absolute; setPointAbsolute converts the
        // point and restores it before returning.
        setPointAbsolute(conn, -1, splitPoint);

        // create clone of connection (by networkType.pathClass())
        OMAbstractGraphicalElement cloneElem;
        try {
            @SuppressWarnings("unchecked")
            OMAbstractGraphicalElement elem = (OMAbstractGraphicalElement) elementManager.createElement(agent,
                    agent,
                    InternalPythonAPIUtils.getOMItfcSimpleName(networkType.pathClass()));

            cloneElem = elem;
        } catch (Exception e) {
            exceptions.add(e);
            return null;
        }

        // The new path takes a free name derived from the original's name, so names stay unique in
        // the agent.
        cloneElem.setName(agent.getFreeElementName(InternalPythonAPIUtils.getAMEName(conn)));
        IConnection addedPath = (IConnection) cloneElem;

        // place at coordinates
        cloneElem.setX(splitPoint.getX()); // translation offset
        cloneElem.setY(splitPoint.getY());

        // end point relative to the split point
        pAEnd.setX(pAEnd.getX() - splitPoint.getX());
        pAEnd.setY(pAEnd.getY() - splitPoint.getY());

        // set coordinates for a new path
        splitPoint.setX(0);
        splitPoint.setY(0);
        // splitPoint was zeroed above, so the new path starts at its own origin and ends at the
        // old end relative to it; the caller's point object is left at (0, 0).
        doWithPointList(addedPath, points -> {
            points.removeAllPoints();
            addPoint(points, splitPoint);
            addPoint(points, pAEnd);
        });


        return addedPath;
    }

    // squared distance from aPoint to segment sPoint-ePoint; the closest point is stored to result if it is not null
    private double distSqToSegment(GPrecisionPoint aPoint, GPrecisionPoint sPoint, GPrecisionPoint ePoint, GPrecisionPoint result) {
        // direction
        double dx = ePoint.getX() - sPoint.getX();
        // Example: point (5, 3) against segment (0, 0)-(10, 0) projects to 5, inside the segment,
        // so the closest point is (5, 0) and the squared distance is 9.
        double dy = ePoint.getY() - sPoint.getY();
        double length = Utilities.getLength(dx, dy);

        // Normalising the direction makes the projection a length along the segment that can be
        // compared with length.
        dx /= length;
        dy /= length;

        // vector from segment start to aPoint
        double aToSx = aPoint.getX() - sPoint.getX();
        double aToSy = aPoint.getY() - sPoint.getY();

        double projection = (aToSx * dx) + (aToSy * dy);

        // closest point on the segment
        double x, y;
        // Projections before the start or past the end are clamped to the nearer end point.
        if (projection <= 0.0) {
            x = sPoint.getX();
            y = sPoint.getY();
        } else if (projection >= length) {
            x = ePoint.getX();
            y = ePoint.getY();
        } else {
            x = sPoint.getX() + dx * projection;
            y = sPoint.getY() + dy * projection;
        }
        if (result != null) {
            result.setX(x);
            result.setY(y);
        }
        // Callers compare the result only with other squared distances or with a squared
        // tolerance, so no square root is taken.
        return Utilities.getDistanceSq(aPoint.getX(), aPoint.getY(), x, y);
    }

    /**
     * Returns paths used by the blocks of the network type, and their connections determined by the flowchart.
     *
     * @param rawBlocksMap Flowchart blocks defined in the model.
     * @param networkType  Base networkType which blocks are considered as a pair.
     * @return Linked elements for networkType.
     */
    private Collection<Linked<IConnection>> fixMarkupsBasedOnFlowcharts(Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> rawBlocksMap, NetworkType networkType) {
        // Works on a copy, so the raw block graph stays intact for the other network types.
        var filteredBlocks = Linked.copy(rawBlocksMap.values());
        // Keeps only start and move blocks of this type; every other block, end blocks included,
        // is removed and its predecessors are linked directly to its successors.
        this.filterBlocks(filteredBlocks, Set.of(networkType.blockStart(), networkType.blockMove()));
        printGraph(filteredBlocks, "Blocks, filtered to our-only");

        // puts element to the map grouped by same markup
        Map<IConnection, List<OMEmbeddedObject>> pathMap = new LinkedHashMap<>();
        // replace the blocks by the paths they use, creating missing paths
        var pathsMap = Linked.remap(filteredBlocks,
                t -> {
                    // Each block node is replaced by the path it uses; returning null drops the
                    // block and bridges its neighbours.
                    String pathName = networkType.getMarkup(t);
                    Class<? extends OMAbstractMarkup> pathClass = networkType.markupClass(t);
                    MarkupKind markupKind = networkType.markupKind(t);
                    if (markupKind == null) {
                        return null;
                    }
                    return switch (markupKind) {
                        case IN_NODE, NODE ->
                                throw new UnsupportedOperationException(
                                        "Space markup type used by block %s is not supported".formatted(t.getName()));
                        // A block pointing at a markup placed on a path maps to that markup's
                        // parent path.
                        case IN_PATH -> InternalPythonAPIUtils.ensureParentOf(elementByName, pathName, IConnection.class);
                        case PATH -> {
                            IConnection path;
                            // A path block without a named markup gets a new path of the block's
                            // class, placed 50 units below the block and named after it with the
                            // network suffix; the name is written back to the block.
                            if (pathName == null) {
                                var pathEl = ObjectModelFactory.newAME(pathClass, agent);
                                pathEl.setName(agent.getFreeElementName(t.getName() + networkType.pathNameSuffix()));
                                pathEl.setX(t.getX());
                                pathEl.setY(t.getY() + 50);
                                agent.addModelElement(pathEl);
                                path = (IConnection) pathEl;
                                networkType.setMarkup(t, pathEl.getName());
                            } else {
                                path = (IConnection) findByName(pathName);
                            }
                            pathMap.computeIfAbsent(path, k -> new ArrayList<>(1)).add(t);
                            yield path;
                        }
                    };
                });
        printGraph(pathsMap, "Paths, just after remapping from blocks");

        // merge nodes having the same path
        Linked.mergeByEqualElements(pathsMap);

        // Example: ConveyorEnter on c1, then Convey on c1, then Convey on c2 map to c1 -> c1 ->
        // c2; merging joins the two c1 nodes, drops the self-link this creates, and leaves c1 ->
        // c2.
        printGraph(pathsMap, "Paths, after merging duplicates");
        return pathsMap;
    }

    /**
     * A node still to be created: the paths ending at it and the paths starting from it, kept in
     * insertion order.
     */
    private static class FutureNode<T> {
        private final Set<T> incoming = new LinkedHashSet<>();
        private final Set<T> outgoing = new LinkedHashSet<>();
    }

    /**
     * Turns linked paths into shared FutureNodes keyed by path start and end, then creates one
     * node markup, or a set of spurs, per FutureNode and sets the sources and targets of the
     * paths.
     */
    private void createNodesAndConnect(
            Collection<Linked<IConnection>> pathsMap, NetworkType networkType) {

        // startMapping holds the node at each path's first point, and endMapping the node at its
        // last point.
        Map<IConnection, FutureNode<IConnection>> startMapping = new LinkedHashMap<>();
        Map<IConnection, FutureNode<IConnection>> endMapping = new LinkedHashMap<>();

        // generate futureNodes
        for (Linked<IConnection> thisPathLinked : pathsMap) {
            IConnection thisPath = thisPathLinked.el;
            // A peer that lists this path among its successors meets it with its end, so
            // endMapping is used; any other peer meets it with its start.
            Function<Linked<IConnection>, Map<IConnection, FutureNode<IConnection>>> from = rel -> rel.next.contains(thisPathLinked)
                    ? endMapping
                    : startMapping;

            // Same rule for the side of the node a peer joins: an upstream peer is incoming, any
            // other is outgoing.
            BiFunction<Linked<IConnection>, FutureNode<IConnection>, Set<IConnection>> to = (rel, node) -> rel.next.contains(thisPathLinked)
                    ? node.incoming
                    : node.outgoing;

            // Reuses a node already assigned to a predecessor on the meeting side, so paths
            // sharing a predecessor end up on one node.
            if (!thisPathLinked.prev.isEmpty()) {
                FutureNode<IConnection> futureNode = thisPathLinked.prev.stream()
                        .map(rel -> from.apply(rel).get(rel.el))
                        .filter(Objects::nonNull)
                        .findFirst()
                        .orElseGet(FutureNode::new);

                startMapping.put(thisPath, futureNode);
                futureNode.outgoing.add(thisPath);
                for (Linked<IConnection> pathPeer : thisPathLinked.prev) {
                    IConnection peerPath = pathPeer.el;
                    // Reassigning a peer moves it: it is removed from the node it had before and
                    // added to this one, which can leave the old node with fewer paths.
                    var removed = from.apply(pathPeer).put(peerPath, futureNode);
                    // Already on this node, so nothing has to move.
                    if (removed == futureNode) {
                        continue;
                    }
                    if (removed != null) {
                        to.apply(pathPeer, removed).remove(peerPath);
                    }
                    to.apply(pathPeer, futureNode).add(peerPath);
                }
            }

            // Same process for the end of the path and its successors.
            if (!thisPathLinked.next.isEmpty()) {
                FutureNode<IConnection> futureNode = thisPathLinked.next.stream()
                        .map(rel -> from.apply(rel).get(rel.el))
                        .filter(Objects::nonNull)
                        .findFirst()
                        .orElseGet(FutureNode::new);

                endMapping.put(thisPath, futureNode);
                futureNode.incoming.add(thisPath);
                for (Linked<IConnection> pathPeer : thisPathLinked.next) {
                    IConnection peerPath = pathPeer.el;
                    var removed = from.apply(pathPeer).put(peerPath, futureNode);
                    if (removed == futureNode) {
                        continue;
                    }
                    if (removed != null) {
                        to.apply(pathPeer, removed).remove(peerPath);
                    }
                    to.apply(pathPeer, futureNode).add(peerPath);
                }
            }
        }

        // create markup nodes (or spurs) for the future nodes
        Stream.of(startMapping, endMapping)
                .map(Map::values)
                .flatMap(Collection::stream)
                .distinct()
                .forEach(futureNode -> {
                    // A conveyor node needs paths on both sides; a one-sided future node is
                    // skipped with a warning and no markup is created.
                    if (networkType == NETWORK_CONVEYOR && (futureNode.incoming.isEmpty() || futureNode.outgoing.isEmpty())) {
                        PythonServiceHost.logWarning("Zero incoming or outgoing connections in FutureNode");
                        return;
                    }

                    // One incoming conveyor splitting into more than two becomes spurs on that
                    // conveyor, one per outgoing conveyor, instead of a node; with two outgoing
                    // conveyors a default node is still created.
                    if (networkType == NETWORK_CONVEYOR
                            && futureNode.incoming.size() == 1
                            && futureNode.outgoing.size() > 2) {
                        IConnection incoming = InternalPythonAPIUtils.firstFrom(futureNode.incoming);
                        for (IConnection outgoing : futureNode.outgoing) {
                            OMConveyorSpur spur = (OMConveyorSpur) ObjectModelFactory.newAME(OMConveyorSpur.class, agent);
                            ((IContainer) incoming).addModelElement(spur);

                            outgoing.setSource(spur);
                        }
                        return;
                    }

                    // The node goes directly into the agent; restructureNetworks later moves it
                    // into a network.
                    OMAbstractMarkup node = (OMAbstractMarkup) ObjectModelFactory.newAME(networkType.nodeDefaultClass(), agent);
                    IConnectable nodeConnectable = (IConnectable) node;
                    agent.addModelElement(node);

                    for (IConnection inceoming : futureNode.incoming) {
                        inceoming.setTarget(nodeConnectable);
                    }
                    for (IConnection outgoing : futureNode.outgoing) {
                        outgoing.setSource(nodeConnectable);
                    }
                });
    }

    // groups connected nodes and paths into networks and removes unused networks
    private void restructureNetworks(NetworkType networkType) {
        // Path and node markups of this type; markups of other classes can still join a group
        // through the peer walk below.
        List<OMAbstractMarkup> markups = findElementsInAgent(networkType);
        Collection<Set<OMAbstractMarkup>> relations = new ArrayList<>();
        Set<OMAbstractMarkup> analyzedMarkups = new HashSet<>();

        // collect groups of connected markups
        for (OMAbstractMarkup staticmarkup : markups) {
            if (analyzedMarkups.contains(staticmarkup)) {
                continue;
            }

            // Breadth-first walk over sources, targets, connections, spurs and spur parents;
            // analyzedMarkups is shared, so each markup joins exactly one group.
            Set<OMAbstractMarkup> level = new LinkedHashSet<>();
            Queue<OMAbstractMarkup> toCheck = new LinkedList<>();
            toCheck.add(staticmarkup);
            while (!toCheck.isEmpty()) {
                OMAbstractMarkup markup = toCheck.poll();
                // add returns false for a markup that is already grouped, so a markup reached
                // twice is expanded once.
                if (analyzedMarkups.add(markup)) {
                    level.add(markup);
                    getPeers(markup)
                            .filter(OMAbstractMarkup.class::isInstance)
                            .map(OMAbstractMarkup.class::cast)
                            .forEach(toCheck::add);
                }
            }
            relations.add(level);
        }

        // Networks that received a group; every other network of this class found in the agent is
        // deleted afterwards.
        Set<OMAbstractMarkupAggregator<?>> markupAggregators = new HashSet<>();

        for (Set<OMAbstractMarkup> relation : new LinkedHashSet<>(relations)) {
            // each group goes to the first network found among its members
            OMAbstractMarkupAggregator<?> network = relation.stream()
                    .map(this::getNetwork)
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
            if (network == null) {
                // there is no network, so need to create one in the agent
                network = (OMAbstractMarkupAggregator<?>) ObjectModelFactory.newAME(networkType.networkClass(), agent);
                agent.addModelElement(network);
            }
            markupAggregators.add(network);

            for (OMAbstractMarkup elem : relation) {
                OMAbstractModelElement elemParent = elem.getParent();
                // Only markups placed directly in an aggregator or in the agent are moved into the
                // group's network; markups with any other parent keep it.
                if (elemParent != network && (elemParent instanceof OMAbstractMarkupAggregator || elemParent instanceof OMActiveObjectClass)) {
                    ((IContainer) elemParent).removeModelElement(elem);
                    network.addModelElement(elem);
                }
            }
        }

        // delete networks left unused
        @SuppressWarnings("unchecked")
        List<OMAbstractMarkupAggregator<?>> gELs = (List<OMAbstractMarkupAggregator<?>>) ObjModelUtils.findElements(agent,
                Set.of(networkType.networkClass()), true, Set.of(OMLevel.class), true);
        // Runs after all groups are placed, so only networks that no group chose are deleted.
        for (OMAbstractMarkupAggregator<?> groupElement : gELs) {
            if (!markupAggregators.contains(groupElement)) {
                ((IContainer) groupElement.getParent()).removeModelElement(groupElement);
            }
        }
    }

    /**
     * Path and node-base markups of this network type, found in the agent through
     * ObjModelUtils.findElements.
     */
    private List<OMAbstractMarkup> findElementsInAgent(NetworkType networkType) {
        @SuppressWarnings("unchecked")
        List<OMAbstractMarkup> markups = (List<OMAbstractMarkup>) ObjModelUtils.findElements(agent,
                Set.of(networkType.pathClass(), networkType.nodeBaseClass()), true,
                Set.of(OMLevel.class, networkType.networkClass()), true);
        return markups;
    }

    /**
     * Places network nodes at the ends of their paths and moves the path ends near the nodes.
     *
     * @param networkType type of network
     */
    private void layoutNodesAndPathEnds(NetworkType networkType) {
        // For each node inside a network, chooses a position from the ends of its incoming paths
        // and the starts of its outgoing paths, then moves those path ends to stop nodeRadius
        // short of it.
        @SuppressWarnings("unchecked")
        List<OMAbstractMarkupAggregator<?>> networks = (List<OMAbstractMarkupAggregator<?>>) ObjModelUtils.findElements(agent,
                Set.of(networkType.networkClass()),
                true,
                Set.of(OMLevel.class),
                true);


        // Scratch points reused for every node: the sum of positions, the point just read, and the
        // previous point read.
        GPrecisionPoint abPoint = new GPrecisionPoint();
        GPrecisionPoint onPath = new GPrecisionPoint();
        GPrecisionPoint lastOnPath = new GPrecisionPoint();

        // place nodes of each network
        for (var network : networks) {
            @SuppressWarnings("unchecked")
            List<OMAbstractAnimationLayerElement> elements = (List<OMAbstractAnimationLayerElement>) network.getAnimationLayerElements();
            for (var element : elements) {
                // Only nodes are placed; paths and in-path markups of the network are skipped.
                if (!(element instanceof OMAbstractMarkup markup) || networkType.markupKind(markup) != MarkupKind.NODE) {
                    continue;
                }

                IConnectable node = (IConnectable) markup;
                Collection<IConnection> inc = node.getIncomingConnections();
                Collection<IConnection> out = node.getOutgoingConnections();

                // A node without connections has no paths to align to, so it keeps its position.
                if (inc.isEmpty() && out.isEmpty()) {
                    Logger.warning("Disconnected node '%s' in the network", InternalPythonAPIUtils.formatName(markup));
                    continue;
                } else if (networkType == NETWORK_CONVEYOR && (inc.isEmpty() || out.isEmpty())) {
                    if (element instanceof OMConveyorSpur) {

                        List<IConnection> connections = List.of(((IConnection) element.getParent()));
                        if (inc.isEmpty()) {
                            inc = connections;
                        } else {
                            out = connections;
                        }
                        // spurs are not laid out here
                        continue;
                    } else {
                        Logger.warning("Disconnected node '%s' in the network", InternalPythonAPIUtils.formatName(markup));
                        continue;
                    }
                }
                // abPoint collects the sum of all path points read below; the sum is used only
                // when neither side agrees on a single point.
                abPoint.setPreciseLocation(0.0, 0.0);
                // Both statements run, so abPoint ends up holding the total of all incoming ends
                // and outgoing starts of the non-empty sides; true means every point of that side
                // was identical.
                boolean pointingFrom = !inc.isEmpty() && sumAllPoints(inc, -1, abPoint, onPath, lastOnPath);
                boolean pointingTo = !out.isEmpty() && sumAllPoints(out, 0, abPoint, onPath, lastOnPath);

                // When all incoming paths already end at one point, the node is placed exactly
                // there.
                if (pointingFrom) {
                    getPointAbsolute(InternalPythonAPIUtils.firstFrom(inc), -1, abPoint);

                    // On rail, a switch fanning out to several tracks is placed 10 units back from
                    // the shared end, along the incoming track's last segment.
                    if (networkType == NETWORK_RAIL && out.size() > 1) {
                        // step back from the shared path end along the path
                        getPointAbsolute(InternalPythonAPIUtils.firstFrom(inc), -2, onPath);
                        moveTowards(abPoint, onPath, 10.0);
                    }
                } else if (pointingTo) {
                    // Otherwise, when all outgoing paths start at one point, the node is placed
                    // there, with the same rail shift along the first segment when several tracks
                    // merge.
                    getPointAbsolute(InternalPythonAPIUtils.firstFrom(out), 0, abPoint);

                    if (networkType == NETWORK_RAIL && inc.size() > 1) {
                        getPointAbsolute(InternalPythonAPIUtils.firstFrom(out), 1, onPath);
                        moveTowards(abPoint, onPath, 10.0);
                    }
                } else {
                    // Example: incoming ends (0, 0) and (100, 0) with outgoing start (50, 90) sum
                    // to (150, 90) over 3 points, so the node goes to (50, 30).
                    int count = inc.size() + out.size();
                    abPoint.setX(abPoint.getX() / count);
                    abPoint.setY(abPoint.getY() / count);
                }

                // The node position is set first, because fixPathEnds and fixPathStarts aim at
                // abPoint.
                markup.setX(abPoint.getX());
                markup.setY(abPoint.getY());

                // move path ends near the node
                fixPathEnds(inc, abPoint, networkType.nodeRadius());
                // move path starts near the node
                fixPathStarts(out, abPoint, networkType.nodeRadius());
            }
        }
    }

    /**
     * Moves abPoint distance units along the line towards onPath; from (0, 0) towards (100, 0)
     * with distance 10 it gives (10, 0).
     */
    private void moveTowards(GPrecisionPoint abPoint, GPrecisionPoint onPath, double distance) {
        double full = GeometryUtils.getDistance(abPoint, onPath);
        double ratio = distance / full;

        abPoint.setX((int) (abPoint.getX() * (1.0 - ratio) + onPath.getX() * ratio));
        abPoint.setY((int) (abPoint.getY() * (1.0 - ratio) + onPath.getY() * ratio));
    }

    /**
     * Adds the absolute points read from the paths to {@code acc}.
     *
     * @return true if the points read from all paths are the same
     */
    private static boolean sumAllPoints(Collection<IConnection> items, int pointToReadFromPath,
                                        GPrecisionPoint acc, GPrecisionPoint pathPoint, GPrecisionPoint lastOnPath
    ) {
        // Starts true and turns false at the first point that differs from the one read before it.
        boolean allRelative = true;
        boolean hasLast = false;
        for (IConnection item : items) {
            getPointAbsolute(item, pointToReadFromPath, pathPoint);
            if (allRelative && hasLast && !lastOnPath.equals(pathPoint)) {
                allRelative = false;
            }
            lastOnPath.setPreciseLocation(pathPoint);
            hasLast = true;
            add(pathPoint, acc);
        }
        return allRelative;
    }

    /**
     * Mirror of fixPathEnds for the first vertex: a start within 50 of the node is replaced by a
     * point length short of the node on the line from the second vertex; otherwise a new first
     * vertex is inserted.
     */
    private void fixPathStarts(Collection<IConnection> spurs, OMPoint2D abPoint, int length) {
        GPrecisionPoint onPath = new GPrecisionPoint();
        GPrecisionPoint suggested = new GPrecisionPoint();
        for (IConnection path : spurs) {
            getPointAbsolute(path, 0, onPath);
            if (ShapeMath.getDistance(abPoint, onPath) < 50.0) {
                getPointAbsolute(path, 1, onPath);
                suggestPointNearby(onPath, abPoint, length, suggested);
                makeRelative(path, suggested);
                doWithPointList(path, points -> setPoint(points, suggested, 0));
            } else {
                suggestPointNearby(onPath, abPoint, length, suggested);
                makeRelative(path, suggested);
                doWithPointList(path, points -> insertPoint(points, suggested, 0));
            }
        }
    }

    /**
     * Moves the last point of each path near {@code abPoint} if the path ends closer than 50 to it,
     * otherwise appends a new point near {@code abPoint}.
     */
    private void fixPathEnds(Collection<IConnection> spurs, OMPoint2D abPoint, int length) {

        GPrecisionPoint onPath = new GPrecisionPoint();
        GPrecisionPoint suggested = new GPrecisionPoint();
        for (IConnection path : spurs) {
            getPointAbsolute(path, -1, onPath);
            // Example with length 20 and a node at (100, 0): an end at (90, 0) is within 50, so a
            // second-to-last vertex at (0, 0) gives a new end at (80, 0); an end at (0, 0) is 100
            // away, so (80, 0) is appended.
            if (ShapeMath.getDistance(abPoint, onPath) < 50.0) {
                getPointAbsolute(path, -2, onPath);
                suggestPointNearby(onPath, abPoint, length, suggested);
                makeRelative(path, suggested);
                // The suggested point is made relative to the path before it is stored.
                doWithPointList(path, points -> setPoint(points, suggested, -1));
            } else {
                suggestPointNearby(onPath, abPoint, length, suggested);
                makeRelative(path, suggested);
                doWithPointList(path, points -> addPoint(points, suggested));
            }
        }
    }

    /**
     * Writes one vertex as three identical entries; index counts vertices and negative values
     * count from the end, so -1 with 12 entries writes entries 9 to 11.
     */
    private static void setPoint(OMPointList points, GPrecisionPoint up, int index) {
        int oIndex = index * 3;
        if (oIndex < 0) {
            oIndex += points.size();
        }
        points.setPoint(up, oIndex++);
        points.setPoint(up, oIndex++);
        points.setPoint(up, oIndex++);
    }

    /**
     * Use this when "up" is in absolute coordinates, instead of setPoint()
     */
    private static void setPointAbsolute(IConnection path, int index, OMPoint2D up) {
        // Edits the path's current list and stores it with setPointList; up is changed only during
        // the call and holds its absolute value again on return.
        IPolylineModel lined = (IPolylineModel) path;
        OMPointList points = lined.getPointList();

        int oIndex = index * 3;
        if (oIndex < 0) {
            oIndex += points.size();
        }

        double x = up.getX();
        double y = up.getY();
        makeRelative(path, up); // temporarily relative, restored below
        points.setPoint(up, oIndex++);
        points.setPoint(up, oIndex++);
        points.setPoint(up, oIndex++);
        up.setX(x);
        up.setY(y);

        lined.setPointList(points);
    }

    /**
     * Inserts three identical entries ahead of vertex index, so the new vertex starts with all
     * three of its entries equal.
     */
    private static void insertPoint(GPrecisionPointList<OMPoint2D> points, GPrecisionPoint up, int index) {
        int oIndex = index * 3;
        if (oIndex < 0) {
            oIndex += points.size();
        }
        points.insertPoint(up, oIndex++);
        points.insertPoint(up, oIndex++);
        points.insertPoint(up, oIndex++);
    }

    /**
     * Appends a vertex after the last one as three identical entries.
     */
    private static void addPoint(GPrecisionPointList<? extends OMPoint2D> points, GPrecisionPoint up) {
        points.addPoint(up);
        points.addPoint(up);
        points.addPoint(up);
    }

    /**
     * Sets result to the point length units short of suggestedNearby on the line from pathEnd;
     * pathEnd (0, 0), target (100, 0) and length 20 give fraction 0.8 and result (80, 0); a length
     * above the distance makes the fraction negative and puts the result behind pathEnd.
     */
    private void suggestPointNearby(OMPoint2D pathEnd, OMPoint2D suggestedNearby, double length, OMPoint2D result) {
        // vector from pathEnd to suggested.
        double vX = suggestedNearby.getX() - pathEnd.getX();
        double vY = suggestedNearby.getY() - pathEnd.getY();

        // length of the vector
        double vLen = Utilities.getLength(vX, vY);

        // what part of the vector to keep.
        double fraction = 1 - length / vLen;

        // point at that fraction from pathEnd towards suggestedNearby
        result.setX(pathEnd.getX() + fraction * vX);
        result.setY(pathEnd.getY() + fraction * vY);
    }

    /**
     * Reads vertex index of the path into result in absolute coordinates and returns result, so a
     * call can be used as an expression.
     */
    private static <T extends OMPoint2D> T getPointAbsolute(IConnection path, int index, T result) {
        IPolylineModel lined = (IPolylineModel) path;
        OMPointList points2D = lined.getPointList();

        // Example with 12 entries: index 1 reads entry 3, -1 reads entry 9 and -2 reads entry 6.
        int oIndex = index * 3;
        if (oIndex < 0) {
            oIndex += points2D.size();
        }
        points2D.get(result, oIndex);
        makeAbsolute(path, result);
        return result;
    }

    /**
     * Copies the path's entries into a new 3D list, lets updater edit the copy and stores it with
     * setPointList, so edits reach the path only through that call.
     */
    private <T extends OMPoint2D> void doWithPointList(IConnection path, Consumer<GPrecisionPointList<T>> updater) {
        IPolylineModel lined = (IPolylineModel) path;
        @SuppressWarnings("unchecked")
        GPrecisionPointList<T> points = (GPrecisionPointList<T>) (GPrecisionPointList) new GPointList3D();
        lined.getPointList().forEach(points::addPoint);

        updater.accept(points);

        lined.setPointList(points);
    }

    /**
     * Path points are stored relative to the path element's position; this adds that position, and
     * makeRelative subtracts it.
     */
    private static <T extends OMPoint2D> void makeAbsolute(IConnection path, T point) {
        OMAbstractGraphicalElement pathEl = (OMAbstractGraphicalElement) path;
        point.setX(point.getX() + pathEl.getX());
        point.setY(point.getY() + pathEl.getY());
    }

    private static <T extends OMPoint2D> void makeRelative(IConnection path, T point) {
        OMAbstractGraphicalElement pathEl = (OMAbstractGraphicalElement) path;
        point.setX(point.getX() - pathEl.getX());
        point.setY(point.getY() - pathEl.getY());
    }

    /**
     * Adds {@code point} to {@code resPoint}.
     */
    private static void add(OMPoint2D point, OMPoint2D resPoint) {
        resPoint.setX(resPoint.getX() + point.getX());
        resPoint.setY(resPoint.getY() + point.getY());
    }

    /*
     * Lays out the conveyor, its spur conveyors and the conveyors following its target.
     */
    private void layoutConveyor(OMConveyor conveyor,
                                double xTranslation, double yTranslation,
                                double xStart, double yStart,
                                Set<OMAbstractGraphicalElement> refactored) {
        if (!refactored.add(conveyor)) {
            return;
        }
        conveyor.setX(xTranslation);
        conveyor.setY(yTranslation);

        List<OMConveyorSpur> spurList = conveyor.getChildren().stream()
                .filter(OMConveyorSpur.class::isInstance)
                .map(OMConveyorSpur.class::cast)
                .toList();
        int length = 100 + spurList.size() * 50;

        GPointList3D points = new GPointList3D();
        points.addPoint(0, 0);
        points.addPoint(-25, 0);
        points.addPoint(25, 0);
        if (xStart != 0 || yStart != 0) {
            points.addPoint(xStart, yStart);
            points.addPoint(xStart - 25, yStart);
            points.addPoint(xStart + 25, yStart);
        }
        points.addPoint(xStart + length, yStart);
        points.addPoint(xStart + length - 25, yStart);


        int spurX = 50;
        int spurXStart = 50;
        int spurYStart = spurList.size() * 50;
        for (OMConveyorSpur spur : spurList) {
            spur.setOffset(spurX);
            layoutConveyor(
                    (OMConveyor) InternalPythonAPIUtils.firstFrom(spur.getOutgoingConnections()),
                    xTranslation + spurX, yTranslation + 10,
                    spurXStart, spurYStart, refactored);
            spurX += 50;
            spurYStart -= 50;
        }

        IConnectable target = conveyor.getTarget();
        if (target instanceof OMAbstractGraphicalElement t) {
            if (refactored.add(t)) {
                t.setX(xTranslation + length);
                t.setY(yTranslation);
            } else {
                points.addPoint(xStart + length + 25, yStart);
                points.addPoint(t.getX() - xTranslation, t.getY() - yTranslation);
                points.addPoint(t.getX() - xTranslation - 25, t.getY() - yTranslation);
            }

            int nextXStart = 0;
            int nextYStart = 0;
            for (IConnection conveyor2 : conveyor.getTarget().getOutgoingConnections()) {
                if (conveyor2 instanceof OMConveyor conveyor2b) {
                    layoutConveyor(
                            conveyor2b,
                            t.getX(), t.getY(),
                            nextXStart, nextYStart, refactored);
                    nextXStart = 50;
                    nextYStart += 50;
                }
            }
        }

        points.addPoint(0, 0);

        conveyor.setPointList(points);
    }

    /**
     * Networks are aggregators other than levels; a markup placed directly in a level or in the
     * agent has no network here.
     */
    private OMAbstractMarkupAggregator<?> getNetwork(OMAbstractModelElement markup) {
        OMAbstractModelElement parent = markup.getParent();
        return parent instanceof OMAbstractMarkupAggregator<?> network && !(parent instanceof OMLevel) ? network : null;
    }

    /**
     * @return ends of the connection, connections of the node, spurs of the conveyor and the parent of the spur
     */
    private Stream<?> getPeers(OMAbstractMarkup markup) {
        // Joins four streams; the last two add the connectable children of a conveyor and the
        // parent of a spur, which keeps spurs in their conveyor's group.
        return UtilitiesStream.streamOfElements(
                markup instanceof IConnection conn
                        ? Stream.of(conn.getSource(), conn.getTarget())
                        : Stream.empty(),
                markup instanceof IConnectable conn
                        ? UtilitiesStream.streamOfElements(
                        conn.getIncomingConnections(),
                        conn.getOutgoingConnections())
                        : Stream.empty(),
                markup instanceof OMConveyor conv
                        ? conv.getChildren().stream().filter(IConnectable.class::isInstance)
                        : Stream.empty(),
                markup instanceof OMConveyorSpur spur
                        ? Stream.of(spur.getParent())
                        : Stream.empty()
        );
    }

    /**
     * Removes blocks whose type is not in supported from the graph, linking their neighbours
     * directly so the chains stay intact.
     */
    private void filterBlocks(Collection<Linked<OMEmbeddedObject>> linked,
                              Set<String> supported) {
        Linked.filter(linked, v -> supported.contains(InternalPythonAPIUtils.getBlockType(v)));
    }

    /**
     * Blocks with neither predecessor nor successor are removed from the map and deleted from the
     * agent, so later steps never see them.
     */
    private void removeHangingBlocks(OMActiveObjectClass agent,
                                     Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> map) {
        for (var iter = map.values().iterator(); iter.hasNext(); ) {
            Linked<OMEmbeddedObject> linked = iter.next();
            if (linked.prev.isEmpty() && linked.next.isEmpty()) {
                iter.remove();
                agent.removeModelElement(linked.el);
            }
        }
    }

    /**
     * Builds the block graph: one node per resolved flowchart block with ports, and a link from
     * the block owning the out port to the block owning the in port for each connector between
     * port references.
     */
    public Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> analyzeLinkedBlocks() {
        Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> map = new LinkedHashMap<>();

        // Initialize the map with flowchart blocks having ports
        for (OMEmbeddedObject embObj : agent.getEmbeddedObjects()) {
            if (embObj.getAocReference().isResolved()
                    && embObj.getAocReference().getElement().isFlowchartBlock()
                    && !embObj.getAocReference().getElement().getPorts().isEmpty()) {
                map.put(embObj, new Linked<>(embObj));
            }
        }

        // Process connectors
        Iterator<? extends OMConnector> iterator = List.copyOf(agent.getConnectors()).iterator();
        // Iterates over a copy because connectors are removed from the agent inside the loop.
        while (iterator.hasNext()) {
            OMConnector connector = iterator.next();
            IConnectable source = connector.getSource();
            if (!(source instanceof OMEmbeddedConnectableReference<?> connectSource)) {
                continue;
            }
            IConnectable target = connector.getTarget();
            if (!(target instanceof OMEmbeddedConnectableReference<?> connectTarget)) {
                continue;
            }
            InternalPythonAPIUtils.PortType sourcePortType = getPortType(connectSource);
            InternalPythonAPIUtils.PortType targetPortType = getPortType(connectTarget);
            // A connector joining two ports of the same direction gives no flow direction, so it
            // is deleted from the agent.
            if (sourcePortType == targetPortType) {
                agent.removeModelElement(connector);
                continue;
            }

            // The out port's block becomes the predecessor; when the source reference is the in
            // port, source and target swap roles.
            OMEmbeddedObject srcObj = (sourcePortType == InternalPythonAPIUtils.PortType.OUT
                    ? connectSource
                    : connectTarget).getEmbeddedObject();

            OMEmbeddedObject tgtObj = (sourcePortType == InternalPythonAPIUtils.PortType.IN
                    ? connectSource
                    : connectTarget).getEmbeddedObject();

            Linked<OMEmbeddedObject> parentLinked = map.get(srcObj);

            Linked<OMEmbeddedObject> childLinked = map.get(tgtObj);

            // A second connector between the same two blocks in the same direction is deleted from
            // the agent.
            if (parentLinked.next.contains(childLinked)) {
                agent.removeModelElement(connector);
                continue;
            }

            // Update relationships
            parentLinked.next.add(childLinked);
            childLinked.prev.add(parentLinked);
        }

        return map;
    }

    /**
     * Builds the graph of path markups of all network types from element_connections, linking from
     * to to; unknown names are reported and skipped.
     */
    private Map<IConnection, Linked<IConnection>> analyzeLinkedElements() {
        Set<Class<?>> restrictRoot =
                Stream.concat(Stream.of(OMLevel.class),
                                NETWORK_TYPES.stream().map(NetworkType::networkClass))
                        .collect(Collectors.toSet());
        Set<Class<? extends OMAbstractMarkup>> byClasses =
                NETWORK_TYPES.stream().map(NetworkType::pathClass)
                        .collect(Collectors.toSet());
        // Keyed by element name so the string names in element_connections can be resolved.
        Map<String, Linked<IConnection>> linkedByNames =
                ObjModelUtils.findElements(agent, byClasses, true, restrictRoot, true)
                        .stream()
                        .map(IConnection.class::cast)
                        .collect(Collectors.toMap(
                                InternalPythonAPIUtils::getAMEName,
                                Linked::new));

        // Each connection adds the link on both nodes; a repeated connection collapses in the
        // sets.
        for (ElementConnection link : modelStructure.getElementConnections()) {
            Linked<IConnection> src = linkedByNames.get(link.getFrom());
            Linked<IConnection> tgt = linkedByNames.get(link.getTo());
            if (src == null) {
                exceptions.add(new Exception("Unknown element '%s' specified in element_connections".formatted(link.getFrom())));
                continue;
            }
            if (tgt == null) {
                exceptions.add(new Exception("Unknown element '%s' specified in element_connections".formatted(link.getTo())));
                continue;
            }
            src.next.add(tgt);
            tgt.prev.add(src);
        }
        // Re-keyed by the path element, the form in which postProcessNetworks passes it to
        // fixMarkupsBasedOnConnections.
        return linkedByNames.values().stream().collect(Collectors.toMap(k -> k.el, v -> v));
    }

    /**
     * Port directions are computed once per block class, cached in portTypesByAOC and then looked
     * up by the port's item name.
     */
    private InternalPythonAPIUtils.PortType getPortType(OMEmbeddedConnectableReference<?> _e) {
        return portTypesByAOC.computeIfAbsent(
                        // flowchart blocks must be active objects
                        (OMActiveObjectClass) _e.getEmbeddedObject().getAocReference().getElement(),
                        k -> InternalPythonAPIUtils.calcPortTypes(k, OMAbstractModelElement::getName))
                .get(_e.getItemName());
    }

    /**
     * Logs the graphs formed by the linked elements.
     */
    private static <T> void printGraph(Collection<Linked<T>> linkedCollection, String header) {
        StringBuilder builder = new StringBuilder();
        builder.append("AIMarkupPostProcessor.printGraph(): %s%n".formatted(header));
        // Each graph is a list of lines and each line a chain of nodes; the first node of the
        // first line names the graph in the log.
        List<List<List<Linked<T>>>> foundGraphs = AILinkedFormatter.formatGraph(linkedCollection);

        for (var graph : foundGraphs) {
            Linked<T> oneElement = graph.get(0).get(0);
            builder.append("- graph having '%s'%n".formatted(InternalPythonAPIUtils.formatDebugAMEName(oneElement.el)));

            for (var line : graph) {
                builder.append("\t- %s%n".formatted(
                        line.stream()
                                .map(p -> InternalPythonAPIUtils.formatDebugAMEName(p.el)
                                        + (InternalPythonAPIUtils.DEBUG_PRINT_HASHES() ? "#" + System.identityHashCode(p) : ""))
                                .collect(Collectors.joining(" -> "))));
            }
        }
        Logger.info(builder.toString());
    }

    private OMAbstractModelElement findByName(String name) {
        return InternalPythonAPIUtils.findByName(elementByName, name);
    }

    /**
     * A graph node holding one element with its predecessors and successors; links are stored on
     * both sides, and the static helpers copy, filter, remap and merge whole graphs while keeping
     * both sides in step.
     */
    static class Linked<T> {
        final T el;
        /**
         * LinkedHashSet keeps insertion order, which fixes the order of traversals and so the
         * order of created nodes and log lines.
         */
        final Set<Linked<T>> prev = new LinkedHashSet<>();
        final Set<Linked<T>> next = new LinkedHashSet<>();

        Linked(T el) {
            this.el = el;
        }

        /**
         * Replaces peer with to in whichever set holds it, checking prev first; only this node's
         * own sets change.
         */
        public void changePeer(Linked<T> peer, Linked<T> to) {
            if (prev.remove(peer)) {
                prev.add(to);
            } else if (next.remove(peer)) {
                next.add(to);
            }
        }

        /**
         * Identity remap: new nodes with the same elements and the same shape, so the copy can be
         * filtered and relinked without touching the original.
         */
        public static <T> Collection<Linked<T>> copy(Collection<Linked<T>> copied) {
            return Linked.remap(copied, _1 -> _1);
        }

        /**
         * Each flag picks the set on its own side: true adds to prev, false to next.
         */
        public static <T> void connect(Linked<T> fromItem, boolean fromPrev, Linked<T> toItem, boolean toPrev) {
            (fromPrev ? fromItem.prev : fromItem.next).add(toItem);
            (toPrev ? toItem.prev : toItem.next).add(fromItem);
        }

        /**
         * Creates a copy of the graph with elements mapped by {@code mapping}.
         * Nodes mapped to null are removed, their peers are linked directly.
         *
         * @param copied  Collection of Linked to map elements from.
         * @param mapping Function to map elements.
         * @return Collection of newly created Linked elements mapped by mapping function.
         */
        public static <Some, Other> Collection<Linked<Other>> remap(Collection<Linked<Some>> copied, Function<Some, Other> mapping) {
            // Keys are the old nodes, so peers are translated to their new counterparts in a
            // second pass, once all new nodes exist.
            Map<Linked<Some>, Linked<Other>> newItems = new LinkedHashMap<>();

            // map elements (but not peers)
            copied.forEach(_item -> newItems.put(_item, new Linked<>(mapping.apply(_item.el))));

            // remap peers
            copied.forEach(_item ->
                    newItems.get(_item).prev.addAll(
                            _item.prev.stream()
                                    .map(newItems::get)
                                    .toList()
                    ));

            copied.forEach(_item ->
                    newItems.get(_item).next.addAll(
                            _item.next.stream()
                                    .map(newItems::get)
                                    .toList()));

            // Example: A -> B -> C with B mapped to null becomes A' -> C'.
            for (var i = newItems.values().iterator(); i.hasNext();) {
                Linked<Other> remapped = i.next();
                if (remapped.el == null) {
                    remove(remapped);
                    i.remove();
                }
            }

            return new ArrayList<>(newItems.values());
        }

        /**
         * Removes nodes whose element does not match the predicate, linking their peers directly.
         */
        public static <T> void filter(Collection<Linked<T>> remapped, Predicate<T> checkValid) {
            // The predicate tests the element; failing nodes are unlinked with remove, which keeps
            // chains connected across them.
            for (var i = remapped.iterator(); i.hasNext(); ) {
                Linked<T> linked = i.next();
                if (checkValid.test(linked.el)) {
                    continue;
                }
                remove(linked); // connect peers to their peers
                i.remove();
            }
        }

        /**
         * Merges nodes having equal elements into the first of them and removes the duplicates from the collection.
         * A self-link created by the merge is dropped unless one of the merged nodes was already linked to itself.
         *
         * @param stackIterator Nodes to merge; duplicates are removed from it.
         */
        public static <T> void mergeByEqualElements(Collection<Linked<T>> stackIterator) {
            // Relies on equals and hashCode of the elements, which decide which nodes count as the
            // same path.
            Map<T, Linked<T>> itemSet = new HashMap<>();
            for (var i = stackIterator.iterator(); i.hasNext(); ) {
                Linked<T> path = i.next();
                // The first node seen for an element stays, and later duplicates are folded into
                // it.
                Linked<T> removed = itemSet.putIfAbsent(path.el, path);
                if (removed != null) {

                    // whether one of the nodes was already linked to itself
                    boolean looped = removed.next.contains(removed) || path.next.contains(path);

                    Linked.replace(path, removed);

                    // Example: c1 -> c1 -> c2 with two c1 nodes merges into c1 -> c2, because the
                    // self-link came only from the merge.
                    if (!looped && removed.next.contains(removed)) {
                        removed.next.remove(removed);
                        removed.prev.remove(removed);
                    }

                    i.remove();

                    continue;
                }
            }
        }

        /**
         * Removes the node from the graph, linking its previous peers directly to its next peers.
         *
         * @param target item to remove and shift peers
         */
        public static <T> void remove(Linked<T> target) {
            // Example: A -> X -> B with X removed leaves A -> B, and X keeps no links.
            for (Linked<T> prev : target.prev) {
                prev.next.remove(target);
                prev.next.addAll(target.next);
            }
            for (Linked<T> next : target.next) {
                next.prev.remove(target);
                next.prev.addAll(target.prev);
            }
            // disconnect the removed node
            target.prev.clear();
            target.next.clear();
        }

        /**
         * Moves all links of {@code removeFrom} to {@code to}.
         */
        public static <T> void replace(Linked<T> removeFrom, Linked<T> to) {
            // Unlike remove, the node is not bridged away; its links are transferred to to, and
            // removeFrom ends with empty sets.
            for (Linked<T> peerRelation : removeFrom.prev) {
                peerRelation.next.remove(removeFrom);
                peerRelation.next.add(to);
            }
            for (Linked<T> peerRelation : removeFrom.next) {
                peerRelation.prev.remove(removeFrom);
                peerRelation.prev.add(to);
            }
            to.prev.addAll(removeFrom.prev);
            to.next.addAll(removeFrom.next);

            removeFrom.prev.clear();
            removeFrom.next.clear();
        }

        @Override
        public String toString() {
            return "" + el
                    + ",prev="
                    + prev.stream().map(v -> InternalPythonAPIUtils.formatDebugAMEName(v.el)).collect(Collectors.joining(",", "[", "]"))
                    + ",next="
                    + next.stream().map(v -> InternalPythonAPIUtils.formatDebugAMEName(v.el)).collect(Collectors.joining(",", "[", "]"));
        }
    }

    /**
     * Resizes and places the cranes and robots named by ProcessByRobot and MoveByCrane blocks so
     * that their reach covers the nodes those blocks work with.
     */
    private class CraneAndRobotFixer {

        /**
         * A fresh block graph taken at construction, after the flowchart changes of the earlier
         * steps.
         */
        private final Map<OMEmbeddedObject, Linked<OMEmbeddedObject>> linkedBlocks;
        /**
         * Node-like markups by name, conveyors and simple stations included, used to resolve names
         * in block parameters.
         */
        private final Map<String, OMAbstractMarkup> allNodes;
        private final Map<String, OMAbstractMarkup> allCranesAndRobots;
        /**
         * A whole-word match of Node, INode or ConveyorPath in a parameter's declared type marks
         * the parameters that name nodes.
         */
        private final Pattern markupTypePattern;
        /**
         * Half a meter converted to pixels at the agent's scale, used as a margin around nodes.
         */
        private final double obstacleAvoidanceExtent;

        private CraneAndRobotFixer() {
            linkedBlocks = analyzeLinkedBlocks();

            allNodes = ObjModelUtils.findAllElements(agent,
                            Set.of(PointNode.class, PolygonNode.class, RectangleNode.class, Conveyor.class, ConveyorSimpleStation.class))
                    .stream()
                    .collect(Collectors.toMap(OMAbstractModelElement::getName, Function.identity()));

            allCranesAndRobots = ObjModelUtils.findAllElements(agent,
                            Set.of(Crane.class, OverheadCrane.class, Robot.class))
                    .stream()
                    .collect(Collectors.toMap(OMAbstractModelElement::getName, Function.identity()));

            markupTypePattern = Pattern.compile("\\b(?:Node|INode|ConveyorPath)\\b");

            obstacleAvoidanceExtent = ScaleUtilities.toPixels(agent, 0.5, LengthUnits.METER);
        }

        public void process() {
            for (OMEmbeddedObject block : agent.getEmbeddedObjects()) {
                String markupParam = switch (InternalPythonAPIUtils.getBlockType(block)) {
                    case "ProcessByRobot" -> "robot";
                    case "MoveByCrane" -> "crane";
                    default -> null;
                };
                if (markupParam != null) fixPositionAndSize(block, markupParam);
            }
        }

        /**
         * Looks up the crane or robot named in the block, finds the nodes used by that block and
         * its upstream blocks, and fits the device to their bounding rectangle.
         */
        private void fixPositionAndSize(OMEmbeddedObject block, String paramName) {
            String markupName = InternalPythonAPIUtils.getCodeParameterValue(block, paramName);
            if (markupName == null) {
                return;
            }

            Set<OMAbstractMarkup> nodes = findNeededNodesForMarkup(block);

            GPrecisionRectangle targetRect = InternalPythonAPIUtils.getBoundingRectangle(nodes);

            OMAbstractMarkup cOrR = allCranesAndRobots.get(markupName);
            if (cOrR instanceof OMCrane crane) {
                setCenterAndRadius(crane, OMCrane::setJibLength, targetRect, nodes.size() == 1);
            } else if (cOrR instanceof OMOverheadCrane crane) {
                // Example: nodes spanning x 100 to 300 and y 50 to 90 with an extent of 10 pixels
                // put the overhead crane at (99, 40), with a width from 40 + 20 = 60 and a runway
                // from 200 + 2 = 202 pixels, both converted to meters.
                double obstacleHalfHeight = obstacleAvoidanceExtent;
                crane.setX(targetRect.preciseX() - 1.0);
                crane.setY(targetRect.preciseY() - obstacleHalfHeight);

                IUnitValue<Double, LengthUnits> craneWidth = ScaleUtilities.toUnits(targetRect.preciseHeight() + 2.0 * obstacleHalfHeight, cOrR, LengthUnits.METER);
                IUnitValue<Double, LengthUnits> runwayLength = ScaleUtilities.toUnits(targetRect.preciseWidth() + 2.0, cOrR, LengthUnits.METER);
                crane.setCraneWidth(craneWidth);
                crane.setRunwayLength(runwayLength);
            } else if (cOrR instanceof OMRobot robot) {
                IUnitValue<Double, LengthUnits> originalArmReach = robot.getMaximumArmReach();
                setCenterAndRadius(robot, OMRobot::setMaximumArmReach, targetRect, nodes.size() == 1);

                // Arm links are scaled by the ratio of the new reach to the old one; a reach
                // growing from 100 to 150 pixels multiplies every link length by 1.5.
                double scaleModifier = ScaleUtilities.toPixels(robot, robot.getMaximumArmReach()) / ScaleUtilities.toPixels(robot, originalArmReach);
                for (OMRobotLink link : robot.getLinksLength()) {
                    link.setLength(link.getLength() * scaleModifier);
                }

                // fix unreachable manipulator
                robot.setInitialEndEffectorX(robot.getX() - 10.0);
                robot.setInitialEndEffectorY(robot.getY() - 10.0);
                robot.setInitialEndEffectorZ(0.0);
            }
        }

        /**
         * Centres the object on the rectangle and sets its radius to half the rectangle's diagonal
         * plus one pixel, rounded up and converted to meters.
         */
        private <T extends OMAbstractGraphicalElement> void setCenterAndRadius(T movingObject, BiConsumer<T, IUnitValue<Double, LengthUnits>> radiusSetter, GPrecisionRectangle boundRect, boolean singleNode) {
            double x = boundRect.preciseX();
            double y = boundRect.preciseY();
            double w = boundRect.preciseWidth();
            double h = boundRect.preciseHeight();

            // A single node has no size, so the width is widened by the margin; with a 0 by 0
            // rectangle and an extent of 5 pixels the width becomes 10, the centre moves 5 right
            // and the radius is ceil(5 + 1) = 6.
            if (singleNode) {
                w = 2.0 * (w + this.obstacleAvoidanceExtent);
            }

            movingObject.setX(x + w / 2.0);
            movingObject.setY(y + h / 2.0);

            // add a small margin to ensure nodes are in reach
            double fullRadius = GeometryUtils.getLength(w, h);
            // Example: w 60 and h 80 give a diagonal of 100, so the radius is ceil(50 + 1) = 51
            // pixels before conversion to meters.
            radiusSetter.accept(movingObject, ScaleUtilities.toUnits(Math.ceil(fullRadius / 2.0 + 1.0), movingObject, LengthUnits.METER));
        }

        /**
         * Breadth-first search over the block's predecessors: the starting block's nodes are taken
         * and the search goes on from it, while a predecessor that has nodes contributes them and
         * ends that branch.
         */
        private Set<OMAbstractMarkup> findNeededNodesForMarkup(OMEmbeddedObject from) {
            Set<OMAbstractMarkup> nodes = new LinkedHashSet<>();
            Queue<OMEmbeddedObject> queue = new ArrayDeque<>();
            Set<OMEmbeddedObject> visited = new HashSet<>();
            queue.add(from);

            // first is true only for the first polled block, which is the starting block.
            for (boolean first = true; !queue.isEmpty(); first = false) {
                OMEmbeddedObject elem = queue.poll();
                if (!visited.add(elem)) {
                    continue;
                }

                List<OMAbstractMarkup> foundAdded = findNodesUsedForMarkup(elem);
                if (!foundAdded.isEmpty()) {
                    // preceding blocks are searched further only from the starting block
                    nodes.addAll(foundAdded);
                    if (!first) {
                        continue;
                    }
                }

                // A block absent from the graph, such as one without ports, ends that branch.
                Linked<OMEmbeddedObject> elemLinked = linkedBlocks.get(elem);
                if (elemLinked != null) {
                    queue.addAll(
                            elemLinked.prev.stream()
                                    .map(_e -> _e.el)
                                    .toList());
                }
            }
            return nodes;
        }

        /**
         * Returns the nodes named by non-empty parameters whose type matches markupTypePattern;
         * names not found in allNodes are ignored.
         */
        private List<OMAbstractMarkup> findNodesUsedForMarkup(OMEmbeddedObject block) {
            return block.getParamValues().stream()
                    .filter(p ->
                            !ModelUtilities.isEmpty(p.getValue())
                                    && markupTypePattern.matcher(p.getParameter().getType()).find())
                    .map(_p -> _p.getValue().getCode())
                    .map(allNodes::get)
                    .filter(Objects::nonNull)
                    .toList();
        }
    }


}
