/*
 * Checks a ModelStructure's blocks, elements, connectors and element connections against a static
 * block library, and repairs what it can before the model is created. Edits go straight into the
 * structure's own collections. Problems go into the caller's exception list, and repairs are noted
 * in the info log. Unknown block types are removed first, because every later step looks up each
 * block's descriptor by type. Then come, in order: param values, unknown params and actions,
 * 'when' conditions, connectors, unused stop lines, and finally mirrored duplicate roads.
 */
package com.miremex.python;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.python.dto.descriptor.Action;
import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockBrief;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.descriptor.ElementBrief;
import com.miremex.python.dto.descriptor.IBlockProperty;
import com.miremex.python.dto.descriptor.Param;
import com.miremex.python.dto.descriptor.Units;
import com.miremex.python.dto.model.BlockInstance;
import com.miremex.python.dto.model.Connector;
import com.miremex.python.dto.model.ElementConnection;
import com.miremex.python.dto.model.ElementInstance;
import com.miremex.python.dto.model.ModelStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Descriptor tables are static, built once from AIStaticData and shared by all instances. The
 * instance fields point at the processed structure's own maps and lists.
 */
class AIPreProcessor {
    private static final Map<String, Units> dUnits;
    private static final Map<String, String> unitsClassByUnitName;
    private static final Map<String, ElementBrief> dElementBriefs;
    private static final Map<String, BlockBrief> dBlockBriefs;
    private static final Map<String, Block> dBlocks;
    /**
     * Filled lazily by getPortType and never evicted, so a block type is resolved against the
     * workspace libraries only once per class lifetime.
     */
    private static final Map<String, Map<String, InternalPythonAPIUtils.PortType>> portTypesByBlock;

    static {
        BlockLibrary blockLibrary = AIStaticData.blockLibrary;
        dUnits = blockLibrary.getUnits();
        // Maps each type option name to the key of the units class that lists it. Collectors.toMap
        // throws if one option appears under two classes, which would fail class initialisation.
        unitsClassByUnitName = dUnits.entrySet().stream()
                .flatMap(e -> e.getValue().getTypeOptions().stream().map(s -> new String[]{s, e.getKey()}))
                .collect(Collectors.toMap(a -> a[0], a -> a[1]));
        dElementBriefs = blockLibrary.getElementBriefs();
        dBlockBriefs = blockLibrary.getBlockBriefs();
        dBlocks = blockLibrary.getBlocks();
        portTypesByBlock = new HashMap<>();
    }

    private static InternalPythonAPIUtils.PortType getPortType(String blockType, String portName) {
        // On the first request for a block type, scans every library's active object classes for
        // one with that name and computes its port types keyed by name. If none is found, an empty
        // map is cached.
        Map<String, InternalPythonAPIUtils.PortType> map =
                portTypesByBlock.computeIfAbsent(blockType, t -> MiremexWorkspace.getGlobalContext().getLibraries().stream()
                        .flatMap(lib -> lib.getAocEntries().stream().map(OMAOCEntry::getActiveObjectClass))
                        .filter(aoc -> t.equals(aoc.getName()))
                        .findFirst()
                        .map(aoc -> InternalPythonAPIUtils.calcPortTypes(aoc, OMAbstractModelElement::getName))
                        .orElseGet(HashMap::new));

        // Ports unknown for the type get a dummy type, which is cached in the same per-type map.
        return map.computeIfAbsent(portName, p -> InternalPythonAPIUtils.getDummyPortTypeByName(blockType, p));
    }

    /**
     * Runs every repair step on ms in place, appending to the given lists.
     */
    public static void preCreateModelStructure(
            ModelStructure ms,
            List<String> infoLog, List<Exception> exceptions
    ) {
        new AIPreProcessor(ms, infoLog, exceptions).process();
    }

    /**
     * Checks the block briefs, which processBlockConnectors uses for port lists.
     * removeUnknownBlocks checks the full block descriptors instead.
     */
    public static boolean isBlockAvailableInDescriptors(String blockType) {
        return dBlockBriefs.containsKey(blockType);
    }

