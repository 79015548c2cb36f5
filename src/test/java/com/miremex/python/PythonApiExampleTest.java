/*
 * Runs the Python API walkthrough end to end. A Demo model is opened in a temporary folder with a
 * STOCK table in its database, and the managers come from an initialized PythonWorkspace. A road
 * and a junction are created and joined, and then a property read, a target lookup, the model
 * structure and a database query are checked against the values the walkthrough states.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's example of the Python API, run exactly as written there. */
class PythonApiExampleTest {
	@TempDir
	Path folder;
	/**
	 * Kept in a field so the AfterEach method can remove the model from the shared workspace.
	 */
	private Model demo;

	@AfterEach
	void close() {
		MiremexWorkspace.getWorkspace().removeModelElement(demo);
	}

	@Test
	void example() throws Exception {
		// what the caller finds: the workbench's display, an open model "Demo" with its database
		PythonApiFixture.workbenchDisplay();
		demo = PythonApiFixture.openModel("Demo", folder);
		try (Connection c = MiremexWorkspace.getGlobalContext().getDatabaseManager().getConnection(demo);
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE STOCK (NAME VARCHAR(20), QTY INT)");
			s.execute("INSERT INTO STOCK VALUES ('bolts', 40), ('nuts', 15)");
			// The table is filled through the model's own connection before the API queries it by
			// the model's name.
			s.execute("CHECKPOINT");
		}

		// --- the README example
		PythonWorkspace py = new PythonWorkspace(MiremexWorkspace.getWorkspace(), false);
		py.init(MireMexUIPlugin.getVersion().getVersion());            // version check, then the managers
		ModelManager models = py.getModelManager();
		ElementManager elements = py.getElementManager();
		PropertyManager properties = py.getPropertyManager();

		PythonOMElementWrapper model = models.getModel("Demo");
		PythonOMElementWrapper main = models.getAgent(model, "Main");
		PythonOMElementWrapper junction = elements.createElement(main, "RoadJunction");
		PythonOMElementWrapper road = elements.createElement(main, "Road");
		// The flat array holds x, y, z for each point, so length - 3 and length - 2 index the last
		// point's x and y.
		Double[] points = py.getPolylineManager().getPoints(road);     // x, y, z of each point
		properties.setProperty(junction, "x", points[points.length - 3]);  // the junction at the road's end
		properties.setProperty(junction, "y", points[points.length - 2]);
		// Renamed so the road is found as toStore below and in the structure.
		properties.setProperty(road, "Name", "toStore");
		elements.connect(road, junction, false);                       // false: the road's target end

		Object x = properties.getPropertyValue(junction, "x");         // 50.0
		PythonOMElementWrapper target = elements.getTarget(road);      // the junction
		String structure = elements.getModelStructure(model);          // {"Main":{"model_name":"Demo",...,"elements":{"toStore":{"parent":"level","type":"Road",...
		// Rows come back as a JSON array; only bolts has a QTY over 20.
		String rows = models.executeDbQuery("Demo", "SELECT NAME FROM STOCK WHERE QTY > 20");  // [{"NAME":"bolts"}]
		// --- end of the example

		assertEquals(50.0, x);
		// Wrappers are compared by id, not by instance.
		assertEquals(junction.id(), target.id());
		assertEquals(road.id(), elements.getElement(main, "toStore").id());
		assertTrue(structure.contains("\"toStore\":{\"parent\":\"level\",\"type\":\"Road\""), structure);
		assertEquals("[{\"NAME\":\"bolts\"}]", rows);
	}
}
