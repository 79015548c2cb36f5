/*
 * Builds a palette page's widgets in a fixed order: setToolTipManager if one is wanted, then
 * addItemsComposite, then addCategoriesComposites. The order matters because categories are
 * created inside itemsComposite and take the tool-tip manager that is set at that moment. Each
 * category gets relayout as its callback, which lays out the content again and recomputes the
 * minimum height of the scrolled area; resizing the scrolled area recomputes it as well. The
 * static helpers walk a built page's widget tree or set the fold state of a page before it is
 * built.
 */
package com.miremex.components.palletecomposites;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.tooltip.IToolTipManager;

/**
 * Builds the widgets of a palette page: a scrolled area whose content holds one
 * {@link GraphicsCategory} per category of the page.
 */
public class GraphicsCompositeBuilder {
	private final Composite parent;
	private final int style;
	private ScrolledComposite scrolledComposite;
	private Composite itemsComposite;
	private IToolTipManager toolTipManager;
	private final List<GraphicsCategory> categories = new ArrayList<>();

	public GraphicsCompositeBuilder(Composite parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	public void setToolTipManager(IToolTipManager toolTipManager) {
		this.toolTipManager = toolTipManager;
	}

	/** Makes the scrolled area and its content, which the categories go into. */
	public void addItemsComposite() {
		// Scrolls vertically only; the style bits from the caller are added.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | style);
		scrolledComposite.setBackground(PaletteConstants.COLOR_WHITE);
		// Expanding both ways makes the content fill the width, and the minimum size set in
		// updateMinSize decides when the vertical bar appears.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		itemsComposite = new Composite(scrolledComposite, SWT.NONE);
		itemsComposite.setBackground(PaletteConstants.COLOR_WHITE);
		itemsComposite.setLayout(new GridLayout(1, false));
		scrolledComposite.setContent(itemsComposite);
		scrolledComposite.addListener(SWT.Resize, e -> updateMinSize());
	}

	/**
	 * Adds a category composite for each category of the page, shown with the layout. Categories
	 * named in hiddenCategories are left out; with expandAll every category starts unfolded,
	 * else each starts as the page keeps it.
	 */
	public void addCategoriesComposites(IGraphicsPage page, GraphicsLayout layout, IGraphicsView view, boolean expandAll,
			String[] hiddenCategories) {
		// hiddenCategories must not be null; an empty array hides nothing.
		List<String> hidden = Arrays.asList(hiddenCategories);
		if (page instanceof GraphicsPage graphicsPage) {
			for (String name : graphicsPage.getCategoryNames()) {
				if (!hidden.contains(name)) {
					// expandAll opens the categories only for this build; the page's stored fold
					// state is left as it is.
					boolean collapsed = !expandAll && graphicsPage.isCollapsed(name);
					categories.add(new GraphicsCategory(itemsComposite, page, name, graphicsPage.getItems(name), layout, view,
							toolTipManager, collapsed, this::relayout));
				}
			}
		} else {
			// A page that is not a GraphicsPage has no categories, so all its items go into one
			// category without a name and so without a header.
			categories.add(new GraphicsCategory(itemsComposite, page, null, page.getItems(), layout, view, toolTipManager, false,
					this::relayout));
		}
	}

	public ScrolledComposite getScrolledComposite() {
		return scrolledComposite;
	}

	public Composite getItemsComposite() {
		return itemsComposite;
	}

	public List<GraphicsCategory> getGraphicsCategories() {
		return categories;
	}

	/**
	 * The item controls in a page's content (as {@link #getItemsComposite()} gives it), category
	 * after category: each category composite holds its header (no children) and its items area.
	 */
	public static List<Control> getItemControls(Composite itemsComposite) {
		List<Control> controls = new ArrayList<>();
		for (Control category : itemsComposite.getChildren()) {
			// Relies on the exact widget structure: a category composite, then its header and
			// items area, then the item controls; a header canvas has no children, so it adds
			// nothing.
			for (Control part : ((Composite) category).getChildren()) {
				controls.addAll(Arrays.asList(((Composite) part).getChildren()));
			}
		}
		return controls;
	}

	/** Folds every category of the page (before its widgets are built). */
	public static void collapseSections(GraphicsPage page) {
		for (String name : page.getCategoryNames()) {
			page.setCollapsed(name, true);
		}
	}

	private void relayout() {
		// layout(true, true) recomputes all descendants, because folding changes the sizes of
		// nested composites.
		itemsComposite.layout(true, true);
		updateMinSize();
	}

	private void updateMinSize() {
		Rectangle area = scrolledComposite.getClientArea();
		// The height is computed at the current width so that wrapping item layouts get the right
		// height; while the area has no width yet, SWT.DEFAULT is used.
		Point size = itemsComposite.computeSize(area.width > 0 ? area.width : SWT.DEFAULT, SWT.DEFAULT);
		// A minimum width of 0 never forces horizontal scrolling; the minimum height turns the
		// vertical bar on once the content is taller than the area.
		scrolledComposite.setMinSize(0, size.y);
	}
}
