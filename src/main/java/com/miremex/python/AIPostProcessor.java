/*
 * Post-processes the elements that were built from a model structure for one agent. First it sets
 * the model scale. It then runs the pre-markup block fixes and attaches dispose blocks to block
 * outputs that have no connection. Next come the markup fixes, after which the markups and the
 * flowchart are shifted vertically so that the blocks sit below the markups. Each block is
 * realigned to its icon origin, every port-to-port connector is redrawn as a straight line, and a
 * final post-markup pass runs over the blocks. The processors and this class share the same name
 * map, info log and exception list.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IRadiusXY;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.ui.IconOrigin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Set;

/**
 * Each instance runs one pipeline over one agent, and its icon-origin and offset caches live only
 * as long as that instance.
 */
class AIPostProcessor {

    private final ElementManager elementManager;
    private final AIBlockPreMarkupProcessor blockPreMarkupProcessor;
    private final AIBlockPostMarkupProcessor blockPostMarkupProcessor;
    private final AIMarkupPostProcessor markupPostProcessor;
    private final OMActiveObjectClass agent;
    private final ModelStructure modelStructure;
    private final Map<String, OMAbstractModelElement> elementByName;
    private final List<String> infoLog;
    private final List<Exception> exceptions;

    /**
     * Library kinds derived from the embedded objects in the name map; process uses them to pick
     * the scale.
     */
    protected final Set<InternalPythonAPIUtils.LibType>           usedLibs;


    public AIPostProcessor(
            ElementManager elementManager, OMActiveObjectClass agent,
            ModelStructure modelJson,
            Map<String, OMAbstractModelElement> elementByName,
            List<String> infoLog, List<Exception> exceptions
    ) {
        this.elementManager = Objects.requireNonNull(elementManager);
        this.agent = agent;
        this.modelStructure = modelJson;
        this.elementByName = elementByName;
        this.infoLog = Objects.requireNonNull(infoLog);
        this.exceptions = Objects.requireNonNull(exceptions);

        // Computed before the processors are built, so it reflects the elements as they were
        // passed in.
        usedLibs = InternalPythonAPIUtils.calculateUsedLibs(
                InternalPythonAPIUtils.calculateEOByName(elementByName).values());
        blockPreMarkupProcessor = new AIBlockPreMarkupProcessor(elementManager,
                elementByName, agent.getModel(), modelJson, infoLog, exceptions
        );

        blockPostMarkupProcessor = new AIBlockPostMarkupProcessor(
                this.elementManager,
                elementByName, agent.getModel(), modelJson, infoLog, exceptions
        );
        markupPostProcessor = new AIMarkupPostProcessor(
                this.elementManager, agent, modelJson, elementByName, exceptions
        );
    }

    /**
     * Static entry point that builds a processor and runs process once.
     */
    public static void postCreateModelElements(
            ElementManager elementManager, OMActiveObjectClass agent,
            ModelStructure modelJson,
            Map<String, OMAbstractModelElement> elementByName,
            List<String> infoLog, List<Exception> exceptions
    ) {
        AIPostProcessor processor = new AIPostProcessor(
                elementManager, agent, modelJson, elementByName, infoLog, exceptions
        );
        processor.process();
    }


    /**
     * The steps must run in this order: positions must be final before connectors are rebuilt, and
     * the post-markup fixes see the moved blocks.
     */
    public void process() {

        //fix scale
        this.agent.getScale().setModelLength(
                usedLibs.contains(InternalPythonAPIUtils.LibType.RAIL)
                        || usedLibs.contains(InternalPythonAPIUtils.LibType.ROAD) ? 50 : 10
        );

        //Process existing blocks
        for (OMAbstractModelElement el : elementByName.values()) {
            // Enforced parameters are set on every block before any block's properties are fixed
            // in the next loop.
            if (el instanceof OMEmbeddedObject eo) {
                blockPreMarkupProcessor.setEnforcedParams(eo);
            }
        }

        //Set hardcoded params
        Set<OMConnector> newConnectorsToMoveToAgent = new HashSet<>();
        for (OMAbstractModelElement el : elementByName.values()) {
            if (el instanceof OMEmbeddedObject eo) {
                // Blocks that are no longer among the agent's embedded objects are still fixed,
                // but they get no sinks.
                blockPreMarkupProcessor.fixEOProperties(eo);
                //the agent's block list can be modified
                if (this.agent.getEmbeddedObjects().contains(eo)) {
                    //fix conn to disposes, can be that connected, or not, or partially.
                    connectToSink(eo);
                }
            }
        }

        //Fix pos & style
        markupPostProcessor.postProcessMarkups();

        // Markups must already be post-processed, because their extents decide the vertical
        // shifts.
        moveFlowchartUnderMarkups();

        // Runs after the shift, so the per-class offsets are added on top of the moved positions.
        fixBlocksYOffsets();

        // Needs the final block positions, because connector geometry is computed from them.
        fixBlockConnectors();

        //Fix after move
        for (OMAbstractModelElement el : elementByName.values()) {
            if (el instanceof OMEmbeddedObject eo) {
                blockPostMarkupProcessor.fixEOProperties(eo);
            }
        }

    }

