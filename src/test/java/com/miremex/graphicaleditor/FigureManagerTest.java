/*
 * Checks that the figure manager of the fixture's viewer maps each model element to a figure and
 * back, and keeps those figures in step with the model. The tests cover paint order, position
 * changes inside a group, deletion and undo, dimming by disablers, and a connector end that
 * follows a port moved inside a block's agent type. The last test draws one element of each listed
 * kind. Each test opens an EditorFixture in try-with-resources and calls flush after each model
 * change, before it reads any figure.
 */
package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.views.palette.GEPaletteView;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** Every element of the agent type gets its figure, and the figures follow the model. */
class FigureManagerTest {

	@Test
	void figuresAreMadeInPaintOrderAndFollowChangesAndRemovals() {
		try (EditorFixture f = new EditorFixture()) {
			// Every lookup below goes through this one manager, in both directions: from element
			// to figure and from figure back to element.
			FigureManager fm = f.viewer.getFigureManager();
			Parameter p = f.add(Parameter.class);
			Group group = f.add(Group.class);
			Rectangle r = ElementCreator.createElement(Rectangle.class, group);
			// The member enters the group through a create command run on the workspace command
			// stack, not through the fixture's add.
			MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(group, r));
			f.flush();

			AbstractFigure rf = fm.getFigureByModelElement(r);
			assertNotNull(fm.getFigureByModelElement(p));
			assertNotNull(fm.getFigureByModelElement(p.getLabel()), "a shown label has its own figure");
			assertSame(r, fm.getModelElementOfFigure(rf));
			List<?> layer = f.viewer.getFigureLayer().getChildren();
			// Paint order is the order of the figure layer's children, so the group's figure must
			// sit at a lower index than its member's.
			assertTrue(layer.indexOf(fm.getFigureByModelElement(group)) < layer.indexOf(rf), "a member is painted after its group");

			group.setX(100);
			r.setX(20);
			f.flush();
			// Worked: the group moves to x 100 and the rectangle to x 20 inside it, so the
			// figure's left edge is expected at 100 + 20 = 120, within 1.
			assertEquals(120, rf.getPreciseBounds().preciseX(), 1, "the figure follows its own and its group's position");
			// The probe point lies 5 right of that edge (x 125) and 5 below the figure's top, so
			// the hit test must return the rectangle itself and not its group.
			assertSame(r, fm.findElementAt(new Point(125, (int) rf.getPreciseBounds().preciseY() + 5), 2, false, false));

			// Deleting through the stack must drop both the lookup entry and the figure on the
			// layer.
			MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createDeleteCommand(r));
			assertNull(fm.getFigureByModelElement(r));
			assertFalse(f.viewer.getFigureLayer().getChildren().contains(rf));
			// Undoing the delete puts the rectangle back in the model, and the manager must build
			// a figure for it again.
			MiremexWorkspace.getCommandStack().undo();
			assertNotNull(fm.getFigureByModelElement(r), "undo brings the figure back");
			// an element of a class that has no figure (the palette's dragged agent) is passed over
			assertNull(fm.getFigureByModelElement(f.add(FakeAgent.class)));
			// Adding an element that has no figure must leave the existing mappings as they were.
			assertNotNull(fm.getFigureByModelElement(r));
		}
	}

	@Test
	void disabledElementsAreDimmedAndNotFound() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class);
			r.setX(100);
			r.setY(100);
			f.flush();
			FigureManager fm = f.viewer.getFigureManager();
			Point inside = new Point(110, 110);
			assertSame(r, fm.findElementAt(inside, 2, false, false));
			// With the shapes disabler the rectangle counts as disabled: its figure's alpha falls
			// below full opacity (255), and the hit test at the same inside point finds nothing.
			fm.addDisabler(Disabler.SHAPES);
			assertTrue(fm.isElementDisabled(r));
			assertTrue(fm.getFigureByModelElement(r).getAlpha() < 255);
			assertNull(fm.findElementAt(inside, 2, false, false));
			fm.removeDisabler(Disabler.SHAPES);
			// Removing the disabler restores alpha 255 and hit testing, so the disabler's effect
			// is fully undone.
			assertEquals(255, fm.getFigureByModelElement(r).getAlpha());
			assertSame(r, fm.findElementAt(inside, 2, false, false));
			// the 3D disabler also takes action chart elements, which lie on no animation layer
			fm.addDisabler(Disabler.ELEMENTS_3D);
			// A Code element that was never added to a model is still reported disabled, while the
			// plain rectangle is not.
			assertTrue(fm.isElementDisabled(new Code()));
			assertFalse(fm.isElementDisabled(r));
		}
	}
	/**
	 * A connector drawn from the agent's port to a block's port follows the port when it moves in
	 * the block's agent type (the port is part of the type's icon); undo takes it back.
	 */
	@Test
	void aConnectorFollowsThePortOfABlockThatMovesInItsAgentType() {
		try (EditorFixture f = new EditorFixture()) {
			// The block's agent type is created in the fixture's model; its port "in" and the icon
			// rectangle live in that type, not in the edited agent f.aoc.
			ActiveObjectClass type = ElementCreator.createElementWithFlag(ActiveObjectClass.class, f.model, true);
			Port in = ElementCreator.createElementWithFlag(Port.class, type, true);
			Rectangle icon = ElementCreator.createElement(Rectangle.class, type);
			icon.setEmbeddedIcon(true);
			ObjModelUtils.addToContainer(type, icon);
			// The block is an instance of that type placed at (650, 250) in the edited agent, and
			// the agent's own port "out" sits at (300, 250) on the same row.
			EmbeddedObject block = new EmbeddedObject("block", type);
			block.setX(650);
			block.setY(250);
			f.aoc.addModelElement(block);
			Port out = f.add(Port.class);
			out.setX(300);
			out.setY(250);
			f.flush();
			f.toolManager.setActiveTool(GEPaletteView.createElementItem(Connector.class, new DefaultElementFactory()).createTool());
			// The pointer moves along y 250 through x 300, 500 and 650 but clicks only at 300 (on
			// "out") and at 650 (on the block); at 500 there is only a move.
			for (int x : new int[] {300, 500, 650}) {
				f.mouse(SWT.MouseMove, x, 250, 0, 0);
				if (x != 500)
					f.click(x, 250, 0);
			}
			Connector connector = f.aoc.getConnectors().get(0);
			// The target must be the reference to port "in" as reached through the block, not the
			// block alone.
			assertEquals(new EmbeddedConnectableReference<>(block, in), connector.getTarget());
			AbstractFigure figure = f.viewer.getFigureManager().getFigureByModelElement(connector);
			// Worked: 330 is the block's y of 250 plus the port's new y of 80; before the change
			// the connector's figure must not reach this point.
			Point moved = new Point(650, 330);
			assertFalse(figure.getBounds().contains(moved));

			// Moving the port inside the type is a property command on the stack, so the undo
			// below reverts it and the connector's end must go back.
			MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(in, "y", 80.0));
			f.flush();
			assertTrue(figure.getBounds().contains(moved), "the end is at the port's new place on the block");
			MiremexWorkspace.getCommandStack().undo();
			f.flush();
			assertFalse(figure.getBounds().contains(moved));
		}
	}

	/**
	 * An element of each kind (model, system dynamics, statechart, action chart, analysis,
	 * controls and shapes, connectivity, 3D, space, pedestrian, rail, road, material, fluid, GIS
	 * markup) gets a visible figure that paints.
	 */
	@Test
	void eachKindOfElementIsDrawn() {
		Set<String> kinds = Set.of("Parameter", "Event", "Schedule", "Port", "StockVariable", "AuxVariable", "State",
				"Branch", "Code", "Decision", "WhileLoop", "Plot", "ComboBox", "ListBox", "EditBox", "FileChooser", "Oval",
				"Text", "TextFile", "Camera3D", "Path", "PointNode", "RectangleWall", "EscalatorGroup", "QueueSerpentine",
				"RailTrack", "Road", "Conveyor", "Turntable", "StorageTank", "Pipe", "GISMap");
		// Only classes registered in the figure factory are candidates, matched against the list
		// by simple name.
		List<Class<AbstractModelElement>> classes = AbstractFactory.figures.keySet().stream()
				.filter(c -> kinds.contains(c.getSimpleName())).toList();
		// Equal counts make the test fail when a listed name matches no registered class, instead
		// of quietly testing fewer kinds.
		assertEquals(kinds.size(), classes.size());
		try (EditorFixture f = new EditorFixture()) {
			for (Class<AbstractModelElement> type : classes) {
				AbstractModelElement e = f.add(type);
				// A repaint of the canvas is requested before each flush, so the new element's
				// figure is painted before it is checked.
				f.viewer.getFigureCanvas().redraw();
				f.flush();
				AbstractFigure figure = f.viewer.getFigureManager().getFigureByModelElement(e);
				assertNotNull(figure, type.getSimpleName());
				assertTrue(figure.isVisible(), type.getSimpleName());
			}
		}
	}
}
