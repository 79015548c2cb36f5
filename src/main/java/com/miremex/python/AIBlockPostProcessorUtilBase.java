/*
 * Post-processes a generated model block by block. A subclass declares package-private,
 * non-static, no-argument void methods named after block types, or several types joined by
 * underscores, and the constructor binds each method to the types it names through reflection.
 * fixEOProperties looks up the method for an embedded object's block type, stores that object and
 * its parent class in the eo and aoc fields, and runs it; the helper overloads that take no object
 * then act on that stored pair. Wiring queries read modelStructure and eoByName, while
 * insertBlockBefore and removeBlock rewrite the live connectors of aoc. Code replacements queued
 * with replaceAllCodeOccurrences reach the model only when afterAllProcessing runs, so it belongs
 * after the per-object passes.
 */
package com.miremex.python;

import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.python.dto.model.Connector;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;

abstract class AIBlockPostProcessorUtilBase {

	/**
	 * Kind of target that a preceding Convey block names; findPreviousTarget pairs it with the
	 * conveyor or station name.
	 */
	enum TargetMarkup {
		Conveyor, Station
	}

	/**
	 * Writes, as code, each enforced parameter that paramsToEnforce declared for this object's
	 * block type; block types with no rows are left as they are.
	 */
	public void setEnforcedParams(OMEmbeddedObject eo) {
		List<NameValue> enforcedParams = enforcedParamsByBlock.get(InternalPythonAPIUtils.getBlockType(eo));
		if (enforcedParams != null) {
			enforcedParams.forEach(nv -> setCodeParameterValue(eo, nv.name(), nv.value()));
		}
	}

	/**
	 * Does nothing for block types without a registered method and leaves eo and aoc untouched;
	 * otherwise the fields are set before run() because processor methods take no arguments and
	 * reach the object only through them.
	 */
	public final void fixEOProperties(OMEmbeddedObject eo) {
		Runnable processor = processorsByEOClass.get(InternalPythonAPIUtils.getBlockType(eo));
		if (processor == null) {
			return;
		}
		this.eo = eo;
		this.aoc = ModelUtilities.getParentAOC(eo);
		processor.run();
	}

	/**
	 * Applies every queued pattern, in queue order, to code fields across the whole model; skipped
	 * entirely when nothing was queued.
	 */
	public final void afterAllProcessing() {
		if (!codeReplacementPatterns.isEmpty()) {
			CodeProcessingUtils.changeCodeFieldsDeep(model, codeReplacementPatterns);
		}
	}

	/**
	 * Keeps storage tank names unique among processed blocks. The first block to name a tank
	 * claims it; a later block naming the same tank gets a new StorageTank in targetAOC, placed 50
	 * below the block, and its parameter is repointed to the new name.
	 */
	protected void createStorageTank(OMEmbeddedObject eo, OMActiveObjectClass targetAOC) {
		String stName = getCodeParameterValue(eo, "storageTank");
		if (stName == null)
			return;

		// Set.add returns true only for a name not yet claimed, so the first user keeps its tank
		// and returns here; reaching the try means the name is a duplicate.
		if (usedStorageTanks.add(stName))
			return;
		try {
			OMAbstractModelElement elt = elementManager.createElement(targetAOC, targetAOC, "StorageTank");
			if (elt instanceof OMAbstractGraphicalElement gv) {
				gv.setX(eo.getX());
				gv.setY(eo.getY() + 50.);
			}
			usedStorageTanks.add(elt.getName());
			setCodeParameterValue(eo, "storageTank", elt.getName());
		} catch (Exception ex) {
			Logger.log(ex);
		}
	}

