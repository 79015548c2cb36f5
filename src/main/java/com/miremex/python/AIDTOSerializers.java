/*
 * Reads and writes the Python API's data transfer objects as JSON through two shared Gson
 * instances that are configured alike, one compact and one pretty-printed.
 */
package com.miremex.python;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.model.ModelStructure;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The JSON form of the Python / AI API's data: field names in snake case (elementConnections is
 * "element_connections"), nulls left out.
 */
final class AIDTOSerializers {
	private static final Gson GSON = builder().create();
	private static final Gson PRETTY = builder().setPrettyPrinting().create();

	private AIDTOSerializers() {
	}

	private static GsonBuilder builder() {
		// Camel-case field names map to lower case with underscores, and HTML characters such as <
		// are written as they are instead of escaped.
		return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping();
	}

	static ModelStructure readModelStructure(String json) {
		// Gson returns null for null or empty input and throws JsonSyntaxException on malformed
		// JSON.
		return GSON.fromJson(json, ModelStructure.class);
	}

	/** Reads UTF-8 JSON; the stream is left open. */
	static BlockLibrary readBlockLibrary(InputStream in) {
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		// The reader is not closed, so the caller still owns the stream and closes it.
		return GSON.fromJson(reader, BlockLibrary.class);
	}

	static String writeJSON(Object value) {
		return GSON.toJson(value);
	}

	static String writeJSON(Object value, boolean pretty) {
		return (pretty ? PRETTY : GSON).toJson(value);
	}
}
