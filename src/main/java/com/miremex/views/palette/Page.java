/*
 * Builds the widget tree for one palette page and later filters it for search. The constructor
 * runs buildLayout once. A page composite under the view's page container holds a PageButton
 * header and a categories composite, into which a GraphicsCompositeBuilder places a scrolled area
 * with the page's categories in the page's current layout. Visibility and height hints depend on
 * whether this page is the view's active page and whether the view is in compact mode. search and
 * closeSearch reuse the builder's categories and the header and categories composite kept in
 * fields, so they only work after construction.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.GraphicsCategory;
import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.tooltip.BlockToolTipInput;
import com.miremex.components.tooltip.BrowserToolTip;
import com.miremex.components.tooltip.CustomBlockTooltipInput;
import com.miremex.components.tooltip.ElementClassTooltipInput;
import com.miremex.components.tooltip.IToolTipManager;
import com.miremex.components.tooltip.LibraryEnum;
import com.miremex.components.tooltip.ToolTipUtils;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.LibraryItem;
import com.miremex.views.palette.model.PalettePage;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * SWT widgets creation code for a single palette page UI.
 */
public class Page {
    /**
     * Null when the Eclipse platform is not running, so any reader of this field has to allow for
     * a missing node.
     */
    final IEclipsePreferences preferences = Platform.isRunning() ? InstanceScope.INSTANCE.getNode("com.miremex.ui") : null;
    private PaletteView paletteView;
    private PalettePage palettePage;
    private GraphicsCompositeBuilder graphicsBuilder;
    private PageButton pageButton;
    private Composite categoriesComposite;

    /**
     * Builds all widgets right away; paletteView must already have its page container, because
     * that becomes the parent of the new page composite.
     */
    public Page(PaletteView paletteView, PalettePage palettePage) {
        this.paletteView = paletteView;
        this.palettePage = palettePage;
        buildLayout();
    }

