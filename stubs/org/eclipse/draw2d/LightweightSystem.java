// Stands in for draw2d's LightweightSystem; written from the project's callers.
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;

/**
 * Joins a tree of figures to an SWT canvas: the canvas's size becomes the root figure's bounds,
 * its paint events paint the figures, and its input events go to the event dispatcher. The
 * update manager collects repaint and validation requests and serves them after the current
 * event (or at once on performUpdate).
 */
public class LightweightSystem {
	private final RootFigure root = new RootFigure();
	private final Manager manager = new Manager();
	private Canvas canvas;
	private IFigure contents;
	private EventDispatcher dispatcher;

	public LightweightSystem() {
		manager.setRoot(root);
		setEventDispatcher(new SWTEventDispatcher());
	}

	/** The root has the canvas's size and one child, the contents, which fills it. */
	private class RootFigure extends Figure {
		@Override
		public UpdateManager getUpdateManager() {
			return manager;
		}

		@Override
		public void setBounds(Rectangle r) {
			super.setBounds(r);
			for (IFigure child : getChildren())
				child.setBounds(r);
		}

		/** The canvas's background under everything. */
		@Override
		protected void paintFigure(Graphics graphics) {
			graphics.setBackgroundColor(canvas.getBackground());
			graphics.fillRectangle(getBounds());
		}
	}

	/** Keeps the dirty areas per figure and the invalid figures until the next update. */
	private class Manager extends UpdateManager {
		private final Map<IFigure, Rectangle> dirty = new IdentityHashMap<>();
		private final List<IFigure> invalid = new ArrayList<>();
		private GraphicsSource source;
		private IFigure rootFigure;
		private boolean queued;

		@Override
		public void setRoot(IFigure root) {
			rootFigure = root;
		}

		@Override
		public void setGraphicsSource(GraphicsSource source) {
			this.source = source;
		}

		@Override
		public void addDirtyRegion(IFigure figure, int x, int y, int w, int h) {
			if (w <= 0 || h <= 0)
				return;
			Rectangle r = dirty.get(figure);
			if (r == null)
				dirty.put(figure, new Rectangle(x, y, w, h));
			else
				r.union(x, y, w, h);
			queue();
		}

		@Override
		public void addInvalidFigure(IFigure figure) {
			if (!invalid.contains(figure))
				invalid.add(figure);
			queue();
		}

		/** Serves the requests once the current event is over. */
		private void queue() {
			if (queued || canvas == null || canvas.isDisposed())
				return;
			queued = true;
			canvas.getDisplay().asyncExec(() -> {
				queued = false;
				if (!canvas.isDisposed())
					performUpdate();
			});
		}

		private void validate() {
			while (!invalid.isEmpty())
				invalid.remove(0).validate();
		}

		/** Validates, then maps every dirty area to the canvas and paints it. */
		@Override
		public void performUpdate() {
			if (canvas == null || canvas.isDisposed())
				return;
			validate();
			Rectangle damage = null;
			for (Map.Entry<IFigure, Rectangle> e : dirty.entrySet()) {
				Rectangle r = e.getValue();
				for (IFigure walker = e.getKey().getParent(); walker != null && !r.isEmpty(); walker = walker.getParent()) {
					walker.translateToParent(r);
					r.intersect(walker.getBounds());
				}
				if (!r.isEmpty())
					damage = damage == null ? r : damage.union(r);
			}
			dirty.clear();
			if (damage != null)
				redraw(damage);
		}

		/** Asks the canvas to paint the area, at once unless a paint is under way. */
		private void redraw(Rectangle r) {
			canvas.redraw(r.x, r.y, r.width, r.height, false);
			if (source == null)
				canvas.update();
		}

		/**
		 * Paints the area of the root. Outside a paint event it asks the canvas for one, which
		 * comes back here with a graphics source on its GC.
		 */
		@Override
		public void performUpdate(Rectangle exposed) {
			if (canvas == null || canvas.isDisposed())
				return;
			if (source == null) {
				redraw(exposed);
				return;
			}
			validate();
			Graphics g = source.getGraphics(exposed);
			if (g != null) {
				rootFigure.paint(g);
				source.flushGraphics(exposed);
			}
		}
	}

	/** A graphics source over the GC of one paint event. */
	private static class PaintSource implements GraphicsSource {
		private final GC gc;
		private SWTGraphics graphics;

		PaintSource(GC gc) {
			this.gc = gc;
		}

		@Override
		public Graphics getGraphics(Rectangle region) {
			graphics = new SWTGraphics(gc);
			graphics.clipRect(region);
			return graphics;
		}

		@Override
		public void flushGraphics(Rectangle region) {
			graphics.dispose();
		}
	}

	/** Takes the canvas over: its size, painting and input now go through this system. */
	public void setControl(Canvas c) {
		canvas = c;
		c.addPaintListener(e -> {
			manager.setGraphicsSource(new PaintSource(e.gc));
			try {
				manager.performUpdate(new Rectangle(e.x, e.y, e.width, e.height));
			} finally {
				manager.setGraphicsSource(null);
			}
		});
		c.addListener(SWT.Resize, e -> {
			org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
			root.setBounds(new Rectangle(0, 0, area.width, area.height));
			root.revalidate();
		});
		c.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				dispatcher.dispatchMouseDoubleClicked(e);
			}

			public void mouseDown(MouseEvent e) {
				dispatcher.dispatchMousePressed(e);
			}

			public void mouseUp(MouseEvent e) {
				dispatcher.dispatchMouseReleased(e);
			}
		});
		c.addMouseMoveListener(e -> dispatcher.dispatchMouseMoved(e));
		c.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
				dispatcher.dispatchMouseEntered(e);
			}

			public void mouseExit(MouseEvent e) {
				dispatcher.dispatchMouseExited(e);
			}

			public void mouseHover(MouseEvent e) {
				dispatcher.dispatchMouseHover(e);
			}
		});
		c.addListener(SWT.MouseWheel, e -> dispatcher.dispatchMouseWheelScrolled(e));
		c.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				dispatcher.dispatchKeyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
				dispatcher.dispatchKeyReleased(e);
			}
		});
		c.addTraverseListener(e -> dispatcher.dispatchKeyTraversed(e));
		c.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				dispatcher.dispatchFocusGained(e);
			}

			public void focusLost(FocusEvent e) {
				dispatcher.dispatchFocusLost(e);
			}
		});
		dispatcher.setControl(c);
		hookAccessibility();
	}

	private void hookAccessibility() {
		EventDispatcher.AccessibilityDispatcher ad = dispatcher.getAccessibilityDispatcher();
		if (canvas != null && ad != null)
			canvas.getAccessible().addAccessibleControlListener(ad);
	}

	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.setRoot(root);
		if (canvas != null) {
			dispatcher.setControl(canvas);
			hookAccessibility();
		}
	}

	/** Makes the figure the one child of the root; it fills the canvas. */
	public void setContents(IFigure figure) {
		if (contents == figure)
			return;
		if (contents != null)
			root.remove(contents);
		contents = figure;
		root.add(figure);
		figure.setBounds(root.getBounds());
	}
}
