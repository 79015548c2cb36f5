/*
 * Builds the graphical editor's toolbar, menus, status line items and global edit actions in the
 * workbench action bars, and connects them to whichever editor becomes active. init creates all
 * actions once per contributor, in an order the later steps rely on, and registers a part listener
 * that enables or disables the zoom and grid actions as parts activate. setActiveEditor then gives
 * the actions the chosen ActiveObjectClassEditor and its FigureCanvasViewer, and registers
 * selection listeners. removeViewerListeners takes those listeners off again when the editor
 * changes or on dispose. The shared state is the action fields, the current editor and the action
 * bars captured in init.
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.align.VerticalAlignAction;
import com.miremex.actions.graphicaleditor.CopyAction;
import com.miremex.actions.graphicaleditor.CopyAsImageAction;
import com.miremex.actions.graphicaleditor.CutAction;
import com.miremex.actions.graphicaleditor.DeleteAction;
import com.miremex.actions.graphicaleditor.PasteAction;
import com.miremex.actions.graphicaleditor.ViewAreaAction;
import com.miremex.actions.grid.ToggleAxesAction;
import com.miremex.actions.grid.ToggleGridAction;
import com.miremex.actions.grid.ToggleSnapAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.grouping.RemoveFromGroupAction;
import com.miremex.actions.grouping.SelectGroupAction;
import com.miremex.actions.grouping.UngroupAction;
import com.miremex.actions.level.LevelLabelContributionItem;
import com.miremex.actions.level.SelectLevelAction;
import com.miremex.actions.locking.DisableAction;
import com.miremex.actions.order.BringForwardAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.order.ChangePositionAction;
import com.miremex.actions.order.SendBackwardAction;
import com.miremex.actions.order.SendToBackAction;
import com.miremex.actions.select.SelectAllAction;
import com.miremex.actions.select.SelectGroupContentsAction;
import com.miremex.actions.zoom.Zoom100Action;
import com.miremex.actions.zoom.ZoomInAction;
import com.miremex.actions.zoom.ZoomOutAction;
import com.miremex.actions.zoom.ZoomScaleContributionItem;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Disabler;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 
 * MireMex graphical editor contributor.
 * 
 */
public class GraphicalEditorContributor implements IEditorActionBarContributor {	
	// Resources
	private ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

	// Actions
	private CopyAsImageAction copyAsImageAction;
	/**
	 * The zoom, view-area and grid actions are built in createToolbarActions and receive the
	 * editor in setActiveEditor; all of them except the view-area action are also enabled or
	 * disabled by the part listener.
	 */
	private ZoomInAction 		zoomInAction;
	private ZoomOutAction 		zoomOutAction;
	private Zoom100Action 		zoom100Action;
	private ViewAreaAction 		viewAreaAction;
	private ToggleGridAction 	toggleGridAction;
	private ToggleSnapAction 	toggleSnapAction;
	private ToggleAxesAction 	toggleAxesAction;
	
	// order actions
	private BringForwardAction 	bringForwardAction;
	/**
	 * Created in createToolbarActions, but bound to a viewer only through setViewer in
	 * setActiveEditor; the first four appear only in the Order submenu of the Draw menu, while
	 * changePositionAction sits on the toolbar.
	 */
	private BringToFrontAction 	bringToFrontAction;
	private SendBackwardAction 	sendBackwardAction;
	private SendToBackAction 	sendToBackAction;
	private ChangePositionAction 	changePositionAction;

	// grouping actions
	private CreateGroupAction		createGroupAction;
	/**
	 * Grouping actions are bound to the viewer in setActiveEditor and are shown only in the
	 * Grouping submenu of the Draw menu.
	 */
	private SelectGroupAction 		selectGroupAction;
	private RemoveFromGroupAction 	removeFromGroupAction;
	private UngroupAction 			ungroupAction;
	private SelectGroupContentsAction selectGroupContentsAction;
	