	/**
	 * Takes the first original predecessor, steps back once over a ConveyorExit, and if it then
	 * reaches a Convey block returns targetConveyor, or failing that targetStation; every other
	 * case gives null. Example: Convey(targetConveyor=c1) → ConveyorExit → eo yields (Conveyor,
	 * c1).
	 */
	protected Pair<TargetMarkup, String> findPreviousTarget(OMEmbeddedObject eo) {
		var previousBlock = firstOrNull(getOriginalPreviousBlocks(eo));
		if (previousBlock == null)
			return null;
		if ("ConveyorExit".equals(previousBlock.getAocReference().getElementName())) {
			previousBlock = firstOrNull(getOriginalPreviousBlocks(previousBlock));
			if (previousBlock == null)
				return null;
		}
		if ("Convey".equals(previousBlock.getAocReference().getElementName())) {
			var conveyorName = getCodeParameterValue(previousBlock, "targetConveyor");
			if (conveyorName != null) {
				return new Pair<>(TargetMarkup.Conveyor, conveyorName);
			}
			var stationName = getCodeParameterValue(previousBlock, "targetStation");
			if (stationName != null) {
				return new Pair<>(TargetMarkup.Station, stationName);
			}
		}
		return null;
	}

	@Deprecated
	private static <T> T firstOrNull(Stream<T> stream) {
		return stream.findFirst().orElse(null);
	}

	/** Returns the only element of the stream, or null if it has none or more than one */
	protected static <T> T onlyOrNull(Stream<T> stream) {
		// limit(2) pulls at most two elements, enough to tell none, one and many apart without
		// draining a long stream; toArray gives Object[], which the erased T[] cast accepts.
		@SuppressWarnings("unchecked")
		T[] only2 = (T[]) stream.limit(2).toArray();
		return only2.length != 1 ? null : only2[0];
	}

	/** Returns the only element of the stream, or null if it is empty; throws if it has more than one */
	protected static <T> T onlyOrNoneOrThrow(Stream<T> stream) {
		@SuppressWarnings("unchecked")
		T[] only2 = (T[]) stream.limit(2).toArray();
		// Two or more matches are treated as an inconsistency rather than picking one.
		if (only2.length > 1) throw new RuntimeException("Internal error");
		return only2.length == 0 ? null : only2[0];
	}

	protected void resetPMLLocationIfNeeded(String pmlParamName) {
		resetPMLLocationIfNeeded(pmlParamName, null);
	}

	protected void resetPMLLocationIfNeeded(String pmlParamName, String pmlContainerParamName) {
		resetPMLLocationIfNeeded(eo, pmlParamName, pmlContainerParamName);
	}

	/**
	 * Resets the parameter when its name does not resolve in elementByName to a connectable node,
	 * that is, when it matches nothing or names an element that is not a node; the container
	 * parameter, if given, is reset with it. An unset parameter is left alone.
	 */
	protected void resetPMLLocationIfNeeded(OMEmbeddedObject eo, String pmlParamName, String pmlContainerParamName) {
		String pmlName = getCodeParameterValue(eo, pmlParamName);
		if (pmlName == null)
			return;
		var element = elementByName.get(pmlName);
		if (!(element instanceof IConnectableNode)) {
			setParameterValueToDefault(eo, pmlParamName);
			if (pmlContainerParamName != null) {
				setParameterValueToDefault(eo, pmlContainerParamName);
			}
		}
	}

	/**
	 * Adds a TransporterFleet to the block's parent class and points fleet at it, but only when
	 * resourceType is unset or is the transporter value and fleet is unset or blank; otherwise
	 * returns without changes.
	 */
	protected void fixFleet(OMEmbeddedObject eo) {
		var resourceType = getCodeParameterValue(eo, "resourceType");
		if (resourceType != null && !"self.RESOURCE_TRANSPORTER".equals(resourceType.trim()))
			return;

		var transporterFleet = getCodeParameterValue(eo, "fleet");
		if (transporterFleet != null && !transporterFleet.trim().isBlank())
			return;
		var parentAOC = ModelUtilities.getParentAOC(eo);
		try {
			OMEmbeddedObject fleetEO = (OMEmbeddedObject)elementManager
					.createElement(parentAOC, parentAOC, "TransporterFleet");
			// Runs the fleet's own registered processor, if there is one; in that case the eo and
			// aoc fields are reassigned to the fleet and its parent and are not restored here.
			fixEOProperties(fleetEO);
			setCodeParameterValue(eo, "fleet", fleetEO.getName());
		} catch (Exception ex) {
			// Failures go into exceptions for the caller instead of being logged.
			exceptions.add(ex);
		}
	}

