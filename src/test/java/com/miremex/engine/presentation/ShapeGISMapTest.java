/*
 * Starts a loopback HTTP server for each test. The server records every requested URI and answers
 * /route with fixed coordinates, and every other path with one red 256 x 256 PNG. Tests point the
 * runtime preferences at this server to check tile fetching for a map, direct tile downloads, and
 * route lookups with their not-found behaviour. After each test the server is stopped and both
 * preferences are reset, so no setting carries into the next test.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bbn.openmap.proj.Mercator;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.gis.GISRouteNotFoundBehavior;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.gis.LocalRouteProvider;
import com.miremex.engine.internal.webserver.tiles.TileDownloader;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The map renderer stand-in takes its tiles, and routes are looked up, on this machine only. */
class ShapeGISMapTest {
	private HttpServer server;
	/**
	 * The server's handler threads add to this list while the test thread reads it, so it is a
	 * copy-on-write list.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();
	private String base;

	@BeforeEach
	void startServer() throws IOException {
		BufferedImage red = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 256, 256);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		// Port 0 lets the system pick a free port; base reads it back for the URLs.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			// The route body holds three points as x, y pairs. The middle one lies almost on the
			// straight line from (1, 1) to (2, 2), which the precision step below relies on.
			byte[] body = ex.getRequestURI().getPath().equals("/route") ? "1 1 1.5 1.5000001 2 2".getBytes(StandardCharsets.UTF_8)
					: png.toByteArray();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
		MireMexRuntimePreferences.setTileSource(null);
		MireMexRuntimePreferences.setRouteServer(null);
	}

	@Test
	void tilesComeFromTheTileSourceTheSettingNames() throws Exception {
		// The {z}, {x} and {y} placeholders are filled per tile, which gives paths such as
		// /1/0/1.png.
		MireMexRuntimePreferences.setTileSource(base + "/{z}/{x}/{y}.png");
		// the scale where the world is 512 pixels wide: zoom level 1, the map's 100 x 100 at its middle
		double scale = new Mercator(0, 0, 1f, 1, 1).getPlanetPixelCircumference() / 512;
		ShapeGISMap map = new ShapeGISMap(null, ShapeDrawMode.SHAPE_DRAW_2D, true, 0, 0, 100, 100, "/model/", new ShapeGISMap.Layer[0],
				0, 0, 1 / scale, UtilitiesColor.black, UtilitiesColor.white, true, ITileURLProvider.local("loopback"), null, 0, false);
		List<Object> changes = new CopyOnWriteArrayList<>();
		map.addImageChangedListener(() -> changes.add(this));
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		map.draw(image.createGraphics(), new AffineTransform(), true);
		// The first draw only starts the downloads and returns, so the white background still
		// shows.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(25, 25)); // no tile yet
		// Waits up to 200 x 25 ms, that is 5 seconds, for four image-change notifications, one per
		// tile.
		for (int i = 0; i < 200 && changes.size() < 4; i++) {
			Thread.sleep(25);
		}
		map.draw(image.createGraphics(), new AffineTransform(), true);
		assertEquals(Color.RED.getRGB(), image.getRGB(25, 75));
		assertEquals(Set.of("/1/0/0.png", "/1/1/0.png", "/1/0/1.png", "/1/1/1.png"), new HashSet<>(asked));
		map.dispose();
	}

	@Test
	void onlyThisMachineIsAsked() throws Exception {
		// A URL on this machine downloads; the first byte is checked against the PNG signature.
		byte[] tile = TileDownloader.downloadFile(base + "/0/0/0.png", 5000, 5000, () -> Collections.singleton("User-Agent"), n -> "test", true);
		assertEquals(0x89, tile[0] & 0xff); // a PNG
		// Other hosts give null and never reach the server: asked ends up holding only the first
		// path.
		assertNull(TileDownloader.downloadFile("http://192.0.2.1:" + server.getAddress().getPort() + "/0/0/0.png", 5000, 5000, null, null, true));
		assertNull(TileDownloader.downloadFile("http://tiles.example.org/0/0/0.png", 5000, 5000, null, null, true));
		assertEquals(List.of("/0/0/0.png"), asked);
		java.nio.file.Path folder = java.nio.file.Files.createTempDirectory("tiles");
		java.nio.file.Files.createDirectories(folder.resolve("3/2"));
		java.nio.file.Files.write(folder.resolve("3/2/1.png"), tile);
		// A folder path as tile source gives a URL into z/x/y files: getTileURL(2, 1, 3) reads
		// 3/2/1.png, so its arguments are x, y, then zoom.
		MireMexRuntimePreferences.setTileSource(folder.toString());
		assertArrayEquals(tile, TileDownloader.downloadFile(ITileURLProvider.local("folder").getTileURL(2, 1, 3), 5000, 5000, null, null, true));
	}

	@Test
	void routesComeFromTheRouteServerOrFollowTheNotFoundBehaviour() throws Exception {
		LocalRouteProvider provider = new LocalRouteProvider();
		// With no route server set, the default behaviour returns the straight line from start to
		// end.
		assertArrayEquals(new double[] { 1, 1, 2, 2 }, provider.getRoute(1, 1, 2, 2)); // no server: the straight line
		provider.setRouteNotFoundBehavior(GISRouteNotFoundBehavior.THROW_ERROR);
		assertThrows(IOException.class, () -> provider.getRoute(1, 1, 2, 2));
		MireMexRuntimePreferences.setRouteServer(base + "/route");
		assertArrayEquals(new double[] { 1, 1, 1.5, 1.5000001, 2, 2 }, provider.getRoute(1, 1, 2, 2));
		// The request carries the start and end points as from and to query parameters.
		assertEquals("/route?from=1.0,1.0&to=2.0,2.0", asked.get(0));
		provider.setPrecisionInMeters(100); // the middle point lies within a metre of the line
		// Points closer to the line than the precision are dropped, leaving only the start and the
		// end.
		assertArrayEquals(new double[] { 1, 1, 2, 2 }, provider.getRoute(1, 1, 2, 2));
	}
}