	// Alignment actions
	private VerticalAlignAction[] 	verticalAlignActions = new VerticalAlignAction[3];
	/**
	 * Each array holds three entries, filled in createToolbarActions; the Align submenu lists the
	 * horizontal ones, then a separator, then the vertical ones.
	 */
	private HorizontalAlignAction[] horizontalAlignActions = new HorizontalAlignAction[3];

	// current sate of the editor
	private ActiveObjectClassEditor activeEditor = null;

	// toolbar
	private IActionBars actionBars;
	
	// selection listeners
	private List<Action> actionList;
	
	// global actions
	private CutAction					cutAction;
	/**
	 * Registered as handlers for the workbench CUT, COPY, PASTE, DELETE and SELECT_ALL ids, so the
	 * standard edit commands run these actions while these action bars are active; all five are
	 * also collected in actionList.
	 */
	private CopyAction 					copyAction;
	private PasteAction 				pasteAction;
	private DeleteAction 				deleteAction;
	private SelectAllAction				selectAllAction;
	
	// Disable actions
	private DisableAction[] disableActions = new DisableAction[Disabler.values().length];
	
	// Zoom item
	private ZoomScaleContributionItem zoomScaleItem;
	
	// part listener
	private IPartListener partListener = new IPartListener() {

		// Tests the page's current active part rather than the part passed in; when it is an
		// ActiveObjectClassEditor the six zoom and grid actions are enabled, otherwise they are
		// disabled and the zoom scale item is detached from any editor.
		public void partActivated(IWorkbenchPart part) {
			// The list is rebuilt from the fields on each activation; the listener is added only
			// at the end of init, so by then these fields hold the actions built in
			// createToolbarActions.
			List<IAction> list =  new ArrayList<IAction>();
			list.add(zoom100Action);
			list.add(zoomInAction);
			list.add(zoomOutAction);
			list.add(toggleGridAction);
			list.add(toggleSnapAction);
			list.add(toggleAxesAction);
			if (part.getSite().getPage().getActivePart() instanceof ActiveObjectClassEditor) {
				for (IAction action : list) {
					action.setEnabled(true);
				}
			}
			else {
				for (IAction action : list)
					action.setEnabled(false);
				zoomScaleItem.setActiveEditor(null);
			}
		}

		// Other part events are ignored, so enablement changes only when a part is activated.
		public void partBroughtToTop(IWorkbenchPart part) { }
		public void partClosed(IWorkbenchPart part) { }
		public void partDeactivated(IWorkbenchPart part) { }
		public void partOpened(IWorkbenchPart part) { }
	};

	// current active page
	private IWorkbenchPage workbenchPage;

	// Level status line
	private LevelLabelContributionItem levelLabelItem;
	private SelectLevelAction selectLevelAction;

	/////////////////////////////////////////////////////
	//                     Method                      //
	/////////////////////////////////////////////////////

	public void init(IActionBars actionBars, IWorkbenchPage page) {
		// Both are kept for the later create methods and setActiveEditor; the page is also needed
		// so dispose can remove the part listener.
		this.actionBars = actionBars;
		this.workbenchPage = page;

		// Toolbar actions come first because createStatusLineItems adds the disable actions and
		// createMenus uses zoomScaleItem and the order, grouping, align and disable actions;
		// createGlobalActions fills actionList, which setActiveEditor iterates.
		createToolbarActions();
		createStatusLineItems();
		createGlobalActions(page);
		
		// Runs last and also creates copyAsImageAction, which setActiveEditor later registers as a
		// selection listener.
		createMenus();
				
		actionBars.updateActionBars();
		
		// Added after every action exists, so partActivated never reads an unset field.
		page.addPartListener(partListener);
	}

	// create menus