	/**
	 * Reuses a class named exactly TransporterAgent when present. Otherwise it builds one with a
	 * unique name based on TransporterAgent, marks it for transporter flowcharts, registers it
	 * through the command stack on the GUI thread, and adds a Fork Lift Truck 3D object to its
	 * first level. Either way it returns the class name.
	 */
	protected String createTransporterAgent(OMModel model) {
		var aoc = model.getActiveObjectClasses().stream()
				.filter(x -> "TransporterAgent".equals(x.getName()))
				.findFirst();
		if (aoc.isPresent()) {
			return aoc.get().getName();
		}
		var newT = ObjectModelFactory.newAME(OMActiveObjectClass.class, model);
		OMActiveObjectClass finalNewT = newT;
		String newName = ModelUtilities
				.makeUniqueNames("TransporterAgent", 1, model.getActiveObjectClasses())
				.get(0);
		newT.setName(newName);
		newT.setFlowChartsUsage(FlowChartsUsage.TRANSPORTER);
		InternalPythonAPIUtilsEx.syncExecInGUIThread(() -> MiremexWorkspace.getCommandStack()
				.execute(PropertyChangeCommandFactory.createCreateCommand(model, finalNewT)));
		// get() throws NoSuchElementException when the new class has no level.
		elementManager.createStandard3DObject("Fork Lift Truck", newT.getLevels().stream().findFirst().get());

		return newT.getName();
	}

	protected Stream<OMEmbeddedObject> getOriginalPreviousBlocks() {
		return getOriginalPreviousBlocks(eo);
	}

	/**
	 * Reads the wiring from modelStructure rather than from aoc's connectors, so edits made by
	 * insertBlockBefore or removeBlock are not seen here; connector ends with no entry in eoByName
	 * are dropped.
	 */
	protected Stream<OMEmbeddedObject> getOriginalPreviousBlocks(OMEmbeddedObject eo) {
		final var eoName = eo.getName();
		return modelStructure.getConnectors().stream()
				.filter(x -> eoName.equals(x.getToBlock()))
				.map(Connector::getFromBlock)
				.map(eoByName::get)
				.filter(Objects::nonNull);
	}

	protected OMEmbeddedObject getOriginalNextBlock() {
		return getOriginalNextBlock(eo);
	}

	/**
	 * Null when there is no successor; throws when there is more than one, so branching blocks
	 * need streamOriginalNextBlocks instead.
	 */
	protected OMEmbeddedObject getOriginalNextBlock(OMEmbeddedObject eo) {
		return onlyOrNoneOrThrow(streamOriginalNextBlocks(eo));
	}

	protected Stream<OMEmbeddedObject> streamOriginalNextBlocks(OMEmbeddedObject eo) {
		final var eoName = eo.getName();
		return modelStructure.getConnectors().stream()
				.filter(x -> eoName.equals(x.getFromBlock()))
				.map(Connector::getToBlock)
				.map(eoByName::get)
				.filter(Objects::nonNull);
	}

	/**
	 * Block types that streamOriginalNextBlocksOverSelectOutputs replaces with their own
	 * successors.
	 */
	private final Set<String> selectOutputBlocks = Set.of(
			"SelectOutput",
			"SelectOutput5",
			"PedSelectOutput"
	);

	protected Stream<OMEmbeddedObject> streamOriginalNextBlocksOverSelectOutputs() {
		return streamOriginalNextBlocksOverSelectOutputs(eo);
	}

