/*
 * Drives the Python API as a caller does. Each test opens a fresh model named "Jobs", builds a
 * PythonWorkspace over the global workspace, calls init with the program's version and then uses
 * the managers. Undo goes through the global command stack. Database work uses the model's own
 * connection from the database manager. After each test the executor is stopped and the model
 * removed, so no run or model leaks into the next test.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.serialization.BasicOMSerializerImpl;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Python API's jobs as a caller does them: PythonWorkspace.init, then the managers. */
class PythonApiJobsTest {
	@TempDir
	Path folder;
	/**
	 * Reassigned when a test reopens the model from file, so close() removes the model object
	 * actually in the workspace.
	 */
	private Model model;
	private PythonWorkspace py;
	/**
	 * Wrapper of the Main agent type that openModel created; elements are created inside it.
	 */
	private PythonOMElementWrapper main;

	@BeforeEach
	void open() throws Exception {
		// Must run before init, because the API reaches the display through the workbench.
		PythonApiFixture.workbenchDisplay();
		model = PythonApiFixture.openModel("Jobs", folder);
		// With the second argument false, init leaves getAIAPIManager null, as the first test
		// checks.
		py = new PythonWorkspace(MiremexWorkspace.getWorkspace(), false);
		py.init(MireMexUIPlugin.getVersion().getVersion());
		main = py.getModelManager().getAgent(py.getModelManager().getModel("Jobs"), "Main");
	}

	@AfterEach
	void close() {
		// Stops any experiment started by a test, so a running model does not carry over.
		MiremexWorkspace.getGlobalContext().getModelExecutor().stop();
		MiremexWorkspace.getWorkspace().removeModelElement(model);
	}

	@Test
	void initChecksTheVersionThenMakesTheManagers() {
		PythonWorkspace other = new PythonWorkspace(MiremexWorkspace.getWorkspace(), true);
		// After init refuses a version, the managers stay unset. A later init with an accepted
		// version still creates them, so one object can retry init after a failure.
		assertThrows(Exception.class, () -> other.init("7.3.1"));
		assertNull(other.getElementManager());
		other.init("8.9.7");
		assertNotNull(other.getAIAPIManager());
		assertNotNull(other.getPolylineManager());
		assertNull(py.getAIAPIManager(), "no blocks, no AI manager");
	}

	@Test
	void createGetAndDeleteElements() {
		ElementManager em = py.getElementManager();
		PythonOMElementWrapper road = em.createElement(main, "Road");
		// Element types are checked by name: some exist but are refused at agent level, others are
		// not offered through the API at all.
		assertThrows(UnsupportedOperationException.class, () -> em.createElement(main, "Attractor"), "attractors go into nodes only");
		assertThrows(UnsupportedOperationException.class, () -> em.createElement(main, "Rectangle"), "not an API element");
		assertEquals(road.id(), em.getElement(main, road.name()).id());
		assertEquals("Road", road.typeName());

		// Deletion is a command on the workspace stack. One undo restores the road, and
		// refreshElement finds it again under the same id.
		em.deleteElement(road);
		assertNull(em.getElement(main, road.name()));
		MiremexWorkspace.getCommandStack().undo();
		assertEquals(road.id(), em.refreshElement(road).id());

		// the road's source end on a junction at its start (the README example does the target end), then off again
		PythonOMElementWrapper junction = em.createElement(main, "RoadJunction");
		// The true flag picks the road's source end. The road then shows up as an outgoing
		// connection of the junction and never as an incoming one.
		em.connect(road, junction, true);
		assertEquals(List.of(road.id()), em.getOutgoingConnections(junction).stream().map(PythonOMElementWrapper::id).toList());
		assertEquals(List.of(), em.getIncomingConnections(junction));
		// Passing null as the other end detaches the chosen end, and the junction's outgoing list
		// becomes empty again.
		em.connect(road, null, true);
		assertNull(em.getSource(road));
		assertEquals(List.of(), em.getOutgoingConnections(junction));
	}

