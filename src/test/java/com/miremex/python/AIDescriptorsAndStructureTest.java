package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.python.dto.model.ModelStructure;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs Y6 (descriptors JSON, generated Python API) and the structure checks of Y5 that rest on them. */
class AIDescriptorsAndStructureTest {
	private final Library library = new Library("Process", "com.miremex.libraries.process", "process.jar");

	@AfterEach
	void removeLibrary() {
		MiremexWorkspace.getWorkspace().removeModelElement(library);
	}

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

	@Test
	void descriptorsDriveTheStructureChecks(@TempDir Path dir) throws Exception {
		ActiveObjectClass delay = new ActiveObjectClass("Delay");
		Parameter type = parameter(delay, "type", "String", "self.TIMEOUT");
		parameter(delay, "delayTime", "double", "5");
		parameter(delay, "capacity", "int", "1").getParamEditor().getHideConditionsTree()
				.add(new HideCondition(type, new CodeValue("self.MANUAL")));
		Connector inside = new Connector();
		inside.setSource(port(delay, "in"));
		inside.setTarget(port(delay, "out"));
		delay.addModelElement(inside);
		ActiveObjectClass sink = new ActiveObjectClass("Sink");
		port(sink, "in");
		library.addActiveObjectClass(delay, null, null);
		library.addActiveObjectClass(sink, null, null);
		MiremexWorkspace.getWorkspace().addModelElement(library);

		// Y6: the descriptors the AI side works from
		AIDescriptorsJsonGenerator generator = new AIDescriptorsJsonGenerator();
		String json = generator.getDescriptorsJsonText(true);
		assertTrue(json.contains("\"block_briefs\":{\"Delay\":{\"library\":\"Process\",\"in_ports\":[\"in\"],\"out_ports\":[\"out\"]}"));
		assertTrue(json.contains("\"capacity\":{\"type\":\"int\",\"default_value\":\"1\",\"when\":\"not (type == self.MANUAL)\"}"));
		assertTrue(json.contains("\"LengthUnits\":{\"type_options\":[\"MILLIMETER\",\"CENTIMETER\",\"METER\""));
		assertEquals(List.of(), generator.getIssues());

		// Y5: a structure is checked against them before it is built
		Path jar = dir.resolve("ai_connector.jar");
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream j = new JarOutputStream(out)) {
			j.putNextEntry(new JarEntry("com/miremex/ai_connector/descriptors.json"));
			j.write(json.getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty(PythonConnector.JAR_PROPERTY, jar.toString());
		ModelStructure ms = AIDTOSerializers.readModelStructure("""
				{"blocks": {"d": {"type": "Delay", "params": {"capacity": " 3 ", "delayTme": "2.5"}},
				            "x": {"type": "Teleport"}, "s": {"type": "Sink"}},
				 "connectors": [{"from": "d.out", "to": "s.in"}, {"from": "d.outTrue", "to": "s.in"}]}""");
		List<String> info = new ArrayList<>();
		List<Exception> errors = new ArrayList<>();
		AIPreProcessor.preCreateModelStructure(ms, info, errors);
		assertEquals(List.of("d", "s"), List.copyOf(ms.getBlocks().keySet()));
		assertEquals(Map.of("capacity", "3", "delayTime", "2.5"), ms.getBlocks().get("d").getParams(), "trimmed; renamed by its type");
		assertEquals(1, ms.getConnectors().size());
		assertEquals(List.of("Block 'x' has unknown type 'Teleport'", "Block 'd' referenced by connector has no 'outT' out port"),
				errors.stream().map(Exception::getMessage).toList());

		// Y6: the generated Python API
		PythonGenerator python = new PythonGenerator();
		python.createPythonLib();
		assertTrue(python.getClassesText().contains("class Road(BaseWorkspaceElement):"));
		assertTrue(python.getClassesText().contains("\tdef getForwardLanesCount(self) -> int:"));
		assertTrue(python.getEnumsText().contains("\tMETER='LengthUnits.METER'"));
	}
}
