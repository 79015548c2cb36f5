/*
 * Aligns the selected elements vertically. The alignment code given at construction fixes the
 * action's id, label and icon. run passes the base class's container and element set to an
 * undoable alignment command, which is labelled with the action text.
 */
package com.miremex.actions.align;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AlignCommand;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Vertical alignment action
 * 
 */
public class VerticalAlignAction extends AbstractAlignAction
{

	/**
	 * These are the only accepted alignment codes; configure throws IllegalArgumentException for
	 * any other value.
	 */
	public static final int TOP = 1;
	public static final int CENTER = 2;
	public static final int BOTTOM = 3;

	private int alignment;
	
	public VerticalAlignAction(int alignment)
	{
		configure(alignment);
	}
	
	public VerticalAlignAction(FigureCanvasViewer viewer, int alignment)
	{
		super(viewer);
		
		configure(alignment);
	}
	
	/**
	 * Both constructors route through here, so the alignment value is validated and stored before
	 * the action can run.
	 */
	private void configure(int alignment)
	{
		this.alignment = alignment;
		
		switch (alignment)
		{
			case TOP:
			{
				setId("com.miremex.actions.align.verticaltop");
				setText(GraphicalEditorMessages.verticalTop);
				setImageDescriptor(imageManager.findImage("icons/etool16/VerticalAlignTop_co.gif"));
				break;
			}
			case CENTER:
			{
				setId("com.miremex.actions.align.verticalcenter");
				setText(GraphicalEditorMessages.verticalCenter);
				setImageDescriptor(imageManager.findImage("icons/etool16/VerticalAlignCenter_co.gif"));
				break;
			}
			case BOTTOM:
			{
				setId("com.miremex.actions.align.verticalbottom");
				setText(GraphicalEditorMessages.verticalBottom);
				setImageDescriptor(imageManager.findImage("icons/etool16/VerticalAlignBottom_co.gif"));
				break;
			}
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// Passes 4 as the third argument, where the horizontal action passes 0; the alignment code
		// goes in as given.
		new AlignCommand(container, elements, 4, alignment).executeInStack(getText());
	}
}
