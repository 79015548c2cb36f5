package com.miremex.graphicaleditor;

import com.miremex.actions.level.CreateLevelAction;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.ElementCreator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A levels control that is docked at the right-bottom corner of an Active Object Class editor. The
 * panel contains a toggle button and a list of levels with their visibility buttons.
 */
public class LevelControl {
	/** A common style of the custom widgets and containers (double buffered, no focus; transparent on Windows). */
	private static int compositeStyle = SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS;

	/** Height of a level row. */
	private static final int ROW_HEIGHT = 24;

	/** Maximum width of a level name label (if needed, names are collapsed with '...' inside). */
	private static final int MAX_LABEL_WIDTH = 250;

	/** A background color for a button under hover of the mouse pointer. */
	private static final Color hoverColor = new Color(null, 180, 210, 240);

	/** A background color for under a clicking button. */
	private static final Color clickColor = new Color(null, 145, 175, 205);

	/** A background color for the active level row. */
	private static final Color currentLevelColor = new Color(null, 210, 210, 210);

	/** A border color of controls and widget components. */
	private static final Color borderColor = new Color(null, 100, 100, 100);

	/** A color of the border of the current level row. */
	private static final Color currentLevelLineColor = new Color(null, 150, 150, 150);

	/** Default font used in the control. */
	private static final Font defaultFont = JFaceResources.getDefaultFont();

	/** Bold font used for displaying the current level name. */
	private static final Font boldFont;
	static {
		// getFontData returns copies, so making them bold here does not change the shared default
		// font.
		FontData[] fontData = defaultFont.getFontData();
		for (FontData fd : fontData) {
			fd.setStyle(SWT.BOLD);
		}
		// Bold is used for measuring every level label as well as drawing the current one, so a
		// name does not outgrow its width once its level becomes current.
		boldFont = new Font(Display.getCurrent(), fontData);
	}

	/** Flag of the OS used for proper drawing and selection of UI components. */
	private static final boolean isWindows = Platform.OS_WIN32.equals(Platform.getOS());

	static {
		// This block must stay below isWindows, since static initializers run in source order and
		// the flag would still be false here otherwise.
		if (isWindows) {
			compositeStyle |= SWT.TRANSPARENT;
		}
	}

	/** Active Object Class with the levels being managed. */
	private ActiveObjectClass objectClass;

	/** The root container of the level view panel (either the toggle button or the levels list is visible). */
	private Composite rootComposite;

	/** A composite panel that contains the button for adding new level as well as all levels. */
	private Composite levelsComposite;

	/** A parent composite that we attach a resize listener to. */
	private Composite parentComposite;

	/** We can be in a collapsed mode where only a button (toggle) is shown at the right-bottom corner. */
	private boolean collapsed = true;

	/** A list of composite elements for each existing level row. */
	private List<Composite> levelRows = new ArrayList<>();

