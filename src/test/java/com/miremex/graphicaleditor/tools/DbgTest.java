package com.miremex.graphicaleditor.tools;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;
class DbgTest {
	@Test void t() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class); r.setX(150); r.setY(130); r.setWidth(60); r.setHeight(40); f.flush();
			f.click(160, 140, 0);
			System.out.println("sel " + f.viewer.getSelectedElements());
			f.mouse(SWT.MouseDown, 160, 140, 1, SWT.MOD3);
			System.out.println("after down tool " + f.toolManager.getActiveTool() + " sel " + f.viewer.getSelectedElements());
			f.mouse(SWT.MouseMove, 180, 150, 0, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("after move tool " + f.toolManager.getActiveTool());
			f.mouse(SWT.MouseMove, 200, 160, 0, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("pos " + r.getX() + "," + r.getY());
			f.mouse(SWT.MouseUp, 200, 160, 1, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("pos " + r.getX() + "," + r.getY());
		}
	}
}