    /**
     * Connects the specified embedded object to a sink block ONLY IF there are UNCONNECTED output ports.
     */
    private void connectToSink(OMEmbeddedObject eo) {
        // Classes with at most one port, such as a sink with only an input, are skipped.
        if (((OMActiveObjectClass)eo.getAocReference().getElement()).getPorts().size() <= 1)
            return;
        // The candidate output ports depend on the block class name; the insertion order fixes the
        // order in which sinks are created.
        LinkedHashSet<String> unconnectedOutPorts = new LinkedHashSet<>();
        switch (((OMActiveObjectClass)eo.getAocReference().getElement()).getName()) {
            case "FluidSelectOutput" -> {
                unconnectedOutPorts.add("out1");
                unconnectedOutPorts.add("out2");
                unconnectedOutPorts.add("out");
            }
            case "SelectOutput" -> {
                unconnectedOutPorts.add("outT");
                unconnectedOutPorts.add("outF");
            }
            default -> {
                unconnectedOutPorts.add("out");
            }
        }
        // Only the connector's source end is checked, so the names removed are the output ports
        // that already feed something; the loop stops early once every candidate is connected.
        for (OMConnector eConn : agent.getConnectors()) {
            IConnectable source = eConn.getSource();
            if (source instanceof OMEmbeddedConnectableReference outPortRef) {
                if (outPortRef.getEmbeddedObject() != eo)
                    continue;
                unconnectedOutPorts.remove(outPortRef.getItemName());
                if (unconnectedOutPorts.isEmpty())
                    break;
            }
        }
        // The library set comes from the pre-markup processor, not from this class's own usedLibs
        // field.
        Set<InternalPythonAPIUtils.LibType>  usedLibs = blockPreMarkupProcessor.getUsedLibs();
        for (String port : unconnectedOutPorts) {
            // Priority when several libraries are used is FLUID, then ROAD, then RAIL, then PED,
            // with Sink as the fallback.
            String disposeBlock = "Sink";
            if (usedLibs.contains(InternalPythonAPIUtils.LibType.FLUID))
                disposeBlock = "FluidDispose";
            else if (usedLibs.contains(InternalPythonAPIUtils.LibType.ROAD))
                disposeBlock = "CarDispose";
            else if (usedLibs.contains(InternalPythonAPIUtils.LibType.RAIL))
                disposeBlock = "TrainDispose";
            else if (usedLibs.contains(InternalPythonAPIUtils.LibType.PED))
                disposeBlock = "PedSink";
            try {
                OMEmbeddedObject sEo = (OMEmbeddedObject) elementManager.createElement(agent, agent, disposeBlock);
                // Each sink is placed 100 px to the right of the block at the same y, so several
                // unconnected ports on one block get sinks at the same spot.
                ModelUtilities.setPropertyValue(sEo, "x", eo.getX() + 100.0);
                ModelUtilities.setPropertyValue(sEo, "y", eo.getY());
                // Connects the free output port to the new sink's "in" port.
                elementManager.connectBlocks(eo, port, sEo, "in");
            } catch (Exception e) {}
        }

    }

