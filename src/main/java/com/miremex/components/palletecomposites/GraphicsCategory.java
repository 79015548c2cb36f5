/*
 * Builds and drives the widgets of one palette category. The constructor makes a one-column
 * composite that holds an optional header canvas and an items area laid out by the GraphicsLayout.
 * It also makes one canvas per item, kept in insertion order in itemControls. Folding, search and
 * selection all end in updateFolding or a redraw, and any change of size calls the relayout
 * callback so the owner can recompute the scrolled area. Selection and activation are held by the
 * IGraphicsView, not here, so every category paints its marks from the same view state.
 */
package com.miremex.components.palletecomposites;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.tooltip.IToolTipManager;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;

/**
 * One category of a palette page on screen: a header that folds the category (none for a
 * category without name or named "_...") and the item controls. A click selects an item; a
 * click released on it activates it; a drag carries its drag data.
 */
public class GraphicsCategory {
	/**
	 * Fixed height of the header canvas in pixels.
	 */
	private static final int HEADER_HEIGHT = 20;

	private final IGraphicsPage page;
	private final String name;
	private final GraphicsLayout layout;
	private final IGraphicsView view;
	private final Runnable relayout;
	private final Composite composite;
	private final Canvas header;
	private final Composite itemsArea;
	/**
	 * LinkedHashMap keeps the item controls in page order for search.
	 */
	private final Map<IGraphicsItem, Control> itemControls = new LinkedHashMap<>();
	private boolean collapsed;
	/**
	 * While a search is active this forces the items open, whatever collapsed says.
	 */
	private boolean searching;

