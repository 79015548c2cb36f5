/*
 * Caches one renderer per file name in a static map shared by all callers, creating a
 * ColladaRenderer on first request. Both methods lock the class, so a lookup and a drop never
 * interleave.
 */
package com.miremex.graphics3d;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One renderer per 3D object file, read on first use.
 */
public class RendererRegistry {
	private static final Map<String, Renderer> renderers = new HashMap<>();

	/** The file's renderer; never null (an unreadable file gives an invalid one). */
	public static synchronized Renderer getRendererForFile(String fileName) {
		// The key is the name as given, so two spellings of one path get two renderers.
		return renderers.computeIfAbsent(fileName, name -> new ColladaRenderer(new File(name)));
	}

	/** Forgets the file's renderer, so that the file is read again (it has changed). */
	public static synchronized void dropRendererForFile(String fileName) {
		renderers.remove(fileName);
	}
}
