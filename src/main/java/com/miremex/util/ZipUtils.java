/*
 * Checks zip archives for 3D object files and unpacks them into a model folder. Both public
 * methods walk the entries and use matches to combine the caller's name filter with an optional
 * top-level-only rule. Extraction writes every file entry, including textures, but returns only
 * the paths of the matching ones.
 */
package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archives holding 3D objects.
 */
public class ZipUtils {
	/** Entries that are COLLADA files. */
	public static final Predicate<String> DAE_FILTER = name -> name.toLowerCase(Locale.ROOT).endsWith(".dae"); //$NON-NLS-1$

	/**
	 * True if an entry of the archive passes the filter; entries in folders of the archive count
	 * only with includeFolders.
	 */
	public static boolean containsFile(String zipPath, Predicate<String> filter, boolean includeFolders) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				// Directory entries never count, whatever the filter says.
				if (!e.isDirectory() && matches(e.getName(), filter, includeFolders)) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			// An archive that cannot be opened or read counts as having no match.
			return false;
		}
	}

	/**
	 * Unpacks the whole archive into MODELFOLDER/3d/ARCHIVENAME/ (textures with their objects)
	 * and returns the absolute paths of the unpacked files that pass the filter. Entries that
	 * would land outside that folder are skipped.
	 */
	public static List<String> extract3DFiles(String zipPath, String modelFolder, Predicate<String> filter,
			boolean includeFolders) {
		// Strips a trailing .zip in any case, so Car.ZIP unpacks into MODELFOLDER/3d/Car.
		String name = new File(zipPath).getName().replaceFirst("(?i)\\.zip$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Path target = Path.of(modelFolder, "3d", name).toAbsolutePath().normalize(); //$NON-NLS-1$
		List<String> result = new ArrayList<>();
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				// Entry names are resolved and normalized under the target, so a name with ".."
				// that climbs out fails startsWith and is skipped.
				Path out = target.resolve(e.getName()).normalize();
				if (e.isDirectory() || !out.startsWith(target)) {
					continue;
				}
				// Entries may come without their folder entries, so each file makes its own parent
				// folders.
				Files.createDirectories(out.getParent());
				try (InputStream in = zip.getInputStream(e)) {
					// Existing files are overwritten, so unpacking the same archive again
					// refreshes it.
					Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
				}
				if (matches(e.getName(), filter, includeFolders)) {
					result.add(out.toString());
				}
			}
		} catch (IOException e) {
			// The read failure is rethrown unchecked; files already written stay on disk.
			throw new UncheckedIOException(e);
		}
		return result;
	}

	private static boolean matches(String entryName, Predicate<String> filter, boolean includeFolders) {
		// Zip entry names use "/" as separator, so without includeFolders only top-level entries
		// match; objects/car.dae then fails while car.dae passes.
		return filter.test(entryName) && (includeFolders || !entryName.contains("/")); //$NON-NLS-1$
	}
}
