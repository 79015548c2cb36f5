/*
 * Tests the editor's view controls: Ctrl-wheel zoom, Space-drag panning, go to view area, the
 * contributor's zoom, grid, snap and axes actions, the zoom combo, the view-area drop-down, and
 * revealing an element picked in the model tree. Tool bar actions are found by id through the
 * action helper at the bottom. Most checks read the zoom manager or the viewport's view location
 * after flushing events.
 */
package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.actions.graphicaleditor.GotoViewAreaAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;

import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.Test;

/** Zoom and pan by mouse, keys and the tool bar; grid, snap and axes toggles; view areas and revealing an element. */
class ViewTest {
	@Test
	void ctrlWheelZoomsAndSpaceDragPans() {
		try (EditorFixture f = new EditorFixture()) {
			// A wheel event of 3 steps with MOD1 (Ctrl) at 100,100 is sent straight to the canvas
			// listeners.
			Event wheel = new Event();
			wheel.x = 100;
			wheel.y = 100;
			wheel.count = 3;
			wheel.stateMask = SWT.MOD1;
			f.viewer.getFigureCanvas().notifyListeners(SWT.MouseWheel, wheel);
			f.flush();
			double zoom = f.viewer.getZoomManager().getZoom();
			assertEquals(true, zoom > 1, "zoomed in: " + zoom);
			f.viewer.getFigureCanvas().scrollTo(100, 100);
			Point start = f.viewer.getFigureCanvas().getViewport().getViewLocation();
			// Space held down switches to the panning tool until it is released.
			f.key(SWT.KeyDown, 0, ' ', 0);
			assertInstanceOf(PanningTool.class, f.toolManager.getActiveTool());
			f.mouse(SWT.MouseDown, 200, 200, 1, 0);
			f.mouse(SWT.MouseMove, 230, 210, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, 230, 210, 1, SWT.BUTTON1);
			f.key(SWT.KeyUp, 0, ' ', 0);
			// Dragging by 30,10 moves the view location by -30,-10; releasing Space restores the
			// selection tool.
			assertEquals(start.getTranslated(-30, -10), f.viewer.getFigureCanvas().getViewport().getViewLocation());
			assertInstanceOf(SelectionTool.class, f.toolManager.getActiveTool());
		}
	}

	@Test
	void goToViewAreaZoomsSoTheAreaFillsTheView() {
		try (EditorFixture f = new EditorFixture()) {
			ViewArea area = f.add(ViewArea.class);
			area.setX(300);
			area.setY(200);
			area.setWidth(1000);
			area.setHeight(1000);
			new GotoViewAreaAction(area, f.viewer).run();
			f.flush();
			org.eclipse.draw2d.geometry.Dimension view = f.viewer.getFigureCanvas().getViewport().getSize();
			// The fitting zoom is the smaller of the width and height ratios, so the whole 1000 by
			// 1000 area shows; a 800 by 600 view would give 0.6.
			double expected = Math.min(view.width / 1000.0, view.height / 1000.0);
			assertEquals(expected, f.viewer.getZoomManager().getZoom(), 1e-3);
			area.setWidth(0); // an area under 10 wide and high: scale 1
			area.setHeight(5);
			new GotoViewAreaAction(area, f.viewer).run();
			assertEquals(1, f.viewer.getZoomManager().getZoom(), 1e-9);
		}
	}

