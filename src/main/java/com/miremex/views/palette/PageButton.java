/*
 * Draws the clickable header of one palette page on a double-buffered canvas and handles its mouse
 * input. All hover and icon state lives in an int bit set stored as the canvas data: 0x2 shows the
 * layout icon, 0x20 marks the pointer over that icon, and 0x100 marks the pointer over the button.
 * Mouse listeners rewrite these bits and request a redraw, and the paint listener reads them to
 * choose the background, the truncated title and the icon image. A left click on the hovered icon
 * opens a menu of three layout actions that change the page layout and recreate the view; a click
 * elsewhere activates the page.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.components.palletecomposites.layout.LargeIconsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;
import com.miremex.components.palletecomposites.layout.SmallIconsLayout;
import com.miremex.components.tooltip.BrowserToolTip;
import com.miremex.components.tooltip.LibraryTooltipInput;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.PaletteLabels;
import com.miremex.views.palette.model.LibraryPage;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Created by Page as the first child of its page composite; keeps the canvas so setVisible can
 * show or collapse it.
 */
public class PageButton {
    private PaletteView paletteView;
    private PalettePage palettePage;
    private Composite parentComposite;
    private Control buttonCanvas;

    public PageButton(PaletteView paletteView, PalettePage palettePage, Composite parentComposite) {
        this.paletteView = paletteView;
        this.palettePage = palettePage;
        this.parentComposite = parentComposite;
        buildWidgets();
    }

