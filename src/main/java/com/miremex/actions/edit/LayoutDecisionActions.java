/*
 * Builds a submenu of six layout choices for a decision element. A static block fills label and
 * icon tables indexed by the layout constants. The constructor adds one LayoutAction per constant,
 * in three groups split by separators. Each action sets the decision's appearance property through
 * an undoable command.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;

public class LayoutDecisionActions extends MenuManager {
	/**
	 * Image manager for the plugin's bundle; the static block uses it to look up the menu icons.
	 */
	protected static ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault()
			.getBundle());
	private FigureCanvasViewer viewer;
	private Decision decision;

	/**
	 * Constants that differ by 4 form partner pairs (0/4, 1/5, 2/6), which InvertDecisionAction
	 * relies on when it XORs with 4. Value 3 is unused, so slot 3 of both tables stays null.
	 */
	public static int RIGHT_AND_LEFT = 0;
	public static int LEFT_AND_RIGHT = 4;
	public static int LEFT_AND_CENTER = 5;
	public static int CENTER_AND_LEFT = 1;
	public static int RIGHT_AND_CENTER = 2;
	public static int CENTER_AND_RIGHT = 6;
	/**
	 * The tables are indexed directly by layout value and sized 7 so that index 6 fits.
	 */
	private static final String[] labels = new String[7];
	private static final ImageDescriptor[] imageDescriptors;
	private static final String menuTitle;
	static {
		labels[RIGHT_AND_LEFT] = GraphicalEditorMessages.layoutRightAndLeft;
		labels[CENTER_AND_LEFT] = GraphicalEditorMessages.layoutCenterAndLeft;
		labels[RIGHT_AND_CENTER] = GraphicalEditorMessages.layoutRightAndCenter;
		labels[LEFT_AND_RIGHT] = GraphicalEditorMessages.layoutLeftAndRight;
		labels[LEFT_AND_CENTER] = GraphicalEditorMessages.layoutLeftAndCenter;
		labels[CENTER_AND_RIGHT] = GraphicalEditorMessages.layoutCenterAndRight;

		imageDescriptors = new ImageDescriptor[7];
		imageDescriptors[RIGHT_AND_LEFT] = im.findImage("icons/etool16/LayoutRL_co.gif");
		imageDescriptors[CENTER_AND_LEFT] = im.findImage("icons/etool16/LayoutBL_co.gif");
		imageDescriptors[RIGHT_AND_CENTER] = im.findImage("icons/etool16/LayoutRB_co.gif");
		imageDescriptors[LEFT_AND_RIGHT] = im.findImage("icons/etool16/LayoutLR_co.gif");
		imageDescriptors[LEFT_AND_CENTER] = im.findImage("icons/etool16/LayoutLB_co.gif");
		imageDescriptors[CENTER_AND_RIGHT] = im.findImage("icons/etool16/LayoutBR_co.gif");
		menuTitle = GraphicalEditorMessages.layoutDecisionMenu;
	}

	public LayoutDecisionActions(FigureCanvasViewer viewer, Decision decision) {
		// menuTitle is assigned in the static block, so it is set before any instance is
		// constructed.
		super(menuTitle);
		this.viewer = viewer;
		this.decision = decision;
		// The groups are the right/left pair, then the left/center pair, then the right/center
		// pair.
		add(new LayoutAction(RIGHT_AND_LEFT));
		add(new LayoutAction(LEFT_AND_RIGHT));
		add(new Separator());
		add(new LayoutAction(LEFT_AND_CENTER));
		add(new LayoutAction(CENTER_AND_LEFT));
		add(new Separator());
		add(new LayoutAction(RIGHT_AND_CENTER));
		add(new LayoutAction(CENTER_AND_RIGHT));
	}

	public class LayoutAction extends AbstractViewerAction {
		private int index;

		public LayoutAction(int index) {
			super(LayoutDecisionActions.this.viewer);
			this.index = index;
			this.setText(labels[index]);
			this.setImageDescriptor(imageDescriptors[index]);
			// Only the layout the decision currently has is checked, and that entry is disabled,
			// so only the other five can be chosen.
			this.setEnabled((LayoutDecisionActions.this.decision.getAppearance() != index));
			this.setChecked(LayoutDecisionActions.this.decision.getAppearance() == index);
		}

		/**
		 * The undo label is the menu title joined to the chosen layout's label without its first
		 * character. The cast selects AbstractCommand's executeInStack.
		 */
		@Override
		public void run() {
			((AbstractCommand) new PropertyCommand(getViewer().getContainerElement(), LayoutDecisionActions.this.decision,
					"Appearance of Decision Elements", index)).executeInStack(
					GraphicalEditorMessages.layoutDecisionMenu + labels[index].substring(1));
		}
	}
}
