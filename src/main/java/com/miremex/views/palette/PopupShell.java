/*
 * Builds and drives an always-on-top popup that lists palette pages as clickable tab buttons
 * between an up and a down arrow strip. createShell must run first on the UI thread, because it
 * creates the shell, the page composite that createPageButton fills, and both arrow strips.
 * showShell places and sizes the popup against the view's navigation pane and fades it in.
 * scrollShell shifts the page list by changing the page composite's top margin, and hovering an
 * arrow starts a background loop that calls scrollShell again and again. Leaving the shell or a
 * tab schedules hideShell through a display timer, and entering a tab or arrow cancels it.
 */
package com.miremex.views.palette;

import com.miremex.components.ComponentUtils;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PopupShell
{
  /**
   * Created by createShell and null until then, so every method that uses the shell needs
   * createShell to have run.
   */
  private Shell shell;
  /**
   * Hide delay in milliseconds, used when the pointer leaves the shell or a page tab.
   */
  public static final int HIDING_TIME_FAST = 500;
  public static final int HIDING_TIME_SLOW = 7000;
  /**
   * One shared runnable, so cancelShellHiding cancels exactly the timer that scheduleShellHiding
   * started.
   */
  Runnable hideTask = new Runnable(){

    public void run()
    {
      hideShell();
    }
    
  };
  private Composite pageComposite;
  private Control bottomButton;
  private Control topButton;
  private PaletteView paletteView;
  /**
   * Set by any mouse press on a page tab. While it is true, showShell returns at once, and nothing
   * in this class sets it back to false.
   */
  private boolean clicked = false;
  
  /**
   * Requested popup width. showShell clamps it to 150..400, so setWidth(500) gives 400 and
   * setWidth(100) gives 150.
   */
  private int width = 150;

  
  /**
   * Runs hideShell after delay milliseconds. Display.getCurrent() is null off the UI thread, so
   * this must be called from the UI thread.
   */
  public void scheduleShellHiding(int delay)
  {
    {
      Display.getCurrent().timerExec(delay, hideTask);    
    }
  }
  
  /**
   * A negative delay makes timerExec cancel the pending hideTask instead of scheduling it.
   */
  public void cancelShellHiding() {
      Display.getCurrent().timerExec(-1, hideTask);    
  }
  
  public Shell getShell()
  {
    return shell;
  }
  
  public PopupShell(final PaletteView paletteView) {
    this.paletteView = paletteView;    
  }

  /**
   * Hiding depends on the platform: on Linux the shell becomes invisible, and elsewhere it stays
   * open but shrinks to zero size. showShell undoes both by calling setVisible(true) and setSize.
   */
  public void hideShell()
  {
	    if (ComponentUtils.LINUX) shell.setVisible(false);
	    else shell.setSize(0, 0);	    
  }

  /**
   * Must run once on the UI thread before showShell, scrollShell or createPageButton, since they
   * all read the fields created here.
   */
  public void createShell() {
    
    Display current = Display.getCurrent();
    
    this.shell = new Shell(SWT.ON_TOP);
    shell.setBackground(current.getSystemColor(SWT.COLOR_WHITE));
    GridLayout layout = new GridLayout();
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;  
    // A one-pixel outer margin on every side leaves a gap around the arrow strips and the page
    // composite.
    layout.marginTop=1;    
    layout.marginLeft=1;    
    layout.marginRight=1;    
    layout.marginBottom=1;    
    shell.setLayout(layout);        
    
    topButton = createArrowButton(shell,SWT.UP);   
    
    this.pageComposite = new Composite(shell, SWT.NONE);
    pageComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    GridLayout compLayout = new GridLayout();
    compLayout.horizontalSpacing = 0;
    compLayout.verticalSpacing = 0;
    compLayout.marginHeight= 2;
    compLayout.marginWidth= 2;
    // marginTop starts at zero. scrollShell and showShell push it below zero to scroll pages up
    // out of view.
    compLayout.marginTop = 0;
    
    pageComposite.setLayout(compLayout);
    
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;          
    gd.verticalAlignment = GridData.FILL;
    gd.horizontalAlignment = GridData.FILL;
    pageComposite.setLayoutData(gd);
    
    bottomButton = createArrowButton(shell,SWT.DOWN);
    
    // The shell is opened at zero size so it exists without showing anything, and on Linux it is
    // also made invisible, which matches the hidden state of hideShell.
    shell.setSize(0, 0);
    shell.open();
    if (ComponentUtils.LINUX) shell.setVisible(false);
      
    // Leaving the shell starts the fast hide timer. The mouseEnter handlers of the page tabs and
    // arrow strips cancel that timer.
    shell.addListener(SWT.MouseExit, new Listener(){
      public void handleEvent(Event event)
      {        
        scheduleShellHiding(PopupShell.HIDING_TIME_FAST);
      }    
    });
    
    shell.addFocusListener(new FocusListener() {
    
                      @Override
                      public void focusLost(FocusEvent e)
                      {
                        System.err.println("PopupShell.createPopupShell().new FocusListener() {...}.focusLost():" + e);
                      }
    
                      @Override
                      public void focusGained(FocusEvent e)
                      {
                        System.err.println("PopupShell.createPopupShell().new FocusListener() {...}.focusGained():" + e);
                      }
                      
              });
    
  }
  
  /**
   * Builds one scroll strip as a canvas whose data holds its paint state (SWT.NONE when idle, 256
   * when hovered). Its height hint starts at 0, so the strip stays collapsed until scrollShell or
   * showShell gives it 15 pixels.
   */
  Control createArrowButton(final Composite parent, final int direction)
  {
    final Canvas arrowButton = new Canvas(parent, SWT.NONE);
    GridData layoutData = new GridData();
    layoutData.heightHint = 0;    
    layoutData.verticalIndent = 0;
    layoutData.horizontalIndent = 1;
    layoutData.minimumHeight = 0;
    layoutData.horizontalAlignment = GridData.FILL;    
    arrowButton.setLayoutData(layoutData);
    arrowButton.setData(Integer.valueOf(SWT.NONE));
    
    Display current = Display.getCurrent();
    // The loop gets this strip's own GridData, so hover scrolling stops once scrolling collapses
    // this strip to zero height.
    final ScrollThread scrollThread = new ShellScrollThread(this,current,direction, layoutData);
    arrowButton.addMouseTrackListener(new MouseTrackListener() {
    
                  @Override
                  public void mouseHover(MouseEvent e)
                  {
                  }
    
                  @Override
                  public void mouseExit(MouseEvent e)
                  {
                    // Ends hover scrolling and restores the idle colours.
                    scrollThread.stop();
                    arrowButton.setData(Integer.valueOf(SWT.NONE));
                    arrowButton.redraw();
                  }
    
                  @Override
                  public void mouseEnter(MouseEvent e)
                  {
                    // Hovering an arrow keeps the popup open and starts a new background thread,
                    // which scrolls by half a page button per step through syncExec.
                    cancelShellHiding();
                    arrowButton.setData(256);
                    arrowButton.redraw();
                    new Thread(scrollThread).start();
                  }
                  
                  });
    
        arrowButton.addMouseListener(new MouseListener()
        {
    
                  @Override
                  public void mouseUp(MouseEvent e)
                  {
                  
                  }
    
                  @Override
                  public void mouseDown(MouseEvent e)
                  {
                    // A click scrolls one whole page button. A positive delta raises the negative
                    // marginTop toward zero, revealing pages above.
                    if (direction == SWT.UP)
                    {
                      scrollShell(PaletteConstants.PAGE_BUTTON_SIZE);
                    }
                    else
                    {
                      scrollShell(-PaletteConstants.PAGE_BUTTON_SIZE);
                    }
                  }
    
                  @Override
                  public void mouseDoubleClick(MouseEvent e)
                  {
                    
                  }
                  
        });
        
        arrowButton.addPaintListener(new PaintListener()
                {
                
                        @Override
                        public void paintControl(PaintEvent e)
                        {
                          // The data value picks the colours: SWT.NONE for idle, 256 for hovered,
                          // and 4096 for a gray arrow on the hover background.
                          int data = ((Integer)arrowButton.getData()).intValue();
                          Color foreground = null, background = null;
                          switch (data)
                          {
                                  case SWT.NONE :
                                  {
                                    foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
                                    background = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
                                    break;
                                  }
                                  case 256 :
                                  {
                                    foreground = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER;
                                    background = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT;
                                    break;
                                  }
                                  case 4096 :
                                  {                                    
                                    foreground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
                                    background = PaletteUtilities.VISTA_COLOR_LOW_GRADIENT; 
                                    break;
                                  }
                          }
                          
                          Point controlSize = arrowButton.getSize();  
                          // x1 and y1 are the last pixel column and row, so the lines drawn below
                          // stay inside the control.
                          int x1 = controlSize.x-1, y1 = controlSize.y-1; 
                          
                          e.gc.setBackground(background);
                          e.gc.fillRectangle(0, 0, x1+1, y1+1);
                          
                          // Light shadow lines go just below the top edge and along the bottom.
                          // After them comes a LINE_COLOR border on all four edges, which
                          // overdraws the bottom shadow line.
                          e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
                          e.gc.drawLine(0,1,x1,1);
                          e.gc.drawLine(0,y1,x1,y1);
                          
                          e.gc.setForeground(PaletteUtilities.LINE_COLOR);
                          e.gc.drawLine(x1,0,x1,y1);
                          e.gc.drawLine(0,0,x1,0);      
                          e.gc.drawLine(0,0,0,y1);
                          e.gc.drawLine(0,y1,x1,y1);
                                        
                          
                          // A triangle with half-width delta and height delta, pointing up or
                          // down, is built around the origin and then shifted to the centre.
                          int[] arrowPolyPoly = new int[6];
                          int delta = 4;
                          
                          if (direction == SWT.UP)
                          {
                            arrowPolyPoly = new int[] {
                                            -delta,delta,
                                            delta,delta,
                                            0,0  }; 
                          }
                          else 
                          {
                            arrowPolyPoly = new int[] {
                                            -delta,0,
                                            delta,0,
                                            0,delta  };                
                          }
                           // Even indices are x and odd indices are y. Example: a 150x15 strip
                           // gives x1 = 149, so x shifts by 74 and y by 15/2 - 2 = 5, and the up
                           // arrow becomes (70,9), (78,9), (74,5).
                           for (int i = 0; i < arrowPolyPoly.length; i++)
                           {
                             if ( i % 2 == 0)
                             {
                               arrowPolyPoly[i] = arrowPolyPoly[i] + x1/2;                  
                             }
                             else
                             {
                               arrowPolyPoly[i] = arrowPolyPoly[i] + controlSize.y/2 - delta/2;
                             }        
                           }
                           // The fill uses the state colour. The outline uses the foreground,
                           // which is still LINE_COLOR from the border.
                           e.gc.setBackground(foreground);
                           e.gc.fillPolygon(arrowPolyPoly);
                           e.gc.drawPolygon(arrowPolyPoly);
                        }
                });
      
    return arrowButton;
  }
  
  
  /**
   * Scrolls the page list through the page composite's top margin: a positive delta moves toward
   * the first page and a negative one toward the last. The margin is clamped to at most 0, so
   * marginTop -10 with delta 25 gives 15, which is clamped to 0 and collapses the top strip.
   * Nothing here bounds how negative the margin gets. Hover scrolling down ends once the bottom
   * strip collapses.
   */
  public void scrollShell(int delta)
  {
      GridLayout topLayout = (GridLayout) pageComposite.getLayout();    
      GridData tbButtonGridData = (GridData) topButton.getLayoutData();
      GridData bbButtonGridData = (GridData) bottomButton.getLayoutData();
      GridData pageCompoGridData = (GridData) pageComposite.getLayoutData();
    
      // Both sizes are read before the margins change, so the bottom-strip test reflects the
      // layout as it was before this step.
      Point preferedSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      Point realSize = shell.getSize();
      
      topLayout.marginTop += delta;
      if (topLayout.marginTop > 0) {
        topLayout.marginTop = 0;            
      }
      // While the list is scrolled, the top strip takes 15 pixels, and the page composite is
      // pulled up by the same 15 through verticalIndent. This keeps the top strip from pushing the
      // pages further down.
      if (topLayout.marginTop < 0) {
        tbButtonGridData.heightHint = 15;
        pageCompoGridData.verticalIndent = -15;
      } else {
        tbButtonGridData.heightHint = 0;
        pageCompoGridData.verticalIndent = 0;
      }

      // The bottom strip stays shown while the preferred height is larger than the current height
      // plus the strip's current hint, that is, while pages still overflow below.
      if (preferedSize.y > realSize.y + bbButtonGridData.heightHint)
      {
        bbButtonGridData.heightHint = 15;
      } else {
        bbButtonGridData.heightHint = 0;
      }

      // Both layouts are redone so the new margin and hints take effect at once.
      shell.layout();
      pageComposite.layout(); 
  }
  
  /**
   * Adds one double-buffered tab for a page to the page composite, so createShell must have run.
   * The canvas data holds the hover bit 256 or SWT.NONE, and the paint code reads it together with
   * the view's active and hovered pages.
   */
  void createPageButton(final PalettePage palettePage)
  {
    final Control pageButton = new Canvas(pageComposite, SWT.DOUBLE_BUFFERED);    
  
    GridData layoutData = new GridData();
    layoutData.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.horizontalAlignment = GridData.FILL; 
    layoutData.verticalIndent = 0;
    pageButton.setLayoutData(layoutData);    
    
    PalettePage page = palettePage;
    pageButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    pageButton.setToolTipText(palettePage.getPageName());
    pageButton.setData(Integer.valueOf(SWT.NONE));
          
    pageButton.addPaintListener(new PaintListener() {
    
                          @Override
                          public void paintControl(PaintEvent e)
                          {
                            Point controlSize = pageButton.getSize();
                            
                            
                            int data = ((Integer)pageButton.getData()).intValue();
                            
                            e.gc.setAntialias(SWT.ON);
                            paintPageTab(page, e, controlSize, data);
                            
                            // startX is the icon's x, and startY, despite its name, is the text's
                            // x. In normal state the icon sits 6 pixels from the left and the text
                            // starts at 27. In compact state the icon is right-aligned at width -
                            // 6 - 16 and the text starts at 11.
                            int startX = 6, startY = 0;
                            if (paletteView.isCompactState())
                            {
                                startX = controlSize.x - startX - 16;   
                                startY = 11;
                            }
                            else
                            {
                                startY = 27;
                            }
                            
                            // Vertical centring uses a 16-pixel icon height against
                            // PAGE_BUTTON_SIZE rather than the control's height.
                            e.gc.drawImage(palettePage.getPageImage(), startX, (PaletteConstants.PAGE_BUTTON_SIZE - 16)/2);    
                            
                            e.gc.setFont(PaletteConstants.DIALOG_FONT);       
                            String pageName = palettePage.getPageName();
                            int length = e.gc.textExtent(pageName).x;
                            // Room left for text is the width minus 11, 16 and 6 pixels, so a
                            // 150-pixel tab allows 117.
                            int maxLength = controlSize.x - 11 - 16 - 6;
                            int cutWordIndex = 0;
                            // Drops one character at a time from the end and appends "..." until
                            // the text fits or no characters remain, in which case only "..." is
                            // drawn. Example: for a 20-character name the first try is its first
                            // 19 characters plus the ellipsis.
                            if (length > maxLength)
                            {
                                String pageName1 = "";
                                cutWordIndex = palettePage.getPageName().length();
                                do
                                {    
                                  cutWordIndex--;  
                                  pageName = palettePage.getPageName().substring(0, cutWordIndex);
                                  pageName1 = pageName + "...";
                                } while (cutWordIndex>0 && (e.gc.textExtent(pageName1).x > maxLength));
                               pageName = pageName1;
                            }
                            
                            // The text is drawn with a transparent background and centred
                            // vertically using the height of the final string.
                            e.gc.drawString(pageName, startY, (PaletteConstants.PAGE_BUTTON_SIZE - e.gc.textExtent(pageName).y)/2,true);
                            
                            
                          }
                          
                          // Clears the tab to white, then draws one of three looks. The active
                          // page gets a half-height gradient over a solid lower half with a shadow
                          // border. A hovered page, or a tab whose data has bit 256, gets a full
                          // rounded gradient with a border. Any other page gets only a light
                          // separator line across the top. The foreground is reset at the end so
                          // the text uses the widget foreground colour.
                          private void paintPageTab(PalettePage activePage, PaintEvent e, Point controlSize, int data)
                          {                            
                            e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                            e.gc.fillRectangle(0,0,controlSize.x,controlSize.y); 
                            
                            if (activePage == paletteView.getActivePage())                        
                            {                              
                              Pattern gradient = new Pattern(e.gc.getDevice(), 0,0,0,controlSize.y/2,PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
                              e.gc.setBackgroundPattern(gradient);  
                              e.gc.fillRectangle(0,0,controlSize.x-1,controlSize.y/2);
                              // Each Pattern holds a native resource and is created on every
                              // paint, so it is disposed right after use.
                              gradient.dispose();
                              
                              e.gc.setBackground(PaletteUtilities.VISTA_COLOR_GRADIENT_DOUBLE);
                              e.gc.fillRectangle(0,controlSize.y/2,controlSize.x-1,controlSize.y-1);
                                                                                          
                              e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW)); 
                              e.gc.drawRectangle(0,0,controlSize.x-1,controlSize.y-1);     
                            }
                            else if (activePage == paletteView.getHoveredPage() || (data & 256) > 0)
                            {
                              Pattern gradient = new Pattern(e.gc.getDevice(), 0,0,0,controlSize.y - 1,PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
                              e.gc.setBackgroundPattern(gradient);       
                              e.gc.fillRoundRectangle(0,0,controlSize.x-1,controlSize.y-1,5,5);
                              gradient.dispose();
                              e.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
                              e.gc.drawRectangle(0,0,controlSize.x-1,controlSize.y-1);
                            
                            }                           
                            else
                            {
                              e.gc.setForeground(PaletteUtilities.LIGHT_GRAY_COLOR);
                              e.gc.drawLine(4,0,controlSize.x-4,0);
                            }
                            e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                          }       
                        
                        });
    
    pageButton.addMouseMoveListener(new MouseMoveListener() {
    
      @Override
      public void mouseMove(MouseEvent e)
      {
        int data = ((Integer)pageButton.getData()).intValue();
        int shadowType = data;
        
        if (data != shadowType){
            pageButton.setData(Integer.valueOf(shadowType));
        }
      }
    });
    
    // Any mouse button marks the popup as clicked, which blocks later showShell calls. Only the
    // left button also closes the search, activates the page and hides the popup.
    pageButton.addMouseListener(new MouseListener() {
      
            @Override
        public void mouseDown(MouseEvent e)
            {
              setClicked(true);
              if (e.button == 1)
              {
                paletteView.closeSearch();
                paletteView.setActivePage(palettePage);
                pageButton.setData(Integer.valueOf(SWT.NONE));
                hideShell();
              }
            }
      
            @Override
            public void mouseUp(MouseEvent e)
            {
            
            }
      
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
              
            }
            
          });
    
    pageButton.addMouseTrackListener(new MouseTrackListener() {

                  @Override
                  public void mouseEnter(MouseEvent e)
                  {
                    // Entering a tab cancels any pending hide and clears the view's hovered page,
                    // so the highlight comes from this tab's own hover bit.
                    cancelShellHiding();
                    pageButton.setData(256);
                    paletteView.setHoveredPage(null);
                    pageButton.redraw();
                  }
    
                  @Override
                  public void mouseExit(MouseEvent e)
                  {
                    // Leaving a tab schedules a fast hide, which entering another tab or an arrow
                    // cancels.
                    scheduleShellHiding(HIDING_TIME_FAST);
                      pageButton.setData(Integer.valueOf(SWT.NONE));
                      pageButton.redraw();
                  }
    
                  @Override
                  public void mouseHover(MouseEvent e)
                  {
                  }
                  
      });    
    
  
  
  }
  
  /**
   * Places the popup next to the view's navigation pane, lines it up with the pane's scroll
   * position and fades it in. It returns at once while the clicked flag is set.
   */
  void showShell(PalettePage page)
  {  
    if (paletteView.getPopupShell().isClicked() )
      return;
    Composite chooserComposite = paletteView.getNavigationPane();
    GridLayout chooserLayout = (GridLayout)chooserComposite.getLayout();    
    
    GridLayout layout = (GridLayout) pageComposite.getLayout();
    GridData gridData = (GridData) pageComposite.getLayoutData();
    GridData topButtonGD = (GridData) topButton.getLayoutData();
    GridData bottomButtonGD = (GridData) bottomButton.getLayoutData();
    
    layout.marginTop = 0;    
    Display currentDisplay = chooserComposite.getDisplay();
    // The pane's location is relative to its parent, and map converts it to display coordinates
    // for the top-level shell.
    Point shellLoc = currentDisplay.map(chooserComposite.getParent(), null, chooserComposite.getLocation());
    
    Point shellPreferedSize = shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);
    
    int dx = PaletteConstants.SHELL_DX;
    int dy = PaletteConstants.SHELL_DY;
    // Clamps a local copy to 150..400 and leaves the field unchanged.
    int width = this.width;
    width = Math.min(width, 400);
    width = Math.max(width, 150);
    // In compact state the popup opens to the left by width - 30 - dx, so width 150 with dx = 10
    // moves it 110 pixels left. Otherwise it moves left by dx.
    if (paletteView.isCompactState())
    {
        shellLoc.x -= (width - 30 - dx); 
    }
    else
    {
        shellLoc.x -= dx;
    }
    
    int height = shellPreferedSize.y;
    bottomButtonGD.heightHint = 0;
    // If the pane has scrolled more than two page buttons out of view, the popup starts two
    // buttons above the pane, shows its top strip and scrolls its own list by the rest. With S =
    // PAGE_BUTTON_SIZE and a pane marginTop of -5S, the shell moves up by dy + 2S, the popup
    // marginTop becomes -3S and the height shrinks by 3S.
    if (chooserLayout.marginTop < -2 * PaletteConstants.PAGE_BUTTON_SIZE)
    {
      topButtonGD.heightHint = 15;
      shellLoc.y -= dy + 2 * PaletteConstants.PAGE_BUTTON_SIZE;
      layout.marginTop += chooserLayout.marginTop + 2 * PaletteConstants.PAGE_BUTTON_SIZE;            
      gridData.verticalIndent = -15;
      
      height += chooserLayout.marginTop + 2 * PaletteConstants.PAGE_BUTTON_SIZE;            
    }
    else
    {
      // Otherwise the shell moves up by dy and by the pane's scroll offset, so a pane marginTop of
      // -S moves it up by dy + S.
      shellLoc.y -= dy - chooserLayout.marginTop;
      
      layout.marginTop = 0;
      topButtonGD.heightHint = 0;   
      gridData.verticalIndent = 0;
    }
    
    // check if graphics fits into screen    
    Rectangle displaySize = chooserComposite.getDisplay().getClientArea();
    // If the popup would run past the bottom of the display's client area, the bottom strip is
    // shown and the height is cut to end 40 pixels above that bottom.
    if (shellLoc.y + height > displaySize.height)
    {
      bottomButtonGD.heightHint = 15;
      height = displaySize.height - shellLoc.y - 40;
    }
    else
      bottomButtonGD.heightHint = 0;    
    
    shell.setLocation(shellLoc);
    
    shell.layout();
    // moveAbove(null) puts the shell at the top of the drawing order before it becomes visible.
    shell.moveAbove(null);
    shell.setVisible(true);
    
    // Alpha 5 is set before the shell gets its real size, so the popup does not flash at full
    // opacity before the fade.
    shell.setAlpha(5);
    shell.setSize(width,height);
    
    
    
    // fade the shell in
    Display.getCurrent().asyncExec(() -> {
      // On Linux the location is applied again when the queued fade runs.
      if (ComponentUtils.LINUX) {shell.setLocation(shellLoc);}
      int frameCount = 10;
      for (int j = 0; j <= frameCount; j++)
      {            
        // 250/10 = 25, so alpha steps through 5, 30, ... 255 over 11 frames. Each frame sleeps 10
        // ms on the UI thread, which blocks it for about 110 ms.
        int value = j * (250/frameCount);
        shell.setAlpha(value + 5);
        shell.update();
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }        
      }
    });
  }
  
  
  public boolean isClicked()
  {
    return clicked ;
  }
  
  public void setClicked(boolean b)
  {
    clicked = b;
  }
  
  /**
   * Returns the composite that holds the page tabs.
   */
  public Composite getShelCompositel()
  {
    return pageComposite;
  }
  
  /**
   * Takes effect at the next showShell, which clamps it.
   */
  public void setWidth(int width)
  {
      this.width = width;
  }
}
