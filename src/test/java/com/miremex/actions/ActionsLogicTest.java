/*
 * JUnit Jupiter makes a new instance per test by default. So the constructor registers a fresh
 * model with one agent type in the shared workspace each time. tearDown removes that model and
 * flushes the shared command stack, which keeps one test's elements and undo history out of the
 * next. The parameter helper adds a parameter with a given name and code, the input the format and
 * rename actions work on.
 */
package com.miremex.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.actions.createnew.NewDimensionAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.refactor.CodeFormatAction;
import com.miremex.actions.refactor.rename.RenameAction;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ExecutionSettings;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The model-side rules of the editor's actions (code format, collections, rename, build, run, dimensions). */
class ActionsLogicTest {
	private final Model model = new Model("M");
	private final ActiveObjectClass aoc = new ActiveObjectClass("Main");
	/**
	 * The workspace's single command stack, which undo in these tests acts on.
	 */
	private final CommandStack stack = MiremexWorkspace.getCommandStack();

	ActionsLogicTest() {
		MiremexWorkspace.getWorkspace().addModelElement(model);
		model.addModelElement(aoc);
	}

	@AfterEach
	void tearDown() {
		MiremexWorkspace.getWorkspace().removeModelElement(model);
		// Flushed so a later test's undo cannot reach commands left over from this one.
		stack.flush();
	}

	private Parameter parameter(String name, String code) {
		// The element is created for aoc and then added to it below.
		Parameter p = ElementCreator.createElement(Parameter.class, aoc);
		p.setName(name);
		p.setDefaultValue(new CodeValue(code));
		aoc.addModelElement(p);
		return p;
	}

	@Test
	void codeFormatIndentsByBracesInOneUndoableCommand() {
		// Leading spaces go and each line is indented by its open braces, where a brace inside a
		// string literal does not count. A run of blank lines becomes one, and the trailing
		// newline is dropped.
		assertEquals("if (a) {\n\tb(\"}\");\n\n}", CodeFormatAction.format("  if (a) {\nb(\"}\");\n\n\n   }\n"));
		assertEquals("a {\n}\n}", CodeFormatAction.format("a {\n}\n}"), "unpaired braces stay");
		Parameter p = parameter("p", "for (;;) {\nx++;\n}");
		assertTrue(CodeFormatAction.isEnabledFor(List.of(aoc)));
		CodeFormatAction.performFor(List.of(aoc), null);
		assertEquals("for (;;) {\n\tx++;\n}", p.getDefaultValue().getCode());
		// Once the code is formatted nothing is left to change, so the action is disabled.
		assertFalse(CodeFormatAction.isEnabledFor(List.of(aoc)));
		// One undo restores the code, so the formatting went onto the stack as one command.
		stack.undo();
		assertEquals("for (;;) {\nx++;\n}", p.getDefaultValue().getCode());
	}

	@Test
	void renameRewritesWholeNamesInTheModelsCode() {
		Parameter speed = parameter("speed", "1");
		Parameter other = parameter("other", "speed * 2 + car.speed + speedy");
		RenameAction.performRename(speed, "velocity", null);
		assertEquals("velocity", speed.getName());
		// Only the bare name changes: the member access car.speed and the longer name speedy are
		// kept.
		assertEquals("velocity * 2 + car.speed + speedy", other.getDefaultValue().getCode());
		stack.undo();
		assertEquals("speed", speed.getName());
		assertEquals("speed * 2 + car.speed + speedy", other.getDefaultValue().getCode());
	}

	@Test
	void buildSetsFormulaErrorsAsIndicatorsAndARunNeedsACleanBuild() {
		parameter("rate", "1");
		AuxVariable a = ElementCreator.createElement(AuxVariable.class, aoc);
		aoc.addModelElement(a);
		a.setFormula("rate * 2");
		Experiment experiment = new Experiment("Simulation", aoc);
		model.addModelElement(experiment);
		// build returns the number of problems it found; this formula gives at least one.
		assertTrue(BuildJob.build(model, new NullProgressMonitor()) > 0);
		assertFalse(a.getIndicators().isEmpty());
		// A failed build blocks running, and nothing is left running.
		assertFalse(RunExperimentAction.run(experiment, ExecutionSettings.defaultSettings, new NullProgressMonitor()));
		assertFalse(MiremexWorkspace.getGlobalContext().getModelExecutor().isRunning());
		a.setFormula("");
		// With the formula cleared, the build finds no problems and the indicators are removed.
		assertEquals(0, BuildJob.build(model, new NullProgressMonitor()));
		assertTrue(a.getIndicators().isEmpty());
		assertTrue(RunExperimentAction.run(experiment, ExecutionSettings.defaultSettings, new NullProgressMonitor()));
		assertSame(experiment, MiremexWorkspace.getGlobalContext().getModelExecutor().getRunningExperiment());
		// Stopped so the executor is idle for the next test.
		MiremexWorkspace.getGlobalContext().getModelExecutor().stop();
	}

	@Test
	void dimensionIndexesAreARangeOrNames() {
		// Spaces around the numbers and the dots are trimmed, giving the range "1..5".
		Dimension range = NewDimensionAction.createDimension(model, "Age", " 1 .. 5 ");
		assertEquals(DimensionTypeEnum.range, range.getType());
		assertEquals("1..5", range.getRange());
		// A comma list gives named items, trimmed and kept in order.
		Dimension items = NewDimensionAction.createDimension(model, "Color", "red, green");
		assertEquals(List.of("red", "green"), items.getItems().stream().map(AbstractModelElement::getName).toList());
		// checkIndexes returns null for valid text and a message otherwise; "1..x" has an end that
		// is not a number.
		assertNull(NewDimensionAction.checkIndexes("a,b"));
		assertNotNull(NewDimensionAction.checkIndexes("1..x"));
	}

	@Test
	void aCollectionsTypeIsTheClassItsElementsShare() {
		Rectangle r1 = new Rectangle(), r2 = new Rectangle();
		assertEquals("Rectangle", AbstractCreateCollectionAction.getCollectionType(List.of(r1, r2)));
		// Two shape kinds share AbstractFilledShape, while a shape and a parameter share no
		// collection type.
		assertEquals("AbstractFilledShape", AbstractCreateCollectionAction.getCollectionType(List.of(r1, new Oval())));
		assertNull(AbstractCreateCollectionAction.getCollectionType(List.of(r1, new Parameter())));
	}
}
