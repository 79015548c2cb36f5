package com.miremex.graphicaleditor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.miremex.actions.graphicaleditor.GotoViewAreaAction;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/** E6 zoom and pan by mouse and keys, E10 go to a view area. */
class ViewTest {
	@Test
	void ctrlWheelZoomsAndSpaceDragPans() {
		try (EditorFixture f = new EditorFixture()) {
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
			f.key(SWT.KeyDown, 0, ' ', 0);
			assertInstanceOf(PanningTool.class, f.toolManager.getActiveTool());
			f.mouse(SWT.MouseDown, 200, 200, 1, 0);
			f.mouse(SWT.MouseMove, 230, 210, 0, SWT.BUTTON1);
			f.mouse(SWT.MouseUp, 230, 210, 1, SWT.BUTTON1);
			f.key(SWT.KeyUp, 0, ' ', 0);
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
			double expected = Math.min(view.width / 1000.0, view.height / 1000.0);
			assertEquals(expected, f.viewer.getZoomManager().getZoom(), 1e-3);
		}
	}
}