	private void createMenus() {
		IMenuManager menuManager = actionBars.getMenuManager();

		// Placed in the Edit menu directly after the workbench COPY entry.
		copyAsImageAction = new CopyAsImageAction();
		// The cast below requires the menu bar to already hold an item with id AL.Edit that is a
		// SubMenuManager containing the COPY entry; if find returns null, the call fails.
		copyAsImageAction.setId("com.miremex.actions.graphicaleditor.CopyAsImageAction");
		((SubMenuManager)menuManager.find("AL.Edit")).insertAfter(
				ActionFactory.COPY.getId(),
				copyAsImageAction);
		
		// The zoom scale item's visibility decides whether the Draw menu is built; when it is
		// hidden, any existing AL.Draw entry is removed instead.
		if(zoomScaleItem.isVisible()){
			MenuManager drawMenu = new MenuManager(GraphicalEditorMessages.drawMenuLabel, "AL.Draw");
			// The new Draw menu goes directly after the item with id AL.View.
			menuManager.insertAfter("AL.View", drawMenu);

			MenuManager orderSubMenu = new MenuManager(GraphicalEditorMessages.orderMenuLabel,
					"AL.Draw.Order");
			orderSubMenu.add(bringToFrontAction);
			orderSubMenu.add(bringForwardAction);
			orderSubMenu.add(sendBackwardAction);
			orderSubMenu.add(sendToBackAction);
			drawMenu.add(orderSubMenu);

			MenuManager groupingSubMenu = new MenuManager(GraphicalEditorMessages.groupingMenuLabel, 
					"AL.Draw.Grouping");
			// Ungroup and select-contents come first, then a separator, then the create, select
			// and remove group actions.
			groupingSubMenu.add(ungroupAction);
			groupingSubMenu.add(selectGroupContentsAction);
			groupingSubMenu.add(new Separator());
			groupingSubMenu.add(createGroupAction);
			groupingSubMenu.add(selectGroupAction);
			groupingSubMenu.add(removeFromGroupAction);
			drawMenu.add(groupingSubMenu);

			MenuManager zoomSubMenu = new MenuManager(GraphicalEditorMessages.zoomMenuLabel, 
					"AL.Draw.Zoom");
			zoomSubMenu.add(zoom100Action);
			zoomSubMenu.add(zoomOutAction);
			zoomSubMenu.add(zoomInAction);
			drawMenu.add(zoomSubMenu);	

			MenuManager gridSubMenu = new MenuManager(GraphicalEditorMessages.gridMenuLabel, "AL.Draw.Grid");
			gridSubMenu.add(toggleSnapAction);
			gridSubMenu.add(toggleGridAction);
			gridSubMenu.add(toggleAxesAction);
			drawMenu.add(gridSubMenu);

			MenuManager alignSubMenu = new MenuManager(GraphicalEditorMessages.alignMenuLabel, "AL.Draw.Align");
			for (HorizontalAlignAction horizontalAlignAction : horizontalAlignActions) {
				alignSubMenu.add(horizontalAlignAction);	
			}
			alignSubMenu.add(new Separator());
			for (VerticalAlignAction verticalAlignAction : verticalAlignActions) {
				alignSubMenu.add(verticalAlignAction);
			}
			drawMenu.add(alignSubMenu);
			
						
			// Adds the same DisableAction objects that createStatusLineItems placed in the status
			// line toolbar, so both places act through one action per Disabler value.
			MenuManager hideMenu = new MenuManager(GraphicalEditorMessages.hideMenuLabel, "AL.Draw.Hide");
			for (int i = 0; i < disableActions.length; i++)
				hideMenu.add(disableActions[i]);
			drawMenu.add(hideMenu);

		}else{
			menuManager.remove("AL.Draw");
		}
	}

	// create global actions and assign them to the action bars

	private void createGlobalActions(IWorkbenchPage page) {
		// Capacity five matches the five global actions added below.
		actionList = new ArrayList<Action>(5);
		
		cutAction = new CutAction();
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actionList.add(cutAction);
		
		copyAction = new CopyAction();
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionList.add(copyAction);
		
		pasteAction = new PasteAction(null);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		actionList.add(pasteAction);
		
		deleteAction = new DeleteAction();
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		actionList.add(deleteAction);
		
		selectAllAction = new SelectAllAction();
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
		actionList.add(selectAllAction);		
	}