    /**
     * Running bounds; the infinite start values make the first update set both min and max.
     */
    private static class MinMax {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        void update(double val) {
            min = Math.min(min, val);
            max = Math.max(max, val);
        }
        /**
         * Shifts both bounds by the same delta without visiting the elements again.
         */
        public void addDelta(double delta) {
            min += delta;
            max += delta;
        }
    }
    /**
     * Moves markups so that their top gets a margin, then moves the whole flowchart down under the markups.
     * Y increases downwards.
     */
    private void moveFlowchartUnderMarkups() {
        // Grid step used both to snap the markup top and to space the blocks below the markups.
        int bottomPaddingPxl = 100;
        MinMax markup = new MinMax();
        MinMax blocks = new MinMax();
        // Container elements themselves are skipped; level elements feed the markup bounds and
        // logical user elements feed only the blocks' minimum y.
        ModelUtilities.visitChildrenDeep(this.agent.getChildren(), AIPostProcessor::isAbsCoordMarkupContainer, (OMAbstractModelElement el) -> {
            if (el instanceof OMAbstractGraphicalElement ge) {
                if (isAbsCoordMarkupContainer(el))
                    return;
                if (el instanceof OMAbstractLevelElement ole) {
                   updateMarkupMinMaxY(ole, markup);
                }
                else if (isLogicalUserElement(ge)) {
                   blocks.update(ge.getY());
                }
            }
        });
        // Snaps the markup top into [0,100): a min of 230 gives floor 2 and a shift of -200, which
        // puts the top at 30. A min of 205 would land at 5, below 10, so 50 is added, giving a
        // shift of -150 and a top of 55.
        int downShift = -bottomPaddingPxl * (int)Math.floor(markup.min / bottomPaddingPxl);
        if (markup.min + downShift < 10)
            downShift += 50;
        final int markupShift = downShift;
        markup.addDelta(markupShift);

        // Puts the top block between 100 and 200 px below the shifted markup bottom, and can move
        // blocks up as well as down. With a markup max of 480 and a block min of 150, ceil(3.3) is
        // 4, so the shift is 500 and the top block lands at 650.
        int yShift = bottomPaddingPxl * (1 + (int)Math.ceil((markup.max - blocks.min) / bottomPaddingPxl));
        // Nothing moves when neither shift is needed.
        if (markupShift == 0 && yShift == 0)
            return;
        ModelUtilities.visitChildrenDeep(this.agent.getChildren(), AIPostProcessor::isAbsCoordMarkupContainer, (OMAbstractModelElement el) -> {
            if (el instanceof OMAbstractGraphicalElement ge) {
                if (isAbsCoordMarkupContainer(el))
                    return;
                int dy = 0;
                // Level elements get the markup shift, logical user elements get the block shift,
                // and every other element keeps its y.
                if (ge instanceof OMAbstractLevelElement)
                    dy = markupShift;
                else if (isLogicalUserElement(ge))
                    dy = yShift;
                if (dy != 0) {
                    ge.setY(ge.getY() + dy);
                    // A robot's end-effector y is moved by the same amount so it stays at the same
                    // place relative to the robot.
                    if (ge instanceof OMRobot r) {
                        r.setInitialEndEffectorY(r.getInitialEndEffectorY() + dy);
                    }
                }
            }
        });
    }

    /**
     * Adds an element's vertical extent to the bounds; types not listed below contribute only
     * their own y.
     */
    private void updateMarkupMinMaxY(OMAbstractLevelElement ole, MinMax mm) {
        double top = ole.getY();
        double bottom = ole.getY();
        try {
            // The polyline bounds are relative to the element's y, so only their bottom is added.
            if (ole instanceof IPolylineModel pm) {
                bottom += pm.getPointList().getBounds().bottom();
            }
            else if (ole instanceof IRadiusXY xy) {
                // For an ellipse the vertical radius is used; a circle uses radiusX.
                double r = xy.isCircle() ? xy.getRadiusX() : xy.getRadiusY();
                top -= r;
                bottom += r;
            }
            else if (ole instanceof IResizable r) {
                bottom += r.getHeight();
            }
            else if (ole instanceof OMCrane c)  {
                // The jib length is converted to pixels and can reach above and below the crane's
                // y.
                double h = ScaleUtilities.toPixels(agent, c.getJibLength());
                top -= h;
                bottom += h;
            }
            else if (ole instanceof OMRobot r) {
                double h = ScaleUtilities.toPixels(agent, r.getMaximumArmReach());
                top -= h;
                bottom += h;
            }
            else if (ole instanceof OMLift l) {
                // The lift depth is centred on its y, so half of it is added in each direction.
                double dw2px = ScaleUtilities.toPixels(agent, l.getDepth());
                double h = dw2px / 2;
                top -= h;
                bottom += h;
            }
            else if (ole instanceof OMOverheadCrane c) {
                // The overhead crane and rack storage extend downward only, by their width in
                // pixels.
                bottom += ScaleUtilities.toPixels(agent, c.getCraneWidth());
            }
            else if (ole instanceof OMRackStorage rs) {
                bottom += ScaleUtilities.toPixels(agent, rs.getWidth());
            }
            // Runs only if every size lookup above succeeded; on an exception the element adds
            // nothing to the bounds, and the exception is recorded.
            mm.update(top);
            mm.update(bottom);
        }
        catch (Exception e) {
            exceptions.add(e);
        }
    }

