// Stands in for draw2d's FigureCanvas; written from the project's callers.
package org.eclipse.draw2d;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A canvas that shows a viewport of figures through a lightweight system, with native scroll bars
 * kept in step with the viewport's range models.
 */
public class FigureCanvas extends Canvas {
	/** Scroll bar visibility: never shown, shown when the contents do not fit, always shown. */
	public static final int NEVER = 0, AUTOMATIC = 1, ALWAYS = 2;

	private final LightweightSystem lws;
	private Viewport viewport;
	private int visibility = AUTOMATIC;
	private final PropertyChangeListener rangeListener = e -> updateScrollBars();

	public FigureCanvas(Composite parent, int style, LightweightSystem lws) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		this.lws = lws;
		lws.setControl(this);
		getHorizontalBar().addListener(SWT.Selection,
				e -> scrollToX(viewport.getHorizontalRangeModel().getMinimum() + getHorizontalBar().getSelection()));
		getVerticalBar().addListener(SWT.Selection,
				e -> scrollToY(viewport.getVerticalRangeModel().getMinimum() + getVerticalBar().getSelection()));
		setViewport(new Viewport());
	}

	public Viewport getViewport() {
		return viewport;
	}

	/** Shows the viewport as the canvas's contents. */
	public void setViewport(Viewport v) {
		if (viewport != null) {
			viewport.getHorizontalRangeModel().removePropertyChangeListener(rangeListener);
			viewport.getVerticalRangeModel().removePropertyChangeListener(rangeListener);
		}
		viewport = v;
		lws.setContents(v);
		v.getHorizontalRangeModel().addPropertyChangeListener(rangeListener);
		v.getVerticalRangeModel().addPropertyChangeListener(rangeListener);
		updateScrollBars();
	}

	public void setScrollBarVisibility(int visibility) {
		this.visibility = visibility;
		updateScrollBars();
	}

	private void updateScrollBars() {
		sync(getHorizontalBar(), viewport.getHorizontalRangeModel());
		sync(getVerticalBar(), viewport.getVerticalRangeModel());
	}

	/** SWT scroll bars start at 0, so the bar shows the range shifted by its minimum. */
	private void sync(ScrollBar bar, RangeModel range) {
		int span = range.getMaximum() - range.getMinimum(), extent = Math.max(1, Math.min(range.getExtent(), span));
		bar.setValues(range.getValue() - range.getMinimum(), 0, Math.max(span, 1), extent, Math.max(1, extent / 20),
				Math.max(1, extent * 3 / 4));
		bar.setVisible(visibility == ALWAYS || visibility == AUTOMATIC && range.getExtent() < span);
	}

	/** Scrolls so that the contents point (x, y) shows at the top-left corner, within the ranges. */
	public void scrollTo(int x, int y) {
		scrollToX(x);
		scrollToY(y);
	}

	public void scrollToX(int x) {
		// The offset goes to the viewport as given, whereas draw2d's FigureCanvas first clamps it
		// to the range model's minimum and maximum minus extent.
		viewport.setHorizontalLocation(x);
	}

	public void scrollToY(int y) {
		viewport.setVerticalLocation(y);
	}

	/** Scrolls to (x, y) in a few steps, painting each. */
	public void scrollSmoothTo(int x, int y) {
		int x0 = viewport.getHorizontalRangeModel().getValue(), y0 = viewport.getVerticalRangeModel().getValue();
		// This stub always takes eight steps, while draw2d picks the number of frames from the
		// distance scrolled.
		int steps = 8;
		for (int i = 1; i <= steps; i++) {
			scrollTo(x0 + (x - x0) * i / steps, y0 + (y - y0) * i / steps);
			update();
		}
	}
}
