/*
 * Builds a library of blocks once and writes its AI descriptors JSON into a jar named by
 * PythonConnector.JAR_PROPERTY. The tests then check the descriptors text, the pre-processing of a
 * structure the AI writes, the generated Python API, the editor action that writes descriptors to
 * a temporary file, and the building of a structure into an opened model. The library is added to
 * the shared workspace before all tests and removed after them, and the jar must exist before any
 * code reads the connector's descriptors.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.serialization.BasicOMSerializerImpl;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Descriptors JSON and the generated Python API, and a block model built from the AI's JSON,
 * on a library of blocks: Delay (in -> out), Sink, and the blocks the post-processors are written for.
 */
class AIDescriptorsAndStructureTest {
	/**
	 * Static so the jar written before all tests and the model opened later share one folder for
	 * the whole class.
	 */
	@TempDir
	static Path dir;
	private static final Library library = new Library("Process", "com.miremex.libraries.process", "process.jar");
	private static String descriptors;

	/**
	 * Adds a typed parameter with default code to the class and returns it, so hide conditions can
	 * refer to it.
	 */
	private static Parameter parameter(ActiveObjectClass aoc, String name, String type, String defaultCode) {
		Parameter p = new Parameter();
		p.setName(name);
		p.setType(type);
		p.setDefaultValue(new CodeValue(defaultCode));
		aoc.addModelElement(p);
		return p;
	}

	private static Port port(ActiveObjectClass aoc, String name) {
		Port p = new Port();
		p.setName(name);
		aoc.addModelElement(p);
		return p;
	}