	/**
	 * Looks through select-output successors one level deep only. Example: eo→SelectOutput→{B, C}
	 * plus eo→D gives B, C, D, while a SelectOutput sitting directly behind another SelectOutput
	 * is returned as is.
	 */
	protected Stream<OMEmbeddedObject> streamOriginalNextBlocksOverSelectOutputs(OMEmbeddedObject eo) {
		return streamOriginalNextBlocks(eo).flatMap(x -> selectOutputBlocks.contains(InternalPythonAPIUtils.getBlockType(x))
				? streamOriginalNextBlocks(x) : Stream.of(x));
	}

	protected OMEmbeddedObject insertBlockBefore(String className, String name) {
		return insertBlockBefore(eo, className, name);
	}

	/**
	 * Splices a new block in front of eo: every live connector into eo is moved to the new block's
	 * in-port, then the new block's out-port is wired to eo. Expects one in-port on each block and
	 * one out-port on the new block; several ports of a direction, or several connectors leaving
	 * eo, throw.
	 */
	protected OMEmbeddedObject insertBlockBefore(OMEmbeddedObject eo, String className, String name) {
		final var eoInPort = ensureOnlyOnePort(eo, InternalPythonAPIUtils.PortType.IN);
		final var newEO = createBlock(className, name);
		// Places the new block 50 units left of eo on the same row.
		newEO.setX(eo.getX() - 50.);
		newEO.setY(eo.getY());
		final var newEOInPort = ensureOnlyOnePort(newEO, InternalPythonAPIUtils.PortType.IN);
		final var newEOOutPort = ensureOnlyOnePort(newEO, InternalPythonAPIUtils.PortType.OUT);

		// The list is built before the loop, so removing connectors from aoc inside it does not
		// disturb the iteration.
		for (var con : getConnectorsBeforeAfter(eo).getValue0()) {
			var cut = (OMEmbeddedConnectableReference) con.getSource();
			aoc.removeModelElement(con);
			elementManager.connectBlocks(cut.getEmbeddedObject(), cut.getItemName(),
					newEO, newEOInPort.getName());
		}
		elementManager.connectBlocks(newEO, newEOOutPort.getName(), eo, eoInPort.getName());
		return newEO;
	}

	/**
	 * Creates the block in the current aoc and applies its enforced parameters before renaming it.
	 */
	protected OMEmbeddedObject createBlock(String className, String name) {
		final var newEO = (OMEmbeddedObject)elementManager.createElement(aoc, aoc, className);
		setEnforcedParams(newEO);
		newEO.setName(name);
		return newEO;
	}

	protected void removeBlock() {
		removeBlock(eo);
	}

	/**
	 * Removes a block but keeps the flow by reconnecting each incoming source straight to the
	 * target of eo's single outgoing connector. Example: A→X, B→X, X→C becomes A→C, B→C. With no
	 * outgoing connector the incoming ones are just deleted.
	 */
	protected void removeBlock(OMEmbeddedObject eo) {
		var ioConnectors = getConnectorsBeforeAfter(eo);
		var incomingConnectors = ioConnectors.getValue0();
		var outputConnector = ioConnectors.getValue1();
		if (outputConnector != null) {
			var dst = (OMEmbeddedConnectableReference) outputConnector.getTarget();
			for (var con : incomingConnectors) {
				var src = (OMEmbeddedConnectableReference) con.getSource();
				aoc.removeModelElement(con);
				elementManager.connectBlocks(src.getEmbeddedObject(), src.getItemName(),
						dst.getEmbeddedObject(), dst.getItemName());
			}
			aoc.removeModelElement(outputConnector);
		} else {
			incomingConnectors.forEach(aoc::removeModelElement);
		}
		aoc.removeModelElement(eo);
	}

