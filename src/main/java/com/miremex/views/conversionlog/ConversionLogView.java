/*
 * Keeps the last conversion results in a static list shared by every instance, so
 * showConversionResults can fill it before any view exists. The table is built from that list in
 * createPartControl and rebuilt by refresh whenever new results arrive. Results are set through
 * showConversionResults, which also opens the view. dropConversionResults empties the list and
 * hides the view.
 */
package com.miremex.views.conversionlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import com.miremex.internal.util.PlatformInfo;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.util.ErrorHandlingUtils;

/**
 * The log of a conversion (or model generation): one row per message, with its kind, the
 * element it is about and its text. The results are kept while no view shows them.
 */
public class ConversionLogView extends ViewPart {
	public static final String ID = "com.miremex.views.conversionlog.ConversionLogView"; //$NON-NLS-1$

	/**
	 * Static so the rows outlive the view: createPartControl reads them again when the view is
	 * reopened.
	 */
	private static final List<ConversionLogEntry> results = new ArrayList<>();

	private Table table;

	/** Replaces the shown results by these and brings the view up. */
	public static void showConversionResults(Collection<? extends ConversionLogEntry> entries) {
		// Cleared first, so each run's rows replace the previous run's rather than being appended
		// to them.
		results.clear();
		results.addAll(entries);
		IWorkbenchPage page = PlatformInfo.getActivePage();
		// Without an active page the results are only stored, and they appear when the view is
		// next created.
		if (page != null) {
			try {
				((ConversionLogView) page.showView(ID)).refresh();
			} catch (PartInitException e) {
				ErrorHandlingUtils.log(e);
			}
		}
	}

	/** Forgets the results and closes the view. */
	public static void dropConversionResults() {
		results.clear();
		IWorkbenchPage page = PlatformInfo.getActivePage();
		// The page is checked before findView is called; with no page or no open view, nothing is
		// hidden.
		IViewPart view = page == null ? null : page.findView(ID);
		if (view != null) {
			page.hideView(view);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		table = new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		// Three columns, in the order refresh fills them: kind, element name and message, with
		// widths in pixels.
		for (int width : new int[] { 80, 200, 500 }) {
			new TableColumn(table, SWT.LEFT).setWidth(width);
		}
		refresh();
	}

	private void refresh() {
		// Can be called before the control exists or after it was disposed; in that case nothing
		// is drawn.
		if (table == null || table.isDisposed()) {
			return;
		}
		table.removeAll();
		for (ConversionLogEntry entry : results) {
			TableItem item = new TableItem(table, SWT.NONE);
			// An entry with no element gets an empty name cell.
			item.setText(new String[] { String.valueOf(entry.getType()),
					entry.getElement() == null ? "" : entry.getElement().getName(), entry.getMessage() }); //$NON-NLS-1$
			// The entry itself is kept on its row.
			item.setData(entry);
		}
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}
}
