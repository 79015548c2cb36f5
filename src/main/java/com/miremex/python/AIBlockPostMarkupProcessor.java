/*
 * Post-processes generated blocks by adjusting their code parameters from the surrounding markup
 * and from the blocks that follow. A car move whose named road has a target is sent to the end of
 * the backward lane. A Convey aimed at a conveyor offset is measured from the conveyor's beginning
 * when a later Convey targets a station on that conveyor. Parameters are read and written through
 * helpers of AIBlockPostProcessorUtilBase.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.python.dto.model.ModelStructure;

import java.util.List;
import java.util.Map;

class AIBlockPostMarkupProcessor extends AIBlockPostProcessorUtilBase {

    public AIBlockPostMarkupProcessor(ElementManager elementManager,
            Map<String, OMAbstractModelElement> name2NewElement, OMModel createdModel,
            ModelStructure modelPlan, List<String> info,
            List<Exception> exceptions) {
        super(elementManager, name2NewElement, createdModel, modelPlan, info, exceptions);
    }

    /**
     * Does nothing unless the road parameter is set. The destination changes only if a visited
     * OMRoad with exactly that name has a non-null target; several such roads just set the same
     * value.
     */
    void CarMoveTo() {
    String roadName = getCodeParameterValue("road");
    if (roadName != null) {
        String destinationRoadName = roadName;
        ModelUtilities.visitChildrenDeep(aoc.getAnimationLayerElements(),
            x -> x instanceof OMLevel || x instanceof OMRoadNetwork,
            element -> {
                if (element instanceof OMRoad road) {
                    if (destinationRoadName.equals(road.getName())
                            && road.getTarget() != null) {
                        setCodeParameterValue("destination", "self.END_OF_BACKWARD_LANE");
                    }
                }
            });
    }
}

/**
 * Runs only when targetType is default or self.TARGET_CONVEYOR_OFFSET and targetConveyor is set. A
 * station counts when its parent's name equals the conveyor name; a station name with no element
 * gives a null lookup and is skipped.
 */
void Convey() {
    // check, is target set to conveyor?
    String conveyorName = (isParameterDefaultOrSet("targetType", "self.TARGET_CONVEYOR_OFFSET")) ?
            getCodeParameterValue("targetConveyor") : null;
    if (conveyorName != null) {
        boolean onwardToStation = streamOriginalNextBlocksOverSelectOutputs().anyMatch(
            // whether a following Convey block targets a station on this conveyor
            object -> {
                if (InternalPythonAPIUtils.isBlockOfType(object, "Convey") &&
                    isParameterSet(object, "targetType", "self.TARGET_STATION")) {
                    var targetStation = getCodeParameterValue(object, "targetStation");

                    var station = elementByName.get(targetStation);
                    if (station != null && station.getParent().getName().equals(conveyorName)) {
                        return true;
                    }
                }
                return false;
            }
        );
        if (onwardToStation) {
            // set offset to be from the beginning of conveyor
            setCodeParameterValue("targetOffsetFromBeginning", "true");
            setParameterValueToDefault("targetOffset");
        }
    }
}
}
