package com.miremex.graphicaleditor.kinds;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.views.palette.GEPaletteView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

class ProbeTest {
	@Test
	void probe() throws Exception {
		Set<Class<?>> all = new LinkedHashSet<>();
		for (Class<?>[] a : new Class<?>[][] { GEPaletteView.modelItems, GEPaletteView.sdItems, GEPaletteView.stateChartItems,
				GEPaletteView.decisionItems, GEPaletteView.analysisItems, GEPaletteView.presentationItems,
				GEPaletteView.markupItems, GEPaletteView.controlsItems, GEPaletteView.connectivityItems })
			all.addAll(List.of(a));
		String only = System.getenv("PROBE");
		StringBuilder out = new StringBuilder();
		for (Class<?> c : all) {
			if (only != null && !only.contains(c.getSimpleName())) continue;
			String res;
			try (EditorFixture f = new EditorFixture()) {
				String[] dlg = {""};
				Runnable[] closer = {null};
				closer[0] = () -> {
					if (f.shell.isDisposed()) return;
					for (org.eclipse.swt.widgets.Shell s : f.display.getShells())
						if (s != f.shell && s.isVisible()) { dlg[0] += "[" + s.getText() + "]"; s.close(); }
					if (!f.shell.isDisposed()) f.display.timerExec(300, closer[0]);
				};
				f.display.timerExec(300, closer[0]);
				try {
					List<AbstractModelElement> made = Palette.create(f, c, 100, 100, 180, 160, 220, 200);
					res = "made=" + made.stream().map(e -> e.getClass().getSimpleName()).toList();
					AbstractModelElement e = made.stream().filter(x -> c.isInstance(x)).findFirst().orElse(null);
					if (e == null) { res = "NOT CREATED " + res + " dlg=" + dlg[0] + " tool=" + f.toolManager.getActiveTool(); throw new RuntimeException(res); }
					var fig = f.viewer.getFigureManager().getFigureByModelElement(e);
					res += " fig=" + (fig == null ? null : fig.getClass().getSimpleName() + fig.getBounds());
					if (fig != null) res += " px=" + Palette.paintedPixels(f, e);
					f.viewer.setSelectionToElement(e, true);
					f.flush();
					List<String> hs = new ArrayList<>();
					for (Object h : f.viewer.getHandleLayer().getChildren()) hs.add(h.getClass().getSimpleName());
					res += " handles=" + hs + " dlg=" + dlg[0];
					AbstractHandle h = f.viewer.getHandleLayer().getChildren().stream().filter(x -> x instanceof AbstractHandle && !(x instanceof com.miremex.graphicaleditor.handles.LabelHandle)).map(AbstractHandle.class::cast).findFirst().orElse(null);
					Map<String, String> s0 = Palette.state(e);
					Point p;
					if (h != null) {
						p = h.getBounds().getCenter();
						f.viewer.translateToRelative(p);
						res += " drag " + h.getClass().getSimpleName();
					} else {
						Rectangle fb = fig.getBounds();
						p = new Point(fb.x + fb.width / 2, fb.y + fb.height * 3 / 4);
						res += " move";
					}
					if (System.getenv("PROBE") != null && e instanceof com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement g) res += " xy0=" + g.getX() + "," + g.getY() + " names=" + e.getPropertyNames();
					f.drag(p.x, p.y, p.x + 20, p.y + 20, 0);
					if (System.getenv("PROBE") != null && e instanceof com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement g) res += " xy1=" + g.getX() + "," + g.getY();
					Map<String, String> s1 = Palette.state(e);
					if (System.getenv("PROBE") != null) { for (String k : s0.keySet()) if (!s0.get(k).equals(s1.get(k))) res += "\n  " + k + ": " + s0.get(k) + " -> " + s1.get(k); res += "\n  sel=" + f.viewer.getSelectedElements() + " tool=" + f.toolManager.getActiveTool() + " p=" + p + " undo=" + MiremexWorkspace.getCommandStack().getUndoCommand(); }
					res += " edit=" + !s1.equals(s0);
					MiremexWorkspace.getCommandStack().undo();
					f.flush();
					res += " undo=" + Palette.state(e).equals(s0);
				} catch (Throwable t) {
					StringWriter sw = new StringWriter();
					t.printStackTrace(new PrintWriter(sw));
					String[] lines = sw.toString().split("\n");
					res = "EXC " + String.join("\n   ", java.util.Arrays.copyOf(lines, Math.min(lines.length, 40)));
				}
			} catch (Throwable t) {
				res = "CLOSE EXC " + t;
			}
			out.append(c.getSimpleName()).append(": ").append(res).append('\n');
			System.out.println("PR " + c.getSimpleName() + ": " + res);
		}
		System.out.println("PROBE\n" + out);
	}
}
