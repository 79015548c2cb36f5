/*
 * Edits a Text shape in place by hiding its figure, the handle layer and the feedback layer, then
 * laying an SWT multi-line text widget over it. The widget matches the shape's font, colour,
 * alignment and zoom. Ctrl+Enter, losing focus, a mouse press or a zoom change commit the text
 * through a PropertyCommand on "Text" when it differs. They then return to the default tool.
 * Escape or any command stack change leaves without committing. Global key bindings are off while
 * the tool is active, and deactivate restores everything activate changed and disposes the widget,
 * font and colour.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Text;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TextEditTool extends AbstractTool
{
	private Text text;
	private org.eclipse.swt.widgets.Text textWidget;
	/**
	 * Font and colour are created per widget; createTextWidget disposes the previous ones first
	 * and disposeWidgets frees them on deactivation.
	 */
	private Font font;
	private Color color;
	
	private EditListener editListener=new EditListener();
	
	/**
	 * Zoom changes commit the edit; command stack changes end it without committing.
	 */
	private class EditListener implements ZoomListener, ICommandStackListener
	{
		public void startListening()
		{
			getViewer().getZoomManager().addZoomListener(this);
			MiremexWorkspace.getCommandStack().addCommandStackListener(this);
		}
		
		public void stopListening()
		{
			getViewer().getZoomManager().removeZoomListener(this);
			MiremexWorkspace.getCommandStack().removeCommandStackListener(this);					
		}
		
		public void zoomChanged(double zoom)
		{
			commitText();
		}

		public void endExecution()
		{
			
		}

		public void commitText()
		{
			// Once the tool is no longer active nothing is committed.
			if (!isActivated())
			{
				return;
			}
			
			String str=textWidget.getText();
			// Unchanged text creates no command, so opening and closing the editor leaves nothing
			// on the undo stack.
			if (!str.equals(text.getText()))
			{
				AbstractContainerElement parent=getViewer().getContainerElement();
				PropertyCommand command=new PropertyCommand(parent, text, "Text", str);
				command.executeInStack();
			}
			getViewer().repaint(true);
			
			// Checked again because running the command can already have ended the tool through
			// stackChanged.
			if (isActivated())
			{
				getToolManager().setDefaultTool();
			}
		}

		public void startExecution()
		{
			
		}
		
		/**
		 * Installed on the Display, so it sees key presses before the widget: Escape leaves
		 * without committing, Ctrl+Enter commits and clears doit so no line break is inserted, and
		 * Ctrl+A selects all text.
		 */
		Listener keyFilter=new Listener() 
		{
		    public void handleEvent(Event event) 
		    {
				if (event.keyCode==SWT.ESC)
				{
					getToolManager().setDefaultTool();
				}
				else if (event.keyCode==SWT.CR&&((event.stateMask&CTRL)!=0))
				{
					event.doit=false;
					commitText();
				}
				else if (event.keyCode=='a'&&((event.stateMask&CTRL)!=0))
				{
					textWidget.selectAll();
				}
		    }
		};
		
		/**
		 * Any stack change while editing, including an undo or redo, ends editing; the typed text
		 * is not committed here.
		 */
		public void stackChanged()
		{
			if (isActivated())
			{
				getToolManager().setDefaultTool();				
			}
		}
	}
	
	/**
	 * Only tested against null: when a click location was given the caret goes to the end of the
	 * text, otherwise all text is selected.
	 */
	private PrecisionPoint offset;
	
	
	public TextEditTool(Text text)
	{
		this.text=text;
	}
	
	public TextEditTool(Text text, PrecisionPoint clickLocation)
	{
		this(text);
		offset=new PrecisionPoint(clickLocation);
	}
	
	public void activate(ToolManager toolManager)
	{
		super.activate(toolManager);
		// Key bindings are disabled before the null check, so a null text still goes through
		// deactivate to re-enable them.
		ActionUtilities.setKeyBindigsEnabled(false);
		if (text==null)
		{
			toolManager.setDefaultTool();
			return;
		}
		
		AbstractFigure figure=getViewer().getFigureManager().getFigureByModelElement(text);
		if (figure!=null)
		{
			figure.setVisible(false);
		}
		getViewer().getHandleLayer().setVisible(false);
		getViewer().getFeedbackLayer().setVisible(false);
		
		createTextWidget();
		
		editListener.startListening();
	}

	
	public void deactivate()
	{
		// Does nothing unless active; it re-enables key bindings, removes the display filter,
		// shows the figure and layers again, stops the listeners and disposes the widget before
		// the base deactivation.
		if (isActivated())
		{
			ActionUtilities.setKeyBindigsEnabled(true);
			Display.getCurrent().removeFilter(SWT.KeyDown, editListener.keyFilter);
			AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(text);
			if (figure != null)
			{
				figure.setVisible(true);
				figure.update();
				getViewer().repaint(false);
			}
			getViewer().getHandleLayer().setVisible(true);
			getViewer().getFeedbackLayer().setVisible(true);
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			editListener.stopListening();
			disposeWidgets();
			getViewer().notifySelectionListeners();
			super.deactivate();
		}
	}

	private void createTextWidget()
	{
		Utilities.dispose(font);
		Utilities.dispose(color);

		int swtAlignment=getAlignmentStyle();

		Display disp=Display.getCurrent();

		textWidget = new org.eclipse.swt.widgets.Text(getViewer().getFigureCanvas(), SWT.NONE 
			| SWT.BORDER | SWT.MULTI | swtAlignment);
		textWidget.setVisible(false);
		
		// The shape's colour is used only when isColorDark returns false, that is when r+g+b is
		// below 706; otherwise the widget keeps its default foreground.
		if (text.getColor()!=null&&!isColorDark())
		{
			color=Utilities.createSWTColor(text.getColor());
			textWidget.setForeground(color);
		}
		
		double zoom=getViewer().getZoomManager().getZoom();
		FontData data = new FontData(getFontName(), text.getFont().getSize(), (getFontStyle()));
		FontData datas[] = {data};
		Point dpi = disp.getDPI();
		for (int i = 0; i < datas.length; i++)
			datas[i].setHeight((int)Math.round(72 * zoom * datas[i].getHeight() / dpi.x));
		font= new Font(textWidget.getDisplay(),datas);
		
		textWidget.setFont(font);
		textWidget.setText(text.getText());
		Point size = textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		textWidget.setSize(size);

		// The shape position is made absolute, scaled by zoom, converted to canvas-relative
		// coordinates and shifted by the border width so the text lines up with the hidden figure.
		PrecisionPoint location=new PrecisionPoint(text.getX(), text.getY());
		Utilities.convertToAbsolute(location, text.getParent());
		location.scale(zoom);
		getViewer().translateToRelative(location);
	
		int border = textWidget.getBorderWidth();
		location.translate(-border, -border);
		
		// The model x is used as the alignment anchor: centred text moves left by half the client
		// width (80 wide gives 40), right-aligned text by the full width.
		switch (swtAlignment)
		{
		case SWT.CENTER:
			location.translate(-textWidget.getClientArea().width/2, 0);
			break;
		case SWT.RIGHT:
			location.translate(-textWidget.getClientArea().width, 0);
		default:			
		}
		
		textWidget.setLocation(location.getSWTPoint());
		int textLength=textWidget.getText().length();
		if (offset!=null)
		{
			textWidget.setSelection(textLength);
		}
		else
		{
			textWidget.setSelection(0, textLength);
		}
		
		// After each edit the widget is resized to fit its content, and the selection is briefly
		// moved to the start and shown so the view scrolls to the beginning before the previous
		// selection is restored.
		textWidget.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				Point newPoint=textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT,true);
				textWidget.setSize(newPoint);
				Point selection=textWidget.getSelection();
				textWidget.setSelection(0, 0);
				textWidget.showSelection();
				textWidget.setSelection(selection.x, selection.y);
			}
		});
		
		disp.addFilter(SWT.KeyDown, editListener.keyFilter);
		// Clicking or tabbing away commits the text like Ctrl+Enter.
		textWidget.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
				editListener.commitText();				
			}
			
			public void focusGained(FocusEvent e)
			{
				
			}
		});
		
		textWidget.setVisible(true);
		textWidget.setFocus();

	}

	private String getFontName()
	{
		String name=text.getFont().getName();
		if ("SansSerif".equals(name))
		{
			name="Arial";				
		}
		return name;
	}
	
	private boolean isColorDark()
	{
		int intColor=text.getColor();			
		// Sums the three 8-bit channels; 0xF0F0F0 gives 720, and 765-720=45 is under 60, so it
		// returns true, while 0x808080 gives 384 and returns false.
		int r = (intColor & 0xFF0000) >> 16;
		int g = (intColor & 0xFF00) >> 8;
		int b = intColor & 0xFF;
		int clr = (r+g+b);
		if (765 - clr < 60)
		{
			return true;
		}
		return false;
	}
	
	private int getFontStyle()
	{
		// Maps the model's bold and italic bits onto SWT style flags; other bits are ignored.
		int style=0;
		int fontStyle = text.getFont().getStyle();
		// model style bits: 1 - bold, 2 - italic
		if ((fontStyle & 1) != 0)
		{
			style |= SWT.BOLD;
		}
		if ((fontStyle & 2) != 0)
		{
			style |= SWT.ITALIC;
		}
		return style;
	}
	
	private int getAlignmentStyle()
	{
		// An alignment not matched here leaves SWT.NONE, which gets no extra shift in
		// createTextWidget.
		int swtAlignment=SWT.NONE;
		switch (text.getAlignment())
		{
		case LEFT:
			swtAlignment=SWT.LEFT;
			break;
		case CENTER:
			swtAlignment=SWT.CENTER;
			break;
		case RIGHT:
			swtAlignment=SWT.RIGHT;
		default:			
		}
		return swtAlignment;
	}
	
	private void disposeWidgets()
	{
		textWidget.dispose();
		Utilities.dispose(font);
		Utilities.dispose(color);		
	}
	
	public Cursor getCursor()
	{
		return MireMexCursors.IBEAM;
	}
	
	public boolean mouseDown(MouseEvent e)
	{
		// Any mouse press on the canvas commits and reports the event as handled.
		editListener.commitText();
		return true;
	}
}
