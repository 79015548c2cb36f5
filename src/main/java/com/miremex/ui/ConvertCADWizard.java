/*
 * Two pages build their widgets into fields of this wizard, and performFinish copies their state
 * into a result object preset with defaults. Each page's part of the copy runs only when that
 * page's widgets exist, checked through layerTable and tolerance; otherwise its defaults stay,
 * except layers, which is always replaced. Neither page ever marks itself incomplete, so with the
 * JFace defaults Finish can be pressed on the first page.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Asks how a CAD drawing becomes markup: which of its layers (the visible ones are checked at
 * first), whether the drawing is kept, the kind of markup, the distance within which line ends
 * are joined, and the markup's width. The answers are in {@link #getResult()} once it finished.
 */
public class ConvertCADWizard extends Wizard {
	private final CADDrawing drawing;
	private final ConvertCADWizardResult result = new ConvertCADWizardResult();
	private Table layerTable;
	private Button keepOriginal;
	private final List<Button> typeButtons = new ArrayList<>();
	private Spinner tolerance, width;

	public ConvertCADWizard(CADDrawing drawing) {
		this.drawing = drawing;
		setWindowTitle(GraphicalEditorMessages.convertCadToMarkup);
	}

	public ConvertCADWizardResult getResult() {
		return result;
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("layers") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(1, false));
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.cadLayersLabel);
				layerTable = new Table(c, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
				layerTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				for (Object o : drawing.getLayers()) {
					// Every layer the drawing lists must be a CADLayer, or this cast throws.
					CADDrawing.CADLayer layer = (CADDrawing.CADLayer) o;
					TableItem item = new TableItem(layerTable, SWT.NONE);
					item.setText(layer.getName());
					item.setData(layer);
					item.setChecked(layer.isVisible());
				}
				keepOriginal = new Button(c, SWT.CHECK);
				keepOriginal.setText(GraphicalEditorMessages.keepOriginalLabel);
				// The check box starts from the result's default, so that value must be a Boolean.
				keepOriginal.setSelection((Boolean) result.keepOriginal.getValue());
				setControl(c);
			}
		});
		addPage(new WizardPage("markup") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				for (MarkupSettings.MarkupType type : MarkupSettings.MarkupType.values()) {
					Button b = new Button(c, SWT.RADIO);
					b.setText(type.name());
					b.setData(type);
					// One radio button per markup type, labelled with its enum name; PATH starts
					// selected.
					b.setSelection(type == MarkupSettings.MarkupType.PATH);
					b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
					typeButtons.add(b);
				}
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.joinToleranceLabel);
				tolerance = new Spinner(c, SWT.BORDER);
				// Selection 1, range 0 to 1000, no decimal digits, step 1, page step 10; the 1
				// matches the result's default tolerance.
				tolerance.setValues(1, 0, 1000, 0, 1, 10);
				new Label(c, SWT.NONE).setText(GraphicalEditorMessages.markupWidthLabel);
				width = new Spinner(c, SWT.BORDER);
				width.setValues(0, 0, 1000, 0, 1, 10);
				setControl(c);
			}
		});
	}

	@Override
	public boolean performFinish() {
		List<CADDrawing.CADLayer> layers = new ArrayList<>();
		if (layerTable != null) {
			for (TableItem item : layerTable.getItems())
				if (item.getChecked())
					layers.add((CADDrawing.CADLayer) item.getData());
			// Read here because keepOriginal exists exactly when the layer page was created.
			result.keepOriginal.setValue(keepOriginal.getSelection());
		}
		// Always set: without the layer page the layers become an empty list.
		result.layers.setValue(layers);
		if (tolerance != null) {
			// PATH is kept if no radio button reports a selection.
			MarkupSettings.MarkupType type = MarkupSettings.MarkupType.PATH;
			for (Button b : typeButtons)
				if (b.getSelection())
					type = (MarkupSettings.MarkupType) b.getData();
			result.markupSettings.setValue(new MarkupSettings(type, tolerance.getSelection()));
			result.markupStyle.setValue(new MarkupStyle(null, width.getSelection()));
		}
		// Returning true always lets the dialog close.
		return true;
	}
}
