/*
 * Builds a floating search bar over a GIS map's figure canvas: a text field with a painted
 * magnifier button, plus an options panel whose two radio buttons choose a view-only or region
 * search. Each edit is written straight into the map's SearchParameters, and Enter or a mouse
 * release on the button starts a background job with the current query and region flag.
 * initiateComposite must run before show, hideAll or hideOptionsPanel, because those use the
 * panels it creates. The job reference is static, so starting a search from any instance cancels
 * the previous instance's job.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.GISSearchJob;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.layers.ExtendedFigureCanvas;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.SearchParameters;
import com.miremex.ui.EditorStrings;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class GISSearch {

	/**
	 * Shared by the border painters of both panels and by the button fill.
	 */
	public static final Color COLOR_BLUE = Utilities.createSWTColor(0xFF1E90FF);

	private static final int MIN_HEIGHT = 20;
	private static final int BUTTON_WIDTH = 40;
	/**
	 * Button states for the magnifier; painting tests STATE_HOVER as a bit, and STATE_PRESSED (2)
	 * shares no bit with it, so a pressed button draws without the hover overlay.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_HOVER = 1;
	private static final int STATE_PRESSED = 2;
	
	private FigureCanvasViewer viewer;
	private GISMap map;
	private Composite searchPanel;
	private Text searchText;
	private Canvas searchIcon;
	private int buttonState = STATE_NORMAL;
	private Composite optionsPanel;
	private SearchParameters searchParameters;
	/**
	 * Static, so one search job at a time is tracked across all GISSearch objects.
	 */
	private static Job searchJob;

	public GISSearch(GISMap map, FigureCanvasViewer viewer){
		this.map = map;
		this.searchParameters = this.map.getSearchParameters();
		this.viewer = viewer;
	}

	/**
	 * Places the search panel 5 pixels inside the map's top-left corner on screen, and puts the
	 * options panel 1 pixel below it.
	 */
	public void show(){
		searchPanel.setVisible(true);

		PrecisionPoint searchTL = new PrecisionPoint();
		// The origin is converted to absolute coordinates, scaled by the zoom, and then made
		// viewer-relative. For example, an absolute (100, 50) at zoom 2 becomes (200, 100) before
		// the viewer translation and the 5-pixel offset.
		Utilities.convertToAbsolute(searchTL, map);
		double zoom = getViewer()
				.getZoomManager().getZoom();
		if(zoom != 1)
			searchTL.scale(zoom);
		getViewer().translateToRelative(searchTL);
		searchTL.translate(5, 5);

		Point tl = searchTL.getSWTPoint();
		searchPanel.setLocation(tl);
		optionsPanel.setLocation(tl.x, tl.y + searchPanel.getSize().y + 1);
	}

	public void hideAll() {
		searchPanel.setVisible(false);
		optionsPanel.setVisible(false);
	}

	public void hideOptionsPanel() {
		optionsPanel.setVisible(false);
	}
	
	private FigureCanvasViewer getViewer(){
		return viewer;
	}

	public void initiateComposite(){
		final ExtendedFigureCanvas editPartsViewer = getViewer().getFigureCanvas();
		final Display display = Display.getDefault();
		final Color whiteColor = display.getSystemColor(SWT.COLOR_WHITE);
		
		searchPanel = new Composite(editPartsViewer, SWT.NONE);
		searchPanel.setBackground(whiteColor);
		searchPanel.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent event) {
				Rectangle clientArea = searchPanel.getClientArea();
				event.gc.setForeground(COLOR_BLUE);
				event.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});
		
		// NO_FOCUS keeps the field from taking focus by default; the radio handlers call
		// forceFocus to give it focus again.
		searchText = new Text(searchPanel, SWT.NO_FOCUS);
		searchText.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_IBEAM));
		searchText.setText("");
		// The field is half the map's width, capped at 400: a 600-wide map gives 300, and a
		// 1000-wide map gives 400.
		int w = Math.min((int)map.getWidth() / 2, 400);
		Point sizeSearchText = searchText.computeSize(w, SWT.DEFAULT, true);
		// The row is at least MIN_HEIGHT tall, and the text is centred in it: a 16-pixel field in
		// a 20-pixel row sits at y = (20 - 16) / 2 + 1 = 3.
		int h = Math.max(sizeSearchText.y, MIN_HEIGHT);
		searchText.setSize(sizeSearchText);
		searchText.setLocation(2, (h - sizeSearchText.y)/2 + 1);

		// The field starts at x = 2 and the button follows it, so 3 extra pixels leave room for
		// the left margin and 1-pixel right border. The extra 2 in height gives a 1-pixel border
		// above and below the button, which is placed at y = 1.
		int panelw = searchText.getSize().x + BUTTON_WIDTH + 3;
		int panelh = h + 2;
		searchPanel.setSize(panelw, panelh);
		
		searchText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent event) {
				// Keeps the query in SearchParameters in step with the field, since startSearch
				// reads the query from there rather than from the widget.
				searchParameters.setSearchQuery(searchText.getText());
			}
		});

		searchText.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent event) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
					startSearch();
				}
			}
		});

		searchText.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Clicking the field reveals the options; only hideAll or hideOptionsPanel hides
				// them again.
				optionsPanel.setVisible(true);
			};
		});
		
		
		searchIcon = new Canvas(searchPanel, SWT.DOUBLE_BUFFERED);
		searchIcon.setSize(BUTTON_WIDTH, h);
		searchIcon.setLocation(searchText.getLocation().x + searchText.getSize().x, 1);
		searchIcon.setCursor(MireMexCursors.GE_NORMAL);

		searchIcon.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent event) {	
			}

			@Override
			public void mouseExit(MouseEvent event) {
				buttonState = STATE_NORMAL;
				searchIcon.redraw();
			}

			@Override
			public void mouseEnter(MouseEvent event) {
				buttonState = STATE_HOVER;
				searchIcon.redraw();
			}
		});

		searchIcon.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent event) {
				Rectangle iconArea = searchIcon.getClientArea();
				event.gc.setAntialias(SWT.ON);
				event.gc.setBackground(COLOR_BLUE);
				event.gc.fillRectangle(0, 0, iconArea.width, iconArea.height);

				event.gc.setLineCap(SWT.CAP_ROUND);
				event.gc.setLineWidth(2);
				event.gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
				event.gc.setBackground(COLOR_BLUE);

				// magnifier glyph: handle line plus lens circle, slightly offset from center
				final int gapx = -1, gapy = -2;
				int radius = 4;
				int len = radius + 3;
				int cx = iconArea.width/2 + gapx, cy = iconArea.height/2 + gapy;
				event.gc.drawLine(cx, cy, cx + len, cy + len);
				event.gc.fillOval(cx - radius, cy - radius, 2*radius, 2*radius);
				event.gc.drawOval(cx - radius, cy - radius, 2*radius, 2*radius);
				// A white fill at alpha 50 lightens the whole button while the pointer is over it.
				if((buttonState & STATE_HOVER) != 0){
					event.gc.setAlpha(50);
					event.gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
					event.gc.fillRectangle(-1, -1, iconArea.width+1, iconArea.height+1);
				}
			}
		});
		
		searchIcon.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				buttonState = STATE_PRESSED;
				searchIcon.redraw();
			};
			
			// Returns to the hover look, because the pointer is still over the button, and then
			// searches.
			public void mouseUp(MouseEvent e) {
				buttonState = STATE_HOVER;
				searchIcon.redraw();
				startSearch();
			};
			
		});
		
		optionsPanel = new Composite(editPartsViewer, SWT.NONE);
		optionsPanel.setVisible(false);
		optionsPanel.setLayout(new GridLayout(2, false));
		optionsPanel.setBackground(whiteColor);

		optionsPanel.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent event) {
				Rectangle clientArea = optionsPanel.getClientArea();
				event.gc.setForeground(COLOR_BLUE);
				event.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});
		
		Composite rightPanel = new Composite(optionsPanel, SWT.NONE);
		rightPanel.setBackground(whiteColor);
		
		GridData rpGridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		rpGridData.verticalIndent = 0;
		rightPanel.setLayoutData(rpGridData);
		
		GridLayout rpLayout = new GridLayout(2, false);
		rpLayout.marginHeight = 0;
		rpLayout.marginTop = 0;
		rightPanel.setLayout(rpLayout);


		Button getInViewOnlyButton = new Button(rightPanel, SWT.RADIO);
		getInViewOnlyButton.setBackground(whiteColor);
		getInViewOnlyButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		getInViewOnlyButton.setText(EditorStrings.inViewOnlyLabel);
		// The initial radio choice mirrors the stored region flag.
		getInViewOnlyButton.setSelection(!searchParameters.isRegion());
		
		getInViewOnlyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selection events fire for the radio being cleared as well, so only the newly
				// selected button writes the flag.
				if(((Button) e.widget).getSelection())
					searchParameters.setRegion(false);
				// Returns focus to the text field, so Enter still starts a search after a radio
				// click.
				searchText.forceFocus();
			};
		});
		
		Button selectRegionButton = new Button(rightPanel, SWT.RADIO);
		selectRegionButton.setBackground(whiteColor);
		selectRegionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		selectRegionButton.setText(EditorStrings.selectRegionLabel);
		selectRegionButton.setSelection(searchParameters.isRegion());
		
		selectRegionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(((Button) e.widget).getSelection())
					searchParameters.setRegion(true);
				searchText.forceFocus();
			};
		});
		
		Point sizeOptionsPanel = optionsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The options panel is at least as wide as the text field's right edge. If the icon sits
		// at x = 302 and the computed width is 180, the panel gets width 302.
		int optionsPanelW = Math.max(searchIcon.getLocation().x, sizeOptionsPanel.x);
		optionsPanel.setSize(optionsPanelW, sizeOptionsPanel.y);

		// Positions both panels once they exist.
		show();
	}

	public void dispose(){
		disposeControl(searchPanel);
		disposeControl(optionsPanel);
	}

	/**
	 * The null check lets dispose run even if initiateComposite never did.
	 */
	private void disposeControl(Control control){
		if(control != null && !control.isDisposed()){
			control.dispose();
		}
	}

	private void startSearch(){
		// A running job is cancelled before the query is checked, so an empty query stops the
		// current search without starting a new one.
		cancelSearch();
		String searchText = searchParameters.getSearchQuery();
		if(searchText == null || searchText.length() == 0)
			return;
		// The job's display name combines the localized job strings with the query.
		searchJob = new GISSearchJob(EditorStrings.searchJobName 
				+ " " + EditorStrings.searchJobQueryPrefix + " " + searchText, map, searchText, searchParameters.isRegion());
		searchJob.schedule();
	}
	
	private void cancelSearch(){
		if(searchJob != null)
			searchJob.cancel();
	}

}
