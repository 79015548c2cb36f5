package com.miremex.graphicaleditor.tools;
import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;
class DbgTest {
	@Test void t() {
		try (EditorFixture f = new EditorFixture()) {
			Rectangle r = f.add(Rectangle.class); r.setX(300); r.setY(200); r.setWidth(60); r.setHeight(40); f.flush();
			System.out.println("bounds " + f.viewer.getFigureManager().getFigureByModelElement(r).getBounds() + " " + r.getWidth());
			f.click(330, 220, 0);
			System.out.println("sel " + f.viewer.getSelectedElements());
			f.mouse(SWT.MouseDown, 330, 220, 1, SWT.MOD3);
			System.out.println("after down tool " + f.toolManager.getActiveTool() + " sel " + f.viewer.getSelectedElements());
			f.mouse(SWT.MouseMove, 350, 230, 0, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("after move tool " + f.toolManager.getActiveTool());
			f.mouse(SWT.MouseMove, 370, 240, 0, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("pos " + r.getX() + "," + r.getY());
			f.mouse(SWT.MouseUp, 370, 240, 1, SWT.MOD3 | SWT.BUTTON1);
			System.out.println("pos " + r.getX() + "," + r.getY());
		}
	}
}
