/*
 * Tests that files and model-tree elements dropped onto the editor of the fixture's agent type
 * become elements there. Each test opens an `EditorFixture` and builds its inputs: files in a
 * per-test temporary directory, or agent types added to the fixture's model. It then drives a drop
 * through the `Palette` helpers and checks the edited agent type's children, its feedback figures
 * or the command stack's undo. The file test points the model at the temporary directory first, so
 * the model folder is created there before any file is dropped.
 */
package com.miremex.graphicaleditor.kinds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.graphicaleditor.EditorFixture;
import com.miremex.graphicaleditor.feedbacks.model.EOFeedback;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ElementCreator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Files dragged onto the editor become elements of their kinds, referring to the files as the model's resources; an element
 * moved from another agent type's tree goes into the edited one. */
class DroppingFilesTest {
	/**
	 * JUnit fills this with a fresh temporary directory for each test; `write` and the image and
	 * zip paths all resolve against it.
	 */
	@TempDir
	Path dir;

	@Test
	void droppedFilesBecomeTextExcelImageAnd3DElements() throws Exception {
		String txt = write("notes.txt", "a"), csv = write("data.csv", "1,2"), xls = write("table.xls", ""),
				dae = write("box.dae", "<COLLADA/>"), unknown = write("notes.xyz", "?");
		String png = dir.resolve("picture.png").toString();
		ImageLoader loader = new ImageLoader();
		// A 40 by 30, 24-bit image with direct red, green and blue masks; its width of 40 is
		// checked again on the dropped image element.
		loader.data = new ImageData[] { new ImageData(40, 30, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		loader.save(png, SWT.IMAGE_PNG);
		// A zip holding a single COLLADA entry, so a packed model is dropped alongside the plain
		// `.dae` file.
		String zip = dir.resolve("box.zip").toString();
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(Path.of(zip)))) {
			out.putNextEntry(new ZipEntry("inner.dae"));
			out.write("<COLLADA/>".getBytes());
		}
		try (EditorFixture f = new EditorFixture()) {
			// The model folder is derived from this file name, so the folder is created only after
			// the file name is set.
			f.model.setFileName(dir.resolve("model/TestModel.alp").toString());
			new File(f.model.getModelFolder()).mkdirs();
			// The paths are encoded into the first type `FileTransfer` supports, as a real drag
			// would deliver them.
			TransferData files = FileTransfer.getInstance().getSupportedTypes()[0];
			FileTransfer.getInstance().javaToNative(new String[] { txt, csv, unknown, png, xls, dae, zip }, files);
			// the 3D objects ask whether to scale them to the agent type
			Palette.answer(f, dialog -> Palette.controls(dialog).stream().filter(org.eclipse.swt.widgets.Button.class::isInstance)
					.map(b -> ((org.eclipse.swt.widgets.Button) b).getText()).filter(t -> t.contains("Yes")).findFirst()
					.ifPresent(yes -> Palette.press(dialog, yes)));
			// Seven files are dropped, and `notes.xyz` makes nothing, so six elements are
			// expected: two text files (txt, csv), one Excel file, one image and two 3D objects
			// (dae, zip).
			int before = Palette.all(f).size();
			Palette.dropFiles(f, files, 100, 100);
			List<AbstractModelElement> all = Palette.all(f);
			assertEquals(before + 6, all.size(), "a file of an unknown type makes nothing");
			List<TextFile> texts = all.stream().filter(TextFile.class::isInstance).map(TextFile.class::cast).toList();
			assertEquals(2, texts.size());
			texts.forEach(t -> assertNotNull(t.getResourceReference()));
			ExcelFile excel = all.stream().filter(ExcelFile.class::isInstance).map(ExcelFile.class::cast).findFirst().orElseThrow();
			assertNotNull(excel.getResourceReference());
			Image image = all.stream().filter(Image.class::isInstance).map(Image.class::cast).findFirst().orElseThrow();
			assertEquals(40, image.getWidth(), 1e-9);
			assertFalse(image.getImageResourceRefs().isEmpty());
			List<Object3D> objects = all.stream().filter(Object3D.class::isInstance).map(Object3D.class::cast).toList();
			assertEquals(2, objects.size());
			objects.forEach(o -> assertNotNull(o.getResourceReference()));
			Palette.assertPaints(f, image);
			// A single undo must remove the image and both text files, so the whole drop is
			// checked to be one command.
			MiremexWorkspace.getCommandStack().undo();
			assertEquals(List.of(), Palette.all(f).stream().filter(e -> e instanceof Image || e instanceof TextFile).toList());
		}
	}

	@Test
	void anElementMovedFromAnotherAgentTypesTreeLandsInTheEditedOne() {
		try (EditorFixture f = new EditorFixture()) {
			ActiveObjectClass truck = new ActiveObjectClass("Truck");
			f.model.addModelElement(truck);
			Parameter speed = new Parameter();
			truck.addModelElement(speed);
			// A move, not a copy: the parameter must end under `f.aoc` and leave the `Truck`
			// children.
			Palette.drop(f, List.of(speed), DND.DROP_MOVE, 100, 100);
			assertSame(f.aoc, speed.getParent());
			assertFalse(truck.getChildren().contains(speed));
		}
	}

	@Test
	void twoEmbeddedObjectsCopiedFromAnotherAgentTypesTreeEachShowTheirOwnOutline() {
		try (EditorFixture f = new EditorFixture()) {
			ActiveObjectClass other = new ActiveObjectClass("Other");
			f.model.addModelElement(other);
			List<EmbeddedObject> objects = new ArrayList<>();
			// Each pass makes a fresh agent type whose embedded icon is 80, then 20, wide, so
			// their outlines can be told apart.
			for (int width : new int[] { 80, 20 }) { // agent types whose icons differ in size
				ActiveObjectClass type = ElementCreator.createElement(ActiveObjectClass.class, f.model);
				f.model.addModelElement(type);
				Rectangle icon = ElementCreator.createElement(Rectangle.class, type);
				icon.setEmbeddedIcon(true);
				icon.setWidth(width);
				ObjModelUtils.addToContainer(type, icon);
				EmbeddedObject object = new EmbeddedObject(type.getName().toLowerCase(), type);
				// Objects sit at x 100 and 250 (`objects.size()` is 0, then 1), so they do not
				// overlap.
				object.setX(100 + 150 * objects.size());
				object.setY(100);
				other.addModelElement(object);
				objects.add(object);
			}
			List<org.eclipse.draw2d.geometry.Dimension> outlines = new ArrayList<>();
			// The supplier runs mid-drag, while the feedback layer holds the outlines; it records
			// each `EOFeedback` size and returns (200, 200) as the drop point.
			Palette.dropAt(f, objects, DND.DROP_COPY, () -> {
				f.viewer.getFeedbackLayer().getChildren().stream().filter(EOFeedback.class::isInstance)
						.forEach(feedback -> outlines.add(((EOFeedback) feedback).getBounds().getSize()));
				return new org.eclipse.draw2d.geometry.Point(200, 200);
			});
			// Exactly one outline per dragged object, and since the icons differ in width, the two
			// sizes must differ.
			assertEquals(2, outlines.size());
			assertNotEquals(outlines.get(0), outlines.get(1));
			assertEquals(2, f.aoc.getChildren(EmbeddedObject.class).size());
		}
	}

	/**
	 * Writes the text to `dir` under the given name and returns the file's path as a string.
	 */
	private String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}
}