	@Test
	void modelFilesAgentsScaleRunsAndTheModelDatabase() throws Exception {
		ModelManager mm = py.getModelManager();
		PythonOMElementWrapper jobs = mm.getModel("Jobs");
		mm.createAgent(jobs, "Truck");
		mm.setScale(main, 4);
		// The model is saved, dropped from the workspace and reopened from its file, so the checks
		// below read state that came back from disk.
		new BasicOMSerializerImpl().save(model, new File(model.getFileName()));
		MiremexWorkspace.getWorkspace().removeModelElement(model);
		jobs = mm.openModel(model.getFileName());
		// openModel builds a new Model object, so the field is looked up again; close() then
		// removes the reopened model, not the stale one.
		model = (Model) MiremexWorkspace.getGlobalContext().findModel("Jobs");
		assertEquals(List.of("Main", "Truck"), mm.getAgents(jobs).stream().map(PythonOMElementWrapper::name).toList());
		assertEquals(4.0, model.getActiveObjectClasses().get(0).getScale().getCanonicalScale(), "pixels per meter, saved");

		// runModel finds the experiment by model name and experiment name, so it must be added to
		// the model first under the name "Simulation".
		Experiment run = new Experiment("Simulation", model.getActiveObjectClasses().get(0));
		model.addModelElement(run);
		mm.runModel("Jobs", "Simulation");
		// Compares identity: the executor runs this exact experiment object, not a copy.
		assertTrue(MiremexWorkspace.getGlobalContext().getModelExecutor().getRunningExperiment() == run);
		mm.stopModel();
		assertFalse(MiremexWorkspace.getGlobalContext().getModelExecutor().isRunning());

		// Before any table exists the query yields an empty string rather than error text or JSON.
		assertEquals("", mm.executeDbQuery("Jobs", "SELECT 1 FROM T"), "no database yet");
		try (Connection c = MiremexWorkspace.getGlobalContext().getDatabaseManager().getConnection(model);
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE T (N INT)");
			// SEQUENCE_ARRAY(1, 101, 1) yields the values 1 to 101, so the table gets 101 rows.
			// CHECKPOINT has the database write its state out before the connection closes.
			s.execute("INSERT INTO T SELECT * FROM UNNEST(SEQUENCE_ARRAY(1, 101, 1))");
			s.execute("CHECKPOINT");
		}
		// 101 rows exceed what executeDbQuery will return, so the result is error text instead of
		// JSON rows.
		assertTrue(mm.executeDbQuery("Jobs", "SELECT N FROM T").startsWith("Error! Too many rows"));
		// The structure maps table to column to type name; the column declared INT is reported as
		// INTEGER.
		assertEquals("{\"T\":{\"N\":\"INTEGER\"}}", mm.getDbStructure("Jobs"));
	}

	@Test
	void aQueryThatChangesTheDatabaseGivesNoRows() throws Exception {
		try (Connection c = MiremexWorkspace.getGlobalContext().getDatabaseManager().getConnection(model);
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE T (N INT)");
		}
		ModelManager mm = py.getModelManager();
		// A statement that changes data returns an empty JSON array. The following SELECT shows
		// the insert still took effect.
		assertEquals("[]", mm.executeDbQuery("Jobs", "INSERT INTO T VALUES (7)"));
		assertEquals("[{\"N\":7}]", mm.executeDbQuery("Jobs", "SELECT N FROM T"));
	}

	@Test
	void theStructuresScaleTextFollowsSetScale() {
		// Setting the scale to 20 shows up in the scale text of the model structure.
		py.getModelManager().setScale(main, 20);
		String structure = py.getElementManager().getModelStructure(py.getModelManager().getModel("Jobs"));
		assertTrue(structure.contains("\"scale\":\"Units: meters, scale: 20 pixels per unit\""), structure);
	}

	@Test
	void propertiesAreReadConvertedAndSetUndoably() {
		PropertyManager pm = py.getPropertyManager();
		PythonOMElementWrapper road = py.getElementManager().createElement(main, "Road");
		pm.setProperty(road, "Forward Lanes Count", 3);
		// getUnitValue builds a unit value from a number and a unit name given as
		// "LengthUnits.METER". setProperty accepts that object as well as a plain number.
		pm.setProperty(road, "Delimiter Width", pm.getUnitValue(0.5, "LengthUnits.METER"));
		assertEquals(3, pm.getPropertyValue(road, "Forward Lanes Count"));
		assertEquals(new UnitValue<>(0.5, LengthUnits.METER).getValue(), ((UnitValue<?, ?>) pm.getPropertyValue(road, "Delimiter Width")).getValue());
		// Values are validated against the property: a plain string is refused for a colour
		// property with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> pm.setProperty(road, "Road Delimiter Color", "red"), "validated");

		// "pointlist changed" gives the road's points as a flat array. For a new road that is 6
		// entries, two vertices of three each.
		Object[] points = (Object[]) pm.getPropertyValue(road, "pointlist changed");
		assertEquals(6, points.length, "three entries per vertex");
		// Each setProperty is its own command, so two undos reverse the delimiter width and then
		// the lane count, back to the new road's 1.
		MiremexWorkspace.getCommandStack().undo();
		MiremexWorkspace.getCommandStack().undo();
		assertEquals(1, pm.getPropertyValue(road, "Forward Lanes Count"), "undone: the delimiter, then the lanes");
	}
}
