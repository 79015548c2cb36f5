/*
 * Builds and drives an Eclipse view that shows a palette of pages of items: a search bar that
 * starts hidden, a side navigation strip, a popup shell with page buttons, and a vertically
 * scrolling container that stacks one composite per page. The pages list is the source:
 * createContents turns each entry into a Page stored in graphicsPages and adds matching buttons to
 * the navigation pane and popup shell, so setPages, removePage and recreateContents dispose those
 * widgets and rebuild them. setActivePage rewrites the layout hints of every page composite, and
 * compact mode decides whether all pages show at once or only the active one. Search mode forces
 * compact mode and sends the typed filter to every Page.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.internal.util.ElementRefresher;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.PaletteLabels;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The IGraphicsPage and IGraphicsItem setters cast their argument to PalettePage or PaletteItem,
 * so callers must pass those types or null; any other type throws ClassCastException.
 */
public class PaletteView extends ViewPart implements IGraphicsView
{
    /**
     * Shared by all instances; createPartControl reads the initial compact mode from it.
     */
    protected static final IPreferenceStore PREFERENCES = MireMexPreferences.getPreferenceStore();

    /**
     * Order here sets the order of page composites and navigation buttons, and setActivePage uses
     * positions in this list to scroll the navigation pane.
     */
    protected List<PalettePage> pages = new ArrayList<PalettePage>();
    /**
     * A LinkedHashMap, so iteration keeps the order in which createContents inserts pages; every
     * Page here receives search and closeSearch calls.
     */
    protected Map<PalettePage, Page> graphicsPages = new LinkedHashMap<PalettePage, Page>();
    /**
     * Chooses the page layout: true shows every page at natural height, false shows only the
     * active page and lets it fill the space. This is separate from compactState, which comes from
     * where the view sits in the shell.
     */
    private boolean compactMode = false;
    private PalettePage activePage = null;
    
    protected PaletteItem selectedItem = null;
    
    /**
     * Cleared by setSelectedItem, so selecting an item always drops the activated one.
     */
    private PaletteItem activatedItem = null;
    private PalettePage hoveredPage = null;
    
    /**
     * Hooked onto palette controls through hookKeyListener so that typing a printable key there
     * starts a search; the search text's modify listener then turns on search mode.
     */
    private KeyListener searchKeyListener = new KeyListener()
    {
        public void keyPressed(KeyEvent event)
        {
            // Only characters above space replace the search text, so control keys and space leave
            // it alone; the caret is still set to 1 for every key.
            if (event.character > ' ')
            {
                searchText.setText(Character.toString(event.character));
            }
            searchText.setSelection(1);
        }

        public void keyReleased(KeyEvent event)
        {
        }
    };

    /**
     * Created in createPartControl; setMinSize calls it directly with a null event, so setMinSize
     * must not run before the part control exists.
     */
    private Listener contentResizeListener;
    
    private Action searchAction;
    private Composite searchBar;
    private Text searchText;
    private Composite pageContainer;
    private ScrolledComposite pageScroller;
    private NavigationPane navigationPane;
    private PopupShell popupShell;

