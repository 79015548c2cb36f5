/*
 * Tests the COLLADA renderer obtained from RendererRegistry. It writes a small scene to a
 * temporary .dae file and checks the scaled bounds for two axis orders. It then samples the middle
 * pixel of rendered images, with and without a material recolour string, and checks that text that
 * is not XML yields an invalid renderer rather than an exception.
 */
package com.miremex.graphics3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColladaRendererTest {
	/** A red square 2 m x 1 m lying flat (Y up), in a node moved 1 m along x. */
	private static final String DAE = """
			<COLLADA xmlns="http://www.collada.org/2005/11/COLLADASchema" version="1.4.1">
			 <asset><unit meter="1"/><up_axis>Y_UP</up_axis></asset>
			 <library_effects><effect id="red-fx"><profile_COMMON><technique sid="t"><lambert>
			  <diffuse><color>1 0 0 1</color></diffuse></lambert></technique></profile_COMMON></effect></library_effects>
			 <library_materials><material id="red"><instance_effect url="#red-fx"/></material></library_materials>
			 <library_geometries><geometry id="sq"><mesh>
			  <source id="pos"><float_array id="pa" count="12">0 0 0  2 0 0  2 0 1  0 0 1</float_array>
			   <technique_common><accessor source="#pa" count="4" stride="3"/></technique_common></source>
			  <vertices id="v"><input semantic="POSITION" source="#pos"/></vertices>
			  <polylist material="m" count="1"><input semantic="VERTEX" source="#v" offset="0"/><vcount>4</vcount><p>0 1 2 3</p></polylist>
			 </mesh></geometry></library_geometries>
			 <library_visual_scenes><visual_scene id="s"><node><translate>1 0 0</translate>
			  <instance_geometry url="#sq"><bind_material><technique_common><instance_material symbol="m" target="#red"/></technique_common></bind_material></instance_geometry>
			 </node></visual_scene></library_visual_scenes>
			 <scene><instance_visual_scene url="#s"/></scene>
			</COLLADA>""";

	@Test
	void rendersTheSceneFromAboveWithTransformsAndMaterials(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("square.dae");
		Files.writeString(file, DAE);
		// The registry picks the renderer from the file path.
		Renderer renderer = RendererRegistry.getRendererForFile(file.toString());
		assertTrue(renderer.isValid());
		// Y up: the model's z (0..1) becomes the view's -y, so from above it covers x 1..3, y 0..1
		// in meters; at 10 pixels per meter: x 10..30 and, y pointing down, 0..10
		assertEquals(new Rectangle(10, 0, 20, 10), renderer.getScaledBounds(0, 10));
		// another axis order shows the square edge-on: a sliver
		assertTrue(renderer.getScaledBounds(1, 10).height <= 1 || renderer.getScaledBounds(1, 10).width <= 1);

		// An SWT display must exist before the renderer makes Image objects.
		Display.getDefault();
		Image image = renderer.getImage(0, 10, "");
		ImageData data = image.getImageData();
		// 10,5 is the middle of the 20 by 10 image, and its colour is read through the image's
		// palette.
		RGB middle = data.palette.getRGB(data.getPixel(10, 5));
		assertTrue(middle.red > 100 && middle.green == 0 && middle.blue == 0, middle.toString());
		// Images hold native resources and are disposed once sampled.
		image.dispose();
		// The recolour string names the material red, and the same pixel must now be mostly blue.
		Image recoloured = renderer.getImage(0, 10, "red=#FF0000FF");
		ImageData blue = recoloured.getImageData();
		assertTrue(blue.palette.getRGB(blue.getPixel(10, 5)).blue > 100);
		recoloured.dispose();
	}

	@Test
	void aFileThatIsNoColladaGivesAnInvalidRenderer(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("broken.dae");
		// A file that does not parse still gives a renderer, one that reports itself invalid.
		Files.writeString(file, "not xml");
		assertFalse(RendererRegistry.getRendererForFile(file.toString()).isValid());
	}
}
