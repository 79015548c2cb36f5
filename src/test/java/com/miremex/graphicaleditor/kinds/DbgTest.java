package com.miremex.graphicaleditor.kinds;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.graphical.markup.road.*;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class DbgTest {
	@Test
	void dbg() throws Exception {
		try (EditorFixture f = new EditorFixture()) {
			Palette.answer(f, d -> Palette.press(d, "&Yes"));
			Road road = Palette.make(f, Road.class, 100, 100, 500, 100);
			RoadStopline s = Palette.make(f, RoadStopline.class, 150, 100);
			f.viewer.setSelectionToElement(s, true);
			f.flush();
			for (Object h : f.viewer.getHandleLayer().getChildren()) System.out.println("DBG handle " + h + " " + ((org.eclipse.draw2d.IFigure) h).getBounds());
			System.out.println("DBG fig " + f.viewer.getFigureManager().getFigureByModelElement(s).getBounds() + " editor " + f.viewer.getCurrentEditor());
			f.mouse(SWT.MouseDown, 150, 100, 1, 0);
			System.out.println("DBG down " + f.toolManager.getActiveTool());
			for (int i = 1; i <= 4; i++) f.mouse(SWT.MouseMove, 150 + 5 * i, 100 + 8 * i, 0, SWT.BUTTON1);
			System.out.println("DBG moved " + f.toolManager.getActiveTool() + " " + Palette.state(s));
			f.mouse(SWT.MouseUp, 170, 132, 1, SWT.BUTTON1);
			System.out.println("DBG up " + Palette.state(s) + " undo=" + com.miremex.objectmodel.elements.MiremexWorkspace.getCommandStack().getUndoCommand());
		}
	}
}