    /**
     * Refreshes elements through ElementRefresher only when a Model child is removed directly from
     * a MiremexWorkspace; all other property events are ignored.
     */
    private final PropertyChangeListener workspaceListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("Child removed") && evt.getOldValue() instanceof Model) //$NON-NLS-1$
            {
                // A removal reported by any source other than the workspace itself is skipped.
                if (!(evt.getSource() instanceof MiremexWorkspace))
                {
                    return;
                }
                ElementRefresher.refresh();
            }
        }
    };

    /**
     * Set by the resize and move listener in createPartControl from the view's position in its
     * shell, and read through isCompactState.
     */
    boolean compactState = false;
    /**
     * Holds the page that was active before search mode began so it can be restored when search
     * ends; null means no search is pending.
     */
    private PalettePage pageBeforeSearch = null;
    
    boolean isCompactState()
    {
        return compactState;
    }

    /**
     * Lays out the scroller's parent only when the state actually changes, so repeated resize or
     * move events with the same result cause no relayout.
     */
    private void updateCompactState(boolean state)
    {
        if (state != compactState)
        {
            pageScroller.getParent().layout();
        }
        compactState = state;
    }
    
    /**
     * Any control registered here feeds printable keystrokes into the search text.
     */
    public void hookKeyListener(Control control)
    {
        control.addKeyListener(searchKeyListener);
    }
    
    Composite getPageContainer()
    {
        return pageContainer;
    }
    
    public PopupShell getPopupShell()
    {
        return popupShell;
    }

    /**
     * Goes up from pageContainer through pageScroller and mainComposite, so it returns the parent
     * composite that createPartControl received.
     */
    Composite getPageLayoutRoot()
    {
        return pageContainer.getParent().getParent().getParent();
    }
    
    @Override
    public PaletteItem getSelectedItem()
    {
        return selectedItem;
    }

	@Override
	public PaletteItem getActivatedItem()
	{
		return activatedItem;
	}

    /**
     * Stores the item, clears the activated item and repaints the page container, then scrolls the
     * active page's item list so the item's control is fully visible.
     */
    public void setSelectedItem(IGraphicsItem item)
    {
        selectedItem = (PaletteItem) item;
    	setActivatedItem(null);

        Rectangle rec = getPageContainer().getClientArea();
        getPageContainer().redraw(rec.x, rec.y, rec.width, rec.height, true);
        // A null item still clears the activated item and triggers the repaint before returning.
        if(item == null) return; 

        // Only the page composite whose data equals the active page is searched; the item controls
        // sit in a ScrolledComposite two levels below it.
        for (Control c : getPageContainer().getChildren())
            if (c instanceof Composite && c.getData() != null && c.getData() instanceof PalettePage && c.getData().equals(getActivePage()))
            {
                for (Control b : ((Composite) c).getChildren())
                    if (b instanceof Composite)
                        for (Control sc : ((Composite) b).getChildren())
                            if (sc instanceof ScrolledComposite)
                            {
                                ScrolledComposite sp = (ScrolledComposite) sc;
                                for (Control i : GraphicsCompositeBuilder.getItemControls((Composite) sp.getContent()))
                                    if (i.getData() instanceof PaletteItem && i.getData() == item)
                                    {
                                        Point loc = i.getParent().toDisplay(i.getLocation());
                                        Point size = i.getSize();

                                        Point sploc = sp.getParent().toDisplay(sp.getLocation());
                                        Point spsize = sp.getSize();
                                        Point origin = sp.getOrigin();
										// Positions are compared in display coordinates. Example:
										// item top 90, scroller top 100 moves the origin up by 10;
										// item top 300 with height 24 against a scroller at 100
										// with height 200 ends at 324 past 300, so the origin
										// moves down by 24. An item already inside is left as is.
										if (loc.y < sploc.y)
                                        {
                                            sp.setOrigin(origin.x, origin.y + loc.y - sploc.y);
                                        }
                                        else if (loc.y + size.y > sploc.y + spsize.y)
                                        {
                                            sp.setOrigin(origin.x, origin.y + loc.y + size.y - sploc.y - spsize.y);
                                        }
                                        // Stops at the first matching control, so at most one
                                        // scroll change happens.
                                        return;
                                    }
                            }
            }
    }

    /**
     * A heightHint of 0 hides the search bar, and SWT.DEFAULT lets it take its natural height.
     * Entering search forces compact mode on and leaving forces it off, whatever the stored
     * preference says.
     */
    private void setSearchMode(boolean flag)
    {
        searchAction.setChecked(flag);
        ((GridData) searchBar.getLayoutData()).heightHint = flag ? SWT.DEFAULT : 0;
        setCompactMode(flag);
        if (flag)
        {
            // Saved only when nothing is stored yet, because the next step nulls activePage; a
            // second call with true must not overwrite the saved page with null.
            if (pageBeforeSearch == null)
            {
                pageBeforeSearch = activePage;
            }
            setActivePage(null);
        }
        else
        {
            // When nothing was saved, the first page is restored, so this branch needs pages to be
            // non-empty.
            if (pageBeforeSearch == null)
            {
                pageBeforeSearch = pages.iterator().next();
            }
            setActivePage(pageBeforeSearch);
            pageBeforeSearch = null;
        }
        
        if (flag)
        {
            searchText.setFocus();
        }
        // Clearing the text fires the modify listener, which sends an empty filter to every Page.
        if (!flag)
        {
            searchText.setText("");
        }
        searchBar.getParent().layout();
        setMinSize();
    }
    
    /**
     * Reruns the scroller sizing logic on demand, which also hides the popup shell and reapplies
     * the active page.
     */
    public void setMinSize()
    {
        contentResizeListener.handleEvent(null);
    }
    
    /**
     * Does nothing unless the search action is checked. Besides leaving search mode, it tells each
     * Page to close its own search before relaying out and resizing.
     */
    protected void closeSearch()
    {
        if (searchAction.isChecked())
        {
            searchText.setText("");
            ((GridData) searchBar.getLayoutData()).heightHint = 0;
            searchBar.getParent().layout();
            setSearchMode(false);
            setActivePage(activePage);
            for (Page page : graphicsPages.values())
            {
                page.closeSearch();
            }
            getPageContainer().getParent().layout();
            setMinSize();
        }
    }
    
    /**
     * Registers the workspace listener that dispose removes, so the two calls stay paired over the
     * view's life.
     */
    @Override
		public void init(IViewSite site) throws PartInitException {
    		super.init(site);
    		MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceListener);
		}
    
    @Override
    public void dispose() {
    		super.dispose();
    		MiremexWorkspace.getWorkspace().removePropertyChangeListener(workspaceListener);
    }
    
    /**
     * Builds the toolbar action, a search bar, and a two-column body with the navigation strip on
     * the left and the page scroller on the right. navigationPane and popupShell are created
     * before createContents, which adds a button to each for every page.
     */
    public void createPartControl(Composite parent)
    {
        searchAction = new Action(null, Action.AS_CHECK_BOX)
        {
            public void run()
            {
                setSearchMode(searchAction.isChecked());
            }
        };
        
        searchAction.setImageDescriptor(PaletteConstants.SEARCH_IMAGE);
        searchAction.setToolTipText(PaletteLabels.searchToolTip);
        getViewSite().getActionBars().getToolBarManager().add(searchAction);
        
        // Applied before any widget exists; setActivePage and the resize listener read the mode
        // later.
        setCompactMode(PREFERENCES.getBoolean("MireMex.PaletteCompactMode"));

        GridLayout ll = new GridLayout(1, false);
        ll.marginHeight = 0;
        ll.marginWidth = 0;
        ll.horizontalSpacing = 0;
        ll.verticalSpacing = 0;
        ll.marginTop = 0;
        parent.setLayout(ll);
        parent.setBackground(PaletteConstants.COLOR_WHITE);
        
        // Closes the popup shell when the view's composite is disposed, because that shell is not
        // a child of it and would otherwise stay open.
        parent.addDisposeListener(new DisposeListener()
		{
			
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				if(popupShell.getShell() != null && !popupShell.getShell().isDisposed())
				{
					popupShell.getShell().close();
				}
			}
		});
        
        // Decides compactState from the palette's place in the shell. Example: a shell 1000 wide
        // with the palette at x 800 and 180 wide gives leftGap 800 and rightGap 20, so compact is
        // true. A palette within 50 pixels of the full shell width is always compact.
        Listener paletteBarsListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                Composite pageRoot = getPageLayoutRoot();
                Shell shell = pageRoot.getShell();
                Point palleteBounds = pageRoot.getDisplay().map(pageRoot.getParent(), shell, pageRoot.getLocation());
                int shellWidth = shell.getSize().x;
                int leftGap = palleteBounds.x;
                int palleteWidth = pageRoot.getParent().getSize().x;
                int rightGap = shellWidth - leftGap - palleteWidth;
                
                if (shellWidth - palleteWidth < 50)
                    updateCompactState(true);
                else
                updateCompactState(rightGap < leftGap);
            }
        };
        // Attached to the parent's parent so that resizing or moving the area holding the view
        // re-evaluates compact state.
        parent.getParent().addListener(SWT.Resize, paletteBarsListener);
        parent.getParent().addListener(SWT.Move, paletteBarsListener);
        
        searchBar = new Composite(parent, SWT.NONE);
        GridData lc = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        lc.horizontalAlignment = SWT.FILL;
        // The search bar starts collapsed; setSearchMode and closeSearch switch this hint.
        lc.heightHint = 0;
        searchBar.setLayoutData(lc);
        searchBar.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
        GridLayout lcsc = new GridLayout(3, false);
        lcsc.marginHeight = 8;
        lcsc.marginWidth = 5;
        lcsc.horizontalSpacing = 8;
        lcsc.verticalSpacing = 2;
        searchBar.setLayout(lcsc);
        Label cl1 = new Label(searchBar, 1073741824);
        GridData llt = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        llt.horizontalIndent = 4;
        cl1.setLayoutData(llt);
        cl1.setText(PaletteLabels.searchLabel);
        cl1.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
        
        searchText = new Text(searchBar, SWT.NONE);
        lc = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        lc.horizontalAlignment = SWT.FILL;
        searchText.setLayoutData(lc);
        searchText.addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent event)
            {
            }
            
            public void keyPressed(KeyEvent event)
            {
                if (event.keyCode == SWT.ESC)
                {
                    closeSearch();
                }
            }
        });
        // Any non-blank text turns on search mode if it is not already on. Every Page then gets
        // the filter, including an empty one, and the container is relaid out and resized.
        searchText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent event)
            {
                String filter = searchText.getText();
                boolean empty = filter == null || filter.trim().length() == 0;
                if (!empty && !searchAction.isChecked())
                {
                    setSearchMode(true);
                }
                for (Page p : graphicsPages.values())
                {
                    p.search(filter);
                }
                getPageContainer().getParent().layout();
                setMinSize();
            }
        });
        
        Label closeLabel = new Label(searchBar, 1082130432);
        closeLabel.setImage(PaletteConstants.CLOSE_IMAGE);
        closeLabel.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
        closeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        closeLabel.addMouseListener(new MouseListener()
        {
            public void mouseUp(MouseEvent event)
            {
                closeSearch();
            }
            
            public void mouseDown(MouseEvent event)
            {
            }
            
            public void mouseDoubleClick(MouseEvent event)
            {
            }
        });

        // Two columns: the side tab holding the navigation pane and the scroller holding the
        // pages.
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setBackground(PaletteConstants.COLOR_WHITE);
        lc = new GridData();
        lc.grabExcessVerticalSpace = true;
        lc.grabExcessHorizontalSpace = true;
        lc.horizontalAlignment = SWT.FILL;
        lc.verticalAlignment = SWT.FILL;
        mainComposite.setLayoutData(lc);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 0;
        mainComposite.setLayout(layout);
        
        Composite sideTab = new Canvas(mainComposite, SWT.NONE);
        sideTab.setBackground(PaletteConstants.COLOR_WHITE);
        lc = new GridData();
        lc.horizontalAlignment = SWT.FILL;
        lc.verticalAlignment = SWT.FILL;
        lc.grabExcessVerticalSpace = true;
        sideTab.setLayoutData(lc);
        layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        sideTab.setLayout(layout);
        
        navigationPane = new NavigationPane(sideTab, this);
        
        // The popup shell must exist before createContents and before the dispose and resize
        // listeners run, since they all use it.
        popupShell = new PopupShell(this);
        popupShell.createShell();
        
        // Only vertical scrolling; expandHorizontal makes the content always match the scroller's
        // width.
        pageScroller = new ScrolledComposite(mainComposite, SWT.V_SCROLL);

        lc = new GridData();
        lc.horizontalAlignment = SWT.FILL;
        lc.verticalAlignment = SWT.FILL;
        lc.grabExcessHorizontalSpace = true;
        lc.verticalSpan = 2;
        lc.grabExcessVerticalSpace = true;
        lc.horizontalIndent = 0;
        lc.verticalIndent = 0;
        pageScroller.setLayoutData(lc);
        pageContainer = new Composite(pageScroller, SWT.NONE);
        pageScroller.setContent(pageContainer);
        pageScroller.setExpandHorizontal(true);
        pageScroller.setExpandVertical(true);
        pageScroller.getVerticalBar().setIncrement(24);
        // In compact mode the container gets its full computed height so the scroller can scroll
        // it, and one page step equals the visible height. Otherwise the minimum size equals the
        // client area, so nothing scrolls and only the active page fills the space.
        contentResizeListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                popupShell.hideShell();
                Rectangle clientArea = pageScroller.getClientArea();
                Point cont = pageContainer.computeSize(clientArea.width, -1);
                if (isCompactMode())
                {
                    pageContainer.setSize(cont);
                    pageScroller.setMinSize(cont);
                    if (pageScroller.getVerticalBar() != null)
                    {
                        pageScroller.getVerticalBar().setPageIncrement(pageScroller.getClientArea().height);
                    }
                }
                else
                {
                    pageScroller.setMinSize(new Point(clientArea.width, clientArea.height));
                }
                // Setting the page to null and then back forces setActivePage to recompute every
                // page's hints for the new size.
                PalettePage p = activePage;
                setActivePage(null);
                setActivePage(p);
            }
        };
        pageScroller.addListener(SWT.Resize, contentResizeListener);
        pageContainer.setBackground(PaletteConstants.COLOR_WHITE);
        layout = new GridLayout();
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.numColumns = 1;
        pageContainer.setLayout(layout);
        
        // Creates widgets for whatever pages were set before the part control existed.
        createContents();
        pageContainer.layout(true);
        pageContainer.redraw();
        hookKeyListener(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.miremex.core.PaletteView"); //$NON-NLS-1$
    }

    @Override
    public PalettePage getActivePage()
    {
        return activePage;
    }

    /**
     * Recomputes layout hints for each page composite, which holds a title at child 0 and a
     * content container at child 1 whose first child is a ScrolledComposite. It then repaints the
     * navigation and popup buttons and scrolls the navigation pane so the page's button can be
     * seen.
     */
    public void setActivePage(IGraphicsPage page)
    {
        activePage = (PalettePage) page;
        for (Control c : pageContainer.getChildren())
        {
            Object data = c.getData();
            if (data != null && data instanceof PalettePage)
            {
                PalettePage p = (PalettePage) data;
                GridData ldata = (GridData) c.getLayoutData();
                
                // Non-compact: only the active page grabs space and has visible content, with a
                // heightHint of 0 hiding the others. Compact: every page uses its natural height.
                ldata.grabExcessVerticalSpace = !isCompactMode() && getActivePage() == data;
                ldata.heightHint = isCompactMode() || getActivePage() == data ? -1 : 0;
                // Each title's state goes back to default, which clears any hover or press look
                // before the repaint.
                Control title = ((Composite) c).getChildren()[0];
                title.setData(PaletteConstants.STATE_DEFAULT);
                title.redraw();
                Composite contentContainer = (Composite) ((Composite) c).getChildren()[1];
                ScrolledComposite scroll = (ScrolledComposite) contentContainer.getChildren()[0];

                GridData scrolldata = (GridData) scroll.getLayoutData();
                // In non-compact mode the active page's scroller is given the full height of the
                // layout root, so it scrolls inside that space.
                int height = getPageLayoutRoot().computeSize(-1, -1).y;
                scrolldata.heightHint = isCompactMode() || getActivePage() != data ? -1 : height; 

                // Focus goes to the requested page's scroller only when that page is among the
                // page composites; a null page focuses nothing.
                if (p == page)
                {
                    scroll.forceFocus();
                }
                ((GridData) contentContainer.getLayoutData()).heightHint = (isCompactMode()) || (getActivePage() == data) ? -1 : 0;
             }
        }
        for (Control c : navigationPane.getComposite().getChildren())
        {
            c.redraw();
        }
        for (Control c : popupShell.getShelCompositel().getChildren())
        {
            c.redraw();
        }
        // The index stays 0 when the page is null or not in the list, so the first button's
        // position is checked.
        int index = 0;
        for (int i = 0; i < pages.size(); i++)
        {
            if (pages.get(i) == page)
            {
                index = i;
                break;
            }
        }
        GridLayout lm = (GridLayout) navigationPane.getComposite().getLayout();
        Point size = navigationPane.getComposite().getSize();
        int l = (index + 1) * PaletteConstants.PAGE_BUTTON_SIZE;
        int bottom = l + lm.marginTop;
        // Scrolls only when the button's bottom edge falls outside the pane, and never before the
        // pane has a height. Example with a button size of 30, pane height 100, 10 pages and index
        // 5: l is 180, bottom is past 100, and the new index is ceil(6 * (100/30 = 3) / 10) = 2.
        if (bottom <= 0 || bottom > size.y && size.y != 0)
        {
            // size.y / PAGE_BUTTON_SIZE is integer division and happens before the floating
            // division by pages.size().
            index = (int) Math.ceil(1.0 * (index + 1) * (size.y / PaletteConstants.PAGE_BUTTON_SIZE) / pages.size());
            navigationPane.scrollDown(index * PaletteConstants.PAGE_BUTTON_SIZE - l - lm.marginTop);
        }
        pageContainer.layout(true);
        pageContainer.redraw();
    }

    /**
     * For each page it creates a Page, records it in graphicsPages, and adds navigation and popup
     * buttons. It also measures every page name with the dialog font so the popup shell is as wide
     * as the longest name plus 51 pixels.
     */
    public void createContents()
    {
        GC gc = new GC(Display.getCurrent());
        gc.setFont(PaletteConstants.DIALOG_FONT);
        int maxTiteW = 0;

        for (PalettePage p : pages)
        {
            Page pm = new Page(this, p);
            // Put replaces any entry left from a previous build, so rebuilding does not duplicate
            // pages.
            graphicsPages.put(p, pm);
            maxTiteW = Math.max(maxTiteW, gc.textExtent(p.getPageName()).x);
            navigationPane.createPageButton(p);
            popupShell.createPageButton(p);
        }
        // maxTiteW stays 0 for an empty page list, giving a width of 51.
        popupShell.setWidth(maxTiteW + 16 + 35);
        gc.dispose();
        navigationPane.createBottomFiller();
    }

    public Composite getNavigationPane()
    {
        return navigationPane.getComposite();
    }

    /**
     * Paints a page's tab button on a gradient. The active page gets a white fill with top and
     * bottom lines; other pages get a right border with two fainter lines beside it and a top
     * line.
     */
    void paintPageTab(PalettePage page, PaintEvent event, Point size, int alpha)
    {
        Pattern backgroundPattern = new Pattern(event.gc.getDevice(), 0, 0, size.x - 1, size.y - 1, PaletteUtilities.GRAY1, PaletteUtilities.GRAY2);
        event.gc.setBackgroundPattern(backgroundPattern);
        event.gc.fillRectangle(0, 0, size.x - 1, size.y - 1);
        backgroundPattern.dispose();

        if (page == getActivePage())
        {
            event.gc.setBackground(PaletteConstants.COLOR_WHITE);
            event.gc.fillRectangle(0, 0, size.x - 1 + 1, size.y - 1 + 1);

            event.gc.setForeground(PaletteUtilities.LINE_COLOR);
            event.gc.drawLine(0, 0, size.x - 1, 0);
            event.gc.drawLine(0, size.y - 1 + 1, size.x - 1, size.y - 1 + 1);
        }
        else
        {
            // The 256 bit of alpha works as a flag for a white fill; the actual drawing alphas are
            // set below.
            if ((alpha & 256) > 0)
            {
                event.gc.setBackground(ColorConstants.white);
                event.gc.fillRoundRectangle(0, 0, size.x - 1, size.y - 1 + 1, 1, 1);
            }
            event.gc.setForeground(PaletteUtilities.LINE_COLOR);
            event.gc.drawLine(size.x - 1, 0, size.x - 1, size.y - 1);
            
            // Alpha 20 and 55 lines to the left of the border give a soft edge; alpha goes back to
            // 255 before the top line.
            event.gc.setAlpha(20);
            event.gc.drawLine(size.x - 1 - 2, 0, size.x - 1 - 2, size.y - 1);
            event.gc.setAlpha(55);
            event.gc.drawLine(size.x - 1 - 1, 0, size.x - 1 - 1, size.y - 1);
            event.gc.setAlpha(255);

            event.gc.drawLine(0, 0, size.x - 1, 0);
        }
        // The foreground is reset to the widget default so the caller can draw the label text
        // after this.
        event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }

    /**
     * Gives keyboard focus to the active page's scroller using the same child path as
     * setActivePage; before createPartControl, pageContainer is null and nothing happens.
     */
    @Override
    public void setFocus()
    {
        if (pageContainer != null)
        {
            for (Control c : pageContainer.getChildren())
            {
                Object data = c.getData();
                if (data != null && data instanceof PalettePage)
                {
                    if ((PalettePage) data == getActivePage())
                    {
                        ((ScrolledComposite) ((Composite) ((Composite) c).getChildren()[1]).getChildren()[0]).forceFocus();
                    }
                }
            }
        }
    }

    /**
     * Copies the given pages into the list. Before the part control exists it only stores them,
     * and createPartControl builds them later. Afterwards it disposes all page, navigation and
     * popup widgets and rebuilds them.
     */
    protected void setPages(Collection<PalettePage> pages)
    {
        this.pages.clear();
        this.pages.addAll(pages);
        graphicsPages.clear();

        // graphicsPages is already cleared above, so createContents fills it from scratch.
        if (getPageContainer() != null)
        {
        	Utilities.dispose(getPageContainer().getChildren());
        	Utilities.dispose(navigationPane.getComposite().getChildren());
        	Utilities.dispose(popupShell.getShelCompositel().getChildren());
            createContents();
            setMinSize();
            pageContainer.layout(true);
            pageContainer.redraw();
            navigationPane.getComposite().layout(true);
            navigationPane.getComposite().redraw();
        }
    }
    
    /**
     * Ignores pages that are not present. Otherwise it disposes all page widgets, removes the
     * page, and rebuilds the rest.
     */
    protected void removePage(PalettePage page)
    {
        if (pages.contains(page))
        {
        	Utilities.dispose(getPageContainer().getChildren());
        	Utilities.dispose(navigationPane.getComposite().getChildren());
        	Utilities.dispose(popupShell.getShelCompositel().getChildren());
        	
            pages.remove(page);
            graphicsPages.remove(page);

            // Removing the active page switches to the first remaining page, or to null when none
            // remain.
            if (page == getActivePage())
            {
                setActivePage(pages.size() == 0 ? null : pages.get(0));
            }
            
            createContents();
            setMinSize();
            pageContainer.layout(true);
            pageContainer.redraw();
            navigationPane.getComposite().layout(true);
            navigationPane.getComposite().redraw();
        }
    }
    
    /**
     * A read-only view backed by pages, so it reflects later changes to the list.
     */
    public Collection<PalettePage> getPages()
    {
        return Collections.unmodifiableCollection(pages);
    }
    
    /**
     * Rebuilds every widget for the current page list without changing it, then restores focus to
     * the active page. Unlike setPages it does not call setMinSize.
     */
    public void recreateContents()
    {
        for(Control c : getPageContainer().getChildren())
        {
            c.dispose();
        }
        for(Control c : navigationPane.getComposite().getChildren())
        {
            c.dispose();
        }
        for(Control c : popupShell.getShelCompositel().getChildren())
        {
            c.dispose();
        }
        createContents();
        pageContainer.layout(true);
        pageContainer.redraw();
        navigationPane.getComposite().layout(true);
        navigationPane.getComposite().redraw();
        setFocus();
    }

    /**
     * Only stored here; this class never reads it itself.
     */
    public PalettePage getHoveredPage()
    {
    	return hoveredPage;
    }

	public void setHoveredPage(PalettePage page)
	{
		this.hoveredPage = page;
	}

	public boolean isCompactMode() {
		return compactMode;
	}

	/**
	 * Sets only the flag; the layout updates on the next setActivePage or resize.
	 */
	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	/**
	 * Called with null by setSelectedItem, so the activated item lasts only until the next
	 * selection.
	 */
	public void setActivatedItem(IGraphicsItem activatedItem) {
		this.activatedItem = (PaletteItem) activatedItem;
	}
}
