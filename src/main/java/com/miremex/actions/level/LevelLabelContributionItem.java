/*
 * Shows the current level name of the active editor's class in the status line and opens the
 * SelectLevelAction menu when clicked. A workspace property listener is registered on the first
 * fill and removed in dispose. It refreshes the text when the active editor's container reports
 * the level property literal. setActiveEditor sets the initial text and hides the label for
 * editors that are not ActiveObjectClassEditor instances.
 */
package com.miremex.actions.level;

import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.actions.StatusLineToolbar;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Level;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Cursors;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;

/**
 * This is a simple label containing the name of the current agent level.
 * When user clicks the label, a menu appears. It is the same menu that is
 * called by clicking on the actual agent level button on the toolbar.
 */
public class LevelLabelContributionItem extends GEStatusLineContributionItem {

	private PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only events whose source is the active editor's own container matter; level changes
			// in other classes are ignored.
			if(activeEditor != null && evt.getSource() == activeEditor.getContainerElement()) {
				// Same property literal that SetCurrentLevelAction passes to the command factory.
				if("CURRENT_LEVEL ".equals( evt.getPropertyName() )) {
					AbstractContainerElement ce = activeEditor.getContainerElement();
					if(ce instanceof ActiveObjectClass) {
						ActiveObjectClass aoc = (ActiveObjectClass) ce;
						Level currentLevel = aoc.getCurrentLevel();
						// A null current level shows as empty text rather than failing.
						setText((currentLevel == null) ? "" : currentLevel.getName());
					}
				}
			}
		}
	};
	private ActiveObjectClassEditor activeEditor;
	private StatusLineToolbar toolbar;
	private SelectLevelAction selectLevelAction;

	public LevelLabelContributionItem(String id, StatusLineToolbar toolbar, SelectLevelAction selectLevelAction) {
		super(id, -1);
		this.toolbar = toolbar;
		this.selectLevelAction = selectLevelAction;
	}
	
	@Override
	public void fill(Composite parent) {
		// Checked before super.fill creates the label, so the listener and mouse handler are added
		// only when a new label is built.
		boolean wasFilled = (label != null && !label.isDisposed());
		
		super.fill(parent);
		
		if(!wasFilled) {
			MiremexWorkspace.getWorkspace().addPropertyChangeListener(propertyListener);
			// The separator inherited from the superclass is hidden, so the label shows on its
			// own.
			separator.setVisible(false);
			label.setCursor(Cursors.HAND);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					ToolBar tb = toolbar.getToolBar();
					// The menu is anchored to the toolbar's first item, the same spot the
					// drop-down button uses, so both open it in one place.
					selectLevelAction.openMenu(tb.getItem(0));
				}
			});
		}
	}
	
	public void setActiveEditor(IEditorPart editor) {
		String text = "";
		boolean visible = false;
		// Any other editor leaves text empty and visible false, hiding the label.
		if(editor instanceof ActiveObjectClassEditor) {
			activeEditor = (ActiveObjectClassEditor) editor;
			AbstractContainerElement ce = activeEditor.getContainerElement();
			if (ce instanceof ActiveObjectClass) {
				ActiveObjectClass aoc = (ActiveObjectClass) ce;
				Level currentLevel = aoc.getCurrentLevel();
				text = (currentLevel == null) ? "" : currentLevel.getName();
				visible = true;
			}
		}
		setText(text);
		setVisible(visible);
	}
	
	@Override
	public void dispose() {
		// Pairs with the registration in fill so the workspace stops notifying a disposed item.
		MiremexWorkspace.getWorkspace().removePropertyChangeListener(propertyListener);
		super.dispose();
	}
}