	@Test
	void theContributorsZoomGridAndViewAreaActionsAndRevealingAnElement() {
		try (EditorFixture f = new EditorFixture()) {
			ZoomManager zoom = f.viewer.getZoomManager();
			action(f, "com.miremex.actions.zoom.ZoomInAction").run();
			assertTrue(zoom.getZoom() > 1);
			action(f, "com.miremex.actions.zoom.Zoom100Action").run();
			assertEquals(1, zoom.getZoom(), 1e-9);
			action(f, "com.miremex.actions.zoom.ZoomOutAction").run();
			assertTrue(zoom.getZoom() < 1);
			// The zoom combo is the first Combo among the tool bar's controls.
			Combo combo = Arrays.stream(f.toolBar.getControl().getChildren()).filter(Combo.class::isInstance).map(Combo.class::cast).findFirst().orElseThrow();
			combo.select(combo.indexOf("200%"));
			// The Selection event applies the chosen entry: 200% sets zoom 2.
			combo.notifyListeners(SWT.Selection, new Event());
			assertEquals(2, zoom.getZoom(), 1e-9);
			assertEquals("200%", combo.getText());
			// The combo applies typed text on a KeyUp whose character is CR.
			Event enter = new Event();
			enter.character = SWT.CR;
			combo.setText("57"); // 0.57 * 100 is just below 57 in doubles
			combo.notifyListeners(SWT.KeyUp, enter);
			assertEquals("57%", combo.getText());
			combo.setText("500000%"); // typed beyond the limit: clamped
			combo.notifyListeners(SWT.KeyUp, enter);
			assertEquals(ZoomManager.MAX_ZOOM, zoom.getZoom(), 1e-9);
			// Unparsable text leaves the zoom at the maximum it already had.
			combo.setText("big");
			combo.notifyListeners(SWT.KeyUp, enter);
			assertEquals(ZoomManager.MAX_ZOOM, zoom.getZoom(), 1e-9);
			// Back to scale 1 before the grid and view area checks.
			action(f, "com.miremex.actions.zoom.Zoom100Action").run();

			IAction grid = action(f, "com.miremex.actions.grid.showgrid");
			// The grid layer is fetched by its layer name each time it is read.
			boolean shown = ((GridLayer) f.viewer.getLayer("Grid Layer")).isGridVisible();
			// The action is set to the wanted checked state before run, and the layer's visibility
			// follows it.
			grid.setChecked(!shown);
			grid.run();
			assertEquals(!shown, ((GridLayer) f.viewer.getLayer("Grid Layer")).isGridVisible());
			IAction snap = action(f, "com.miremex.actions.grid.enablegrid");
			snap.setChecked(!f.viewer.getSnapManager().isEnabled());
			snap.run();
			// Snapping ends up off, so it starts enabled in the fixture.
			assertFalse(f.viewer.getSnapManager().isEnabled());
			IAction axes = action(f, "com.miremex.actions.grid.showaxes");
			axes.setChecked(!((GridLayer) f.viewer.getLayer("Grid Layer")).isAxesVisible());
			axes.run();
			assertEquals(axes.isChecked(), ((GridLayer) f.viewer.getLayer("Grid Layer")).isAxesVisible());

			// the view area drop-down: "scroll to origin" first, then the areas
			ViewArea area = f.add(ViewArea.class);
			area.setX(2000);
			area.setY(1500);
			f.viewer.getFigureCanvas().scrollTo(700, 700);
			// The drop-down menu is built by the action itself as an IMenuCreator on the canvas.
			Menu menu = ((IMenuCreator) action(f, "com.miremex.actions.graphicaleditor.ViewAreaAction")).getMenu(f.viewer.getFigureCanvas());
			menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			assertEquals(new Point(0, 0), f.viewer.getFigureCanvas().getViewport().getViewLocation());
			// Item 2 is the view area at 2000,1500; selecting it scrolls the view location past x
			// 1000.
			menu.getItem(2).notifyListeners(SWT.Selection, new Event());
			assertTrue(f.viewer.getFigureCanvas().getViewport().getViewLocation().x > 1000);
		}
	}

	@Test
	void anElementPickedInTheModelTreeIsCentredAndSelectedWhereverItWasMoved() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class); // the view is laid out with it at the origin
			r.setX(3000);
			r.setY(100);
			r.setWidth(100);
			r.setHeight(50);
			f.flush();
			// Every model tree listener is given a selection holding r.
			f.modelTree.forEach(l -> l.selectModelElement(new StructuredSelection(r)));
			f.flush();
			// The client area's centre must sit on r's centre, 3000+50 by 100+25, within 2 pixels.
			Point centre = f.viewer.getFigureCanvas().getViewport().getClientArea().getCenter();
			assertEquals(3050, centre.x, 2);
			assertEquals(125, centre.y, 2);
			assertEquals(List.of(r), List.copyOf(f.viewer.getSelectedElements()));
		}
	}

	private static IAction action(EditorFixture f, String id) {
		// Throws ClassCastException if the id belongs to something other than an action item.
		return ((ActionContributionItem) f.toolBar.find(id)).getAction();
	}
}
