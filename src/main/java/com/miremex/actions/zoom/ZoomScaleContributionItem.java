/*
 * A toolbar combo that shows and sets the zoom of the active ActiveObjectClassEditor.
 * createControl fills it with the ZoomManager's preset levels and sends Enter presses and list
 * picks to setZoomAsText. setActiveEditor moves the one shared listener from the old editor's zoom
 * manager to the new one, so the combo text follows zoom changes. The combo is disabled when the
 * active part is not such an editor.
 */
package com.miremex.actions.zoom;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.ui.GraphicalEditorMessages;

import java.math.BigDecimal;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class ZoomScaleContributionItem extends ControlContribution {

	private Combo zoomCombo;
	protected ActiveObjectClassEditor editor;
	/**
	 * One instance is reused for every editor, so it can be removed from the previous zoom manager
	 * by identity.
	 */
	private ZoomListener zoomListener = new ZoomListener() {
		public void zoomChanged(double zoom) {
			if (zoomCombo != null && !zoomCombo.isDisposed()) {
				// BigDecimal keeps the percentage exact: 1.15 shifted two places gives 115, where
				// the double product 1.15 * 100 is 114.99999999999999 and would truncate to 114.
				zoomCombo.setText(String.valueOf(BigDecimal.valueOf(zoom).movePointRight(2).intValue()) + "%"); //$NON-NLS-1$
			}
		}
	};

	public ZoomScaleContributionItem(String id) {
		super(id);
	}

	@Override
	protected Control createControl(Composite parent) {
		zoomCombo = new Combo(parent, SWT.NONE);
		// Stays disabled until setActiveEditor supplies an editor.
		zoomCombo.setEnabled(false);
		for (int i = 0; i < ZoomManager.zoomLevels.length; i++) {
			zoomCombo.add(String.valueOf((int) (ZoomManager.zoomLevels[i] * 100)) + "%"); //$NON-NLS-1$
		}
		zoomCombo.setVisibleItemCount(ZoomManager.zoomLevels.length);
		zoomCombo.setText("100%"); //$NON-NLS-1$
		zoomCombo.setToolTipText(GraphicalEditorMessages.zoomScaleTooltip);

		zoomCombo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Typed text is applied only on Enter, passed as typed to setZoomAsText.
				if (e.character == SWT.CR) {
					applyZoomText(zoomCombo.getText());
				}
			}
		});

		zoomCombo.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = zoomCombo.getSelectionIndex();
				// An index of -1 means no list item is selected.
				if (index != -1) {
					applyZoomText(zoomCombo.getItem(index));
				}
			}
		});

		return zoomCombo;
	}

	/**
	 * Does nothing when no editor is active.
	 */
	private void applyZoomText(String text) {
		if (editor != null) {
			editor.getGraphicalViewer().getZoomManager().setZoomAsText(text);
		}
	}

	protected int computeWidth(Control control) {
		// Passing changed as true makes SWT recompute the preferred size instead of reusing a
		// cached one.
		int width = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		// extra padding on one specific platform
		return (PlatformInfo.getPlatform() == 456) ? width + 10 : width;
	}

	public void setActiveEditor(IEditorPart editorPart) {

		if (editorPart != null && editorPart instanceof ActiveObjectClassEditor) {
			// Detaches from the previous editor first, so it no longer pushes its zoom into the
			// combo.
			if (editor != null && zoomListener != null) {
				editor.getViewer().getZoomManager().removeZoomListener(zoomListener);
			}
			ActiveObjectClassEditor aoceditor = (ActiveObjectClassEditor) editorPart;
			ZoomManager zoomManager = aoceditor.getGraphicalViewer().getZoomManager();
			// The combo is null until createControl runs; the listener is still registered and
			// checks for that itself.
			if (zoomCombo != null && !zoomCombo.isDisposed()) {
				zoomCombo.setText(zoomManager.getZoomAsText());
				zoomCombo.setEnabled(true);
			}
			zoomManager.addZoomListener(zoomListener);
			editor = aoceditor;
		} else {
			// With editor cleared, typed or picked zoom values have no effect.
			editor = null;
			if (zoomCombo != null && !zoomCombo.isDisposed()) {
				zoomCombo.setEnabled(false);
			}
		}

	}

	/**
	 * zoomCombo is used without a null check, so createControl must have run before dispose.
	 */
	public void dispose() {
		super.dispose();
		zoomCombo.dispose();
	}
}
