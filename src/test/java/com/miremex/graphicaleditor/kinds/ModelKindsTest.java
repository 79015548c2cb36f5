package com.miremex.graphicaleditor.kinds;

import static com.miremex.graphicaleditor.kinds.Palette.assertDrawnAndEditable;
import static com.miremex.graphicaleditor.kinds.Palette.make;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.edit.CreateShadowAction;
import com.miremex.actions.edit.InvertDecisionAction;
import com.miremex.actions.edit.MassiveIndicatorResolveAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.commands.CreatePopulationCommand;
import com.miremex.graphicaleditor.feedbacks.places.DecisionTarget;
import com.miremex.graphicaleditor.feedbacks.places.PlaceTarget;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.tools.LabelEditTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.BidirectionalLinkToAgents;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.EnvironmentProperties;
import com.miremex.ui.NoneOption;
import com.miremex.ui.SourceModeEnum;
import com.miremex.util.Pair;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Model, system dynamics, statechart, action chart, analysis and connectivity elements from the palette. */
class ModelKindsTest {
	/** Each kind dropped from the palette lands where it is dropped, is drawn, edited and undone. */
	private static void dropEach(Class<?>... kinds) {
		for (Class<?> kind : kinds) {
			try (EditorFixture f = new EditorFixture()) {
				AbstractGraphicalElement e = (AbstractGraphicalElement) make(f, kind, 200, 150);
				assertEquals(200, e.getX(), 1e-9, kind.getSimpleName());
				assertEquals(150, e.getY(), 1e-9, kind.getSimpleName());
				assertDrawnAndEditable(f, e);
			}
		}
	}