	//	create toolbar actions
	
	private void createToolbarActions() {
		IToolBarManager toolBarManager = actionBars.getToolBarManager();

		// zoom100
		zoom100Action = new Zoom100Action();
		zoom100Action.setId("com.miremex.actions.zoom.Zoom100Action");
		zoom100Action.setEnabled(false);
		// When no toolbar image is found under the given name, the action keeps no image
		// descriptor.
		ImageDescriptor zoom100 = imageManager.findImage("Zoom100", ImageManager.ImageType.TOOLBAR);
		if (zoom100 != null)
			zoom100Action.setImageDescriptor(zoom100);
		// Wrapped in ForcedEnabledItem so the toolbar manager's enablement overrides cannot hold
		// the item disabled.
		toolBarManager.add(new ForcedEnabledItem(zoom100Action));
		
		// zoom out
		zoomOutAction = new ZoomOutAction();
		zoomOutAction.setId("com.miremex.actions.zoom.ZoomOutAction");
		zoomOutAction.setEnabled(false);
		ImageDescriptor zoomOut = imageManager.findImage("ZoomOut", ImageManager.ImageType.TOOLBAR);
		if (zoomOut != null)
			zoomOutAction.setImageDescriptor(zoomOut);
		toolBarManager.add(new ForcedEnabledItem(zoomOutAction));
		
		// zoom scale
		zoomScaleItem = new ZoomScaleContributionItem("com.miremex.ge.ZoomScaleAction");
		// Relies on zoomOutAction's id, set above, and on it already being on the toolbar; zoom in
		// is appended afterwards, so the order is zoom 100, zoom out, scale, zoom in.
		toolBarManager.insertAfter("com.miremex.actions.zoom.ZoomOutAction", zoomScaleItem);
		
		// zoom in
		zoomInAction = new ZoomInAction();
		zoomInAction.setId("com.miremex.actions.zoom.ZoomInAction");
		zoomInAction.setEnabled(false);
		ImageDescriptor zoomIn = imageManager.findImage("ZoomIn", ImageManager.ImageType.TOOLBAR);
		if (zoomIn != null)
			zoomInAction.setImageDescriptor(zoomIn);
		toolBarManager.add(new ForcedEnabledItem(zoomInAction));
		
		// Separators split the toolbar into zoom, view-area and grid groups.
		toolBarManager.add(new Separator());		
		
		// view area
		viewAreaAction = new ViewAreaAction();
		viewAreaAction.setId("com.miremex.actions.graphicaleditor.ViewAreaAction");
		viewAreaAction.setEnabled(false);
		ImageDescriptor viewArea = imageManager.findImage("ViewArea", ImageManager.ImageType.TOOLBAR);
		if (viewArea != null)
			viewAreaAction.setImageDescriptor(viewArea);
		// Added directly rather than through ForcedEnabledItem, so manager overrides still apply
		// to this item.
		toolBarManager.add(viewAreaAction);
		
		toolBarManager.add(new Separator());
		
		// grid
		toggleGridAction = new ToggleGridAction();
		// The grid and snap actions are added before being disabled; the axes action is not
		// disabled here.
		toolBarManager.add(new ForcedEnabledItem(toggleGridAction));
		toggleGridAction.setEnabled(false);
		
		// snap
		toggleSnapAction = new ToggleSnapAction();
		toolBarManager.add(new ForcedEnabledItem(toggleSnapAction));
		toggleSnapAction.setEnabled(false);
		
		// axes
		toggleAxesAction = new ToggleAxesAction();
		toolBarManager.add(new ForcedEnabledItem(toggleAxesAction));
		
		//order operations
		bringToFrontAction = new BringToFrontAction();
		// The order actions get no toolbar item; they reach the UI only through the Order submenu.
		bringForwardAction = new BringForwardAction();
		sendBackwardAction = new SendBackwardAction();
		sendToBackAction = new SendToBackAction();

		changePositionAction = new ChangePositionAction();
		// The only order action placed on the toolbar.
		toolBarManager.add(changePositionAction);

		//grouping operations
		createGroupAction = new CreateGroupAction();
		selectGroupAction = new SelectGroupAction();
		removeFromGroupAction = new RemoveFromGroupAction();
		ungroupAction = new UngroupAction();
		selectGroupContentsAction = new SelectGroupContentsAction();
		horizontalAlignActions[0] = new HorizontalAlignAction(1);
		horizontalAlignActions[1] = new HorizontalAlignAction(2);
		horizontalAlignActions[2] = new HorizontalAlignAction(3);
		verticalAlignActions[0] = new VerticalAlignAction(1);
		verticalAlignActions[1] = new VerticalAlignAction(2);
		verticalAlignActions[2] = new VerticalAlignAction(3);
		
		// Disable actions
		disableActions[0] = new DisableAction(Disabler.MARKUPS);
		// Indices 0 to 4 are filled explicitly, while the array length comes from
		// Disabler.values(), so each slot holds an action only when Disabler has exactly five
		// values.
		disableActions[1] = new DisableAction(Disabler.SHAPES);
		disableActions[2] = new DisableAction(Disabler.LINKS);
		disableActions[3] = new DisableAction(Disabler.ELEMENTS_2D);
		disableActions[4] = new DisableAction(Disabler.ELEMENTS_3D);				
	}
	
