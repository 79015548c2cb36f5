/*
 * Aligns the selected elements horizontally. The alignment code given at construction fixes the
 * action's id, label and icon. run passes the base class's container and element set to an
 * undoable alignment command, which is labelled with the action text.
 */
package com.miremex.actions.align;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AlignCommand;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Horizontal alignment Action
 * 
 */
public class HorizontalAlignAction extends AbstractAlignAction
{

	/**
	 * These are the only accepted alignment codes; configure throws IllegalArgumentException for
	 * any other value.
	 */
	public static final int LEFT = 1;
	public static final int CENTER = 2;
	public static final int RIGHT = 3;

	private int alignment;
	
	public HorizontalAlignAction(int alignment)
	{
		configure(alignment);
	}
	
	public HorizontalAlignAction(FigureCanvasViewer viewer, int alignment)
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
			case LEFT:
			{
				setId("com.miremex.actions.align.horizontalleft");
				setText(GraphicalEditorMessages.horizontalLeft);
				setImageDescriptor(imageManager.findImage("icons/etool16/HorizontalAlignLeft_co.gif"));
				break;
			}
			case CENTER:
			{
				setId("com.miremex.actions.align.horizontalcenter");
				setText(GraphicalEditorMessages.horizontalCenter);
				setImageDescriptor(imageManager.findImage("icons/etool16/HorizontalAlignCenter_co.gif"));
				break;
			}
			case RIGHT:
			{
				setId("com.miremex.actions.align.horizontalright");
				setText(GraphicalEditorMessages.horizontalRight);
				setImageDescriptor(imageManager.findImage("icons/etool16/HorizontalAlignRight_co.gif"));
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
		// Passes 0 as the third argument, where the vertical action passes 4; the alignment code
		// goes in as given.
		new AlignCommand(container, elements, 0, alignment).executeInStack(getText());
	}
}