	@Test
	void modelElementsAndEmbeddedObjects() {
		dropEach(Parameter.class, Event.class, DynamicEvent.class, PlainVariable.class, CollectionVariable.class, Function.class,
				TableFunction.class, CustomDistribution.class, Schedule.class, Port.class, AgentLink.class);
		try (EditorFixture f = new EditorFixture()) {
			// an agent type dragged from the model tree links in as an embedded object with its presentation
			ActiveObjectClass truck = ElementCreator.createElement(ActiveObjectClass.class, f.model);
			truck.setName("Truck");
			f.model.addModelElement(truck);
			Rectangle shape = ElementCreator.createElement(Rectangle.class, truck);
			shape.setPublicFlag(true); // shown in the agent types it is embedded in
			ObjModelUtils.addToContainer(truck, shape);
			Palette.drop(f, List.of(f.aoc), DND.DROP_LINK, 300, 250); // an agent type cannot embed itself: refused
			assertEquals(List.of(), f.aoc.getChildren(EmbeddedObject.class));
			Palette.drop(f, List.of(truck), DND.DROP_LINK, 200, 150);
			EmbeddedObject eo = f.aoc.getChildren(EmbeddedObject.class).get(0);
			assertEquals("Truck", eo.getAocReference().getClassName());
			assertNotNull(eo.getPresentation());
			Palette.escapeInPlaceEditor(f);
			assertDrawnAndEditable(f, eo);
			Palette.assertPaints(f, eo.getPresentation());
			// the presentation lies at the drop point with the object, not at the origin; one undo takes both away
			AbstractFigure presentation = f.viewer.getFigureManager().getFigureByModelElement(eo.getPresentation());
			assertEquals(200, eo.getPresentation().getX(), 1e-9);
			assertEquals(150, eo.getPresentation().getY(), 1e-9);
			assertTrue(presentation.getBounds().contains(201, 151), "drawn from the drop point");
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(), f.aoc.getChildren(EmbeddedObject.class));
			assertNull(f.viewer.getFigureManager().getFigureByModelElement(eo.getPresentation()));
		}
		try (EditorFixture f = new EditorFixture()) {
			// a bidirectional link (as a library page's item) dropped: its dialog picks the other agent type, whose new link links back
			ActiveObjectClass truck = ElementCreator.createElement(ActiveObjectClass.class, f.model);
			truck.setName("Truck");
			f.model.addModelElement(truck);
			Palette.answer(f, dialog -> {
				Combo types = Palette.controls(dialog).stream().filter(Combo.class::isInstance).map(Combo.class::cast).findFirst().orElseThrow();
				types.select(types.indexOf("Truck"));
				types.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				Palette.press(dialog, "OK");
			});
			BidirectionalLinkToAgents link = make(f, BidirectionalLinkToAgents.class, 200, 150);
			BidirectionalLinkToAgents peer = truck.getAgentLinks().get(0);
			assertSame(truck, link.getAgentType());
			assertSame(f.aoc, peer.getAgentType());
			assertSame(peer, link.getBidirectionalPeer());
			assertSame(link, peer.getBidirectionalPeer());
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(), truck.getAgentLinks());
			assertEquals(List.of(), f.aoc.getAgentLinks());
		}
		try (EditorFixture f = new EditorFixture()) {
			// the agent item dropped, its wizard finished (discrete space): a population of a new agent type; one undo takes all back
			Palette.answer(f, wizard -> {
				List<Combo> combos = Palette.controls(wizard).stream().filter(Combo.class::isInstance).map(Combo.class::cast).toList();
				combos.get(combos.size() - 1).select(NoneOption.DISCRETE.ordinal()); // the environment's space
				Palette.press(wizard, "&Finish");
			});
			Palette.create(f, FakeAgent.class, 200, 150);
			EmbeddedObject agents = f.aoc.getChildren(EmbeddedObject.class).get(0);
			assertTrue(agents.isReplicatedFlag());
			assertSame(f.model.getChildren(ActiveObjectClass.class).get(1), agents.getAocReference().getElement());
			assertEquals(SpaceTypeEnum.DISCRETE, f.aoc.getSpaceType());
			// a double-click on its icon's centre opens its agent type (its label sits above)
			org.eclipse.draw2d.geometry.Point centre = f.viewer.getFigureManager().getFigureByModelElement(agents).getBounds().getCenter();
			f.click(centre.x, centre.y, 0);
			f.mouse(SWT.MouseDoubleClick, centre.x, centre.y, 1, 0);
			assertEquals(List.of(agents.getAocReference().getElement()), f.opened);
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(), f.aoc.getChildren(EmbeddedObject.class));
			assertEquals(List.of(f.aoc), f.model.getChildren(ActiveObjectClass.class));
			assertEquals(SpaceTypeEnum.CONTINUOUS, f.aoc.getSpaceType());
		}
	}

	@Test
	void aPopulationFromADatabaseGivesTheUnmappedParametersBackOnUndo() {
		try (EditorFixture f = new EditorFixture()) {
			// the database's agent type has a parameter mapped to a column and one not: the population drops the second, one undo takes all back
			ActiveObjectClass person = ElementCreator.createElement(ActiveObjectClass.class, f.model);
			Parameter name = ElementCreator.createElement(Parameter.class, person), age = ElementCreator.createElement(Parameter.class, person);
			name.setName("name");
			age.setName("age");
			name.setY(200);
			person.addModelElement(name);
			person.addModelElement(age);
			EmbeddedObject people = new EmbeddedObject("people", person);
			people.setMappingParameterToDatabaseColumn(List.of(new Pair<>(new ItemReference<>(new ClassReference<>(person), "name"), "NAME")));
			EnvironmentProperties settings = new EnvironmentProperties(f.aoc, FlowChartsUsage.NONE, List.of());
			settings.sourceMode.setValue(SourceModeEnum.DATABASE);
			settings.databaseAgentType.setValue(person);
			settings.databaseObject.setValue(people);
			MiremexWorkspace.getCommandStack().execute(new CreatePopulationCommand(f.aoc, settings, new org.eclipse.draw2d.geometry.Point(100, 100)));
			assertEquals(List.of(name), person.getParameters());
			assertEquals(50, name.getY());
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(name, age), person.getParameters());
			assertEquals(200, name.getY());
		}
	}

	@Test
	void anEmbeddedObjectGivenAnotherAgentTypeShowsThatType() {
		try (EditorFixture f = new EditorFixture()) {
			ActiveObjectClass truck = ElementCreator.createElement(ActiveObjectClass.class, f.model);
			truck.setName("Truck");
			f.model.addModelElement(truck);
			Rectangle shape = ElementCreator.createElement(Rectangle.class, truck);
			shape.setPublicFlag(true);
			ObjModelUtils.addToContainer(truck, shape);
			ActiveObjectClass bus = ElementCreator.createElement(ActiveObjectClass.class, f.model);
			bus.setName("Bus");
			f.model.addModelElement(bus);
			Rectangle body = ElementCreator.createElement(Rectangle.class, bus);
			body.setPublicFlag(true);
			body.setWidth(300);
			ObjModelUtils.addToContainer(bus, body);
			Rectangle icon = ElementCreator.createElement(Rectangle.class, bus);
			icon.setEmbeddedIcon(true);
			icon.setWidth(200);
			ObjModelUtils.addToContainer(bus, icon);
			Palette.drop(f, List.of(truck), DND.DROP_LINK, 200, 150);
			EmbeddedObject eo = f.aoc.getChildren(EmbeddedObject.class).get(0);
			Palette.escapeInPlaceEditor(f);
			eo.setAocReference(new ClassReference<>(bus));
			f.flush();
			// the presentation and the icon now show the bus's shapes, not the truck's
			assertTrue(f.viewer.getFigureManager().getFigureByModelElement(eo.getPresentation()).getBounds().width >= 300);
			assertTrue(f.viewer.getFigureManager().getFigureByModelElement(eo).getBounds().width >= 200);
		}
	}

	@Test
	void systemDynamics() {
		dropEach(StockVariable.class, AuxVariable.class, CausalLoop.class);
		try (EditorFixture f = new EditorFixture()) {
			AuxVariable a = make(f, AuxVariable.class, 100, 100), b = make(f, AuxVariable.class, 300, 100);
			// a flow joins stocks only: drawn from aux to aux, the click on the target makes nothing
			Palette.arm(f, Flow.class);
			f.click(100, 100, 0);
			f.mouse(SWT.MouseMove, 300, 100, 0, 0);
			f.click(300, 100, 0);
			assertEquals(List.of(), f.aoc.getChildren(Flow.class));
			a.setFormula(b.getName() + " * 2");
			// fix variable links: the missing link from b to a is made, as one undoable command
			MassiveIndicatorResolveAction fix = new MassiveIndicatorResolveAction(f.viewer, new DynamicVariable[] { a },
					"", IndicatorReasonEnum.MISSING_LINK, SuggestionType.CREATE_MISSING_LINK_TO_VARIABLE);
			assertTrue(fix.isEnabled());
			fix.run();
			Link link = f.aoc.getChildren(Link.class).get(0);
			assertSame(b, link.getSource());
			assertSame(a, link.getTarget());
			assertDrawnAndEditable(f, link);
			// create shadow
			f.viewer.setSelectionToElement(a, true); // from its context menu
			EditorFixture.action(f.contextMenu(), CreateShadowAction.class).run();
			Shadow shadow = (Shadow) a.getShadows().get(0);
			assertEquals(120, shadow.getX(), 1e-9);
			assertDrawnAndEditable(f, shadow);
			// F2 on the shadow edits its variable's name; a click elsewhere commits it there, as Enter does
			f.viewer.setSelectionToElement(shadow, true);
			f.key(SWT.KeyDown, SWT.F2, (char) 0, 0);
			Text shadowName = Arrays.stream(f.viewer.getFigureCanvas().getChildren()).filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow();
			shadowName.setText("rate");
			f.click(400, 400, 0);
			assertEquals("rate", a.getName());
			// a dimension from the palette: the dialog asks its name, then its indexes
			Palette.answer(f, name -> {
				Palette.press(name, "OK");
				Palette.answer(f, indexes -> {
					Palette.controls(indexes).stream().filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow().setText("1..3");
					Palette.press(indexes, "OK");
				});
			});
			Palette.create(f, Dimension.class, 200, 200);
			assertEquals(1, f.model.getChildren(Dimension.class).size());
		}
	}

	@Test
	void statecharts() {
		dropEach(Branch.class, FinalState.class, HistoryState.class);
		for (Class<?> kind : List.of(EntryPoint.class, InitialStatePointer.class)) {
			try (EditorFixture f = new EditorFixture()) {
				assertDrawnAndEditable(f, (AbstractModelElement) make(f, kind, 200, 150));
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			State s = make(f, State.class, 100, 100, 200, 160);
			assertEquals(100, s.getWidth(), 1e-9);
			assertDrawnAndEditable(f, s);
			// a drawn state shows its name and its label edit starts at once; Enter takes the typed name, undo gives the old one back
			Palette.arm(f, State.class);
			f.drag(300, 100, 400, 160, 0);
			assertInstanceOf(LabelEditTool.class, f.toolManager.getActiveTool());
			Text nameEditor = Arrays.stream(f.viewer.getFigureCanvas().getChildren()).filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow();
			nameEditor.setText("idle");
			org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
			enter.keyCode = SWT.CR;
			nameEditor.notifyListeners(SWT.KeyDown, enter);
			f.flush();
			State idle = (State) f.viewer.getSelectedElements().iterator().next();
			assertEquals("idle", idle.getName());
			Palette.assertPaints(f, idle.getLabel());
			MiremexWorkspace.getCommandStack().undo();
			assertEquals("state1", idle.getName());
			// no transition leaves a final state (StateChartHelper): drawn from one, nothing is made
			make(f, FinalState.class, 300, 300);
			assertEquals(List.of(), Palette.create(f, Transition.class, 300, 300, 150, 130));
			// a transition that leaves a state (its start on the border) leaves it plain: a click inside selects it
			make(f, State.class, 300, 100, 400, 160);
			assertSame(s, make(f, Transition.class, 150, 130, 350, 130).getSource());
			f.click(130, 150, 0);
			assertEquals(List.of(s), List.copyOf(f.viewer.getSelectedElements()));
			// a state drawn around it is composite: only its border takes a click
			make(f, State.class, 50, 50, 450, 250);
			f.click(250, 220, 0);
			assertTrue(f.viewer.getSelectedElements().isEmpty());
		}
		try (EditorFixture f = new EditorFixture()) {
			// a state moved into another, undone, moved in again, the outer one resized and undone, the inner one moved out
			// (the diagram's extent stays): the screen shows the outer one unfilled while composite, filled else, all over
			State outer = make(f, State.class, 100, 100, 450, 330), inner = make(f, State.class, 10, 50, 90, 90);
			assertTrue(showsFill(f, 420, 300, true), "plain");
			f.drag(80, 82, 280, 232, 0);
			assertEquals(210, inner.getX(), 1e-9);
			assertTrue(showsFill(f, 420, 300, false), "moved in: composite");
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(10, inner.getX(), 1e-9);
			assertTrue(showsFill(f, 420, 300, true), "move undone");
			f.drag(80, 82, 280, 232, 0);
			assertTrue(showsFill(f, 420, 300, false), "moved in again");
			f.click(100, 200, 0);
			f.drag(100, 100, 300, 250, 0); // its corner handle: the inner one is left outside
			assertEquals(150, outer.getWidth(), 1e-9);
			assertTrue(showsFill(f, 420, 300, true), "resized");
			MiremexWorkspace.getCommandStack().undo();
			assertTrue(showsFill(f, 420, 300, false), "resize undone");
			f.drag(280, 232, 80, 82, 0);
			assertEquals(10, inner.getX(), 1e-9);
			assertTrue(showsFill(f, 420, 300, true), "moved out");
		}
	}

	/**
	 * Whether the screen shows (fill true) or not the states' fill colour at the canvas point: what was painted there
	 * last, not a fresh paint. The screen is read until it agrees, for at most two seconds (GTK paints when it gets to it).
	 */
	private static boolean showsFill(EditorFixture f, int x, int y, boolean fill) {
		RGB color = FigureColors.STATE_FILL_COLOR.getColor(false).getRGB();
		Image image = new Image(f.display, 1, 1);
		boolean shows;
		long end = System.currentTimeMillis() + 2000;
		do {
			f.display.timerExec(20, () -> {
			});
			f.display.sleep();
			f.flush();
			GC gc = new GC(f.viewer.getFigureCanvas());
			gc.copyArea(image, x, y);
			gc.dispose();
			ImageData data = image.getImageData();
			shows = data.palette.getRGB(data.getPixel(0, 0)).equals(color) == fill;
		} while (!shows && System.currentTimeMillis() < end);
		image.dispose();
		return shows;
	}

	@Test
	void actionCharts() {
		for (Class<?> kind : List.of(ActionChart.class, Code.class, Decision.class, LocalVariable.class, WhileLoop.class,
				DoWhileLoop.class, ForLoop.class, Return.class, Break.class)) {
			try (EditorFixture f = new EditorFixture()) {
				assertDrawnAndEditable(f, (AbstractModelElement) make(f, kind, 300, 150));
			}
		}
		try (EditorFixture f = new EditorFixture()) {
			Decision d = make(f, Decision.class, 300, 50);
			// dragged over the canvas, the free slots of the decision's branches show; dropped onto one, the code goes in
			Code code = ElementCreator.createElement(Code.class, f.aoc);
			org.eclipse.draw2d.geometry.Point[] slot = { null };
			Palette.dropAt(f, List.of(code), DND.DROP_COPY, () -> slot[0] = f.viewer.getFeedbackLayer().getChildren().stream()
					.filter(DecisionTarget.class::isInstance).map(t -> ((DecisionTarget) t).getPlaceLocation().getCopy())
					.findFirst().orElseThrow());
			AbstractModelElement inserted = d.getTrueAction() != null ? d.getTrueAction() : d.getFalseAction();
			assertTrue(inserted instanceof Code);
			AbstractModelElement trueAction = d.getTrueAction(), falseAction = d.getFalseAction();
			f.viewer.setSelectionToElement(d, true);
			EditorFixture.action(f.contextMenu(), InvertDecisionAction.class).run();
			assertSame(trueAction, d.getFalseAction());
			assertSame(falseAction, d.getTrueAction());
			MiremexWorkspace.getCommandStack().undo();
			assertSame(trueAction, d.getTrueAction());
			// an action chart goes into no slot: dropped onto one, it stays a chart of its own
			Palette.drop(f, List.of(ElementCreator.createElement(ActionChart.class, f.aoc)), DND.DROP_COPY, slot[0].x, slot[0].y);
			assertSame(trueAction, d.getTrueAction());
			assertSame(falseAction, d.getFalseAction());
			assertNull(Palette.find(f, ActionChart.class).getPrevious());
		}
		try (EditorFixture f = new EditorFixture()) {
			// a new chart takes its first block in the slot below its head, a moved block in the slot below that one
			ActionChart chart = make(f, ActionChart.class, 300, 50);
			Palette.dropAt(f, List.of(ElementCreator.createElement(Code.class, f.aoc)), DND.DROP_COPY, () -> f.viewer.getFeedbackLayer().getChildren().stream()
					.filter(t -> t instanceof PlaceTarget p && p.getElementBefore() == chart)
					.map(t -> ((PlaceTarget) t).getPlaceLocation().getCopy()).findFirst().orElseThrow());
			assertTrue(chart.getNext() instanceof Code);
			Code first = (Code) chart.getNext();
			assertSame(chart, first.getPrevious());
			Code second = make(f, Code.class, 300, 300);
			org.eclipse.draw2d.geometry.Point grab = Palette.grabPoint(f, second);
			f.drag(grab.x, grab.y, grab.x, grab.y + (int) (first.getY() + first.getHeight() + 5 - second.getY()), 0);
			assertSame(second, first.getNext());
			assertSame(first, second.getPrevious());
			MiremexWorkspace.getCommandStack().undo();
			assertNull(first.getNext());
			assertEquals(300, second.getY(), 1e-9);
		}
	}

	@Test
	void analysisDataAndCharts() {
		dropEach(DataSet.class);
		for (Class<?> kind : List.of(Plot.class, Histogram.class, Histogram2D.class, BarChart.class, TimePlot.class)) {
			try (EditorFixture f = new EditorFixture()) {
				AbstractChart chart = (AbstractChart) make(f, kind, 100, 100);
				assertDrawnAndEditable(f, chart);
				// the legend and the plot area have handles of their own
				for (String handle : List.of("ChartLegendHandle", "ChartAreaResizeHandle")) {
					var before = Palette.state(chart) + "" + Palette.state(chart.getLegend()) + Palette.state(chart.getChartArea());
					f.viewer.setSelectionToElement(chart, true);
					f.flush();
					var h = f.viewer.getHandleLayer().getChildren().stream().filter(o -> o.getClass().getSimpleName().equals(handle))
							.map(o -> (com.miremex.graphicaleditor.handles.AbstractHandle) o).findFirst().orElseThrow();
					var p = h.getBounds().getCenter();
					f.drag(p.x, p.y, p.x - 20, p.y - 20, 0);
					assertTrue(!before.equals(Palette.state(chart) + "" + Palette.state(chart.getLegend()) + Palette.state(chart.getChartArea())), handle);
					MiremexWorkspace.getCommandStack().undo();
					assertEquals(before, Palette.state(chart) + "" + Palette.state(chart.getLegend()) + Palette.state(chart.getChartArea()), handle);
					if (chart instanceof Plot && handle.startsWith("ChartArea")) { // dragged far out, the area's edge stops at the chart's
						f.drag(p.x, p.y, p.x - 500, p.y - 500, 0);
						var a = chart.getChartArea();
						assertTrue(a.getXOffset() >= 0 && a.getYOffset() >= 0 && a.getWidth() >= 0 && a.getHeight() >= 0, Palette.state(a).toString());
					}
				}
			}
		}
	}

	@Test
	void connectivityAndTheEditionsLimits() {
		dropEach(ExcelFile.class, TextFile.class);
		// the lowest edition (no licence) refuses these: dropped, nothing is made; a model holding them shows them
		for (Class<? extends AbstractModelElement> kind : List.of(Database.class, Query.class, KeyValueTable.class, Insert.class, Update.class)) {
			try (EditorFixture f = new EditorFixture()) {
				assertEquals(List.of(), Palette.create(f, kind, 200, 150), kind.getSimpleName());
				AbstractGraphicalElement e = (AbstractGraphicalElement) f.add(kind);
				e.setX(200);
				e.setY(150);
				f.flush();
				assertDrawnAndEditable(f, e);
			}
		}
	}
}