	// Create status line items

	private void createStatusLineItems() {
		// All items are added to the status line manager of the action bars captured in init.
		IStatusLineManager statusLineManager = actionBars.getStatusLineManager();
		
		// The hide toolbar is inserted after the group with id Status Line Views and holds the
		// same disable actions as the Hide menu.
		StatusLineToolbar hideToolbarItem = new StatusLineToolbar("com.miremex.actions.status.hide");
		for (int i = 0; i < disableActions.length; i++)
			hideToolbarItem.add(disableActions[i]);
		hideToolbarItem.setVisible(true);
		statusLineManager.insertAfter("Status Line Views", hideToolbarItem);
		
		// The coordinate label is appended after the hide toolbar.
		GEStatusLineContributionItem coordinateLabelItem = new GEStatusLineContributionItem("com.miremex.actions.status.coordinates");
		coordinateLabelItem.setVisible(true);
		statusLineManager.add(coordinateLabelItem);
		
		// The level button is item 0 of its status line toolbar: the label beside it opens its menu.
		selectLevelAction = new SelectLevelAction();
		StatusLineToolbar levelToolbarItem = new StatusLineToolbar("com.miremex.actions.status.level");
		levelToolbarItem.add(selectLevelAction);
		statusLineManager.add(levelToolbarItem);
		levelLabelItem = new LevelLabelContributionItem("com.miremex.actions.status.levelLabel", levelToolbarItem, selectLevelAction);
		statusLineManager.add(levelLabelItem);
	}

