/*
 * Caches one Renderer per file name in a shared map: the first request for a name builds it from
 * that file, and later requests get the same instance.
 */
package com.miremex.dxf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One renderer per CAD (DXF) file, read on first use.
 */
public class RendererRegistry {
	private static final Map<String, Renderer> renderers = new HashMap<>();

	/** The file's renderer (invalid when the file cannot be read); null for no file name. */
	public static synchronized Renderer getRendererForFile(String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		// The method is synchronized because the HashMap is not thread-safe, so two threads asking
		// for the same new name still get a single Renderer.
		return renderers.computeIfAbsent(fileName, name -> new Renderer(new File(name)));
	}
}
