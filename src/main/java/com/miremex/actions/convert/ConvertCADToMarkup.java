/*
 * Runs a wizard that turns a CAD drawing into markup elements. On OK, the chosen layers and the
 * keep-original flag build the CAD data, and the markup settings and style build the creator. A
 * file conversion action then does the work and reports the elements it produced, which become the
 * selection. On cancel, the drawing itself is selected again.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.ui.ConvertCADDialog;
import com.miremex.ui.ConvertCADWizard;
import com.miremex.ui.ConvertCADWizardResult;
import com.miremex.ui.MarkupSettings;
import com.miremex.ui.MarkupStyle;
import com.miremex.ui.CopyAsImageLabels;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConvertCADToMarkup extends AbstractViewerAction
{
	private final CADDrawing cadDrawing;
	
	public ConvertCADToMarkup(FigureCanvasViewer viewer, CADDrawing cadDrawing)
	{
		super(viewer);
		setText(CopyAsImageLabels.convertCadToMarkup);
		setId("com.miremex.action.convertcadtoconveyor");
		// Always enabled; the drawing to convert is fixed at construction.
		setEnabled(true);
		this.cadDrawing = cadDrawing;
	}

	
	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		ConvertCADWizard wizard = new ConvertCADWizard(cadDrawing);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ConvertCADDialog dialog = new ConvertCADDialog(shell, wizard);
		if (dialog.open() == Window.OK) 
		{
			ConvertCADWizardResult result = wizard.getResult();
			// The wizard result holds untyped values, so each one is cast to the type these
			// constructors take.
			CADData cadData = new CADData(cadDrawing
				, (List)result.layers.getValue()
				, (Boolean)result.keepOriginal.getValue());
			MarkupCreator markupCreator = new MarkupCreator(cadData
				, (MarkupSettings)result.markupSettings.getValue()
				, (MarkupStyle)result.markupStyle.getValue());
			ConvertCADFileToMarkupAction action = new ConvertCADFileToMarkupAction(cadDrawing, markupCreator);
			action.run();
			// The conversion action is run directly and then asked for its output, so this list is
			// read only after the run has finished.
			List elements = action.getElements();
			
			getViewer().setSelectionToElements(elements, true);
		}
		else 
		{
			getViewer().setSelectionToElement(cadDrawing, true);
		}
	}

	
}
