/*
 * Tests that WorkbenchStart on the default display builds the palette, menu bar, edit menu,
 * toolbar and status line, that the Python API finds the start's model in its file, and that the
 * plug-in start installs the rasterizer. The start's editor never gets its part control, so each
 * test that makes a start closes it and then unregisters the editor's viewer from ConnectionHelper
 * and EmbeddedHelper and removes the start's model from the workspace by hand. The licence dialog
 * is answered by a timer that polls the display's shells and counts its answers in asked.
 */
package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.python.AIDescriptorsJsonGenerator;
import com.miremex.python.PythonOMElementWrapper;
import com.miremex.python.PythonWorkspace;
import com.miremex.ui.ElementCreator;
import com.miremex.util.OMRasterizerFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start does the workbench's part, and the plug-in's start installs the rasterizer. */
class WorkbenchStartTest {
	private final Display display = Display.getDefault();
	/**
	 * JUnit makes a new instance for each test, so the count starts at zero in every test.
	 */
	private int asked;

	@Test
	void startShowsPaletteAndActionBarsAndTheGateRefuses() throws Exception {
		WorkbenchStart start = new WorkbenchStart(display);
		// An anonymous class is used because run schedules itself again as this, every 100 ms,
		// until a visible licence shell is found.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() { // the user answers the licence dialog with Exit
				for (Shell shell : display.getShells()) {
					if ("Licence".equals(shell.getText()) && shell.isVisible()) {
						asked++;
						press(shell, "Exit");
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		// createPartControl holds the dialog open until the timer presses Exit, which ends the
		// call with an IllegalStateException.
		IllegalStateException exit = assertThrows(IllegalStateException.class,
				() -> start.editor.createPartControl(start.editorArea));
		assertInstanceOf(ClassNotFoundException.class, exit.getCause());
		// The dialog was answered exactly once.
		assertEquals(1, asked);
		assertTrue(start.palette.getPages().size() > 5);
		assertTrue(start.palette.getPages().contains(start.palette.getActivePage()));
		for (String id : List.of("AL.Edit", "AL.View", "AL.Draw")) {
			assertNotNull(start.menuBar.find(id), id);
		}
		// The menu bar's entry wraps the draw menu manager, which is taken out to look up its zoom
		// entry.
		IMenuManager draw = (IMenuManager) ((SubContributionItem) start.menuBar.find("AL.Draw")).getInnerItem();
		assertNotNull(draw.find("AL.Draw.Zoom"));
		assertNotNull(start.editMenu.find("com.miremex.actions.graphicaleditor.CopyAsImageAction"));
		assertNotNull(start.toolBar.find("com.miremex.ge.ZoomScaleAction"));
		assertNotNull(start.statusLine.find("Status Line Views"));
		assertNotNull(start.statusLine.find("com.miremex.actions.status.hide"));
		start.close();
		// the editor never got its part control, so it cannot be disposed: only its viewer leaves the registries
		// (and its model the workspace)
		ConnectionHelper.unregisterViewer(start.editor.getViewer());
		EmbeddedHelper.unregisterViewer(start.editor.getViewer());
		MiremexWorkspace.getWorkspace().removeModelElement(start.editor.getViewer().getContainerElement().getParent());
	}

	/** The Python API after the start: the start's model lives in its file, as every model does. */
	@Test
	void startsModelIsInItsFileForThePythonApi(@TempDir Path folder) throws Exception {
		// The jar holds a single entry with the descriptors JSON made by the generator.
		Path jar = folder.resolve("ai_connector.jar"); // the AI connector with the descriptors of the blocks (none here)
		try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(jar))) {
			j.putNextEntry(new JarEntry("com/miremex/ai_connector/descriptors.json"));
			j.write(new AIDescriptorsJsonGenerator().getDescriptorsJsonText(true).getBytes(StandardCharsets.UTF_8));
		}
		// The property is set before the start and the Python workspace are made.
		System.setProperty(PythonConnector.JAR_PROPERTY, jar.toString());
		WorkbenchStart start = new WorkbenchStart(display);
		PythonWorkspace py = new PythonWorkspace(MiremexWorkspace.getWorkspace(), true);
		// The Python workspace is initialised with the plug-in's version.
		py.init(MireMexUIPlugin.getVersion().getVersion());
		Model model = MiremexWorkspace.getGlobalContext().findModel("Model");
		PythonOMElementWrapper opened = py.getModelManager().openModel(model.getFileName());
		// errors come back as text (no descriptors of blocks here); the model is read anew from its file first
		py.getAIAPIManager().createModelStructure(py.getModelManager().getAgent(opened, "Main"), "{}");
		// Creating the structure read the model anew, so the global context now holds another
		// instance.
		assertNotSame(model, MiremexWorkspace.getGlobalContext().findModel("Model"));
		start.close();
		ConnectionHelper.unregisterViewer(start.editor.getViewer());
		EmbeddedHelper.unregisterViewer(start.editor.getViewer());
		// The instance removed is the one read anew, which the global context holds now.
		MiremexWorkspace.getWorkspace().removeModelElement(MiremexWorkspace.getGlobalContext().findModel("Model"));
	}

	@Test
	void pluginStartInstallsTheRasterizer() throws Exception {
		// The factory is cleared first, so the rasterizer used below can only come from
		// startPlugin.
		OMRasterizerFactory.setupFactory(null);
		WorkbenchStart.startPlugin();
		Model model = new Model("Pictures");
		ActiveObjectClass agent = ElementCreator.createElementWithFlag(ActiveObjectClass.class, model, true);
		Rectangle rectangle = ElementCreator.createElement(Rectangle.class, agent);
		// The fill color is given as opaque ARGB.
		rectangle.setFillColor(0xFF3366CC);
		ObjModelUtils.addToContainer(agent, rectangle);
		Image image = OMRasterizerFactory.getFactory().newRasterizer(List.<AbstractModelElement>of(rectangle)).createSWTImage();
		ImageData data = image.getImageData();
		// The white pixel value is looked up in the image's palette, and every other pixel counts
		// as drawn.
		int white = data.palette.getPixel(new RGB(255, 255, 255)), drawn = 0;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				drawn += data.getPixel(x, y) == white ? 0 : 1;
			}
		}
		image.dispose();
		// More than half the pixels must be drawn, so the rectangle fills most of the image.
		assertTrue(drawn > data.width * data.height / 2, drawn + " of " + data.width * data.height);
	}

	/** Presses the button with the text among the children; true when found. */
	private static boolean press(Composite parent, String text) {
		// The search is depth first; the first button with the text gets a selection event and
		// ends it.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button button && text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return true;
			} else if (control instanceof Composite composite && press(composite, text)) {
				return true;
			}
		}
		return false;
	}
}