    private final ModelStructure ms;
    private final Map<String, BlockInstance> mBlocks;
    private final Map<String, ElementInstance> mElements;
    private final List<Connector> mConnectors;
    private final List<ElementConnection> mElementConnections;
    private final List<Exception> exceptions;
    private final List<String> infoLog;

    public AIPreProcessor(ModelStructure ms, List<String> infoLog, List<Exception> exceptions) {
        this.ms = ms;

        this.mBlocks = this.ms.getBlocks();
        this.mElements = this.ms.getElements();
        this.mConnectors = this.ms.getConnectors();
        this.mElementConnections = this.ms.getElementConnections();

        // Both lists are required up front because every step writes into them without null
        // checks.
        this.infoLog = Objects.requireNonNull(infoLog);
        this.exceptions = Objects.requireNonNull(exceptions);
    }

    private void process() {
        // Must run first: later steps call dBlocks.get(type) and use the result, which would be
        // null for an unknown type.
        removeUnknownBlocks();

        // fix param values
        processBlockParamsAndActions(this::fixParamValue, null);

        // Runs after trimming, so type guessing in fixUnknownParam sees trimmed values.
        processBlockParamsAndActions(this::fixUnknownParam, this::removeUnknownAction);

        // The same method serves params and actions because it only needs the common
        // IBlockProperty 'when' condition.
        processBlockParamsAndActions(this::repairHiddenParamOrAction, this::repairHiddenParamOrAction);

        processBlockConnectors();

        // Runs after all param edits, so only references that survived the repairs keep a stop
        // line alive.
        removeUnusedNotNeededElements();

        // Runs last because it rewrites block params that point at removed roads.
        fixDuplicatingEnterExitPaths();
    }

    /**
     * Remove duplicating road from/to same path for different directions
     */
    private void fixDuplicatingEnterExitPaths() {
        // Only roads with at least one extra point count, so a single-point road is never matched.
        Predicate<ElementInstance> isRoad = e -> "Road".equals(e.getType()) && e.getExtraPoints() != null && !e.getExtraPoints().isEmpty();

        Map<XYList, String> id = new HashMap<>();
        Set<String> suggestedToRemove = new HashSet<>();
        for (var entry : mElements.entrySet()) {
            var elementId = entry.getKey();
            var e = entry.getValue();

            if (!isRoad.test(e)) {
                continue;
            }

            var xy = new XYList(e);
            // Two roads with the same point sequence in the same direction are both excluded from
            // the reverse-match pass below.
            var prevId = id.put(xy, elementId);

            if (prevId != null) {
                suggestedToRemove.add(prevId);
                suggestedToRemove.add(elementId);
            }
        }

        Map<String, String> replacements = new HashMap<>();
        var it = mElements.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            var elementId = entry.getKey();
            var e = entry.getValue();

            if (!isRoad.test(e) || suggestedToRemove.contains(elementId)) {
                continue;
            }

            // Looks up this road's points in reverse order. A hit means an earlier road runs the
            // same path the other way. Example: A=(0,0),(10,0) and B=(10,0),(0,0); A reversed hits
            // B, so A is removed and replaced by B.
            var xy = new XYList(e).getReversed();
            var prevId = id.put(xy, elementId);

            if (prevId != null) {
                var invertedRoad = mElements.get(prevId);

                // In the example, B reversed then hits A, but A is already removed, so the null
                // check keeps B and leaves only one replacement.
                if (invertedRoad != null && invertedRoad.getType().equals(e.getType())) {
                    it.remove();
                    replacements.put(elementId, prevId);
                }
            }
        }

