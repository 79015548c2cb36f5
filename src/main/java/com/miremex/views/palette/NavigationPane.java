/*
 * Builds the vertical strip of palette page buttons beside the palette. In order it creates a
 * gradient top filler, an up scroll button, a composite holding one button per page, and a down
 * scroll button. Scrolling shifts the composite's top margin; scrollDown clamps that offset, shows
 * or hides the two 15-pixel scroll buttons and relays out, and it runs on each resize and each
 * scroll step. Buttons keep their visual state as widget data (0 normal, 256 hovered, 4096
 * pressed), which their paint listeners read. Page buttons pass painting, activation and hover
 * popups to the owning PaletteView.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NavigationPane {

  /**
   * Holds the page buttons; the marginTop of its GridLayout is the scroll offset, always zero or
   * negative.
   */
  private Composite                navigationComposite;

  /**
   * Sits above the up button and loses 15 pixels of height while that button shows, so the strip
   * keeps its total height.
   */
  private Control                  topFiller;

  /**
   * Up scroll button
   */
  private Control                  upButton;

  /**
   * Down scroll button
   */
  private Control                  downButton;

  private PaletteView              paletteView;

  /**
   * The creation order below sets the order of the controls within the parent.
   */
  public NavigationPane(Composite parent, PaletteView paletteView) {
    this.paletteView = paletteView;

    createTopFiller(parent);

    upButton = createScrollButton(parent, SWT.UP);

    createNavigationPane(parent);

    downButton = createScrollButton(parent, SWT.DOWN);

  }

  /**
   * Adds a filler inside the navigation composite, so the constructor must have run first. It
   * takes the leftover vertical space below the children added before it and paints the background
   * with a right border and top and bottom lines.
   */
  public void createBottomFiller() {

    final Control bottomFiller = new Canvas(navigationComposite, SWT.DOUBLE_BUFFERED);
    GridData grid = new GridData();
    grid.heightHint = 0;
    grid.widthHint = PaletteConstants.PAGE_BUTTON_SIZE + 2;
    grid.verticalIndent = 0;
    grid.verticalAlignment = SWT.FILL;
    grid.grabExcessVerticalSpace = true;
    grid.minimumHeight = 0;

    bottomFiller.setLayoutData(grid);
    bottomFiller.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {

        Point size = bottomFiller.getSize();
        e.gc.setAntialias(SWT.ON);

        Color colorBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        e.gc.setBackground(colorBackground);
        e.gc.fillRectangle(0, 0, size.x, size.y);
        e.gc.setForeground(PaletteUtilities.LINE_COLOR);
        e.gc.drawLine(size.x - 1, 0, size.x - 1, size.y);
        e.gc.drawLine(0, 0, size.x - 1, 0);
        e.gc.drawLine(0, size.y - 1, size.x - 1, size.y
            - 1);

      }
    });
  }

  public void createTopFiller(Composite parent) {

    topFiller = new Canvas(parent, SWT.DOUBLE_BUFFERED);
    GridData grid = new GridData();
    grid.heightHint = PaletteConstants.TOP_FILLER_HEIGHT;
    grid.widthHint = PaletteConstants.PAGE_BUTTON_SIZE + 2;
    grid.verticalIndent = 3;
    grid.horizontalIndent = 1;

    topFiller.setLayoutData(grid);
    topFiller.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {
        Point size = topFiller.getSize();
        e.gc.setAntialias(SWT.ON);

        // Vertical gradient from white at the top to GRAY2 at the bottom; it is disposed at the
        // end of each paint because it holds a native resource.
        Pattern pattern = new Pattern(e.gc.getDevice(), 0, 0, 0, size.y, Display.getCurrent()
            .getSystemColor(SWT.COLOR_WHITE), PaletteUtilities.GRAY2);

        e.gc.setBackgroundPattern(pattern);

        e.gc.fillRectangle(0, 0, size.x, size.y);
        e.gc.setForeground(PaletteUtilities.LINE_COLOR);
        e.gc.drawLine(size.x - 1, 0, size.x - 1, size.y);

        pattern.dispose();
      }
    });

  }

  public void createNavigationPane(Composite parent) {
    navigationComposite = new Composite(parent, SWT.NONE);
    Display display = Display.getCurrent();
    navigationComposite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
    GridData naviGrid = new GridData();
    naviGrid.horizontalAlignment = SWT.FILL;
    naviGrid.verticalAlignment = SWT.FILL;
    naviGrid.grabExcessVerticalSpace = true;
    naviGrid.minimumHeight = 20;
    navigationComposite.setLayoutData(naviGrid);

    GridLayout gridLayout = new GridLayout();
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 1;
    gridLayout.marginTop = 0;
    gridLayout.marginRight = 0;
    gridLayout.marginLeft = 0;
    navigationComposite.setLayout(gridLayout);
    // Resizing the composite or its parent re-runs scrollDown(0), so scroll-button visibility is
    // recomputed and content is pulled back when space frees up.
    navigationComposite.addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(Event event) {
        scrollDown(0);
      }
    });

    // also re-check scrolling when the parent is resized
    navigationComposite.getParent().addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(Event event) {
        scrollDown(0);
      }
    });

  }

  public Composite getComposite() {
    return navigationComposite;
  }

  /**
   * Adds shift to marginTop: positive values reveal earlier buttons, negative ones later buttons.
   * The cap at 0 keeps the list from moving below its start.
   */
  public void scrollDown(int shift) {
    GridLayout layout = (GridLayout) navigationComposite.getLayout();
    layout.marginTop += shift;
    if (layout.marginTop > 0)
      layout.marginTop = 0;
    Point composSize = navigationComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    Point imageSize = navigationComposite.getSize();

    GridData upGrid = (GridData) upButton.getLayoutData();
    GridData downGrid = (GridData) downButton.getLayoutData();
    GridData topGrid = (GridData) topFiller.getLayoutData();

    // The up button shows only while content is scrolled past the top.
    if (layout.marginTop < 0) {
      upGrid.heightHint = 15;
      topGrid.heightHint = PaletteConstants.TOP_FILLER_HEIGHT - 15;
    } else {
      upGrid.heightHint = 0;

      topGrid.heightHint = PaletteConstants.TOP_FILLER_HEIGHT;
    }

    // The down button's current height is added back because it takes space from the strip. The
    // button shows while the preferred height exceeds the visible area.
    if (composSize.y > imageSize.y + downGrid.heightHint) {
      downGrid.heightHint = 15;
    } else {
      downGrid.heightHint = 0;
    }

    // On a plain recheck with more than one button height of empty space, content scrolls back by
    // whole buttons, e.g. a gap of 2.5 buttons shifts by 2. The nested call has a nonzero shift,
    // so this recursion happens only once.
    if (shift == 0 && (imageSize.y - composSize.y) > PaletteConstants.PAGE_BUTTON_SIZE) {
      scrollDown((imageSize.y - composSize.y) / PaletteConstants.PAGE_BUTTON_SIZE
          * PaletteConstants.PAGE_BUTTON_SIZE);
    }
    // Both layouts run because the margin affects the composite and the button heights affect the
    // parent.
    navigationComposite.layout();
    navigationComposite.getParent().layout();
  }

  /**
   * Creates a scroll button that stays hidden at height 0 until scrollDown shows it. A press
   * scrolls one whole page button at once, and holding it past 500 ms starts a thread that repeats
   * half-button steps.
   */
  private Control createScrollButton(Composite parent, final int direction) {
    final Control control = new Canvas(parent, SWT.NONE);
    GridData grid = new GridData();
    grid.heightHint = 0;
    grid.widthHint = PaletteConstants.PAGE_BUTTON_SIZE + 2;
    grid.verticalIndent = 0;
    grid.horizontalIndent = 1;
    grid.minimumHeight = 0;
    control.setLayoutData(grid);

    control.setData(0);

    final Display display = Display.getCurrent();

    // Widgets are touched only through syncExec on the UI thread, every 75 ms. The loop runs while
    // running is set, plus one step if the count is odd, so it always ends on a whole-button
    // boundary. It also clears running once this button's height hint drops to 0, which means
    // scrolling reached the end.
    final ScrollThread scrollThread = new ScrollThread() {
      @Override
      public void run() {
        running = true;
        int i = 0;
        while (running || i % 2 != 0) {
          i++;
          display.syncExec(new Runnable() {
            @Override
            public void run() {
              if (direction == SWT.UP) {
                scrollDown(PaletteConstants.PAGE_BUTTON_SIZE / 2);
              } else {
                scrollDown(-(PaletteConstants.PAGE_BUTTON_SIZE / 2));
              }
              if (grid.heightHint == 0) {
                running = false;
              }
            }
          });
          try {
            Thread.sleep(75L);
          } catch (InterruptedException e) {
            // An interrupt ends the loop at once.
            return;
          }
        }
      }
    };

    final Runnable scrollStarter = new Runnable() {
      @Override
      public void run() {
        (new Thread(scrollThread)).start();
      }
    };

    control.addMouseListener(new MouseListener() {

      @Override
      public void mouseUp(MouseEvent e) {
        // Release returns to the hover look, cancels a start still pending on its 500 ms timer and
        // calls stop on the scroll thread.
        control.setData(256);
        control.redraw();
        display.timerExec(-1, scrollStarter);
        scrollThread.stop();

      }

      @Override
      public void mouseDown(MouseEvent e) {
        control.setData(4096);
        control.redraw();

        if (direction == SWT.UP) {
          scrollDown(PaletteConstants.PAGE_BUTTON_SIZE);
        } else {
          scrollDown(-PaletteConstants.PAGE_BUTTON_SIZE);
        }

        display.timerExec(500, scrollStarter);

      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {

      }
    });
    control.addMouseTrackListener(new MouseTrackListener() {

      @Override
      public void mouseHover(MouseEvent e) {

      }

      @Override
      public void mouseExit(MouseEvent e) {
        control.setData(0);
        control.redraw();
      }

      @Override
      public void mouseEnter(MouseEvent e) {
        control.setData(256);
        control.redraw();
      }
    });
    control.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        // State 0, 256 or 4096 picks the fill and border colors.
        int state = (int) control.getData();

        Color backgrColor = null;
        Color borderColor = null;
        switch (state) {
          case 0:
            backgrColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
            borderColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
            break;
          case 256:
            backgrColor = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER;
            borderColor = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT;

            break;
          case 4096:
            backgrColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
            borderColor = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT;
            break;
        }

        Point point = control.getSize();

        int OFFSET = 0;
        int widthB = point.x - 1 - OFFSET;
        int heightB = point.y - 1;

        e.gc.setBackground(borderColor);
        e.gc.fillRectangle(OFFSET, 0, widthB + 1, heightB + 1);

        e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

        e.gc.drawLine(OFFSET, 1, widthB, 1);

        e.gc.drawLine(OFFSET, heightB, widthB, heightB);
        e.gc.setForeground(PaletteUtilities.LINE_COLOR);
        e.gc.drawLine(widthB, OFFSET, widthB, heightB);
        e.gc.drawLine(OFFSET, OFFSET, widthB, OFFSET);
        // Only the down button redraws its bottom edge in the line color.
        if (direction == SWT.DOWN) {
          e.gc.drawLine(OFFSET, heightB, widthB, heightB);
        }

        // Arrow triangle with half-width sizeA, in coordinates relative to its apex: the apex is
        // on top for UP and at the bottom for DOWN. The loop moves x to the horizontal middle and
        // centers y, e.g. a 15-pixel button gets a y offset of 7-2=5.
        int[] points = new int[6];
        int sizeA = 4;
        if (direction == SWT.UP) {
          points[0] = -sizeA;
          points[1] = sizeA;
          points[2] = sizeA;
          points[3] = sizeA;
          points[4] = 0;
          points[5] = 0;
        } else {
          points[0] = -sizeA;
          points[1] = 0;
          points[2] = sizeA;
          points[3] = 0;
          points[4] = 0;
          points[5] = sizeA;
        }
        for (int i = 0; i < points.length; i++) {
          if (i % 2 == 0) {
            points[i] += widthB / 2;
          } else {
            points[i] += point.y / 2 - sizeA / 2;
          }
        }

        e.gc.setBackground(backgrColor);
        e.gc.fillPolygon(points);

        e.gc.drawPolygon(points);

      }
    });
    return control;

  }

  /**
   * Adds one button for the given page to the navigation composite, starting in the normal state.
   */
  void createPageButton(final PalettePage page) {

    final Control pageButton = new Canvas(navigationComposite, SWT.DOUBLE_BUFFERED);
    final PalettePage palettePage = page;
    GridData gridData = new GridData();
    gridData.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
    gridData.widthHint = PaletteConstants.PAGE_BUTTON_SIZE + 2;
    gridData.verticalIndent = 0;

    pageButton.setLayoutData(gridData);

    pageButton.setData(0);

    pageButton.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {
        Point size = pageButton.getSize();

        int status = (int) pageButton.getData();
        GC gc = e.gc;
        gc.setAntialias(SWT.ON);
        // PaletteView paints the tab background; the page image then goes at x=6, centered for a
        // 16-pixel image, fully opaque when hovered or active and at alpha 220 otherwise.
        paletteView.paintPageTab(page, e, size, status);
        if (status == 256 || page == paletteView.getActivePage()) {
          gc.setAlpha(255);
        } else {
          gc.setAlpha(220);
        }

        gc.drawImage(palettePage.getPageImage(), 6,
            (PaletteConstants.PAGE_BUTTON_SIZE - 16) / 2);

      }
    });

    pageButton.addMouseMoveListener(new MouseMoveListener() {

      @Override
      public void mouseMove(MouseEvent e) {
        int data = (int) pageButton.getData();
        int newData = data;
        if (data != newData) {
          pageButton.setData(newData);
        }
      }
    });
    pageButton.addMouseListener(new MouseListener() {

      @Override
      public void mouseUp(MouseEvent e) {
      }

      @Override
      public void mouseDown(MouseEvent e) {
        // Only the first mouse button closes any search, activates the page and marks the popup as
        // clicked.
        if (e.button == 1) {
          paletteView.closeSearch();
          paletteView.setActivePage(palettePage);
          paletteView.getPopupShell().setClicked(true);
        }
      }

      @Override
      public void mouseDoubleClick(MouseEvent e) {

      }
    });
    pageButton.addMouseTrackListener(new MouseTrackListener() {

      @Override
      public void mouseHover(MouseEvent e) {
        // Hover shows this page's popup and schedules its hiding with a delay of 7000; exit resets
        // the look and clears the popup's clicked flag.
        paletteView.setHoveredPage(page);
        paletteView.getPopupShell().showShell(page);
        paletteView.getPopupShell().scheduleShellHiding(7000);
      }

      @Override
      public void mouseExit(MouseEvent e) {
        pageButton.setData(0);
        pageButton.redraw();
        paletteView.getPopupShell().setClicked(false);
      }

      @Override
      public void mouseEnter(MouseEvent e) {
        pageButton.setData(256);
        pageButton.redraw();
      }
    });
  }
}
