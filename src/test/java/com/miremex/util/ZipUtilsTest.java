/*
 * Builds a small zip with a model file, a texture and an entry whose name leaves its folder. It
 * checks how ZipUtils finds and unpacks the 3D files into the model's 3d folder. It then checks
 * how RelativePathHelper names a chosen file for the model: relative when inside the base folder,
 * by file name plus a copy target when outside, or kept absolute when copying is off.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
	@Test
	void unpacksArchivesWithTheirTexturesAndNamesFilesForTheModel(@TempDir Path dir) throws Exception {
		Path zip = dir.resolve("truck.zip");
		try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
			// Each entry's content is its own name; only names and placement matter here.
			for (String name : new String[] { "model/truck.DAE", "model/tex/paint.png", "../evil.dae" }) {
				z.putNextEntry(new ZipEntry(name));
				z.write(name.getBytes());
				z.closeEntry();
			}
		}
		// DAE_FILTER accepts the upper-case extension .DAE.
		assertTrue(ZipUtils.containsFile(zip.toString(), ZipUtils.DAE_FILTER, true));
		Path modelFolder = dir.resolve("myModel");
		List<String> daes = ZipUtils.extract3DFiles(zip.toString(), modelFolder.toString(), ZipUtils.DAE_FILTER, true);
		// The archive unpacks into <model folder>/3d/<archive name without .zip>.
		Path unpacked = modelFolder.resolve("3d").resolve("truck").toAbsolutePath();
		// Only the unpacked truck.DAE comes back, as an absolute path; the texture is unpacked but
		// not listed.
		assertEquals(List.of(unpacked.resolve("model/truck.DAE").toString()), daes);
		assertTrue(Files.exists(unpacked.resolve("model/tex/paint.png")));
		// The entry named ../evil.dae leaves no file in the 3d folder.
		assertFalse(Files.exists(modelFolder.resolve("3d/evil.dae")));

		// a file inside the 3d folder is named relative to it; one outside is copied in by name
		RelativePathHelper inside = new RelativePathHelper(modelFolder.resolve("3d").toString(), daes.get(0), true);
		assertEquals("truck" + File.separator + "model" + File.separator + "truck.DAE", inside.getResultFilePath());
		assertEquals(daes.get(0), inside.getCopyFilePath());
		// For a file outside the base folder, the result is just the file name, and the copy
		// target is that name in the base folder.
		RelativePathHelper outside = new RelativePathHelper(modelFolder.toString(), zip.toString(), true);
		assertEquals("truck.zip", outside.getResultFilePath());
		assertEquals(modelFolder.resolve("truck.zip").toAbsolutePath().toString(), outside.getCopyFilePath());
		// With the last argument false, the result is the absolute path of the file.
		RelativePathHelper kept = new RelativePathHelper(modelFolder.toString(), zip.toString(), false);
		assertEquals(zip.toAbsolutePath().toString(), kept.getResultFilePath());
	}
}
