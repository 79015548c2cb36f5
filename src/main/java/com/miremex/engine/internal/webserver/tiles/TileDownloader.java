/*
 * Reads file: URLs straight from disk and fetches http(s) only from hosts that isLoopback accepts
 * by their text, so no name is resolved to decide. A refused scheme or host, a non-200 answer and
 * every caught exception all return null instead of throwing.
 */
package com.miremex.engine.internal.webserver.tiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Fetches files (map tiles, routes) from this machine only: file: URLs, and http(s) URLs whose
 * host is this machine's loopback (localhost, 127.x.x.x, ::1). Any other address is refused
 * without a look-up.
 */
public final class TileDownloader {
	private TileDownloader() {
	}

	/**
	 * @param propertyNames the names of the request properties to send, or null
	 * @param propertyValues the value of each named property
	 * @param useCaches whether the connection may use caches
	 * @return the file's bytes, or null when it could not be fetched or the address is refused
	 */
	public static byte[] downloadFile(String url, int connectTimeout, int readTimeout, Supplier<Set<String>> propertyNames,
			UnaryOperator<String> propertyValues, boolean useCaches) {
		if (url == null) {
			return null;
		}
		try {
			URI uri = new URI(url);
			// file: URLs skip the host check, and any regular file the path names is read.
			if ("file".equals(uri.getScheme())) {
				Path file = Path.of(uri);
				return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			}
			if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || !isLoopback(uri.getHost())) {
				return null;
			}
			HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
			c.setConnectTimeout(connectTimeout);
			c.setReadTimeout(readTimeout);
			c.setUseCaches(useCaches);
			// Redirects are not followed, so a loopback server cannot pass the request on to
			// another host.
			c.setInstanceFollowRedirects(false);
			if (propertyNames != null) {
				for (String name : propertyNames.get()) {
					// Each named property gets the value that propertyValues gives for that name,
					// so propertyValues must be set whenever propertyNames is.
					c.setRequestProperty(name, propertyValues.apply(name));
				}
			}
			try {
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				try (InputStream in = c.getInputStream()) {
					return in.readAllBytes();
				}
			} finally {
				// The disconnect also runs after a non-200 answer or a read error.
				c.disconnect();
			}
		} catch (IOException | IllegalArgumentException | java.net.URISyntaxException e) {
			return null;
		}
	}

	/** Whether the host names this machine's loopback, told from its text alone. */
	static boolean isLoopback(String host) {
		if (host == null) {
			return false;
		}
		// URI.getHost gives IPv6 literals in brackets, as [::1], so the brackets are stripped
		// first.
		String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
		return h.equalsIgnoreCase("localhost") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1")
				|| h.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
	}
}