	/**
	 * Scans aoc's live connectors that join two embedded objects and splits them into those ending
	 * at eo and the single one starting at it, which is null if there is none. The two port checks
	 * run first only so that several in-ports or out-ports throw.
	 */
	private  Pair<List<OMConnector>, OMConnector> getConnectorsBeforeAfter(OMEmbeddedObject eo) {
		ensureOnlyOnePort(eo, InternalPythonAPIUtils.PortType.IN);
		ensureOnlyOnePort(eo, InternalPythonAPIUtils.PortType.OUT);

		final List<OMConnector> incomingConnectors = new ArrayList<>();
		OMConnector outputConnector = null;
		for (var con : aoc.getConnectors()) {
			if (!(con.getSource() instanceof OMEmbeddedConnectableReference src))
				continue;
			if (!(con.getTarget() instanceof OMEmbeddedConnectableReference dst))
				continue;

			if (src.getEmbeddedObject() == eo) {
				if (outputConnector != null)
					throw sneakyThrow(new Exception("More than one connector from '%s'".formatted(eo.getName())));
				outputConnector = con;
			}
			// A self-loop connector counts both as the outgoing one and as an incoming one.
			if (dst.getEmbeddedObject() == eo)
				incomingConnectors.add(con);
		}

		return Pair.with(incomingConnectors, outputConnector);
	}

	/**
	 * Returns the block's single port of the given direction, null if it has none; several ports
	 * throw through onlyOrNoneOrThrow.
	 */
	private OMPort ensureOnlyOnePort(OMEmbeddedObject eo, InternalPythonAPIUtils.PortType portType) {
		return onlyOrNoneOrThrow(getPortsWithTypes(eo).entrySet().stream().filter(x -> x.getValue() == portType).map(Map.Entry::getKey));
	}

	/**
	 * Port directions are cached per block class, since the key is the class every instance
	 * shares; the cache lives as long as this processor.
	 */
	private Map<OMPort, InternalPythonAPIUtils.PortType> getPortsWithTypes(OMEmbeddedObject eo) {
		return portTypesByAOC.computeIfAbsent((OMActiveObjectClass)eo.getAocReference().getElement(),
				aoc -> InternalPythonAPIUtils.calcPortTypes(aoc, x -> x));
	}
	private final Map<OMActiveObjectClass, Map<OMPort, InternalPythonAPIUtils.PortType>> portTypesByAOC = new HashMap<>();

	protected Set<InternalPythonAPIUtils.LibType> getUsedLibs() {
		return usedLibs;
	}

	protected void setParameterValue(String paramName, ICodeValue iValue) {
		setParameterValue(eo, paramName, iValue);
	}

	protected void setCodeParameterValue(String paramName, String code) {
		setCodeParameterValue(eo, paramName, code);
	}

	protected <T extends IUnitEnum> void setCodeUnitParameterValue(String paramName, String code, T unit) {
		setCodeUnitParameterValue(eo, paramName, code, unit);
	}

	protected void setParameterValueToDefault(String paramName) {
		setParameterValueToDefault(eo, paramName);
	}

	protected String getCodeParameterValue(String paramName) {
		return getCodeParameterValue(eo, paramName);
	}

	protected String getCodeParameterValue(String paramName, String defaultValue) {
		return getCodeParameterValue(eo, paramName, defaultValue);
	}

	protected boolean isParameterSet(String paramName, String expectedValue) {
		return isParameterSet(eo, paramName, expectedValue);
	}

	protected boolean isParameterDefaultOrSet(String paramName, String expectedValue) {
		return isParameterDefaultOrSet(eo, paramName, expectedValue);
	}

	protected Optional<ICodeValue> getParameterValue(String paramName) {
		return getParameterValue(eo, paramName);
	}

	protected <T extends Enum<?> & IUnitEnum> Optional<CodeUnitValue<T>> getParameterUnitValue(String paramName) {
		return getParameterUnitValue(eo, paramName);
	}
	
	protected Double getCodeParameterValueDouble(String paramName) {
		return getCodeParameterValueDouble(eo, paramName);
	}
	
	protected Double getCodeParameterValueDouble(String paramName, Double defaultValue) {
		return getCodeParameterValueDouble(eo, paramName, defaultValue);
	}
	
	protected static void setParameterValue(OMEmbeddedObject eo, String paramName, ICodeValue iValue) {
		InternalPythonAPIUtils.setParameterValue(eo, paramName, iValue);
	}