	GraphicsCategory(Composite parent, IGraphicsPage page, String name, List<IGraphicsItem> items, GraphicsLayout layout,
			IGraphicsView view, IToolTipManager toolTipManager, boolean collapsed, Runnable relayout) {
		this.page = page;
		this.name = name;
		this.layout = layout;
		this.view = view;
		this.relayout = relayout;
		this.collapsed = collapsed;
		composite = new Composite(parent, SWT.NONE);
		composite.setBackground(PaletteConstants.COLOR_WHITE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout grid = new GridLayout(1, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.verticalSpacing = 0;
		composite.setLayout(grid);
		// The header has to be created before itemsArea so that it sits above the items in the
		// one-column grid.
		header = name == null || name.startsWith("_") ? null : createHeader(); //$NON-NLS-1$
		itemsArea = new Composite(composite, SWT.NONE);
		itemsArea.setBackground(PaletteConstants.COLOR_WHITE);
		itemsArea.setLayout(layout.createLayout());
		itemsArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (IGraphicsItem item : items) {
			itemControls.put(item, createItemControl(item, toolTipManager));
		}
		// Applies the starting fold state before the first layout.
		updateFolding();
	}

	public String getName() {
		return name;
	}

	public Composite getComposite() {
		return composite;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	/** Folds or unfolds the category; the page keeps the state. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		// Only a GraphicsPage stores fold state, so the state survives a rebuild of the widgets;
		// for other pages it lives only in this object.
		if (page instanceof GraphicsPage graphicsPage) {
			graphicsPage.setCollapsed(name, collapsed);
		}
		updateFolding();
		relayout.run();
	}

	/**
	 * Shows only the items whose name contains the text (ignoring case), unfolded; hides the
	 * whole category when none does. Returns true if an item matches.
	 */
	public boolean search(String text) {
		searching = true;
		// Both sides are lowered with Locale.ROOT so that matching does not depend on the user's
		// locale; an empty text matches every item that has a name.
		String wanted = text.toLowerCase(Locale.ROOT);
		boolean any = false;
		for (Map.Entry<IGraphicsItem, Control> entry : itemControls.entrySet()) {
			String itemName = entry.getKey().getName();
			boolean match = itemName != null && itemName.toLowerCase(Locale.ROOT).contains(wanted);
			setShown(entry.getValue(), match);
			any |= match;
		}
		// When no item matches, the whole category, header included, is hidden.
		setShown(composite, any);
		updateFolding();
		relayout.run();
		return any;
	}

	/** Shows every item again, with the folding as before the search. */
	public void closeSearch() {
		searching = false;
		for (Control control : itemControls.values()) {
			setShown(control, true);
		}
		setShown(composite, true);
		updateFolding();
		relayout.run();
	}

	private void updateFolding() {
		// While searching, the items show even in a folded category; collapsed itself is left
		// untouched, so closeSearch brings the folding back.
		boolean open = searching || !collapsed;
		itemsArea.setVisible(open);
		((GridData) itemsArea.getLayoutData()).exclude = !open;
		if (header != null) {
			// The header arrow depends on the fold state, so the header is repainted.
			header.redraw();
		}
	}

	private void setShown(Control control, boolean shown) {
		control.setVisible(shown);
		Object data = control.getLayoutData();
		// Category composites carry GridData. Item controls carry whatever the GraphicsLayout
		// makes, so their layout data is made anew with the shown flag.
		if (data instanceof GridData gd) {
			gd.exclude = !shown;
		} else if (control.getData() instanceof IGraphicsItem) {
			control.setLayoutData(layout.createLayoutData(control.getSize(), shown));
		}
	}

	private Canvas createHeader() {
		Canvas canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.heightHint = HEADER_HEIGHT;
		canvas.setLayoutData(data);
		canvas.addPaintListener(e -> {
			Point size = canvas.getSize();
			e.gc.setBackground(PaletteUtilities.GRAY1);
			e.gc.fillRectangle(0, 0, size.x, size.y);
			e.gc.setForeground(PaletteUtilities.LIGHT_GRAY_COLOR);
			e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
			// a triangle pointing right when folded, down when open
			int cy = size.y / 2;
			// When folded and not searching, the triangle points right, reaching 4 px above and
			// below the centre; otherwise it points down and is 8 px wide. With a 20 px header cy
			// is 10, so the right-pointing corners are (6,6), (10,10) and (6,14).
			int[] arrow = collapsed && !searching ? new int[] { 6, cy - 4, 10, cy, 6, cy + 4 }
					: new int[] { 4, cy - 2, 12, cy - 2, 8, cy + 2 };
			e.gc.setBackground(PaletteUtilities.LINE_COLOR);
			e.gc.fillPolygon(arrow);
			e.gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			e.gc.setFont(PaletteConstants.DIALOG_FONT);
			// The text starts at x 16, right of the arrow, and is centred vertically by its
			// measured height; true draws it over the gray without a background.
			e.gc.drawString(name, 16, (size.y - e.gc.textExtent(name).y) / 2, true);
		});
		canvas.addListener(SWT.MouseUp, e -> {
			// Folding is locked during a search because the items are forced open then.
			if (e.button == 1 && !searching) {
				setCollapsed(!collapsed);
			}
		});
		return canvas;
	}

	private Control createItemControl(IGraphicsItem item, IToolTipManager toolTipManager) {
		Canvas control = new Canvas(itemsArea, SWT.DOUBLE_BUFFERED);
		control.setData(item);
		control.setFont(PaletteConstants.DIALOG_FONT);
		// A temporary GC measures the item and is disposed at once, because SWT graphics contexts
		// hold native resources.
		GC gc = new GC(control);
		Point size = layout.computeItemSize(gc, item);
		gc.dispose();
		control.setSize(size);
		control.setLayoutData(layout.createLayoutData(size, true));
		// A one-element array, so that the listeners can change the hover flag.
		boolean[] hover = { false };
		control.addPaintListener(e -> {
			Rectangle area = control.getClientArea();
			// Selection and activation come from the shared view, so a mark can move between
			// categories without any local state.
			boolean marked = view.getSelectedItem() == item || view.getActivatedItem() == item;
			e.gc.setBackground(marked ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER
					: hover[0] ? PaletteUtilities.VISTA_COLOR_GRADIENT_DOUBLE : PaletteConstants.COLOR_WHITE);
			e.gc.fillRectangle(area);
			if (marked || hover[0]) {
				e.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
				e.gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
			}
			e.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			layout.paintItem(e.gc, item, area);
		});
		control.addListener(SWT.MouseEnter, e -> {
			hover[0] = true;
			control.redraw();
		});
		control.addListener(SWT.MouseExit, e -> {
			hover[0] = false;
			control.redraw();
		});
		control.addListener(SWT.MouseDown, e -> {
			if (e.button == 1) {
				view.setSelectedItem(item);
				redrawItems();
			}
		});
		control.addListener(SWT.MouseUp, e -> {
			Rectangle area = control.getClientArea();
			// A release activates the item only if it happens inside the control and the item is
			// still the selected one, so pressing and then moving off the item cancels the
			// activation.
			if (e.button == 1 && area.contains(e.x, e.y) && view.getSelectedItem() == item) {
				view.setActivatedItem(item);
				redrawItems();
			}
		});
		if (layout.isNameInToolTip()) {
			control.setToolTipText(item.getName());
		}
		if (toolTipManager != null) {
			toolTipManager.addToolTip(control, item);
		}
		addDragSource(control, item);
		return control;
	}

	private void addDragSource(Control control, IGraphicsItem item) {
		int operations = item.getDragOperations();
		// An item that offers no operations gets no drag source.
		if (operations == DND.DROP_NONE) {
			return;
		}
		DragSource source = new DragSource(control, operations);
		source.setTransfer(new Transfer[] { ObjectTransfer.getInstance() });
		// Holds the data of the current drag from dragStart until dragFinished.
		Object[] data = { null };
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// The data is made anew for each drag, and null cancels the drag through doit.
				data[0] = item.createDragData(page);
				event.doit = data[0] != null;
				if (event.doit) {
					// The object is also stored on the shared ObjectTransfer instance.
					ObjectTransfer.getInstance().setObject(data[0]);
				}
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = data[0];
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				data[0] = null;
			}
		});
	}

	/** Repaints the items of every category of the page (the marks may move between them). */
	private void redrawItems() {
		Composite pageArea = composite.getParent();
		Rectangle r = pageArea.getClientArea();
		// Redrawing the parent with all set to true repaints every category's items, which clears
		// an old mark in another category.
		pageArea.redraw(r.x, r.y, r.width, r.height, true);
	}
}