	/** To update the panel when the business logic is changed during editing actions. */
	private PropertyChangeListener modelListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Label width and truncation are worked out once, when a row is created, so a rename
			// has to rebuild the rows.
			if ("Name".equals(evt.getPropertyName()) && evt.getSource() instanceof Level) {
				rebuildLevels(objectClass);
			} else if (evt.getSource() == objectClass) {
				// && binds tighter than ||, so each of the first two event names is paired with
				// its own Level test; any order change rebuilds, whatever moved.
				if ("Child added".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Level
						|| "Child removed".equals(evt.getPropertyName()) && evt.getOldValue() instanceof Level
						|| "Children order changed".equals(evt.getPropertyName())) {
					rebuildLevels(objectClass);
				}
			}
		}
	};

	/** A custom widget drawn as a button that creates a new level. */
	private Canvas addButton;

	/** Editor of the Active Object Class (may be null). */
	private ActiveObjectClassEditor editor;

	/** The minimum size of the widget in the collapsed state (just the toggle button). */
	private int toggleWidth;

	/** An expand/collapse toggle button. */
	private Canvas toggleButton;

	/** Map of selected model elements on each level (it's needed for a proper level switch if the selection is active). */
	private Map<Level, List<AbstractModelElement>> selectionByLevel = new HashMap<>();

	/**
	 * Redraws the control and all its descendants.
	 */
	private static void redrawTree(Control control) {
		control.redraw();
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			for (Control item : composite.getChildren()) {
				redrawTree(item);
			}
		}
	}

	/**
	 * The panel starts collapsed, so the level rows and the model listener are normally created on
	 * the first expand in setCollapsed, not here.
	 */
	public void createControl(ActiveObjectClassEditor editor, final Composite parent, final ActiveObjectClass aoc) {
		this.editor = editor;
		this.parentComposite = parent;
		this.objectClass = aoc;

		rootComposite = new Composite(parent, compositeStyle);
		if (!isWindows) {
			rootComposite.setBackground(ColorConstants.white);
		}
		// On Windows the expanded panel is drawn as a translucent white box (alpha 170) with a
		// faint border (alpha 80), so the editor content shows through.
		rootComposite.addPaintListener(e -> {
			if (!collapsed) {
				if (isWindows) {
					e.gc.setAlpha(170);
				}
				Rectangle clientArea = rootComposite.getClientArea();
				e.gc.setBackground(ColorConstants.white);
				e.gc.fillRectangle(clientArea);
				if (isWindows) {
					e.gc.setAlpha(80);
					e.gc.setForeground(ColorConstants.black);
				} else {
					e.gc.setForeground(ColorConstants.gray);
				}

				// Width and height minus one keep the right and bottom border lines inside the
				// client area.
				e.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});
		// Keeps the panel anchored to the parent's bottom-right corner when the parent resizes.
		this.parentComposite.addListener(SWT.Resize, e -> updateLocation());

		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 0;
		// Elsewhere the 1-pixel margin keeps the children off the border drawn by the paint
		// listener.
		layout.marginWidth = isWindows ? 0 : 1;
		layout.marginHeight = isWindows ? 0 : 1;
		rootComposite.setLayout(layout);

		createToggleButton();
		if (!collapsed) {
			buildLevelsPanel(aoc);
		}

		rootComposite.layout();
		rootComposite.pack();
	}

	/**
	 * Creates the levels panel with the add level button and the level rows, and starts listening to model changes.
	 */
	private void buildLevelsPanel(final ActiveObjectClass aoc) {
		levelsComposite = new Composite(rootComposite, compositeStyle);
		// Children are laid out in z-order, so moving the panel above the toggle keeps the toggle
		// as the bottom row.
		levelsComposite.moveAbove(toggleButton);
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		levelsComposite.setLayout(layout);
		levelsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

		createAddButton(aoc);

		rebuildLevels(aoc);

		// The listener is added only once, because this method runs only while levelsComposite is
		// null; it is removed when the root is disposed.
		aoc.addPropertyChangeListener(modelListener);
		rootComposite.addDisposeListener(e -> detachListeners());
	}

	/**
	 * Removes the listener from the {@link ActiveObjectClass} under edit and forgets the stored selections.
	 */
	private void detachListeners() {
		objectClass.removePropertyChangeListener(modelListener);
		selectionByLevel.clear();
	}

	/**
	 * A custom UI widget for creation of new levels. It is drawn as an in-place list item, similar to other levels:
	 * a plus sign and the text of the button.
	 */
	private void createAddButton(final ActiveObjectClass objectClass) {
		addButton = new Canvas(levelsComposite, compositeStyle);
		addHoverListeners(addButton, addButton);
		String addText = GraphicalEditorMessages.addLevelText;
		GC gc = new GC(Display.getCurrent());
		gc.setFont(defaultFont);
		Point textExtent = gc.textExtent(addText);
		gc.dispose();
		// Text starts past a ROW_HEIGHT-wide square for the plus sign: 24 + 3 = 27 pixels from the
		// left, with 6 more pixels after the text.
		int areaWidth = ROW_HEIGHT + 3; // offset of the text from the left border
		int width = areaWidth + textExtent.x + 6;
		int height = Math.max(ROW_HEIGHT, textExtent.y);
		GridData gridData = new GridData();
		gridData.heightHint = height;
		gridData.minimumWidth = width;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// A -1 indent overlaps the neighbour's border by one pixel, so adjacent lines are not
		// doubled.
		gridData.verticalIndent = -1;
		addButton.setLayoutData(gridData);
		addButton.addPaintListener(e -> {
			Rectangle clientArea = addButton.getClientArea();
			ControlState state = getState(addButton);
			if (!isWindows) {
				e.gc.setBackground(ColorConstants.white);
				fillBackground(e, clientArea);
			}

			if (state != ControlState.NONE) {
				e.gc.setBackground(state == ControlState.OVER ? hoverColor : clickColor);
				fillBackground(e, clientArea);
			}
			e.gc.setForeground(ColorConstants.gray);
			int yOffset = isWindows ? 0 : 1;
			e.gc.drawLine(0, yOffset, clientArea.width, yOffset);
			e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);

			// Twelve vertices outline a plus with arms 2 pixels from the axis and 6 pixels long,
			// centred at (12, height / 2); for a 24-pixel row the top edge runs from (10, 6) to
			// (14, 6).
			int oX = ROW_HEIGHT / 2, oY = clientArea.height / 2, size = 2, thickness = 6;
			int[] plusPoints = new int[] {
					-size, -thickness, size, -thickness, size, -size, thickness, -size,
					thickness, size, size, size, size, thickness, -size, thickness,
					-size, size, -thickness, size, -thickness, -size, -size, -size
					};
			for (int i = 0; i < plusPoints.length / 2; i++) {
				plusPoints[2 * i] = plusPoints[2 * i] + oX;
				plusPoints[2 * i + 1] = plusPoints[2 * i + 1] + oY;
			}

			// Only the hover state turns the plus green; while pressed it stays white.
			e.gc.setBackground(addButton.getData() == ControlState.OVER ? ColorConstants.green : ColorConstants.white);
			e.gc.fillPolygon(plusPoints);
			e.gc.drawPolygon(plusPoints);

			// draw text
			e.gc.setForeground(ColorConstants.black);
			int textY = (clientArea.height - textExtent.y) / 2;
			e.gc.setFont(defaultFont);
			e.gc.drawText(addText, areaWidth, textY, true);
		});
		addButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// With no editor, as in main, a click does nothing.
				if (editor != null) {
					CreateLevelAction action = new CreateLevelAction(objectClass);
					action.setActiveEditor(action, editor);
					action.run();
				}
			}
		});
	}

	private void fillBackground(PaintEvent e, Rectangle clientArea) {
		// On Windows one pixel is left at each side, so the root's translucent border stays
		// visible.
		e.gc.fillRectangle(isWindows ? 1 : 0, 0, isWindows ? clientArea.width - 2 : clientArea.width, clientArea.height);
	}

	/**
	 * Creates toggle button that can collapse and expand the widget (by showing or hiding the rows panel).
	 */
	private void createToggleButton() {
		toggleButton = new Canvas(rootComposite, compositeStyle);
		if (!isWindows) {
			toggleButton.setBackground(ColorConstants.white);
		}
		String toggleTextShort = GraphicalEditorMessages.levelsToggleText;
		String toggleText = toggleTextShort;
		int margin = 18;
		GC gc = new GC(Display.getCurrent());
		gc.setFont(defaultFont);
		Point textExtent = gc.textExtent(toggleText);
		gc.dispose();
		// The collapsed width is 18 for the arrow area, 6 padding and the text width; it is stored
		// to be restored on collapse.
		int width = margin + 6 + textExtent.x;
		toggleWidth = width;

		GridData gridData = new GridData();
		gridData.heightHint = Math.max(margin, textExtent.y);
		gridData.minimumWidth = width;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalIndent = -1;
		// Collapsed, the toggle has a fixed width; expanded, SWT.DEFAULT lets it stretch to the
		// width of the level rows.
		gridData.widthHint = collapsed ? width : SWT.DEFAULT;
		toggleButton.setLayoutData(gridData);
		addHoverListeners(toggleButton, toggleButton);
		toggleButton.addPaintListener(e -> {
			Rectangle clientArea = toggleButton.getClientArea();
			ControlState state = getState(toggleButton);
			if (state != ControlState.NONE) {
				e.gc.setBackground(state == ControlState.OVER ? hoverColor : clickColor);
				if (collapsed) {
					e.gc.fillRectangle(clientArea);
					e.gc.setForeground(clickColor);
					e.gc.drawRectangle(0, 1, clientArea.width - 1, clientArea.height - 2);
				} else {
					fillBackground(e, clientArea);
				}
			}

			e.gc.setAntialias(SWT.ON);
			e.gc.setForeground(ColorConstants.black);
			e.gc.setBackground(ColorConstants.darkGray);
			int textY = (clientArea.height - textExtent.y) / 2;
			String str = collapsed ? toggleText : toggleTextShort;
			e.gc.setFont(defaultFont);
			// The text is right-aligned, ending margin pixels from the right edge so the arrow
			// fits after it.
			e.gc.drawText(str, clientArea.width - margin - textExtent.x, textY, true);

			e.gc.setBackground(ColorConstants.white);
			// With w = h = 3 the four points form a 6×6 shape centred margin / 2 = 9 pixels from
			// the right edge; a second copy is drawn 2 pixels up and left.
			int w = 3, h = 3, cy = clientArea.height / 2 + 1, cx = clientArea.width - margin / 2;
			int[] triangle = new int[] { cx - w, cy - h, cx + w, cy - h, cx + h, cy + h, cx - w, cy + h };
			e.gc.fillPolygon(triangle);
			e.gc.drawPolygon(triangle);
			
			for (int i = 0; i < triangle.length / 2; i++) {
				triangle[2 * i + 1] -= 2;
				triangle[2 * i] -= 2;
			}

			e.gc.fillPolygon(triangle);
			e.gc.drawPolygon(triangle);
		});
		toggleButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setCollapsed(!collapsed);
			}
		});
	}

	private void setCollapsed(boolean b) {
		// The bottom-right corner is read before pack changes the size, and restored afterwards,
		// so the panel grows up and to the left.
		Point loc = getLocation();

		collapsed = b;
		if (levelsComposite == null) {
			buildLevelsPanel(objectClass);
		}
		levelsComposite.setVisible(!collapsed);
		((GridData) levelsComposite.getLayoutData()).exclude = collapsed;
		((GridData) toggleButton.getLayoutData()).widthHint = collapsed ? toggleWidth : SWT.DEFAULT;
		rootComposite.layout(true);
		rootComposite.pack();
		setLocation(loc);
	}

	/**
	 * Receiving a list of levels from the AOC, drawing them as rows in canvases.
	 * Also there is a button at the end of the list, that can create more levels.
	 */
	private void rebuildLevels(final ActiveObjectClass aoc) {
		// Only the level rows are disposed; the add button is kept and stays below the new rows.
		levelRows.forEach(Composite::dispose);
		levelRows.clear();
		rootComposite.layout(true);

		for (Level level : aoc.getLevels()) {
			createLevelRow(aoc, level);
		}

		rootComposite.layout(true);
		rootComposite.pack();
		updateLocation();
	}

	/**
	 * Returns the bottom-right corner, not the top-left, matching setLocation(int, int).
	 */
	public Point getLocation() {
		Point size = rootComposite.getSize();
		Point location = rootComposite.getLocation();
		location.x += size.x;
		location.y += size.y;
		return location;
	}

	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}

	/**
	 * Uses the current size, so call it after pack, or the corner will be off.
	 */
	public void setLocation(int right, int bottom) {
		Point size = rootComposite.getSize();
		rootComposite.setLocation(right - size.x, bottom - size.y);
	}

	/**
	 * Possible states of the controls of the level panel.
	 */
	private static enum ControlState {
		NONE, CLICK, OVER;

		/**
		 * Updating of the state data, repaint if it is changed.
		 */
		public void applyTo(Control control) {
			// Comparing by identity skips redraws when the state is unchanged; the whole subtree
			// is redrawn because child canvases paint from the row's state too.
			if (control.getData() != this) {
				control.setData(this);
				redrawTree(control);
			}
		}
	}

	private ControlState getState(Control control) {
		// Controls whose data was never set count as NONE.
		return control.getData() instanceof ControlState ? (ControlState) control.getData() : ControlState.NONE;
	}

	/**
	 * Creation of a level row that consists of the 3 visibility buttons and
	 * a level name label; a click on the row makes the level current.
	 */
	private void createLevelRow(final ActiveObjectClass objectClass, final Level level) {
		final Composite composite = new Composite(levelsComposite, compositeStyle);
		if (!isWindows) {
			rootComposite.setBackground(ColorConstants.white);
		}
		levelRows.add(composite);
		// Keeps the add button after the newest row.
		addButton.moveBelow(composite);
		GridData compositeGridData = new GridData();
		compositeGridData.grabExcessHorizontalSpace = true;
		compositeGridData.grabExcessVerticalSpace = true;
		compositeGridData.horizontalAlignment = SWT.FILL;
		compositeGridData.minimumHeight = ROW_HEIGHT;
		composite.setLayoutData(compositeGridData);

		GridLayout levelGridLayout = new GridLayout(4, false);
		levelGridLayout.marginWidth = 0;
		levelGridLayout.marginHeight = 0;
		levelGridLayout.marginRight = 2;
		levelGridLayout.marginLeft = 4;
		levelGridLayout.horizontalSpacing = 1;
		composite.setLayout(levelGridLayout);

		composite.addPaintListener(e -> {
			Rectangle clientArea = composite.getClientArea();
			ControlState state = getState(composite);
			if (!isWindows) {
				e.gc.setBackground(ColorConstants.white);
				fillBackground(e, clientArea);
			}
			if (objectClass.getCurrentLevel() == level) {
				e.gc.setBackground(currentLevelColor);
				fillBackground(e, clientArea);
				e.gc.setForeground(currentLevelLineColor);
				if (isWindows) {
					e.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
				} else {
					int y = clientArea.height - 1;
					e.gc.drawLine(0, 0, clientArea.width, 0);
					e.gc.drawLine(0, y, clientArea.width, y);
				}
			}
			if (state != ControlState.NONE) {
				e.gc.setBackground(hoverColor);
				fillBackground(e, clientArea);
				e.gc.setForeground(clickColor);
				// Starting at -1 with width + 3 pushes the left and right edges outside the client
				// area, so only the top and bottom lines show.
				e.gc.drawRectangle(-1, 0, clientArea.width + 3, clientArea.height - 1);
			}
		});
		createVisibilityButton(composite, level, LevelVisibilityEnum.ALWAYS_SHOW);
		createVisibilityButton(composite, level, LevelVisibilityEnum.DIM_NON_CURRENT);
		createVisibilityButton(composite, level, LevelVisibilityEnum.HIDE_NON_CURRENT);
		int marginWidth = 5;
		final Canvas canvas = new Canvas(composite, compositeStyle);
		String text = level.getName();
		GC gc = new GC(Display.getCurrent());
		gc.setFont(boldFont);
		// Letters with ascenders and descenders are added so the height fits the tallest glyphs
		// even when the name has none.
		int textHeight = gc.textExtent("AJbdfgjklpqty" + text).y;
		int textWidth = gc.textExtent(text).x;
		int segment = 8;
		String postfix = "...";
		String originalText = level.getName();
		// Truncation keeps the last 8 characters and shortens the head one character at a time.
		// For a 40-character name, the first try is 28 + "..." + 8 = 39 characters. It stops once
		// the text fits in 250 pixels or shrinks to 14 characters; names of 14 characters or fewer
		// are never cut.
		int pos = originalText.length() - postfix.length() - segment;
		while (text.length() > postfix.length() + segment + 3 && textWidth > MAX_LABEL_WIDTH) {
			String tail = originalText.substring(originalText.length() - segment);
			String head = originalText.substring(0, pos - 1);
			text = new StringBuilder().append(head).append(postfix).append(tail).toString();
			pos--;
			textWidth = gc.textExtent(text).x;
		}
		gc.dispose();
		// The label is drawn at x = 5 inside the canvas, so its width hint adds that offset to the
		// text width.
		int w = textWidth + marginWidth;
		final String name = text;
		canvas.addPaintListener(e -> {
			if (!isWindows) {
				e.gc.setBackground(ColorConstants.white);
				if (objectClass.getCurrentLevel() == level) {
					e.gc.setBackground(currentLevelColor);
				}
				ControlState rowState = getState(composite);
				ControlState textState = getState(canvas);
				if (rowState != ControlState.NONE || textState != ControlState.NONE) {
					e.gc.setBackground(hoverColor);
				}
				Rectangle clientArea = canvas.getClientArea();
				e.gc.fillRectangle(clientArea);
			}
			e.gc.setAntialias(SWT.ON);
			e.gc.setFont(objectClass.getCurrentLevel() == level ? boldFont : defaultFont);
			e.gc.drawText(name, marginWidth, 0, true);
		});
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = marginWidth;
		gridData.widthHint = w;
		gridData.heightHint = textHeight;
		canvas.setLayoutData(gridData);

		addHoverListeners(composite, composite);
		// Hovering the name highlights the whole row, not just the label.
		addHoverListeners(canvas, composite);
		MouseAdapter listener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				Level currentLevel = objectClass.getCurrentLevel();
				// Clicking the current level does nothing, so its stored selection is left as it
				// is.
				if (level != currentLevel) {
					objectClass.setCurrentLevel(level);
					redrawTree(levelsComposite);
					if (editor != null) {
						Collection selection = editor.getViewer().getSelectedElements();
						// Each level keeps one reusable list. A null current level is stored under
						// the null key, which HashMap permits.
						selectionByLevel.putIfAbsent(currentLevel, new ArrayList<>());
						selectionByLevel.putIfAbsent(level, new ArrayList<>());
						List<AbstractModelElement> current = selectionByLevel.get(currentLevel);
						current.clear();
						current.addAll(selection);
						List<AbstractModelElement> newSelection = selectionByLevel.get(level);
						// Elements deleted since the list was saved are dropped before they are
						// selected.
						removeDetachedElements(newSelection);

						editor.setSelectionToElements(newSelection, true);
					}
				}
			}
		};
		canvas.addMouseListener(listener);
		composite.addMouseListener(listener);
	}

	/**
	 * Removes the elements that are no longer contained in their parent from the list.
	 */
	private void removeDetachedElements(List<AbstractModelElement> list) {
		// Removing through the iterator avoids ConcurrentModificationException while scanning.
		for (Iterator<AbstractModelElement> iterator = list.iterator(); iterator.hasNext();) {
			AbstractModelElement element = iterator.next();
			AbstractModelElement parent = element.getParent();
			// An element is kept only if its parent is an IContainer that still lists it among its
			// children.
			if (!(parent instanceof IContainer) || !((IContainer) parent).getChildren().contains(element)) {
				iterator.remove();
			}
		}
	}

	private void createVisibilityButton(final Composite composite, final Level level, final LevelVisibilityEnum visibility) {
		Canvas canvas = new Canvas(composite, compositeStyle);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		gridData.widthHint = 18;
		gridData.heightHint = 17;
		canvas.setLayoutData(gridData);
		addHoverListeners(canvas, canvas);
		String tip = "";
		switch (visibility) {
		case ALWAYS_SHOW: tip = GraphicalEditorMessages.alwaysShowTooltip; break;
		case DIM_NON_CURRENT: tip = GraphicalEditorMessages.dimNonCurrentTooltip; break;
		case HIDE_NON_CURRENT: tip = GraphicalEditorMessages.hideNonCurrentTooltip; break;
		default: break;
		}
		canvas.setToolTipText(tip);
		canvas.addPaintListener(e -> {
			Rectangle clientArea = canvas.getClientArea();
			ControlState state = getState(canvas);
			ControlState rowState = getState(composite);
			if (!isWindows) {
				e.gc.setBackground(ColorConstants.white);
				if (objectClass.getCurrentLevel() == level) {
					e.gc.setBackground(currentLevelColor);
				}
				if (rowState != ControlState.NONE || state != ControlState.NONE) {
					e.gc.setBackground(hoverColor);
				}
				e.gc.fillRectangle(clientArea);
			}
			e.gc.setAntialias(SWT.ON);

			Color color = ColorConstants.gray;
			if (visibility == LevelVisibilityEnum.ALWAYS_SHOW) {
				color = ColorConstants.black;
			}

			e.gc.setForeground(color);
			int cx = clientArea.width / 2, cy = clientArea.height / 2, size = 8, thin = 2, offset = 5, angle = 40, range = 100;
			// The eye is two arcs of a 15×16 ellipse: the first spans 40° to 140° of a circle 5
			// pixels lower, the second 220° to 320° of a circle 5 pixels higher.
			e.gc.drawArc(cx - size, cy - size + offset, size * 2 - 1, size * 2, angle, range);
			e.gc.drawArc(cx - size, cy - size - offset, size * 2 - 1, size * 2, angle + 180, range);

			Path path = new Path(null);
			// The pupil is a circle 4 pixels across, shifted half a pixel left to sit between the
			// arcs.
			path.addArc(cx - thin - 0.5f, cy - thin, 2 * thin, 2 * thin, 0, 360);
			if (visibility == LevelVisibilityEnum.ALWAYS_SHOW) {
				e.gc.setBackground(ColorConstants.gray);
				e.gc.fillPath(path);
			}
			e.gc.drawPath(path);
			path.dispose();

			if (visibility == LevelVisibilityEnum.HIDE_NON_CURRENT) {
				e.gc.setForeground(ColorConstants.red);
				int sizeCross = 5;
				// A red diagonal 10 pixels long across the eye marks the hide mode.
				e.gc.drawLine(cx - sizeCross, cy + sizeCross, cx + sizeCross, cy - sizeCross);
			}

			e.gc.setForeground(rowState == ControlState.NONE && level != objectClass.getCurrentLevel() ? ColorConstants.gray
					: borderColor);
			// The frame marks the level's selected mode and also any button under the pointer.
			if (visibility == level.getVisibility() || state != ControlState.NONE) {
				e.gc.drawRoundRectangle(0, 0, clientArea.width - 1, clientArea.height - 1, 4, 4);
			}
		});
		addHoverListeners(canvas, composite);
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				level.setVisibility(visibility);
				// This listener is added after the hover listeners, which run first and set OVER
				// on mouse up. Resetting to NONE here drops the hover frame.
				ControlState.NONE.applyTo(canvas);
			}
		});
	}

	/**
	 * Handling color changes depending on the state: hover or pressed mouse.
	 */
	private void addHoverListeners(Control control, final Control target) {
		control.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) { }

			@Override
			public void mouseExit(MouseEvent e) {
				ControlState.NONE.applyTo(target);
			}

			@Override public void mouseEnter(MouseEvent e) {
				ControlState.OVER.applyTo(target);
			}
		});
		control.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// After a click the pointer is still over the control, so it returns to the hover
				// state.
				ControlState.OVER.applyTo(target);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				ControlState.CLICK.applyTo(target);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) { }
		});
	}

	public void updateLocation() {
		Rectangle clientArea = parentComposite.getClientArea();
		// Leaves a 2-pixel gap from the parent's right and bottom edges.
		setLocation(clientArea.width - 2, clientArea.height - 2);
	}

	// dev test
	public static void main(String[] args) {
		Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setSize(600, 500);
		shell.setBackground(ColorConstants.white);
		shell.setBackgroundImage(new Image(null, "../com.miremex.test/files/ge-grid.png"));

		ActiveObjectClass aoc = new ActiveObjectClass();

		Level level = (Level) ElementCreator.createElement(Level.class, aoc);
		aoc.addModelElement(ElementCreator.createElement(Level.class, aoc));
		aoc.addModelElement(level);
		aoc.addModelElement(ElementCreator.createElement(Level.class, aoc));
		aoc.addModelElement(ElementCreator.createElement(Level.class, aoc));
		aoc.addModelElement(ElementCreator.createElement(Level.class, aoc));
		aoc.addModelElement(ElementCreator.createElement(Level.class, aoc));
		aoc.setCurrentLevel(level);

		LevelControl control = new LevelControl();
		// A null editor leaves the add button and level selection restore inactive in this test
		// window.
		control.createControl(null, shell, aoc);

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();

	}
}