        // A param whose value is a removed road id is redirected to the kept road only for
        // CarMoveTo, CarSource and CarEnter. The lane parameter is then flipped, because the kept
        // road runs the opposite way.
        for (BlockInstance b : mBlocks.values()) {
            Map<String, String> params = b.getParams();

            String namePort = null;
            String nameLaneDirection = null;
            for (var e : params.entrySet()) {
                String o = replacements.get(e.getValue());
                if (o != null) {
                    if ("CarMoveTo".equals(b.getType())) {
                        e.setValue(o);
                        namePort = "Destination";
                        // A missing Destination counts as END_OF_FORWARD_LANE, so it becomes
                        // END_OF_BACKWARD_LANE.
                        nameLaneDirection = params.getOrDefault(namePort, "self.END_OF_FORWARD_LANE").equals("self.END_OF_FORWARD_LANE")
                                ? "self.END_OF_BACKWARD_LANE"
                                : "self.END_OF_FORWARD_LANE";
                    } else if ("CarSource".equals(b.getType()) || "CarEnter".equals(b.getType())) {
                        e.setValue(o);
                        namePort = "LaneDirection";
                        nameLaneDirection = params.getOrDefault(namePort, "self.FORWARD_LANE").equals("self.FORWARD_LANE"
                        )
                                ? "self.BACKWARD_LANE"
                                : "self.FORWARD_LANE";
                    }
                }
            }

            // The lane param is written after the loop: adding a new key while iterating entrySet
            // would throw ConcurrentModificationException.
            if (namePort != null) {
                params.put(namePort, nameLaneDirection);
            }
        }