    private void buildWidgets() {
        // Double buffering avoids flicker on the frequent hover redraws.
        buttonCanvas = new Canvas(parentComposite, SWT.DOUBLE_BUFFERED);
        // Final copy used by the listeners below for the page name and for activation.
        final PalettePage page = palettePage;
        buttonCanvas.setBackground(Display.getCurrent().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND));
        buttonCanvas.setForeground(Display.getCurrent().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND));

        // Each layout action's initializer stores a checked state from isChecked, which is
        // overridden to test the type of the page's current layout. run replaces the layout and
        // rebuilds the whole view through recreateContents. The large-icons and list actions below
        // follow the same pattern.
        Action setSmallIconsLayoutAction = new Action(
                PaletteLabels.SMALL_ICONS, PaletteConstants.SMALL_ICONS_IMAGE) {
            {
                setChecked(isChecked());
            }

            public void run() {
                palettePage.setLayout(new SmallIconsLayout());
                paletteView.recreateContents();
            }

            @Override
            public boolean isChecked() {
                return palettePage.getLayout() instanceof SmallIconsLayout;
            }
        };
        Action setLargeIconsLayoutAction = new Action(
                PaletteLabels.LARGE_ICONS, PaletteConstants.LARGE_ICONS_IMAGE) {
            {
                setChecked(isChecked());
            }

            public void run() {
                palettePage.setLayout(new LargeIconsLayout());
                paletteView.recreateContents();
            }

            @Override
            public boolean isChecked() {
                return palettePage.getLayout() instanceof LargeIconsLayout;
            }
        };
        Action setListLayoutAction = new Action(
                PaletteLabels.LIST, PaletteConstants.LIST_IMAGE) {
            {
                setChecked(isChecked());
            }

            public void run() {
                palettePage.setLayout(new ListLayout());
                paletteView.recreateContents();
            }

            @Override
            public boolean isChecked() {
                return palettePage.getLayout() instanceof ListLayout;
            }
        };
        // A menu is built from this manager only when the layout icon is clicked.
        final MenuManager manager = new MenuManager("A");
        manager.add(setSmallIconsLayoutAction);
        manager.add(setLargeIconsLayoutAction);
        manager.add(setListLayoutAction);
        // Before each showing, every item is updated so it reflects the page's layout at that
        // moment rather than when the menu was built.
        manager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                for (final IContributionItem item : manager.getItems()) {
                    item.update();
                }
            }
        });

        // Initial flags: the layout icon bit 0x2 is set in compact mode or on the active page, and
        // no hover bits are set yet.
        int layoutFlag = 0;
        if (paletteView.isCompactMode() || palettePage == paletteView.getActivePage()) {
            layoutFlag |= 0x2;
        }
        buttonCanvas.setData(layoutFlag);
        // Paints white first, then the state-dependent background, then the title, and finally the
        // layout icon when bit 0x2 is set.
        buttonCanvas.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                Point size = buttonCanvas.getSize();
                // The flags are read on every paint, so the listeners only need to change the data
                // and request a redraw.
                int layoutFlag = (int) buttonCanvas.getData();
                event.gc.setAntialias(SWT.ON);
                event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                event.gc.fillRectangle(0, 0, size.x, size.y);
                paintPageBackground(palettePage, event, size, layoutFlag);

                event.gc.setFont(PaletteConstants.DIALOG_FONT);
                String pageText = page.getPageName();
                int textWidth = event.gc.textExtent(pageText).x;
                int leftMargin = 8;
                int rightMargin = 6;
                // Title space is the width minus an 8 px left margin and a 6 px right margin, less
                // 20 px more when the icon is shown. For example, a 200 px button with the icon
                // leaves 166 px.
                int textWidthLimit = size.x - leftMargin - rightMargin;
                if ((layoutFlag & 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/) > 0) {
                    textWidthLimit -= 20;
                }
                // Shorten the page name with an ellipsis until it fits
                if (textWidth > textWidthLimit) {
                    // Drops one trailing character per pass and measures again with the ellipsis.
                    // For example, a 12-character name that fits only at 7 characters ends as its
                    // first 7 characters plus "...". At i = 0 the loop stops with just "...", even
                    // if that is still too wide.
                    int i = page.getPageName().length();
                    do {
                        i--;
                        pageText = page.getPageName().substring(0, i) + "...";
                    } while (i > 0 && event.gc.textExtent(pageText).x > textWidthLimit);
                }
                // Centers the text vertically within the fixed PAGE_BUTTON_SIZE height.
                event.gc.drawString(pageText, leftMargin,
                        (PaletteConstants.PAGE_BUTTON_SIZE - event.gc.textExtent(pageText).y) / 2, true);
                // The 16 px icon sits 22 px left of the right edge, leaving 6 px, and is centered
                // vertically; these offsets match hitArea in the move listener.
                int x = size.x - 22;
                int y = (PaletteConstants.PAGE_BUTTON_SIZE - 16) / 2;
                if ((layoutFlag & 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/) > 0) {
                    // Bit 0x20 switches to the hover image.
                    event.gc.drawImage((layoutFlag & 0x20/*PAGE_LAYOUT_BUTTONS_ICON_HOVER*/) > 0 ? PaletteConstants.LAYOUT_HOVER_IMAGE : PaletteConstants.LAYOUT_IMAGE, x, y);
                }
            }

            // Active or compact-mode pages get a gradient top half, a solid lower half and a
            // shadow border whatever the hover state. Other pages show a hover gradient with a
            // border only while bit 0x100 is set, and otherwise just a light separator line along
            // the top.
            private void paintPageBackground(PalettePage page, PaintEvent event, Point size, int layoutFlag) {
                if (paletteView.isCompactMode() || page == paletteView.getActivePage()) {
                    Pattern pattern = new Pattern(event.gc.getDevice(), 0, 0, 0, size.y/2,
                            PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER, PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
                    event.gc.setBackgroundPattern(pattern);
                    event.gc.fillRectangle(0, 0, size.x-1, size.y/2);
                    // Each Pattern holds a native resource, so it is disposed right after the fill
                    // that uses it.
                    pattern.dispose();
                    event.gc.setBackground(PaletteUtilities.VISTA_COLOR_GRADIENT_DOUBLE);
                    event.gc.fillRectangle(0, size.y/2, size.x-1, size.y-1);
                    event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    event.gc.drawRectangle(0, 0, size.x-1, size.y-1);
                }
                else {
                    if ((layoutFlag & 0x100/*PAGE_LAYOUT_BACKGROUND_HOVER*/) > 0) {
                        Pattern pattern = new Pattern(event.gc.getDevice(), 0, 0, 0, size.y-1,
                                PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER, PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
                        event.gc.setBackgroundPattern(pattern);
                        event.gc.fillRoundRectangle(0, 0, size.x-1, size.y-1, 5, 5);
                        pattern.dispose();
                        event.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
                        event.gc.drawRectangle(0, 0, size.x-1, size.y-1);
                    }
                    else {
                        event.gc.setForeground(PaletteUtilities.LIGHT_GRAY_COLOR);
                        event.gc.drawLine(4, 0, size.x-4, 0);
                    }
                }
                // Restores a normal foreground after the border colors, before paintControl draws
                // the title.
                event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            }
        });
        buttonCanvas.addMouseMoveListener(new MouseMoveListener() {
            // Layout icon area, x is relative to the right edge of the button
            private final Rectangle hitArea = new Rectangle(
                    -22, (PaletteConstants.PAGE_BUTTON_SIZE - 16) / 2, 16, 16);

            @Override
            public void mouseMove(MouseEvent e) {
                Point controlPoint = buttonCanvas.getSize();
                // Shifts x so it is relative to the right edge and can be tested against hitArea.
                // For example, width 200 and mouse x 185 give -15, which is inside the -22 to -6
                // range.
                Point pressedPoint = new Point(e.x - controlPoint.x, e.y);
                int layoutFlag = (int) buttonCanvas.getData();
                // Clears bits 0x10 to 0x80, including the icon-hover bit 0x20, while keeping 0x2
                // and 0x100; for example, 0x122 becomes 0x102.
                int newLayoutFlag = layoutFlag & 0xFFFFFF0F;
                // Icon hover is set only while the icon itself is shown.
                if (hitArea.contains(pressedPoint) && (newLayoutFlag & 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/) > 0) {
                    newLayoutFlag |= 0x20/*PAGE_LAYOUT_BUTTONS_ICON_HOVER*/;
                }
                // Redraws only when the flags changed, and only the icon rectangle converted back
                // to canvas coordinates, so plain pointer movement causes no repaint.
                if (layoutFlag != newLayoutFlag) {
                    buttonCanvas.setData(newLayoutFlag);
                    buttonCanvas.redraw(hitArea.x + buttonCanvas.getSize().x, hitArea.y, hitArea.width, hitArea.height, true);
                }
            }
        });
        buttonCanvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent mouseEvent) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
                if (e.button != 1) {
                    return; // Make sure it is on left mouse button
                }
                // A left click while bit 0x20 is set opens the layout menu at a display point
                // computed from the button width minus 22 and the button height, near the icon's
                // lower left. Any other left click selects the page.
                if ((((Integer) buttonCanvas.getData() & 0x20/*PAGE_LAYOUT_BUTTONS_ICON_HOVER*/) > 0)) {
                    Point globalLocation = buttonCanvas.getParent().toDisplay(
                            buttonCanvas.getBounds().width - 22, buttonCanvas.getBounds().height);
                    Menu menu = manager.createContextMenu(paletteView.getPageContainer().getParent());
                    menu.setLocation(globalLocation);
                    menu.setVisible(true);
                } else {
                    // In compact mode a click does not change the active page.
                    if (!paletteView.isCompactMode()) {
                        paletteView.setActivePage(page);
                    }
                    // Resets the flags to icon plus background hover, without a redraw here.
                    int layoutFlag = 0;
                    layoutFlag |= 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/;
                    layoutFlag |= 0x100/*PAGE_LAYOUT_BACKGROUND_HOVER*/;
                    buttonCanvas.setData(layoutFlag);
                }
            }

            @Override
            public void mouseDoubleClick(MouseEvent mouseEvent) {
            }
        });

        buttonCanvas.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseEnter(MouseEvent mouseEvent) {
                // Enter and exit rebuild the flags from scratch and drop any icon-hover bit. Enter
                // adds 0x100 so inactive pages show the hover background, exit leaves it out, and
                // both repaint the whole button.
                int layoutFlag = 0;
                if (paletteView.isCompactMode() || palettePage == paletteView.getActivePage()) {
                    layoutFlag |= 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/;
                }
                layoutFlag |= 0x100/*PAGE_LAYOUT_BACKGROUND_HOVER*/;
                buttonCanvas.setData(layoutFlag);
                buttonCanvas.redraw();
            }

            @Override
            public void mouseExit(MouseEvent mouseEvent) {
                int layoutFlag = 0;
                if (paletteView.isCompactMode() || palettePage == paletteView.getActivePage()) {
                    layoutFlag |= 0x2/*PAGE_LAYOUT_BUTTONS_ICON*/;
                }
                buttonCanvas.setData(layoutFlag);
                buttonCanvas.redraw();
            }

            @Override
            public void mouseHover(MouseEvent mouseEvent) {
            }
        });

        // Fixed header height of PAGE_BUTTON_SIZE with a 1 px gap above; setVisible switches this
        // hint between that size and 0.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.BEGINNING;
        gridData.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 1;
        buttonCanvas.setLayoutData(gridData);

        // Library pages get a library tooltip on the button only when its HTML is non-empty, with
        // the demo link hidden.
        if (palettePage instanceof LibraryPage) {
            LibraryPage libraryPage = (LibraryPage)palettePage;
            final LibraryTooltipInput input = new LibraryTooltipInput(libraryPage.getLibrary());
            if (! StringUtilities.isEmpty(input.getHTML())) {
                BrowserToolTip toolTip = new BrowserToolTip(buttonCanvas);
                toolTip.setInput(input);
                toolTip.setDemoLinkVisible(false);
            }
        }
    }

    /**
     * Hides the canvas and zeroes its height hint so the hidden header takes no row height;
     * showing it restores PAGE_BUTTON_SIZE. The new hint takes effect only when the parent is laid
     * out again.
     */
    public void setVisible(boolean visible) {
        buttonCanvas.setVisible(visible);
        ((GridData) buttonCanvas.getLayoutData()).heightHint = visible ? PaletteConstants.PAGE_BUTTON_SIZE : 0;
    }
}