    private void buildLayout() {
        Composite pageComposite = new Composite(paletteView.getPageContainer(), 8);
        // Links the widget back to its model page, so code that holds only the composite can get
        // the page through getData.
        pageComposite.setData(palettePage);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        // Only the active page outside compact mode grabs spare vertical space; an inactive page,
        // or any page in compact mode, keeps its computed height.
        gridData.grabExcessVerticalSpace = (palettePage == paletteView.getActivePage()) && !paletteView.isCompactMode();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        // Inactive pages start with a zero height hint, and the active page uses its computed
        // height.
        gridData.heightHint = palettePage == paletteView.getActivePage() ? SWT.DEFAULT : 0;
        pageComposite.setLayoutData(gridData);
        pageComposite.setBackground(PaletteConstants.COLOR_WHITE);

        // Zero margins and spacing stack the header and the categories flush in a single column.
        GridLayout paginationLayout = new GridLayout();
        paginationLayout.numColumns = 1;
        paginationLayout.marginHeight = 0;
        paginationLayout.marginBottom = 0;
        paginationLayout.marginWidth =0;
        paginationLayout.horizontalSpacing=0;
        paginationLayout.verticalSpacing=0;

        pageComposite.setLayout(paginationLayout);

        // Created before the categories composite, so the header becomes the first row of the
        // one-column grid, because GridLayout orders rows by child creation order.
        pageButton = new PageButton(paletteView, palettePage, pageComposite);

        categoriesComposite = new Composite(pageComposite, SWT.NONE);
        categoriesComposite.setBackground(PaletteConstants.COLOR_WHITE);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        // Categories keep their natural size in compact mode or on the active page; otherwise a
        // zero hint collapses them under the header. search and closeSearch later rewrite this
        // same GridData object.
        gridData.heightHint = (paletteView.isCompactMode() || palettePage == paletteView.getActivePage())
                ? SWT.DEFAULT : 0;
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        categoriesComposite.setLayoutData(gridData);
        GridLayout categoriesLayout = new GridLayout();
            categoriesLayout.marginHeight = 4;
            categoriesLayout.marginWidth = 0;
            categoriesLayout.horizontalSpacing = 0;
            categoriesLayout.verticalSpacing = 0;
            categoriesLayout.numColumns = 1;
            categoriesComposite.setLayout(categoriesLayout);
        // The tooltip manager is installed before addItemsComposite and addCategoriesComposites
        // run, so it is already in place when those calls create item controls.
        graphicsBuilder = new GraphicsCompositeBuilder(categoriesComposite, SWT.NONE);
        graphicsBuilder.setToolTipManager(new IToolTipManager() {
            @Override
            public void addToolTip(final Control control, final IGraphicsItem item) {
                if (item instanceof LibraryItem) {
                    final LibraryItem libraryItem = (LibraryItem)item;
                    // Only library items whose active class has a Library parent are handled; any
                    // other library item gets no tooltip.
                    if (libraryItem.getActiveObjectClass().getParent() instanceof Library) {
                        // A library that maps to a LibraryEnum gets the HTML block tooltip; one
                        // without a mapping falls back to the class's own description through
                        // CustomBlockTooltipInput.
                        final LibraryEnum libraryEnum = ToolTipUtils.getLibraryEnum((Library)libraryItem.getActiveObjectClass().getParent());
                        if (libraryEnum != null) {
                            final BlockToolTipInput input = new BlockToolTipInput(item.getName(), libraryEnum);
                            if (!StringUtilities.isEmpty(input.getHTML())) {
                                final BrowserToolTip toolTip = new BrowserToolTip(control);
                                toolTip.setInput(input);
                            }
                        }
                        else if (!StringUtilities.isEmpty(libraryItem.getActiveObjectClass().getDescription())) {
                            final BrowserToolTip toolTip2 = new BrowserToolTip(control);
                            toolTip2.setInput(new CustomBlockTooltipInput(libraryItem.getActiveObjectClass()));
                        }
                    }
                }
                // Checked separately from the LibraryItem branch; an element item gets an
                // element-class tooltip only when that HTML is non-empty.
                if (item instanceof ElementItem) {
                    final ElementItem elementItem = (ElementItem)item;
                    final ElementClassTooltipInput input2 = new ElementClassTooltipInput(elementItem.getElementClass());
                    if (!StringUtilities.isEmpty(input2.getHTML())) {
                        final BrowserToolTip toolTip3 = new BrowserToolTip(control);
                        toolTip3.setInput(input2);
                    }
                }
            }
        });
        // The items composite is created first, then the page's categories in its current layout.
        // The scrolled and items composites read below are taken from the builder only after these
        // calls.
        graphicsBuilder.addItemsComposite();
        graphicsBuilder.addCategoriesComposites(palettePage, palettePage.getLayout(), paletteView, false, new String[0]);
        final ScrolledComposite scrolledComposite = graphicsBuilder.getScrolledComposite();
        paletteView.hookKeyListener(scrolledComposite);
        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.BEGINNING;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        // Fills the width, starts at the top of categoriesComposite and takes any extra height.
        scrolledComposite.setLayoutData(gridData);

        final Composite itemsComposite = graphicsBuilder.getItemsComposite();
        GridLayout itemsCompositeLayout = new GridLayout();
        itemsCompositeLayout.numColumns = 1;
        itemsCompositeLayout.marginBottom=0;
        itemsCompositeLayout.marginTop = 0;
        itemsCompositeLayout.marginLeft = 0;
        itemsCompositeLayout.marginRight = 0;
        itemsCompositeLayout.marginHeight = 0;
        itemsCompositeLayout.marginWidth = 0;
        itemsCompositeLayout.verticalSpacing = 0;
        itemsCompositeLayout.horizontalSpacing = 0;
        // Zero margins and spacing keep the category rows flush against each other.
        itemsComposite.setLayout(itemsCompositeLayout);
    }

    /**
     * Runs the query through every category and hides the whole page when none matches. Using |=
     * instead of || makes every category search, so each one updates its own filtering even after
     * an earlier match. For example, results false, true, false give anyFind true, and the page
     * stays shown. With no match, the header and categories are hidden and their height hints set
     * to zero so they leave no gap.
     */
    public void search(String search) {
        boolean anyFind = false;
        // The double cast through a raw List is unchecked; each element is cast to
        // GraphicsCategory only as the loop reads it.
        for (GraphicsCategory category : (List<GraphicsCategory>) (List) graphicsBuilder.getGraphicsCategories()) {
            anyFind |= category.search(search);
        }
        pageButton.setVisible(anyFind);
        categoriesComposite.setVisible(anyFind);
        ((GridData)categoriesComposite.getLayoutData()).heightHint = anyFind ? SWT.DEFAULT : 0;
    }

    /**
     * Clears every category's search state and shows the header and categories again at default
     * height, whether or not search had hidden them.
     */
    public void closeSearch() {
        for (GraphicsCategory category : (List<GraphicsCategory>) (List) graphicsBuilder.getGraphicsCategories()) {
            category.closeSearch();
        }
        pageButton.setVisible(true);
        categoriesComposite.setVisible(true);
        ((GridData)categoriesComposite.getLayoutData()).heightHint = SWT.DEFAULT;
    }
}