        // Element connections touching a removed road are dropped rather than redirected.
        mElementConnections.removeIf(c -> replacements.containsKey(c.getFrom()) || replacements.containsKey(c.getTo()));
    }

    /**
     * Key for comparing a road's flattened x,y coordinates. Equality uses Arrays.equals, so 0.0
     * and -0.0 differ and NaN equals NaN.
     */
    private static class XYList {
        double[] xyPairs;

        private XYList(double[] xyPairs) {
            this.xyPairs = xyPairs;
        }


        /**
         * The element's own x,y come first, then each extra point in order. Two extra points give
         * 6 slots. parseDouble throws NumberFormatException on a non-numeric coordinate.
         */
        public XYList(ElementInstance element) {
            var extraPoints = element.getExtraPoints();

            xyPairs = new double[(1 + extraPoints.size()) * 2];
            xyPairs[0] = Double.parseDouble(element.getX());
            xyPairs[1] = Double.parseDouble(element.getY());

            for (int i = 0; i < extraPoints.size(); i++) {
                var xy = extraPoints.get(i);
                xyPairs[i * 2 + 2] = Double.parseDouble(xy.getX());
                xyPairs[i * 2 + 3] = Double.parseDouble(xy.getY());
            }
        }

        /**
         * Reverses the order of pairs but not x,y within a pair: [x0,y0,x1,y1] becomes
         * [x1,y1,x0,y0].
         */
        public XYList getReversed() {
            XYList xyList = new XYList(new double[this.xyPairs.length]);

            int len = xyPairs.length / 2;
            for (int i = 0; i < len; i++) {
                xyList.xyPairs[(len - 1 - i) * 2] = xyPairs[i * 2];
                xyList.xyPairs[(len - 1 - i) * 2 + 1] = xyPairs[i * 2 + 1];
            }

            return xyList;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Arrays.hashCode(xyPairs);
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
            XYList other = (XYList) obj;
            return Arrays.equals(xyPairs, other.xyPairs);
        }
    }

    @FunctionalInterface
    private interface BlockPropertyAction<T extends IBlockProperty> {
        String process(String blockId, BlockInstance blockInstance, Block prescribedBlock, String propName, String propValue,
                       T prescribedProp, List<NameValue> paramsToSet
        );
    }

    private void processBlockConnectors() {
        var i = mConnectors.iterator();
        while (i.hasNext()) {
            var c = i.next();

            // Renames outTrue and outFalse to outT and outF before ports are looked up.
            switch (c.getFromPort()) {
                case "outTrue" -> {
                    c.setFromPort("outT");
                }
                case "outFalse" -> {
                    c.setFromPort("outF");
                }
                default -> {
                }
            }

            var fromBlock = mBlocks.get(c.getFromBlock());
            var toBlock = mBlocks.get(c.getToBlock());
            if (fromBlock != null && toBlock != null) {
                var fromPortType = getPortType(fromBlock.getType(), c.getFromPort());
                var toPortType = getPortType(toBlock.getType(), c.getToPort());
                // A connector drawn from an IN port to an OUT port is reversed by swapping its
                // whole from and to endpoints.
                if (
                        fromPortType == InternalPythonAPIUtils.PortType.IN
                                && toPortType == InternalPythonAPIUtils.PortType.OUT
                ) {
                    String s = c.getFrom();
                    c.setFrom(c.getTo());
                    c.setTo(s);
                }
            }

            // Both ends are validated even if the first fails, so each problem is reported. A
            // missing block short-circuits its port check. A connector is removed if either end
            // fails.
            var b = checkNotNull(mBlocks.get(c.getFromBlock()), () -> "Block '%s' referenced by connector is not found".formatted(c.getFromBlock()));
            boolean ok1 = b != null && checkTrue(dBlockBriefs.get(b.getType()).getOutPorts().contains(c.getFromPort()), () -> "Block '%s' referenced by connector has no '%s' out port".formatted(c.getFromBlock(), c.getFromPort()));

            b = checkNotNull(mBlocks.get(c.getToBlock()), () -> "Block '%s' referenced by connector is not found".formatted(c.getToBlock()));
            boolean ok2 = b != null && checkTrue(dBlockBriefs.get(b.getType()).getInPorts().contains(c.getToPort()), () -> "Block '%s' referenced by connector has no '%s' in port".formatted(c.getToBlock(), c.getToPort()));

            if (!ok1 || !ok2) {
                i.remove();
            }
        }
    }

    private void removeUnusedNotNeededElements() {
        // Only stop-line elements are candidates for removal. Other unreferenced elements stay.
        Set<String> candidateElementTypes = Set.of("RoadStopline", "RailStopline");

        // java identifier
        final Pattern pattern = Pattern.compile("\\b\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\b");

        // Collects every Java-identifier token from all non-empty block param values. For
        // "self.END_OF_FORWARD_LANE" the tokens are "self" and "END_OF_FORWARD_LANE". An element
        // stays if its id is one of them.
        Set<String> neededElements = mBlocks.values().stream()
                .flatMap(b -> b.getParams().values().stream())
                .filter(v -> !StringUtilities.isEmpty(v))
                .flatMap(
                        v -> pattern.matcher(v).results().map(MatchResult::group)
                ).collect(Collectors.toSet());

        var it = mElements.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            String id = e.getKey();
            String type = e.getValue().getType();
            if (candidateElementTypes.contains(type) && !neededElements.contains(id)) {
                infoLog.add("Removed unused %s element '%s'".formatted(type, id));
                it.remove();
            }
        }

    }

    /**
     * Records a failure instead of throwing and returns the value unchanged, so callers can chain
     * a further check on it.
     */
    private <T> T checkNotNull(T value, Supplier<String> messageFn) {
        if (value == null) {
            exceptions.add(new Exception(messageFn.get()));
        }

        return value;
    }

    /**
     * Like checkNotNull: records an exception when false and passes the flag through for
     * combining.
     */
    private boolean checkTrue(boolean value, Supplier<String> messageFn) {
        if (!value) {
            exceptions.add(new Exception(messageFn.get()));
        }

        return value;
    }

    private void removeUnknownBlocks() {
        var it = mBlocks.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, BlockInstance> entry = it.next();
            String id = entry.getKey();
            BlockInstance block = entry.getValue();

            if (!dBlocks.containsKey(block.getType())) {
                it.remove();
                // Connectors to a removed block are reported later, by processBlockConnectors.
                exceptions.add(new Exception("Block '%s' has unknown type '%s'".formatted(id, block.getType())));
            }
        }
    }

    private String fixParamValue(String blockId, BlockInstance instance, Block prescribedBlock, String paramName, String paramValue,
                                 Param prescribedParam, List<NameValue> paramsToSet
    ) {
        // fix boolean values
        String trimmed = paramValue.trim();
        // Capitalised boolean literals become lowercase, so " True " becomes "true". Other values
        // are only trimmed.
        if (trimmed.equals("True")) {
            return "true";
        } else if (trimmed.equals("False")) {
            return "false";
        } else {
            return trimmed;
        }
    }

    private String fixUnknownParam(String blockId, BlockInstance instance, Block prescribedBlock, String paramName, String paramValue,
                                   Param prescribedParam, List<NameValue> paramsToSet
    ) {
        // A param named in the descriptor is kept as is. Only unknown names are reworked.
        if (prescribedParam != null) {
            return paramValue;
        }

        String match = null;
        String valueType = trySuggestValueType(paramValue);
        if (valueType != null) {
            // If exactly one descriptor param accepts the guessed type, the value moves to it.
            // Example: "42" guesses int, and if "capacity" is the block's only int param, it is
            // renamed.
            List<String> pMatches = prescribedBlock.getParams().entrySet().stream()
                    .filter(e -> typeMatches(valueType, e.getValue()))
                    .map(Map.Entry::getKey)
                    .toList();
            if (pMatches.size() == 1) {
                match = pMatches.get(0);
            }
        }
        if (match != null) {
            // Queued instead of put, because the params map is being iterated. If the block
            // already sets the target name, the queued value overwrites it.
            paramsToSet.add(new NameValue(match, paramValue));
            infoLog.add("Fixed param name for '%s' (%s block) : '%s' -> '%s' (matched by %s type)".formatted(blockId, instance.getType(), paramName, match, valueType));
        } else {
            exceptions.add(new Exception("Block '%s' has no '%s' parameter".formatted(blockId, paramName)));
        }

        // Null drops the unknown name whether or not a match was found, so an unmatched param is
        // both reported and removed.
        return null;
    }

    private String removeUnknownAction(String blockId, BlockInstance instance, Block prescribedBlock, String actionName, String actionValue,
                                       Action prescribedAction, List<NameValue> paramsToSet
    ) {
        if (prescribedAction != null) {
            return actionValue;
        }

        // Unknown actions are reported and dropped. There is no renaming, unlike params.
        exceptions.add(new Exception("Block '%s' has no '%s' action".formatted(blockId, actionName)));

        return null;
    }

    private String repairHiddenParamOrAction(String blockId, BlockInstance instance, Block prescribedBlock, String name, String value,
                                             IBlockProperty prescribedParamOrAction, List<NameValue> paramsToSet
    ) {

        String when = prescribedParamOrAction.getWhen();
        if (when != null) {
            Map<String, String> existingParams = instance.getParams();
            Map<String, Param> prescribedParams = prescribedBlock.getParams();

            List<String[]> nv = null;
            try {
                // Asks for the fewest param assignments that make the 'when' condition hold for
                // certain. A checker failure is recorded and the property is kept unchanged.
                nv = WhenExpressionChecker.findMinimalParamNameValuesToMakeAbsolutelyTrue(
                        when, existingParams
                );
            } catch (Exception e) {
                exceptions.add(e);
            }
            if (nv != null) {
                List<NameValue> newParams = preprocessSuggestedNewParamsToSet(nv, existingParams, prescribedParams);

                if (!newParams.isEmpty()) {
                    if (prescribedParamOrAction instanceof Param) {
                        // For a param, the params map is under iteration, so additions are queued.
                        // For an action, the iteration is over actions, so params can be written
                        // directly.
                        paramsToSet.addAll(newParams);
                    } else {
                        newParams.forEach(nv1 -> existingParams.put(nv1.name(), nv1.value()));
                    }

                    infoLog.add("Repaired 'when' condition for param/action '%s' of '%s' (%s block) by assigning more params: %s"
                            .formatted(name, blockId, instance.getType(), newParams));
                }
            }
        }

        // Never removes or changes the property itself; only missing params are added.
        return value;
    }

    private static List<NameValue> preprocessSuggestedNewParamsToSet(
            List<String[]> nv, Map<String, String> existingParams, Map<String, Param> prescribedParams
    ) {
        List<NameValue> result = new ArrayList<>();
        for (String[] nameValuePair : nv) {
            String n = nameValuePair[0];
            String value = nameValuePair[1];

            // Params the block already sets are never overridden, and names absent from the
            // descriptor are ignored.
            if (existingParams.containsKey(n)) {
                continue;
            }

            Param p = prescribedParams.get(n);
            if (p == null) {
                continue;
            }

            String defaultValue = p.getDefaultValue();
            if (defaultValue != null) {
                // Matches the descriptor's qualified form: with default "self.FORWARD_LANE", a
                // suggested "BACKWARD_LANE" becomes "self.BACKWARD_LANE". A suggestion equal to
                // the default is then skipped.
                if (defaultValue.startsWith("self.") && !value.startsWith("self.")) {
                    value = new StringBuilder("self.").append(value).toString();
                }

                if (value.equals(defaultValue)) {
                    continue;
                }
            }

            result.add(new NameValue(n, value));
        }

        return result;
    }

    /**
     * A null function skips that property kind. Descriptor lookup relies on removeUnknownBlocks
     * having run.
     */
    private void processBlockParamsAndActions(BlockPropertyAction<? super Param> paramFn, BlockPropertyAction<? super Action> actionFn) {
        for (var e1 : mBlocks.entrySet()) {
            String id = e1.getKey();
            BlockInstance block = e1.getValue();
            Block prescribedBlock = dBlocks.get(block.getType());

            if (paramFn != null) {
                processBlockProps(paramFn, id, block, prescribedBlock, BlockInstance::getParams, Block::getParams);
            }

            if (actionFn != null) {
                processBlockProps(actionFn, id, block, prescribedBlock, BlockInstance::getActions, Block::getActions);
            }
        }
    }

    private <T extends IBlockProperty> void processBlockProps(
            BlockPropertyAction<? super T> propFn, String blockId, BlockInstance blockI, Block block,
            Function<BlockInstance, Map<String, String>> getProps,
            Function<Block, Map<String, T>> getProtoProps
    ) {
        Map<String, String> props = getProps.apply(blockI);
        Map<String, T> protoProps = getProtoProps.apply(block);

        // Collected during iteration and put afterwards, because adding keys mid-iteration would
        // break the iterator. A later entry for the same name wins.
        List<NameValue> paramsToSet = new LinkedList<>();
        var it = props.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            String name = e.getKey();
            String value = e.getValue();

            // A null descriptor property tells the visitor the name is unknown.
            String newValue = propFn.process(blockId, blockI, block, name, value, protoProps.get(name), paramsToSet);

            if (newValue == null) {
                // unknown param or action
                it.remove();
            } else if (!newValue.equals(value)) {
                e.setValue(newValue);
            }
        }

        for (NameValue nv : paramsToSet) {
            props.put(nv.name(), nv.value());
        }
    }

    private static final Pattern OR_SEPARATOR_PATTERN = Pattern.compile(" or ");

    private boolean typeMatches(String valueType, Param p) {
        String pType = p.getType();
        // Accepts an exact match or any alternative of a type written as "A or B". Example:
        // "double" matches "int or double".
        return valueType.equals(pType) || pType.contains(" or ") && OR_SEPARATOR_PATTERN.splitAsStream(pType).anyMatch(valueType::equals);
    }

    private String trySuggestValueType(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String v = value.trim();
        // Ids of elements and blocks are checked before literals, so a value naming one takes that
        // element's or block's type.
        var e = mElements.get(v);
        if (e != null) {
            return e.getType();
        }

        var o = mBlocks.get(v);
        if (o != null) {
            return o.getType();
        }

        // Int is tested before double, so a value passing both checks is reported as int.
        if (StringUtilities.isInteger(v)) {
            return "int";
        }

        if (StringUtilities.isDouble(v)) {
            return "double";
        }

        if (StringUtilities.isBoolean(v)) {
            return "boolean";
        }

        if (StringUtilities.isProbablyStringLiteral(v)) {
            return "String";
        }

        // Takes the name between the first two slashes. The i > 1 check rejects an empty name such
        // as "//x".
        if (v.startsWith("/")) {
            int i = v.indexOf('/', 1);
            if (i > 1) {
                String name = v.substring(1, i);

                String unitsClass = unitsClassByUnitName.get(name);
                if (unitsClass != null) {
                    return unitsClass;
                }
            }
        }

        // A braced value takes its inner type with "[]" appended, so "{5}" gives "int[]". "{}" has
        // a blank inside and gives null.
        if (v.startsWith("{") && v.endsWith("}")) {
            v = trySuggestValueType(v.substring(1, v.length() - 1));
            if (v != null) {
                return new StringBuilder(v).append("[]").toString();
            }
        }

        return null;
    }

}
