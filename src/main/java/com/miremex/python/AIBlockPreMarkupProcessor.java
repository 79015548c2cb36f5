/*
 * Adjusts the parameters of generated process blocks before markup is built, with one method for
 * each kind of block; each method works on the current block held in eo through inherited
 * parameter helpers. The methods look up nodes, connectors and stations in modelStructure, aoc and
 * elementByName, and fill in block parameters from what they find. Some methods also reshape the
 * flowchart by removing or inserting blocks, creating storage tanks or adding a rail stop line to
 * a track. Several wrap their work in try/catch and append any failure to the shared exceptions
 * list, so one failing block does not stop processing of the rest.
 */
package com.miremex.python;

import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.python.dto.model.Connector;
import com.miremex.python.dto.model.ElementInstance;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.ui.PointGeometry;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.javatuples.Pair;

class AIBlockPreMarkupProcessor extends AIBlockPostProcessorUtilBase {

  /**
   * Each row names a block type, a parameter and a code value; the single row pairs Convey's
   * sourceType with self.SOURCE_CURRENT_POSITION, and the table passes through
   * validateBlockParamsExist before it is returned.
   */
  @Override
  protected String[][] paramsToEnforce() {
    return validateBlockParamsExist(new String[][] {
        {"Convey", "sourceType", "self.SOURCE_CURRENT_POSITION"},
    });
  }

