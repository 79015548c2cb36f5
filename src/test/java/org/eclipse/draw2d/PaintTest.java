/*
 * Draws into an off-screen SWT image through SWTGraphics, and into a live FigureCanvas that is
 * read back with print, then compares single pixels with the expected colors. Each test disposes
 * what it creates: the graphics, GC and image in the first test, and the shell, which takes the
 * canvas with it, in a finally block in the second. Paint events run only when the display's queue
 * is drained, so the canvas test calls settle after each change before it takes a shot.
 */
package org.eclipse.draw2d;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Drawing through SWTGraphics and through a canvas, checked pixel by pixel (needs a display). */
class PaintTest {
	private static final RGB RED = new RGB(255, 0, 0), BLUE = new RGB(0, 0, 255);

	private static RGB pixel(ImageData d, int x, int y) {
		// getPixel gives a raw pixel value, and the palette turns it into an RGB whether the image
		// data is direct or indexed.
		return d.palette.getRGB(d.getPixel(x, y));
	}

	@Test
	void graphicsTransformsClipsAndRestoresState() {
		Display display = Display.getDefault();
		Image image = new Image(display, 40, 40);
		GC gc = new GC(image);
		SWTGraphics g = new SWTGraphics(gc);
		g.pushState();
		g.translate(10, 10);
		g.scale(2);
		// The 40x40 device clip seen through translate(10,10) and scale(2): x = (0 - 10) / 2 = -5
		// and width = 40 / 2 = 20.
		assertEquals(new Rectangle(-5, -5, 20, 20), g.getClip(new Rectangle()));
		g.setBackgroundColor(ColorConstants.red);
		// In device pixels this starts at 10 + 1 · 2 = 12 and is 4 pixels wide, so pixels 12 to 15
		// turn red, as the checks below expect.
		g.fillRectangle(1, 1, 2, 2);
		g.restoreState();
		assertNotEquals(ColorConstants.red, g.getBackgroundColor());
		// restoreState went back to the state pushed before the translate and scale, so this clip
		// covers device columns 0 to 4 and cuts the blue band there.
		g.clipRect(new Rectangle(0, 0, 5, 40));
		g.setBackgroundColor(ColorConstants.blue);
		g.fillRectangle(0, 30, 40, 5);
		g.popState();
		g.dispose();
		gc.dispose();
		ImageData d = image.getImageData();
		image.dispose();
		assertEquals(RED, pixel(d, 12, 12));
		assertEquals(RED, pixel(d, 15, 15));
		assertNotEquals(RED, pixel(d, 16, 16));
		assertNotEquals(RED, pixel(d, 11, 12));
		assertEquals(BLUE, pixel(d, 4, 32));
		assertNotEquals(BLUE, pixel(d, 5, 32));
	}

	@Test
	void canvasPaintsFiguresWhereTheViewShowsThem() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			FigureCanvas canvas = new FigureCanvas(shell, SWT.NONE, new LightweightSystem());
			FreeformViewport viewport = new FreeformViewport();
			FreeformLayeredPane pane = new FreeformLayeredPane();
			FreeformLayer layer = new FreeformLayer();
			pane.add(layer, "layer");
			viewport.setContents(pane);
			canvas.setViewport(viewport);
			Figure box = new Figure() {
				@Override
				protected void paintFigure(Graphics g) {
					g.setBackgroundColor(ColorConstants.red);
					g.fillRectangle(getBounds());
				}
			};
			box.setBounds(new Rectangle(20, 20, 10, 10));
			layer.add(box);
			// far stretches the freeform layer to 305 pixels, past the 120-pixel canvas, so the
			// viewport has room to scroll to (10,10).
			Figure far = new Figure();
			far.setBounds(new Rectangle(300, 300, 5, 5));
			layer.add(far);
			canvas.setBounds(0, 0, 120, 120);
			shell.setSize(150, 150);
			shell.open();
			settle(display);
			assertEquals(RED, shot(canvas, 25, 25));
			// Scrolling by 10 moves the box from view pixels 20..29 to 10..19, so the pixel at 15
			// is red and the one at 25 is not.
			canvas.scrollTo(10, 10);
			settle(display);
			assertEquals(RED, shot(canvas, 15, 15));
			assertNotEquals(RED, shot(canvas, 25, 25));
			box.setVisible(false);
			settle(display);
			assertNotEquals(RED, shot(canvas, 15, 15));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Drains the event queue 50 times so that the layout and paints queued by the previous change
	 * run before a shot.
	 */
	private static void settle(Display display) {
		for (int i = 0; i < 50; i++)
			while (display.readAndDispatch()) {
			}
	}

	private static RGB shot(FigureCanvas canvas, int x, int y) {
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		ImageData d = image.getImageData();
		image.dispose();
		return pixel(d, x, y);
	}
}