	/** The library in the workspace, its descriptors in the AI connector's jar (read once, as at start). */
	@BeforeAll
	static void libraryAndDescriptors() throws Exception {
		ActiveObjectClass delay = new ActiveObjectClass("Delay");
		Parameter type = parameter(delay, "type", "String", "self.TIMEOUT");
		Parameter delayTime = parameter(delay, "delayTime", "double", "5");
		// The root of capacity's hide tree joins its children with or, as the when text below
		// shows; the AND node adds a second clause.
		LogicalTreeNode hidden = parameter(delay, "capacity", "int", "1").getParamEditor().getHideConditionsTree();
		hidden.add(new HideCondition(type, new CodeValue("self.MANUAL")));
		LogicalTreeNode both = new LogicalTreeNode(LogicalOperator.AND);
		both.add(new HideCondition(type, new CodeValue("self.TIMEOUT")));
		both.add(new HideCondition(delayTime, new CodeValue("0")));
		hidden.add(both);
		// A connector inside the class from in to out is what lists in as an in port and out as an
		// out port in the block briefs.
		Connector inside = new Connector();
		inside.setSource(port(delay, "in"));
		inside.setTarget(port(delay, "out"));
		delay.addModelElement(inside);
		ActiveObjectClass sink = new ActiveObjectClass("Sink");
		port(sink, "in");
		library.addActiveObjectClass(delay, null, null);
		library.addActiveObjectClass(sink, null, null);
		// Empty classes for the blocks the post-processors handle; only Convey carries a
		// parameter, sourceType.
		for (String name : ("AgentToFluid Batch CarMoveTo Convey ConveyorEnter ConveyorExit FluidPickup FluidSource FluidToAgent MixTank MoveByCrane "
				+ "MoveByTransporter PedSelectOutput PedWait ProcessByRobot ProcessTank Retrieve SelectOutput5 Service Source Store Tank TrainSource TransporterFleet Wait").split(" ")) {
			ActiveObjectClass block = new ActiveObjectClass(name);
			if (name.equals("Convey")) {
				parameter(block, "sourceType", "String", "self.SOURCE_CURRENT_POSITION");
			}
			library.addActiveObjectClass(block, null, null);
		}
		MiremexWorkspace.getWorkspace().addModelElement(library);
		// Generated once with the flag true and checked by substring below.
		descriptors = new AIDescriptorsJsonGenerator().getDescriptorsJsonText(true);
		Path jar = dir.resolve("ai_connector.jar");
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream j = new JarOutputStream(out)) {
			j.putNextEntry(new JarEntry("com/miremex/ai_connector/descriptors.json"));
			j.write(descriptors.getBytes(StandardCharsets.UTF_8));
		}
		// The connector reads descriptors from this jar, so the property must be set before any
		// test uses the AI code.
		System.setProperty(PythonConnector.JAR_PROPERTY, jar.toString());
	}

	@AfterAll
	static void removeLibrary() {
		MiremexWorkspace.getWorkspace().removeModelElement(library);
	}

	@Test
	void descriptorsDriveTheStructureChecksAndThePythonApi() {
		// parameter names as the AI writes them (capital first), hide conditions as "when"
		assertTrue(descriptors.contains("\"block_briefs\":{\"Delay\":{\"library\":\"Process\",\"in_ports\":[\"in\"],\"out_ports\":[\"out\"]}"));
		// Parameter names are capitalized, and the whole hide tree becomes one negated when
		// expression over Type and DelayTime.
		assertTrue(descriptors.contains("\"Capacity\":{\"type\":\"int\",\"default_value\":\"1\",\"when\":\"not (Type == self.MANUAL or (Type == self.TIMEOUT and DelayTime == 0))\"}"));
		assertTrue(descriptors.contains("\"LengthUnits\":{\"type_options\":[\"MILLIMETER\",\"CENTIMETER\",\"METER\""));

		// a structure is checked against them before it is built
		ModelStructure ms = AIDTOSerializers.readModelStructure("""
				{"blocks": {"d": {"type": "Delay", "params": {"Capacity": " 3 ", "DelayTme": "2.5"}},
				            "x": {"type": "Teleport"}, "s": {"type": "Sink"}},
				 "connectors": [{"from": "d.out", "to": "s.in"}, {"from": "d.outTrue", "to": "s.in"}]}""");
		List<String> info = new ArrayList<>();
		List<Exception> errors = new ArrayList<>();
		// The input has three faults: an unknown block type, a misspelt parameter with a padded
		// value, and a connector from a port Delay lacks. Pre-processing edits the structure in
		// place and collects the faults as exceptions in errors instead of throwing.
		AIPreProcessor.preCreateModelStructure(ms, info, errors);
		// Block x is dropped, and the remaining blocks keep their written order.
		assertEquals(List.of("d", "s"), List.copyOf(ms.getBlocks().keySet()));
		// The value " 3 " is trimmed to 3, and DelayTme becomes the Delay parameter DelayTime.
		assertEquals(Map.of("Capacity", "3", "DelayTime", "2.5"), ms.getBlocks().get("d").getParams(), "trimmed; renamed by its type");
		// The connector from d.outTrue is dropped, leaving the valid one.
		assertEquals(1, ms.getConnectors().size());
		assertEquals(List.of("Block 'x' has unknown type 'Teleport'", "Block 'd' referenced by connector has no 'outT' out port"),
				errors.stream().map(Exception::getMessage).toList());

		// the generated Python API
		PythonGenerator python = new PythonGenerator();
		// createPythonLib must run before the class and enum texts are read.
		python.createPythonLib();
		assertTrue(python.getClassesText().contains("class Road(BaseWorkspaceElement):"));
		assertTrue(python.getClassesText().contains("\tdef getForwardLanesCount(self) -> int:"));
		assertTrue(python.getEnumsText().contains("\tMETER='LengthUnits.METER'"));
	}

	/** From the editor: a right click on the empty canvas offers the action, which writes the descriptors JSON. */
	@Test
	void theContextMenuWritesTheDescriptorsJson() throws Exception {
		Path temp = Path.of(System.getProperty("java.io.tmpdir"));
		// Descriptor files already in the temporary folder are listed first, so only the ones the
		// action adds are read afterwards.
		List<Path> before = new ArrayList<>();
		List<String> written = new ArrayList<>();
		try (EditorFixture f = new EditorFixture(); DirectoryStream<Path> files = Files.newDirectoryStream(temp, "descriptors*.json")) {
			files.forEach(before::add);
			f.answerDialog("OK"); // the external editor it then starts is not on this machine
			// The action is taken from the context menu opened at (300, 200) on the empty canvas
			// and run directly.
			EditorFixture.action(f.contextMenu(300, 200), GenerateAIStuffAction.class).run();
		}
		try (DirectoryStream<Path> files = Files.newDirectoryStream(temp, "descriptors*.json")) {
			for (Path file : files) {
				if (!before.contains(file)) {
					written.add(Files.readString(file));
				}
			}
		}
		// The written file equals the descriptors text generated with the flag false.
		assertTrue(written.contains(new AIDescriptorsJsonGenerator().getDescriptorsJsonText(false)));
	}

	@Test
	void createModelStructureBuildsTheBlocksAndPutsThemUnderTheMarkup() throws Exception {
		PythonApiFixture.workbenchDisplay();
		Model model = PythonApiFixture.openModel("Generated", dir);
		// The model is saved to its file first, since building a structure opens the model file
		// anew.
		new BasicOMSerializerImpl().save(model, new File(model.getFileName()));
		try {
			// init must run before the managers are fetched.
			PythonWorkspace py = new PythonWorkspace(MiremexWorkspace.getWorkspace(), true);
			py.init(MireMexUIPlugin.getVersion().getVersion());
			ElementManager em = py.getElementManager();
			PythonOMElementWrapper main = py.getModelManager().getAgent(py.getModelManager().getModel("Generated"), "Main");

			// a block placed at a coordinate that is no number: the error comes back for another try
			String error = py.getAIAPIManager().createModelStructure(main, """
					{"blocks": {"d": {"type": "Delay", "x": "left", "y": "0"}}}""");
			// A failure comes back as an error string for the caller to retry, and success returns
			// null.
			assertTrue(error.contains("Couldn't parse coordinates of 'd'"), error);
			// the model file is opened anew, the blocks are built, connected, laid out, and the model built
			assertNull(py.getAIAPIManager().createModelStructure(main, """
					{"blocks": {"d": {"type": "Delay", "x": "100", "y": "0", "params": {"DelayTime": "2.5"}},
					            "s": {"type": "Sink", "x": "200", "y": "0"}},
					 "connectors": [{"from": "d.out", "to": "s.in"}],
					 "elements": {"p": {"type": "Path", "x": "0", "y": "200", "extra_points": [{"x": "100", "y": "0"}]}}}"""));
			PythonOMElementWrapper d = em.getBlock(main, "d");
			assertEquals(List.of("s"), em.getConnectedBlocks(d).stream().map(PythonOMElementWrapper::name).toList());
			assertEquals(List.of("in", "out"), List.of(em.getPorts(d)));
			PropertyManager pm = py.getPropertyManager();
			// DelayTime from the JSON lands on the parameter delayTime as a code value.
			assertEquals(new CodeValue("2.5"), pm.getPropertyValue(d, "delayTime"));
			// the markup's top to [10, 100), the blocks 100 to 200 below its bottom, on their line
			assertEquals(50.0, pm.getPropertyValue(em.getElement(main, "p"), "y"));
			assertEquals(List.of(200.0, 200.0), List.of(pm.getPropertyValue(d, "y"), pm.getPropertyValue(em.getBlock(main, "s"), "y")));
			// The saved structure lists the connector in the compact form it was given.
			assertTrue(em.getModelStructure(py.getModelManager().getModel("Generated")).contains("\"connectors\":[{\"from\":\"d.out\",\"to\":\"s.in\"}]"));

			// a block's parameter is set by its name with a code value
			pm.setProperty(d, "delayTime", pm.getCodeValue("uniform(1, 3)"));
			// getCodeValue wraps the text as code, so the parameter holds the expression itself.
			assertEquals(new CodeValue("uniform(1, 3)"), pm.getPropertyValue(d, "delayTime"));
		} finally {
			// Every model named Generated is removed from the shared workspace even when the test
			// fails, so later tests start without it.
			MiremexWorkspace.getWorkspace().getContext().getModels().stream().filter(m -> m.getName().equals("Generated")).toList()
					.forEach(m -> MiremexWorkspace.getWorkspace().removeModelElement((Model) m));
		}
	}
}