	// set active editor (only one)
	public void setActiveEditor(IEditorPart targetEditor) {
		// Listeners must leave the old viewer before activeEditor is replaced, because
		// removeViewerListeners finds that viewer through activeEditor.
		if (activeEditor != null)
			removeViewerListeners();
		
		// Reset first, so an editor of another type, or null, leaves no active editor; in that
		// case nothing else is updated, and the actions keep the editor and viewer they last
		// received.
		activeEditor = null;
		if (targetEditor instanceof ActiveObjectClassEditor) {
			activeEditor = (ActiveObjectClassEditor) targetEditor;
			
			// global actions
			FigureCanvasViewer viewer = activeEditor.getViewer();
			// Each global action that is also a selection listener is registered and immediately
			// sent the viewer's current selection, so its enablement matches the selection now
			// instead of waiting for the next change.
			for (Action action : actionList) {
				if (action instanceof ISelectionChangedListener) {
					ISelectionChangedListener listener = (ISelectionChangedListener) action;
					viewer.addSelectionChangedListener(listener);
					listener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
				}
			}
			
			// Handled like the global actions: it is registered, then sent the current selection
			// at once.
			viewer.addSelectionChangedListener(copyAsImageAction);
			copyAsImageAction.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
			
			// update toolbar
			zoom100Action.setActiveEditor(zoom100Action, targetEditor);
			zoomInAction.setActiveEditor(zoomInAction, targetEditor);
			zoomOutAction.setActiveEditor(zoomOutAction, targetEditor);
			zoomScaleItem.setActiveEditor(targetEditor);
			viewAreaAction.setActiveEditor(viewAreaAction, targetEditor);
			toggleGridAction.setActiveEditor(toggleGridAction, targetEditor);
			toggleSnapAction.setActiveEditor(toggleSnapAction, targetEditor);
			toggleAxesAction.setActiveEditor(toggleAxesAction, targetEditor);
			selectLevelAction.setActiveEditor(selectLevelAction, targetEditor);
			levelLabelItem.setActiveEditor(targetEditor);
			
			// Each disable action gets the editor, so both its status line item and its Hide menu
			// item act on this editor.
			for (int i = 0; i < disableActions.length; i++)
				disableActions[i].setActiveEditor(disableActions[i], targetEditor);
			
			// Order and grouping actions work on the viewer rather than the editor.
			bringForwardAction.setViewer(viewer);
			bringToFrontAction.setViewer(viewer);
			sendBackwardAction.setViewer(viewer);
			sendToBackAction.setViewer(viewer);
			changePositionAction.setViewer(viewer);
			createGroupAction.setViewer(viewer);
			selectGroupAction.setViewer(viewer);
			removeFromGroupAction.setViewer(viewer);
			ungroupAction.setViewer(viewer);
			selectGroupContentsAction.setViewer(viewer);
			// Of the viewer-bound actions, only this one also listens for selection;
			// removeViewerListeners takes it off again.
			viewer.addSelectionChangedListener(selectGroupContentsAction);
			selectGroupContentsAction.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
			
			for (HorizontalAlignAction horizontalAlignAction : horizontalAlignActions) {
				horizontalAlignAction.setViewer(viewer);
			}
			for (VerticalAlignAction verticalAlignAction : verticalAlignActions) {
				verticalAlignAction.setViewer(viewer);
			}
			

			// Refreshes the bars so that handler and enablement changes made above take effect.
			actionBars.updateActionBars();
		}
	}
	
	/**
	 * Removes exactly the listeners setActiveEditor added from the current editor's viewer, and
	 * does nothing when no editor is active.
	 */
	private void removeViewerListeners() {
		if (activeEditor != null) {
			for (Action action : actionList)
				if (action instanceof ISelectionChangedListener)
					activeEditor.getViewer().removeSelectionChangedListener((ISelectionChangedListener) action);			
			activeEditor.getViewer().removeSelectionChangedListener(copyAsImageAction);
			activeEditor.getViewer().removeSelectionChangedListener(selectGroupContentsAction);
		}
	}

	// dispose method should remove listeners

	public void dispose() {
		// Requires init to have run, since actionList and workbenchPage are set there.
		removeViewerListeners();
		actionList.clear();
		activeEditor = null;
		
		// Without this the page would keep calling the listener and keep this contributor
		// reachable.
		workbenchPage.removePartListener(partListener);
	}

	// toolbar item that stays enabled regardless of the action's state
	private final class ForcedEnabledItem extends ActionContributionItem {
		/**
		 * Used for the zoom and grid toolbar items.
		 */
		private ForcedEnabledItem(IAction action) {
			super(action);
		}

		/**
		 * JFace shows an item as enabled only when the action is enabled and this method allows
		 * it; returning true ignores the parent manager's enablement overrides, so the widget
		 * follows the action's own flag.
		 */
		protected boolean isEnabledAllowed() {
			return true;
		}
	}
}