    /**
     * These containers are not treated as elements in their own right during the y shift.
     */
    private static boolean isAbsCoordMarkupContainer(OMAbstractModelElement el) {
        return el instanceof OMAbstractMarkupAggregator || el instanceof OMServices || el instanceof OMRoadJunction;
    }
    /**
     * Covers every graphical element except animation-layer elements, connectors, the agent's
     * links and container links.
     */
    private boolean isLogicalUserElement(OMAbstractGraphicalElement ge) {
        return !(ge instanceof OMAbstractAnimationLayerElement)
                && !(ge instanceof OMConnector)
                && !(this.agent.getAgentLinks().contains(ge))
                && !(ge instanceof OMContainerLink);
    }

    /**
     * Both caches are keyed by class name and shared by the offset step and the connector step.
     */
    private final Map<String, GPrecisionPoint> blockAbsTopLeftOfIcon = new HashMap<>();
    private final Map<String, Integer>  blockYOffsetsCustomization = new HashMap<>();
    /**
     * Computes the icon origin once per class name.
     */
    private GPrecisionPoint getBlockAbsTopLeftOfIcon(OMActiveObjectClass obj) {
        return blockAbsTopLeftOfIcon.computeIfAbsent(obj.getName(), key->
                IconOrigin.of(obj));
    }

    /**
     * Shifts every block with a library class so that its topmost input port lines up with the
     * class's icon origin.
     */
    private void fixBlocksYOffsets() {
        for (OMEmbeddedObject eo : this.agent.getEmbeddedObjects()) {
            OMActiveObjectClass obj = (OMActiveObjectClass)eo.getAocReference().getElement();
            // Classes with no library are left where they are.
            if (obj.getLibrary() == null)
                continue;
            final OMActiveObjectClass fObj = obj;
            // The delta is the icon origin's y minus the smallest input-port y, falling back to
            // output ports, or 0 when the class has no such ports. For example, an origin y of -10
            // and a top port at 0 give -10, which moves each block of that class up by 10.
            Integer yDelta = blockYOffsetsCustomization.computeIfAbsent(fObj.getName(), key-> {
                OptionalDouble eoY = fObj.getPorts().stream().filter(p->p.getName().startsWith("in"))
                        .mapToDouble(OMAbstractGraphicalElement::getY).min();
                if (!eoY.isPresent())
                    eoY = fObj.getPorts().stream().filter(p->p.getName().startsWith("out"))
                            .mapToDouble(OMAbstractGraphicalElement::getY).min();
               return eoY.isPresent() ? getBlockAbsTopLeftOfIcon(fObj).getYInt() - (int)eoY.getAsDouble() : 0;
            });
            // The cached delta is applied to every instance of the class.
            eo.setY(eo.getY() + yDelta);
        }
    }

    /**
     * Redraws only connectors whose two ends are both ports of embedded blocks; all other
     * connectors keep their geometry.
     */
    private void fixBlockConnectors() {
        for (OMConnector c : agent.getConnectors()) {
            if (c.getSource() instanceof OMEmbeddedConnectableReference portRef
                    && portRef.getItem() instanceof OMPort sPort
                    && c.getTarget() instanceof OMEmbeddedConnectableReference eTPortRef
                    && eTPortRef.getItem() instanceof OMPort ePort
            ) {
                GPrecisionPoint tlShapeOfS = getBlockAbsTopLeftOfIcon((OMActiveObjectClass)portRef.getEmbeddedObject().getAocReference().getElement());
                GPrecisionPoint tlShapeOfE = getBlockAbsTopLeftOfIcon((OMActiveObjectClass)eTPortRef.getEmbeddedObject().getAocReference().getElement());
                // The absolute port position is the block position plus the port offset minus the
                // icon origin. For example, a block at x 200 with a port at 20 and an origin x of
                // -10 gives 230, truncated to int.
                int srcX = (int)(portRef.getEmbeddedObject().getX() + sPort.getX() - tlShapeOfS.getX());
                int srcY = (int)(portRef.getEmbeddedObject().getY() + sPort.getY() - tlShapeOfS.getY());
                int targetX = (int)(eTPortRef.getEmbeddedObject().getX() + ePort.getX() - tlShapeOfE.getX());
                int targetY = (int)(eTPortRef.getEmbeddedObject().getY() + ePort.getY() - tlShapeOfE.getY());
                // The connector is anchored at the source port.
                c.setX(srcX);
                c.setY(srcY);
                // The point list holds flat x,y pairs: (0,0), then the target relative to the
                // source, which draws one straight segment.
                c.setPointList(new GPointList(new int[] {0, 0, targetX - srcX, targetY - srcY}));
            }
        }

    }
}