	protected static void setCodeParameterValue(OMEmbeddedObject eo, String paramName, String code) {
		InternalPythonAPIUtils.setCodeParameterValue(eo, paramName, code);
	}

	protected static <T extends IUnitEnum> void setCodeUnitParameterValue(OMEmbeddedObject eo, String paramName, String code, T unit) {
		InternalPythonAPIUtils.setCodeUnitParameterValue(eo, paramName, code, unit);
	}

	protected static void setParameterValueToDefault(OMEmbeddedObject eo, String paramName) {
		InternalPythonAPIUtils.setParameterValueToDefault(eo, paramName);
	}

	protected static String getCodeParameterValue(OMEmbeddedObject eo, String paramName) {
		return InternalPythonAPIUtils.getCodeParameterValue(eo, paramName);
	}

	protected static String getCodeParameterValue(OMEmbeddedObject eo, String paramName, String defaultValue) {
		return InternalPythonAPIUtils.getCodeParameterValue(eo, paramName, defaultValue);
	}


	/**
	 * False when the parameter is unset, since expectedValue.equals(null) is false; expectedValue
	 * itself must not be null.
	 */
	protected boolean isParameterSet(OMEmbeddedObject eo, String paramName, String expectedValue) {
		var currentValue = getCodeParameterValue(eo, paramName);
		return expectedValue.equals(currentValue);
	}

	/**
	 * Passes expectedValue as the fallback, so whenever the lookup falls back to its default the
	 * check succeeds.
	 */
	protected boolean isParameterDefaultOrSet(OMEmbeddedObject eo, String paramName, String expectedValue) {
		var currentValue = getCodeParameterValue(eo, paramName, expectedValue);
		return expectedValue.equals(currentValue);
	}

	protected static Optional<ICodeValue> getParameterValue(OMEmbeddedObject eo, String paramName) {
		return InternalPythonAPIUtils.getParameterValue(eo, paramName);
	}

	protected static <T extends Enum<?> & IUnitEnum> Optional<CodeUnitValue<T>> getParameterUnitValue(OMEmbeddedObject eo, String paramName) {
		return InternalPythonAPIUtils.getParameterUnitValue(eo, paramName);
	}
	