  /**
   * Creates a transporter agent class, points newTransporter at a constructor call for it and
   * switches to free-space navigation, then either normalises the given homeNodes or picks one;
   * any exception is collected, which skips the remaining steps for this block.
   */
  void TransporterFleet() {
    try {
      String className = createTransporterAgent(model);
      setCodeParameterValue("newTransporter", String.format("new %s()", className));
      setCodeParameterValue("navigationType", "self.FREE_SPACE_NAVIGATION");

      String homeNodes = getCodeParameterValue("homeNodes");
      if(homeNodes != null && !homeNodes.isBlank()) {
        // Strips array syntax and quotes so only node names remain: new RectangularNode[] { "n1",
        // "n2" } becomes { n1, n2 }, and ["home"] becomes home.
        String preparedHomeNodes = homeNodes
                .replace("new RectangularNode[]", "")
                .replace("new PolygonalNode[]", "")
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "");

        // A list left without braces, such as home from the example above, is wrapped to { home }.
        if (!preparedHomeNodes.contains("{")) {
          preparedHomeNodes = "{ " + preparedHomeNodes + " }";
        }
        setCodeParameterValue("homeNodes", preparedHomeNodes);
      } else {
        // With no homeNodes given, a rectangle or polygon node from the model structure is chosen;
        // the negated compare sorts names containing "home" in any case first, and if no such node
        // exists homeNodes stays unset.
        Set<String> targetNodeTypes = Set.of("RectangleNode", "PolygonNode");
        Optional<Map.Entry<String, ElementInstance>> nodeEntry =
            modelStructure.getElements().entrySet().stream()
                .filter(e -> targetNodeTypes.contains(e.getValue().getType()))
                .sorted((p1, p2) ->
                    -Boolean.compare(
                        p1.getKey().toLowerCase().contains("home"),
                        p2.getKey().toLowerCase().contains("home")))
                .findFirst();
        if(nodeEntry.isPresent()) {
          setCodeParameterValue("homeNodes", String.format("{ %s }", nodeEntry.get().getKey()));
        }
      }
    } catch(Exception e) {
      exceptions.add(e);
    }
  }

  /**
   * The transporter is always seized and released here; the pickup point follows the previous
   * target, and the release offset is reset to default only when a previous target was found.
   */
  void MoveByTransporter() {
    setCodeParameterValue("seizeTransporter", "true");
    setCodeParameterValue("releaseTransporter", "true");
    Pair<TargetMarkup, String> previousTarget = findPreviousTarget(eo);
    if(previousTarget != null) {
      if(previousTarget.getValue0() == TargetMarkup.Conveyor) {
        setCodeParameterValue("seizeDestinationType", "self.PICKUP_CONVEYOR");
        setCodeParameterValue("seizeDestinationConveyor", previousTarget.getValue1());
        setParameterValueToDefault("seizeDestinationConveyorOffset");
      } else if(previousTarget.getValue0() == TargetMarkup.Station) {
        setCodeParameterValue("seizeDestinationType", "self.PICKUP_CONVEYOR_STATION");
        setCodeParameterValue("seizeDestinationConveyorStation", previousTarget.getValue1());
      }
      setParameterValueToDefault("releaseDestinationConveyorOffset");
    }
  }

  /**
   * Only a conveyor as previous target moves the robot start point onto it; a station or no target
   * leaves startPointType untouched.
   */
  void ProcessByRobot() {
    setCodeParameterValue("seizeRobot", "true");
    setCodeParameterValue("releaseRobot", "true");
    Pair<TargetMarkup, String> previousTarget = findPreviousTarget(eo);
    if(previousTarget != null && previousTarget.getValue0() == TargetMarkup.Conveyor) {
      setCodeParameterValue("startPointType", "self.DEST_CONVEYOR");
      setCodeParameterValue("startConveyor", previousTarget.getValue1());
    }
  }

  /**
   * Limits the outflow rate, then builds the storage tank for this block.
   */
  void ProcessTank_Tank() {
    setCodeParameterValue("limitRateOut", "true");
    createStorageTank(eo, aoc);
  }

  void MoveByCrane() {
    setCodeParameterValue("seizeCrane", "true");
    setCodeParameterValue("releaseCrane", "true");
  }

  /**
   * Uses the same conveyor or station pickup choice as MoveByTransporter, after fixFleet, but does
   * not reset the release offset.
   */
  void Store() {
    setCodeParameterValue("useAlreadySeized", "false");
    fixFleet(eo);
    Pair<TargetMarkup, String> previousTarget = findPreviousTarget(eo);
    if(previousTarget != null) {
      if (previousTarget.getValue0() == TargetMarkup.Conveyor) {
        setCodeParameterValue("seizeDestinationType", "self.PICKUP_CONVEYOR");
        setCodeParameterValue("seizeDestinationConveyor", previousTarget.getValue1());
        setParameterValueToDefault("seizeDestinationConveyorOffset");
      } else if (previousTarget.getValue0() == TargetMarkup.Station) {
        setCodeParameterValue("seizeDestinationType", "self.PICKUP_CONVEYOR_STATION");
        setCodeParameterValue("seizeDestinationConveyorStation", previousTarget.getValue1());
      }
    }
  }

  void Retrieve() {
    // Only fixFleet is needed for this block.
    fixFleet(eo);
  }

  void FluidToAgent() {
    setCodeParameterValue("agentPerAmount", "true");
    createStorageTank(eo, aoc);
  }

  void AgentToFluid_FluidPickup_FluidSource() {
    createStorageTank(eo, aoc);
  }

  /**
   * A missing or near-zero capacity is set to 100.0 before the fractions are balanced against it.
   */
  void MixTank() {
    setCodeParameterValue("limitRateOut", "true");
    Double capacity = getCodeParameterValueDouble("capacity");
    if(capacity == null || PointGeometry.approxEquals(capacity, 0)) {
      setCodeParameterValue("capacity", "100.0");
      capacity = 100.0;
    }
    // names of the connected input ports of this block
    Set<String> inputConnected = aoc.getConnectors().stream()
        .filter(c -> {
          IConnectable target = c.getTarget();
          if(target instanceof OMEmbeddedConnectableReference) {
            OMEmbeddedConnectableReference targetReference = (OMEmbeddedConnectableReference) target;
            // Only connections ending on this block at a port whose name starts with "in" count as
            // connected inputs.
            if(targetReference.getEmbeddedObject() == eo && targetReference.getItemName().startsWith("in")) {
              return true;
            }
          }
          return false;
        })
        .map(c -> ((OMEmbeddedConnectableReference) c.getTarget()).getItemName())
        .collect(Collectors.toSet());
    // Each connected input's fraction is subtracted from capacity. If the remainder passes the
    // PointGeometry.isGreater check, it is added to fraction1: capacity 100 with fractions 30 and 20 on connected
    // in1 and in2 leaves 50, so fraction1 becomes 80.
    for(int i = 1; i <= 5; i++) {
      String fractionParamName = "fraction" + i;
      Double fraction = getCodeParameterValueDouble(fractionParamName);
      // A missing fraction counts as 0, so it neither reduces capacity nor fails.
      if(fraction == null) {
        fraction = 0.0;
      }
      if(inputConnected.contains("in" + i)) {
        capacity -= fraction;
      } else {
        // Unconnected inputs have their fraction forced to 0.0, so only connected inputs draw on
        // capacity.
        setCodeParameterValue(fractionParamName, "0.0");
      }
    }
    // When the fractions add up to capacity or more, the remainder is not positive and fraction1
    // keeps its value.
    if(PointGeometry.isGreater(capacity, 0)) {
      Double existingInitialStock = getCodeParameterValueDouble("fraction1");
      setCodeParameterValue("fraction1", Double.toString( (existingInitialStock == null ? 0 : existingInitialStock) + capacity));
    }
    // The tank is created only after every fraction has its final value.
    createStorageTank(eo, aoc);
  }

  /**
   * Serves both as the fallback interarrival time and as the lowest interarrival time allowed when
   * hasMHL is set.
   */
  private static final CodeUnitValue<TimeUnits> MIN_SOURCE_TIMEOUT_FOR_CONVEYORS = new CodeUnitValue("15", TimeUnits.SECOND);

  void Source() {
    resetPMLLocationIfNeeded("locationNode", "locationType");
    String locationType = getCodeParameterValue("locationType");
    // An unspecified location is replaced by the first rectangle or polygon node in the map's
    // iteration order, if there is one.
    if(hasMHL && (locationType == null || ("self.LOCATION_NOT_SPECIFIED").equals(locationType))) {
      Set<String> targetNodeTypes = Set.of("RectangleNode", "PolygonNode");
      Optional<Map.Entry<String, ElementInstance>> nodeEntry =
          modelStructure.getElements().entrySet().stream()
              .filter(e -> targetNodeTypes.contains(e.getValue().getType()))
              .findFirst();
      if(nodeEntry.isPresent()) {
        setCodeParameterValue("locationType", "self.LOCATION_NODE");
        setCodeParameterValue("locationNode", nodeEntry.get().getKey());
      }
    }
    // A rate becomes its reciprocal time: a numeric rate of 2 gives 0.5 in the time unit that
    // RATE_TO_TIME_UNITS maps its unit to; a missing or non-numeric rate gives 15 seconds, and the
    // rate itself goes back to default.
    if(hasMHL && isParameterDefaultOrSet("arrivalType", "self.RATE")) {
      setCodeParameterValue("arrivalType", "self.INTERARRIVAL_TIME");
      setParameterValue("interarrivalTime",
          getParameterUnitValue("rate")
              .filter(v -> StringUtilities.isDouble(v.getCode()))
              .map(v -> new CodeUnitValue(String.valueOf(1.0/Double.parseDouble(v.getCode())), InternalPythonAPIUtils.RATE_TO_TIME_UNITS.get(v.getUnit())))
              .orElse(MIN_SOURCE_TIMEOUT_FOR_CONVEYORS)
      );
      setParameterValueToDefault("rate");
    }
    // An interarrival time that compareToIfPossible ranks below 15 seconds, or a missing one, is
    // replaced by 15 seconds; this also covers the value just set from the rate.
    if(hasMHL && isParameterSet("arrivalType", "self.INTERARRIVAL_TIME")) {
      getParameterUnitValue("interarrivalTime")
          .filter(v -> compareToIfPossible(v, MIN_SOURCE_TIMEOUT_FOR_CONVEYORS) >= 0)
          .ifPresentOrElse(
              v -> {},
              () -> setParameterValue("interarrivalTime", MIN_SOURCE_TIMEOUT_FOR_CONVEYORS)
          );
    }
    // When a location is set, a numeric speed of exactly 0 is reset to its default.
    if(!isParameterDefaultOrSet("locationType", "self.LOCATION_NOT_SPECIFIED")) {
      getParameterUnitValue("speed")
          .filter(v -> StringUtilities.isDouble(v.getCode()))
          .filter(v -> Double.parseDouble(v.getCode()) == 0)
          .ifPresent(v -> setParameterValueToDefault("speed"));
    }
  }

  void PedSelectOutput_SelectOutput5() {
    double probabilityRemaining = 0;
    // Connectors leaving this block are found by matching its name to the connector's source
    // block.
    Set<Connector> targetConnectors = modelStructure.getConnectors().stream()
        .filter(c -> eo.getName().equals(c.getFromBlock()))
        .collect(Collectors.toSet());
    for(int i = 1; i <= 5; i++) {
      String probabilityName = "probability" + i;
      Double propFi = getCodeParameterValueDouble(probabilityName);
      // Missing probabilities become 0.0, as do all later ones once the running total passes the
      // PointGeometry.isGreaterOrEqual check against 1.
      if(propFi == null || PointGeometry.isGreaterOrEqual(probabilityRemaining, 1)) {
        setCodeParameterValue(probabilityName, "0.0");
      } else {
        int finali = i;
        // An output with no connector on its out port gets probability 0.0, yet its value still
        // adds to the running total: 0.6 on an unconnected out1 and 0.5 on out2 keep out2, bring
        // the total to 1.1 and zero out3 to out5.
        if(targetConnectors.stream().noneMatch(c -> ("out" + finali).equals(c.getFromPort()))) {
          setCodeParameterValue(probabilityName, "0.0");
        }
        probabilityRemaining += propFi;
      }
    }
  }

  void ConveyorEnter() {
    OMEmbeddedObject nextBlock = getOriginalNextBlock();
    // When the next block is a Convey, this block is removed and its position is handed to that
    // Convey as its source; otherwise only the offset is reset.
    if(InternalPythonAPIUtils.isBlockOfType(nextBlock, "Convey")) {
      try {
        removeBlock();
        boolean positionRelativeToConveyor = isParameterSet("positionType", "self.POSITION_ON_CONVEYOR");
        // The position type read from this block chooses between a position on the conveyor and a
        // conveyor offset as the Convey's source.
        setCodeParameterValue(nextBlock, "sourceType", positionRelativeToConveyor ? "self.SOURCE_POSITION_ON_CONVEYOR" : "self.SOURCE_CONVEYOR_OFFSET");
        if(positionRelativeToConveyor) {
          getParameterValue("positionOnConveyor").ifPresent(v -> setParameterValue(nextBlock, "sourcePositionOnConveyor", v));
        } else {
          getParameterValue("conveyor").ifPresent(v -> setParameterValue(nextBlock, "sourceConveyor", v));
        }
      } catch(Exception e) {
        exceptions.add(e);
      }
    } else {
      setParameterValueToDefault("offset");
    }
  }

  void ConveyorExit() {
    // Upstream Convey blocks are then told not to remove the agent from the conveyor.
    setParameterValueToDefault("offset");
    // upstream Convey blocks leave the agent on the conveyor
    getOriginalPreviousBlocks()
        .filter(InternalPythonAPIUtils.isBlockOfType("Convey"))
        .forEach(enter -> setCodeParameterValue(enter, "removeFromConveyor", "false"));
  }

  /**
   * Clears every source and target offset so the Convey uses default positions.
   */
  void Convey() {
    setParameterValueToDefault("sourceOffsetFromBeginning");
    setParameterValueToDefault("sourceOffset");
    setParameterValueToDefault("targetOffsetFromBeginning");
    setParameterValueToDefault("targetOffset");
  }

  void PedWait() {
    // Resets delayType to its default.
    setParameterValueToDefault("delayType");
  }

  void Wait() {
    // Resets enableTimeout to its default.
    setParameterValueToDefault("enableTimeout");
  }

  void Delay() {
    // When entityLocation names a conveyor simple station, the delay is replaced by a Convey to
    // that station and the delay settings move onto the station's controller.
    if(hasMHL) {
      String entityLocation = getCodeParameterValue("entityLocation");
      OMEmbeddedObject replacedNoUpdate = onlyOrNull(getOriginalPreviousBlocks());
      Object targetConveyorStation = elementByName.get(entityLocation);
      if (targetConveyorStation instanceof OMConveyorSimpleStation) {
        try {
          OMConveyorSimpleStation stationBase = (OMConveyorSimpleStation) targetConveyorStation;
          String eoName = eo.getName();
          // The block is renamed with a _tmp suffix before insertBlockBefore is called with its
          // original name.
          eo.setName(eoName + "_tmp");
          // A single previous Convey block is reused; otherwise a new Convey is inserted and
          // placed at this block's x position.
          if (replacedNoUpdate == null || !InternalPythonAPIUtils.isBlockOfType(replacedNoUpdate, "Convey")) {
            replacedNoUpdate = insertBlockBefore("Convey", eoName);
            replacedNoUpdate.setX(eo.getX());
          }
          removeBlock();
          setCodeParameterValue(replacedNoUpdate, "targetType", "self.TARGET_STATION");
          setCodeParameterValue(replacedNoUpdate, "targetStation", entityLocation);
          OMLibraryElementController stationController = stationBase.getLibraryController();
          if (isParameterSet("type", "self.MANUAL")) {
            setCodeParameterValue(stationController, "delayType", "CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL");
            // Regex: this block's original name, then ".stopDelay(", is rewritten to a stopProcess(
            // call on the station named by entityLocation.
            replaceAllCodeOccurrences("\\b" + eoName + "\\.stopDelay\\(\\b", entityLocation + ".stopProcess(");
          } else {
            getParameterValue("delayTime").ifPresent(v -> setParameterValue(stationController, "processTime", v));
          }
          // With maximumCapacity set, the station gets capacity 10 and processes each agent as it
          // enters; otherwise this block's capacity is copied.
          if (isParameterSet("maximumCapacity", "true")) {
            setCodeParameterValue(stationController, "capacity", "10");
            setCodeParameterValue(stationController, "processingMode", "SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS");
          } else {
            getParameterValue("capacity").ifPresent(v -> setParameterValue(stationController, "capacity", v));
          }
        } catch(Exception e) {
          exceptions.add(e);
        }
        // Returning here skips the location reset, which applies only when no station replacement
        // took place.
        return;
      }
    }
    // default case
    resetPMLLocationIfNeeded("entityLocation");
  }

  void Service() {
    // Both the queue and the delay locations are reset if needed.
    resetPMLLocationIfNeeded("entityLocationQueue");
    resetPMLLocationIfNeeded("entityLocationDelay");
  }

  void Batch() {
    // Resets the entity location, then the location node together with its location type, if
    // needed.
    resetPMLLocationIfNeeded("entityLocation");
    resetPMLLocationIfNeeded("locationNode", "locationType");
  }

  void TrainSource() {
    // A position on track is only considered when locationType is the default or the on-track
    // type.
    String positionOnTrack = isParameterDefaultOrSet("locationType", "self.LOCATION_POSITION_ON_TRACK") ? getCodeParameterValue("positionOnTrack") : null;
    OMAbstractModelElement poT = elementByName.get(positionOnTrack);
    // if the next train stop is at the position, add stop-line there
    if(poT != null
        && streamOriginalNextBlocksOverSelectOutputs()
        .anyMatch(x ->
            InternalPythonAPIUtils.isBlockOfType(x, "TrainMoveTo")
                && isParameterSet(x, "targetType", "self.TARGET_AT_POINT_ON_TRACK")
                && positionOnTrack.equals(getCodeParameterValue(x, "positionOnTrack"))
        )
    ) {
      CodeUnitValue<?> carLength = getParameterUnitValue("carLength").orElse(new CodeUnitValue<>("14", LengthUnits.METER));
      double offset = getCodeParameterValueDouble("numberOfCars", 11.0) * ScaleUtilities.toPixels(aoc, Double.parseDouble(carLength.getCode()), (LengthUnits) carLength.getUnit());
      // The stop line is added to the track that holds the position element, and positionOnTrack
      // is repointed to the new stop line, named after this block plus _position.
      OMRailTrack trackParent = (OMRailTrack) poT.getParent();
      OMRailStopline sl = (OMRailStopline) ObjectModelFactory.newAME(OMRailStopline.class, aoc);
      sl.setOffset(offset);
      sl.setName(eo.getName() + "_position");
      trackParent.addModelElement(sl);
      setCodeParameterValue("positionOnTrack", sl.getName());
    }
  }

  /**
   * All shared state, including the warnings and exceptions lists, is handed to the base class.
   */
  public AIBlockPreMarkupProcessor(ElementManager em, Map<String, OMAbstractModelElement> elementByName, OMModel omModel, ModelStructure ms, List<String> warnings, List<Exception> exceptions) {
    super(em, elementByName, omModel, ms, warnings, exceptions);
  }
}