	protected static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String paramName) {
		return InternalPythonAPIUtils.getCodeParameterValueDouble(eo, paramName);
	}
		
	protected static Double getCodeParameterValueDouble(OMEmbeddedObject eo, String paramName, Double defaultValue) {
		return InternalPythonAPIUtils.getCodeParameterValueDouble(eo, paramName, defaultValue);
	}
	
	/**
	 * The regex compiles now, so a bad pattern fails at this call; the replacement itself waits
	 * for afterAllProcessing.
	 */
	protected void replaceAllCodeOccurrences(String pattern, String replacement) {
		codeReplacementPatterns.add(Pair.with(Pattern.compile(pattern), replacement));
	}

	/**
	 * Returns NaN unless both codes are plain numbers and both units share a type. Otherwise it
	 * converts the left value into the right's unit and returns Double.compare as a double:
	 * negative, zero or positive. Test with Double.isNaN, since every ordered comparison with NaN
	 * is false. Example: left converts to 60, right is 90, result negative.
	 */
	protected double compareToIfPossible(CodeUnitValue<?> leftCUV, CodeUnitValue<?> rightCUV) {
		if (StringUtilities.isDouble(leftCUV.getCode()) && StringUtilities.isDouble(rightCUV.getCode())
				&& leftCUV.getUnit().getType() == rightCUV.getUnit().getType()) {
			double leftEngValue = EngineConstantEnums.getEngineUnits(leftCUV.getUnit()).convertTo(
					Double.parseDouble(leftCUV.getCode()),
					EngineConstantEnums.getEngineUnits(rightCUV.getUnit()));
			return Double.compare(leftEngValue, Double.parseDouble(rightCUV.getCode()));
		} else {
			return Double.NaN;
		}
	}

	/**
	 * Rows of block type, parameter name and value, consumed by setEnforcedParams; the base
	 * enforces none. It is called from the base constructor, so an override runs before the
	 * subclass's own fields are set and must not depend on them.
	 */
	protected String[][] paramsToEnforce() {
		return new String[][]{};
	}

	protected AIBlockPostProcessorUtilBase(ElementManager elementManager,
										   Map<String, OMAbstractModelElement> elementByName,
										   OMModel model, ModelStructure modelStructure,
										   List<String> infoLog,
										   List<Exception> exceptions) {
		this.elementManager = Objects.requireNonNull(elementManager);
		this.elementByName = elementByName;
		this.model = model;
		this.modelStructure = modelStructure;
		this.infoLog = Objects.requireNonNull(infoLog);
		this.exceptions = Objects.requireNonNull(exceptions);

		// Reflection looks at getClass(), so the processor methods come from the runtime subclass.
		processorsByEOClass = fillProcessors(this);
		eoByName = InternalPythonAPIUtils.calculateEOByName(elementByName);
		// Groups rows by their first entry; each row needs at least three entries. Example:
		// {"Delay","p","1"} and {"Delay","q","2"} give Delay → [p=1, q=2].
		enforcedParamsByBlock = Stream.of(paramsToEnforce())
				.collect(Collectors.groupingBy(x -> x[0], Collectors.mapping(x -> new NameValue(x[1], x[2]), Collectors.toList())));
		usedLibs = InternalPythonAPIUtils.calculateUsedLibs(eoByName.values());
		hasMHL = usedLibs.contains(InternalPythonAPIUtils.LibType.MHL);

		usedStorageTanks = new HashSet<>();
	}

	/**
	 * Registers processor methods declared directly on the runtime class; getDeclaredMethods does
	 * not return inherited ones. A name without an underscore counts only if it is a known block.
	 * A name with underscores must consist entirely of known blocks, whatever its signature, or
	 * construction fails.
	 */
	private static Map<String, Runnable> fillProcessors(AIBlockPostProcessorUtilBase instance) {
		Map<String, Runnable> processorsByEOClass = new HashMap<>();

		final var BLOCK_NAME_SPLITTER = Pattern.compile("_");
		for (var m : instance.getClass().getDeclaredMethods()) {
			if (m.isSynthetic()) continue; // javac names lambdas after their method (lambda$Delay_Service$0)
			final String mName = m.getName();
			final List<String> eoClasses;
			if (!mName.contains("_")) {
				eoClasses = AIStaticData.blockLibrary.hasBlock(mName) ? List.of(mName) : Collections.emptyList();
			} else {
				eoClasses = BLOCK_NAME_SPLITTER.splitAsStream(mName).toList();
				var notValidBlocks = eoClasses.stream().filter(x -> !AIStaticData.blockLibrary.hasBlock(x)).toList();
				if (!notValidBlocks.isEmpty()) {
					throw new RuntimeException("Blocks %s can't be found in descriptors. Consider removing/renaming %s() method"
							.formatted(notValidBlocks, mName));
				}
			}

			var modifiers = m.getModifiers();
			// The processor signature is: no arguments, void, name starting upper-case, non-static
			// and package-private. A matching method that names no block, or a block-named method
			// with any other signature, aborts construction rather than being ignored.
			if (m.getParameterCount() == 0 && m.getReturnType() == Void.TYPE && Character.isUpperCase(mName.charAt(0))
					&& !Modifier.isStatic(modifiers)
					&& !Modifier.isPublic(modifiers) && !Modifier.isProtected(modifiers) && !Modifier.isPrivate(modifiers)) {
				if (eoClasses.isEmpty()) throw new RuntimeException(
						"Block(s) for %1$s can't be found in descriptors. Consider removing/renaming %1$s() method".formatted(mName));
				// Each listed block gets its own runnable for the same method, so Delay_Service
				// serves both Delay and Service; a block named by two methods keeps whichever is
				// visited last.
				eoClasses.forEach(x -> processorsByEOClass.put(x, methodToRunnable(m, instance)));
			} else if (!eoClasses.isEmpty()) {
				throw new RuntimeException("Method %s() should be non-static default-access void and without args.".formatted(mName));
			}
		}
		return processorsByEOClass;
	}

	/**
	 * setAccessible suppresses access checks so unreflect accepts a package-private method, and
	 * binding the instance leaves a ()void handle that matches the argument-less invokeExact
	 * exactly. Any Throwable from the method comes out wrapped in RuntimeException.
	 */
	private static Runnable methodToRunnable(Method m, Object instance) {
		m.setAccessible(true);
		var handle = ExceptionUtil.uncheck(() -> MethodHandles.lookup().unreflect(m).bindTo(instance));
		return () -> {
			try {
				handle.invokeExact();
			} catch (Throwable ex) {
				throw new RuntimeException(ex);
			}
		};
	}

	/**
	 * Checks each [block, parameter] row against the non-ignored parameters of every class in all
	 * workspace libraries, merging classes that share a name. It throws once, listing every
	 * missing row, and otherwise returns the table unchanged so it can be used inline, for example
	 * as the result of paramsToEnforce.
	 */
	protected static String[][] validateBlockParamsExist(String[][] expectedParamExistence) {
		final var allLibs = MiremexWorkspace.getGlobalContext().getLibraries();
		Map<String, Set<String>> allExistingParamsByBlock = new HashMap<>();
		for (var l : allLibs) {
			for (var aocEntry : l.getAocEntries()) {
				final var aoc = aocEntry.getActiveObjectClass();
				var allParamNames = allExistingParamsByBlock.computeIfAbsent(aoc.getName(), x -> new HashSet<>());
				for (var param : aoc.getParameters()) {
					if (!param.isIgnored())
						allParamNames.add(param.getName());
				}
			}
		}
		String missingParams = Stream.of(expectedParamExistence)
				.filter(x -> !allExistingParamsByBlock.getOrDefault(x[0], Collections.emptySet()).contains(x[1]))
				.map(Arrays::toString)
				.collect(Collectors.joining(", "));
		if (!missingParams.isEmpty()) {
			throw new RuntimeException("Couldn't find these blocks and/or params: " + missingParams);
		}
		return expectedParamExistence;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	protected final ElementManager elementManager;
	/**
	 * Regex and replacement pairs queued by replaceAllCodeOccurrences, kept in call order for
	 * afterAllProcessing.
	 */
	private final List<Pair<Pattern, String>> codeReplacementPatterns = new ArrayList<>();

	/**
	 * Model elements by name; resetPMLLocationIfNeeded resolves names here, and eoByName is
	 * derived from it.
	 */
	protected final Map<String,OMAbstractModelElement> elementByName;
	protected final OMModel model;
	protected final ModelStructure modelStructure;
	/**
	 * Embedded objects by name, used to turn the block names in modelStructure connectors back
	 * into objects.
	 */
	protected final Map<String,OMEmbeddedObject> eoByName;
	protected final Set<InternalPythonAPIUtils.LibType> usedLibs;
	protected final boolean hasMHL;

	protected final List<String> infoLog;
	/**
	 * Errors gathered for the caller, as fixFleet does, instead of stopping processing.
	 */
	protected final List<Exception> exceptions;

	/**
	 * Enforced name and value pairs by block type, built once from paramsToEnforce.
	 */
	private final Map<String, List<NameValue>> enforcedParamsByBlock;
	/**
	 * Processor runnables by block type, each bound to this instance.
	 */
	private final Map<String, Runnable> processorsByEOClass;
	protected OMEmbeddedObject eo;		// current embedded object
	protected OMActiveObjectClass aoc;	// parent AOC for current embedded object

	/**
	 * Storage tank names already claimed by a block, including the ones createStorageTank creates.
	 */
	protected final Set<String> usedStorageTanks;
}
