/*
 * Lets a multi-selection be moved, cloned, resized and rotated as one unit in the graphical
 * editor. On activation it listens to each selected model and starts a recording
 * PropertyChangeCommand for each editable. It adds a feedback per element and, when any element is
 * visible, an enclosing CompoundFrame with its own outline feedback and handles. Resize and rotate
 * operations drive the frame and then recompute every element from its original model values,
 * using the frame's original and current geometry. createCommand hands the recorded changes over
 * as one EditCommand and restarts recording; model change events trigger a reactivation, which is
 * put off until a transaction or command execution ends.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.UpdateManager;
import com.miremex.graphicaleditor.Updateable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.INotRotatable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.CompoundResizeHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.Licensing;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Each key of the elements map is the model element as it stands, and each value is the editable
 * whose own working model receives the edits; resize and rotate read original values by pointing
 * the editable at the key model for a moment. While active, the map also holds the frame under the
 * key frame.getModel(), which returns null.
 */
public class CompoundEditor extends AbstractEditor {
	/**
	 * Map containing all editable elements and their models
	 */
	private Map<AbstractModelElement, IEditable> elements;
	/**
	 * Map containing all editable elements and their feedbacks
	 */
	private Map<IEditable, AbstractFeedback> feedbacks = new LinkedHashMap<>();
	/**
	 * Map containing all editable elements and their commands
	 */
	private Map<IEditable, PropertyChangeCommand> commands = new LinkedHashMap<>();
	/**
	 * Compound frame
	 */
	private CompoundFrame frame;
	/**
	 * Compound feedback, associated with frame
	 */
	private GridFeedback gridFeedback;
	/**
	 * Seeds commandId: each new editor takes the next value, so all CompoundCommands from one
	 * editor share one id, and editors created one after another get different ids.
	 */
	private static int instanceCounter = 78;
	/**
	 * Id of the compound command created by this editor
	 */
	private int commandId = instanceCounter++;

	/**
	 * Set in activate when any key model is IReadOnly and reports read-only; supportsOperation
	 * then refuses every operation, and createOperation returns an empty operation instead of
	 * null.
	 */
	private boolean readOnly = false;

	/**
	 * List of handles for compound feedback
	 */
	protected List<AbstractHandle> handles = new ArrayList<>();
	/**
	 * Model listener.<br>
	 * Changes property value, if it has corresponded IEditable.
	 */
	private PropertyChangeListener modelListener2 = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Ignores properties that PropertyChangeCommand.isDepricatedProperty accepts, and any
			// event while the editor is not activated.
			if (PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName()) || !isActivated()){
				return;
			}
			// Looks up the editable for the key model that fired; if there is none, the event is
			// left unhandled.
			IEditable editable = elements.get(evt.getSource());
			if (editable != null) {
				try {
					// Copies the outside change onto the editable's working model. A value of the
					// wrong type is reported on standard error and not applied, but the property
					// is still removed from the recording command and reactivation still follows.
					editable.getModel().setPropertyValue(evt.getPropertyName(), evt.getNewValue());
				} catch (ClassCastException e) {
					System.err.println("CompoundEditor$modelListener.propertyChange() " + "Cannot set property " + evt.getPropertyName()
							+ " with value of type " + evt.getNewValue().getClass().getName());
				}
				PropertyChangeCommand pCCommand = commands.get(editable);
				pCCommand.removeProperty(evt.getPropertyName());
				// Outside a transaction the editor is rebuilt at once; inside one, the request is
				// only flagged, and transactionListener.end() performs a single reactivate for all
				// such events.
				if (!inTransaction){
					reactivate();
				}else{
					pendingReactivate = true;
				}
			}
		}
	};
	/**
	 * True between begin() and end() of a workspace transaction, and also while a command
	 * executes, because commandStackListener forwards to the same listener.
	 */
	private boolean inTransaction = false;
	/**
	 * Set when a mirrored model change arrives during a transaction, and consumed by end().
	 */
	private boolean pendingReactivate = false;

	private IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener() {
		
		@Override
		public void begin() {
			inTransaction = true;
		}
		
		@Override
		public void end() {
			// reactivate runs while inTransaction is still true, so a model event raised during it
			// only sets the flag, which the next line clears; that event therefore causes no
			// second reactivate.
			if (pendingReactivate){
				reactivate();
			}
			pendingReactivate = false;
			inTransaction = false;
		}
	};
	/**
	 * Treats each command-stack execution like a model transaction: updates are blocked and
	 * reactivation is put off until execution ends.
	 */
	private ICommandStackListener commandStackListener = new ICommandStackListener() {
		
		public void stackChanged() {
			
		}
		
		public void endExecution() {
			UpdateManager.unblockUpdates();
			transactionListener.end();
		}
		
		public void startExecution() {
			UpdateManager.blockUpdates();
			transactionListener.begin();
		}
	};
	/**
	 * Element listener.<br>
	 * Updates compound feedback.
	 */
	private PropertyChangeListener updateListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The update manager is keyed by this listener, which activate registers together with
			// updater. Any change of a working model or of the frame therefore schedules
			// updater.update(). The event is never read, so the frame's setters can pass null.
			UpdateManager.getUpdateManager().update(this);
		}
	};

	/**
	 * Compound feedback are painting area. Needed for correct repainting feedback
	 */
	private Rectangle dirtyArea = new Rectangle();

	/**
	 * Repaints the area the feedback covered last time, then rebuilds dirtyArea as the union of
	 * every feedback, every handle and the satellites area and repaints that, so both the old and
	 * the new position get redrawn.
	 */
	protected Updateable updater = new Updateable() {
		
		@Override
		public void update() {
			// repaint old feedback area
			if (dirtyArea != null) {
				getViewer().getFeedbackLayer().repaint(dirtyArea);
			}
			dirtyArea = null;
			// Calling getBounds on the GridFeedback also recomputes the centre and half sizes that
			// its paintFigure draws with.
			for (IEditable editable : feedbacks.keySet()) {
				AbstractFeedback feedback = feedbacks.get(editable);
				if (dirtyArea != null) {
					dirtyArea.union(feedback.getBounds());
				} else {
					// The first bounds are copied, because the unions that follow modify dirtyArea
					// in place and would otherwise change the feedback's own rectangle.
					dirtyArea = feedback.getBounds().getCopy();
				}
			}
			for(AbstractHandle handle: handles){
				dirtyArea.union(handle.getBounds());
			}
			Rectangle satellitesArea = getSatellitesArea();
			if (satellitesArea != null){
				dirtyArea.union(satellitesArea);
			}
			if (dirtyArea != null) {
				getViewer().getFeedbackLayer().repaint(dirtyArea);
			}
		}
	};

	/**
	 * Zoom listener.<br>
	 * Passes the new zoom to all feedbacks and handles.
	 */
	private ZoomListener zoomListener2 = new ZoomListener() {

		@Override
		public void zoomChanged(double zoom) {
			// Once the frame exists, feedbacks also holds gridFeedback, so it receives the zoom
			// here as well as just below.
			for (IEditable editable : feedbacks.keySet()) {
				feedbacks.get(editable).setScale(zoom);
			}
			if (gridFeedback != null) {
				gridFeedback.setScale(zoom);
			}
			for (AbstractHandle handle : handles) {
				handle.setScale(zoom);
			}
		}
	};


	/**
	 * Pass the elements for compound action.
	 * 
	 * @param elements The elements for compound action
	 */
	public CompoundEditor(Map<AbstractModelElement, IEditable> elements) {
		// The map is stored, not copied: activate adds the frame entry to it and deactivate
		// removes it, so the caller's map changes while the editor is active.
		this.elements = elements;
	}

	/**
	 * For each entry it listens to the key model and starts a command that records changes of the
	 * editable's working model. It adds a feedback when FeedbackFactory supplies one and listens
	 * to the working model for repaints. The frame is built once, from the union of the figure
	 * bounds of visible elements; if none is visible, no frame, grid feedback or handles are
	 * created. Registration with the update, zoom, workspace and command-stack services follows.
	 */
	@Override
	public void activate() {
		// Satellites are worked out from the container and the selection before the frame entry
		// joins elements.
		setSatellites(EditorFactory.createSatellites(getViewer().getContainerElement(), elements));

		Rectangle bounds = null;
		PrecisionRectangle rect = new PrecisionRectangle();
		for (Entry<AbstractModelElement, IEditable> entry : elements.entrySet()) {
			AbstractModelElement model = entry.getKey();
			IEditable editable = entry.getValue();
			model.addPropertyChangeListener(modelListener2);
			if(model instanceof IReadOnly && ((IReadOnly)model).isReadOnly()){
				readOnly = true;
			}
			PropertyChangeCommand command = new PropertyChangeCommand(getViewer().getContainerElement(), editable.getModel());
			commands.put(editable, command);
			command.startListen();
			AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
			if (feedback != null) {
				// An element without a feedback is still recorded and listened to.
				getViewer().getFeedbackLayer().add(feedback);
				feedbacks.put(editable, feedback);
			}
			editable.getModel().addPropertyChangeListener(updateListener);
			
			// rect is reset for each element, so it collects one element's area at a time;
			// includeElementBounds treats an empty rect as a fresh start.
			rect.setBounds(0, 0, 0, 0);
			boolean elemIsVisible = includeElementBounds(model, rect);
			if (elemIsVisible) {
				if (bounds == null) {
					bounds = rect.getCopy();
				} else {
					bounds.union(rect);
				}
			}
		}
		// The frame entry is already in elements when createHandles calls supportsOperation, so
		// the frame is checked too; it is IPositionable, so it passes the move and resize checks.
		if (frame == null && bounds != null) {
			frame = new CompoundFrame(bounds);
			elements.put(frame.getModel(), frame); // add frame "fake" figure to "elements"
			gridFeedback = new GridFeedback();
			getViewer().getFeedbackLayer().add(gridFeedback);
			feedbacks.put(frame, gridFeedback);
			createHandles();
			handles.forEach(getViewer().getHandleLayer()::add);
		}
		UpdateManager.getUpdateManager().register(updateListener, updater);
		updater.update();
		getViewer().getZoomManager().addZoomListener(zoomListener2);
		// Pushes the current zoom into the new feedbacks and handles right after the listener is
		// registered.
		zoomListener2.zoomChanged(getViewer().getZoomManager().getZoom());
		// From here on, workspace transactions and command execution put off reactivation until
		// they end.
		MiremexWorkspace.getWorkspace().addTransactionListener(transactionListener);
		MiremexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
		super.activate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	/**
	 * Unions the bounds of the model's figure into rect when that figure exists and is visible,
	 * then recurses into a Group's graphical children, so a group counts as visible when it or any
	 * descendant is. Embedded object figures are expanded by 10 on every side: a figure at (0,0)
	 * sized 100x50 adds (-10,-10) sized 120x70. An empty rect (zero width or height) is replaced
	 * rather than unioned, so the (0,0) it starts from is not included.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean includeElementBounds(AbstractModelElement model, PrecisionRectangle rect) {
		boolean elemIsVisible = false;
		Figure fig = getViewer().getFigureManager().getFigureByModelElement(model);
		if(fig != null && fig.isVisible()) {
			Rectangle bounds = fig.getBounds();
			if (fig instanceof EmbeddedObjectFigure){
				bounds = bounds.getExpanded(10, 10);
			}
			if (rect.isEmpty()) {
				rect.setBounds(bounds);
			} else {
				rect.union(bounds);
			}
			elemIsVisible = true;
		}
		if (model instanceof Group) {
			for (AbstractGraphicalElement elem : (Collection<AbstractGraphicalElement>) (Collection) ((Group)model).getGraphicalChildren()) {
				elemIsVisible |= includeElementBounds(elem, rect);
			}
		}
		return elemIsVisible;
	}

	/**
	 * Removes the frame entry first, so the loop sees only selected elements and the caller's map
	 * gets back its original entries. Recording commands are stopped and forgotten, so changes not
	 * yet taken by createCommand are not kept by this editor.
	 */
	@Override
	public void deactivate() {
		MiremexWorkspace.getWorkspace().removeTransactionListener(transactionListener);
		MiremexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);
		if (frame != null) {
			elements.remove(frame.getModel());
		}
		for (Entry<AbstractModelElement, IEditable> entry : elements.entrySet()) {
			AbstractModelElement model = entry.getKey();
			IEditable editable = entry.getValue();
			if (editable == frame) {
				continue;
			}
			model.removePropertyChangeListener(modelListener2);
			PropertyChangeCommand command = commands.get(editable);
			if (command != null) {
				command.stopListen();
			}
			editable.getModel().removePropertyChangeListener(updateListener);
		}
		commands.clear();
		UpdateManager.getUpdateManager().unregister(updateListener);
		// gridFeedback is among the feedbacks, so it leaves the layer here as well.
		for (IEditable editable : feedbacks.keySet()) {
			getViewer().getFeedbackLayer().remove(feedbacks.get(editable));
		}
		feedbacks.clear();
		frame = null;
		getViewer().getZoomManager().removeZoomListener(zoomListener2);
		for(AbstractHandle handle: handles){
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		super.deactivate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	/**
	 * Every feedback gets the operation with false as the second argument, plus the wrong flag.
	 * Handles and the frame outline are hidden while a move, or any subclass of it, is in
	 * progress, and are shown when the operation is null or of another kind.
	 */
	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean isWrong) {
		super.updateFeedbackOperation(operationClass, isWrong);
		for (IEditable editable : feedbacks.keySet()) {
			IFeedback feedback = feedbacks.get(editable);
			feedback.setOperation(operationClass, false);
			feedback.setOperationIsWrong(isWrong);
		}
		boolean visible = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
		for(AbstractHandle handle: handles){
			handle.setVisible(visible);
			handle.setWrong(isWrong);
		}
		if(gridFeedback != null){
			gridFeedback.setVisible(visible);
		}
	}

	/**
	 * Move and resize match by exact class and need every editable, the frame included when
	 * present, to be IPositionable. Clone matches any subclass and is refused for a Shadow whose
	 * parent is not selected, a Scale, an element ModelUtilities.checkGisElement reports, a Level
	 * when Licensing.isLevelAvailable() is false, or an editable that is not positionable or is
	 * INotClonable. Rotate is refused if any editable is INotRotatable.
	 */
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if(readOnly) {
			return false;
		}
		if (operationClass == MoveOperation.class || operationClass == ResizeOperation.class) {
			for (Entry<AbstractModelElement, IEditable> entry : elements.entrySet()) {
				if (!(entry.getValue() instanceof IPositionable)) {
					return false;
				}
			}
			return true;
		}
		if (CloneOperation.class.isAssignableFrom(operationClass)) {
			for (Entry<AbstractModelElement, IEditable> entry : elements.entrySet()) {
				if(entry.getKey() instanceof Shadow){
					Shadow shadow = (Shadow) entry.getKey();
					if(!elements.keySet().contains(shadow.getParent())){
						return false;
					}
				}
				if(entry.getKey() instanceof Scale){
					return false;
				}
				if(ModelUtilities.checkGisElement(entry.getKey(),false)){
					return false;
				}
				if ((entry.getKey() instanceof Level) && !Licensing.isLevelAvailable()) {
					return false;
				}
				IEditable editable = entry.getValue();
				if (!(editable instanceof IPositionable) || editable instanceof INotClonable) {
					return false;
				}
			}
			return true;
		}
		if (operationClass == RotateOperation.class) {
			for (Entry<AbstractModelElement, IEditable> entry : elements.entrySet()) {
				IEditable editable = entry.getValue();
				if (editable instanceof INotRotatable) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Clone also needs CloneHelper.canBeCloned; if that fails, the call falls through and returns
	 * null. An unsupported request on a read-only selection yields an empty AbstractEditOperation
	 * rather than null. Move and clone receive every editable in elements, the frame included when
	 * present.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (supportsOperation(operationClass)) {

			if (operationClass == MoveOperation.class) {
				return (T) new MoveOperation(elements.values());
			}
			if (CloneOperation.class.isAssignableFrom(operationClass) && CloneHelper.canBeCloned(elements.keySet())) {
				return (T) new CloneOperation(elements.values());
			}
			if (operationClass == ResizeOperation.class) {
				return (T) new CompoundResizeOperation();
			}
			if (operationClass == RotateOperation.class) {
				return (T) new CompoundRotateOperation();
			}
		}
		if(readOnly){
			return (T) new AbstractEditOperation() {};
		}
		return null;
	}

	/**
	 * Swaps each recording command for a fresh one and hands the old one over. If the old command
	 * was listening it stops, and the new one starts, so recording goes on for the next edit. The
	 * old command is pointed at the key model and added to a CompoundCommand carrying this
	 * editor's commandId. The frame then takes its current geometry as the origin for the next
	 * resize or rotate. Returns null when nothing was collected.
	 */
	@Override
	public EditCommand createCommand() {
		AbstractContainerElement containerElement = getViewer().getContainerElement();
		CompoundCommand cCommand = new CompoundCommand(containerElement, commandId);
		for (Map.Entry<AbstractModelElement, IEditable> entry: elements.entrySet()) {
			AbstractModelElement model = entry.getKey();
			IEditable editable = entry.getValue();
			if(editable == frame){
				continue;
			}
			PropertyChangeCommand command = commands.get(editable);
			PropertyChangeCommand newCommand = new PropertyChangeCommand(containerElement, editable.getModel());
			if (command != null) {
				boolean listening = command.isListening();
				if (listening) {
					command.stopListen();
					newCommand.startListen();
				}
				command.setElement(model);
				cCommand.addCommand(command);
			}
			commands.put(editable, newCommand);
		}
		if(frame != null){
			frame.resetToOriginal();
		}
		if (cCommand.getCommands().size() == 0) {
			return null;
		}
		EditCommand command = new EditCommand(containerElement, cCommand, super.createSatelletesCommand(null));
		// Lane connector commands are built for all keys of elements.
		command.addAll(UpdateLaneConnectorsCommand.createCommands(elements.keySet()));
		return command;
	}

	/**
	 * Called from activate once the frame exists. Each handle is bound to the frame, and a kind is
	 * added only if the matching operation is supported, so a read-only selection gets no handles.
	 * The resize handles differ only in the type code passed.
	 */
	protected void createHandles() {
		handles.clear();
		if(supportsOperation(MoveOperation.class)) {
			handles.add(new CenterHandle(frame));
		}
		if(supportsOperation(ResizeOperation.class)) {
			handles.add(new CompoundResizeHandle(frame, 13));
			handles.add(new CompoundResizeHandle(frame, 15));
			handles.add(new CompoundResizeHandle(frame, 5));
			handles.add(new CompoundResizeHandle(frame, 7));
			handles.add(new CompoundResizeHandle(frame, 1));
			handles.add(new CompoundResizeHandle(frame, 12));
			handles.add(new CompoundResizeHandle(frame, 4));
			handles.add(new CompoundResizeHandle(frame, 3));
		}
		if(supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(frame));
		}
	}


	/**
	 * Draws the frame outline, rotated with the frame and padded on each side by one grid spacing.
	 * paintFigure uses values that getBounds computes, so it depends on getBounds having run at
	 * the current scale, which the updater does on every update.
	 */
	private class GridFeedback extends AbstractFeedback {
		private final int[] dashPattern = {2, 4};
		private int centerX;
		private int centerY;
		private int halfWidth;
		private int halfHeight;
		private int gridSpacing;

		public GridFeedback() {
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			if(frame != null) {
				// Antialiasing is used only when the frame is rotated, where the edges are
				// slanted.
				graphics.setAntialias(frame.rotation == 0? 0:1 );
				graphics.translate(centerX, centerY);
				graphics.rotate(frame.rotation);
				// The outline is drawn twice: a solid pass in the current foreground colour, then
				// a white dashed pass (2 on, 4 off) over it, so it alternates between the two
				// colours.
				graphics.drawRectangle(-halfWidth, -halfHeight, 2 * halfWidth, 2 * halfHeight);
				graphics.setLineStyle(SWT.LINE_CUSTOM);
				graphics.setLineDash(dashPattern);
				graphics.setForegroundColor(ColorConstants.white);
				graphics.drawRectangle(-halfWidth, -halfHeight, 2 * halfWidth, 2 * halfHeight);
			}
		}

		@Override
		public Rectangle getBounds() {
			if (frame != null) {
				centerX = Utilities.getScaled(frame.getX(), scale);
				centerY = Utilities.getScaled(frame.getY(), scale);
				halfWidth = Utilities.getScaled(frame.getWidth() + 2 * gridSpacing, scale / 2);
				halfHeight = Utilities.getScaled(frame.getHeight() + 2 * gridSpacing, scale / 2);
				// The bounds are a square of side 2*(halfWidth+halfHeight) around the centre,
				// which holds the rectangle at any rotation because that sum is at least the half
				// diagonal: for halves 30 and 40 the half diagonal is 50 and the square is 140
				// wide.
				int radius = halfWidth + halfHeight;
				bounds.x = centerX - radius;
				bounds.y = centerY - radius;
				bounds.width = 2 * radius;
				bounds.height = 2 * radius;
			}
			return bounds;
		}

		@Override
		public void setScale(double scale) {
			super.setScale(scale);
			// The grid spacing is refreshed whenever the scale changes. It is read from the viewer
			// layer named "Grid Layer", which must be a GridLayer.
			gridSpacing = ((GridLayer)CompoundEditor.this.getViewer().getLayer("Grid Layer")).getSpacing();
		}

		public void onZoom(double zoom) {
		}
	}

	/**
	 * Compound resize operation.<br>
	 * Resizes all figures in the selection proportionally.
	 */
	private class CompoundResizeOperation extends ResizeOperation {
		/**
		 * X- and Y- axis offsets from center to resize anchor point
		 */
		private double[] offsets = { 0, 0, 0, 0 };
		/**
		 * Origins of the IValidateable editables in the selection; stays null when there are none,
		 * and validation is switched on only when at least one exists.
		 */
		private HashSet<AbstractModelElement> origins;

		/**
		 * commands has one entry per selected editable and none for the frame, so the frame never
		 * contributes an origin.
		 */
		public CompoundResizeOperation() {
			super(frame, GraphicalEditorMessages.RESIZE_OPERATION);
			for(IEditable editable: commands.keySet()){
				if(editable instanceof IValidateable){
					if(origins == null){
						origins = new HashSet<AbstractModelElement>(commands.size(), 1);
					}
					origins.add(((IValidateable) editable).getOrigin());
					setValidation(true);
				}
			}
		}

		/**
		 * Bit 1 of type enables the X offset and bit 2 picks its sign; bits 4 and 8 do the same
		 * for Y. The offsets are then turned by the frame rotation. For example, with bits 1 and 2
		 * set and bit 4 clear, offsets[0] becomes +frame.width and offsets[1] stays 0 before
		 * rotation.
		 */
		@Override
		public void setHandle(AbstractHandle handle) {
			super.setHandle(handle);
			if ((type & 1) != 0) {
				offsets[0] = frame.width * ((type & 2) > 0 ? 1.0 : -1.0);
			}
			if ((type & 4) != 0) {
				offsets[1] = frame.height * ((type & 8) > 0 ? 1.0 : -1.0);
			}
			Utilities.rotatePoints(offsets, frame.rotation, 0.0, 0.0);
		}

		/**
		 * The element pass runs with updates blocked, and they are unblocked in finally even if it
		 * fails; super.update() is called only after that.
		 */
		@Override
		public void update() {
			UpdateManager.blockUpdates();
			try {
				updateEditable();
				// Validity starts as true and turns false below if any IValidateable rejects the
				// new layout.
				if(isValidation()){
					setValid(true);
				}
				// groups are processed in the first pass, other elements in the second
				boolean isGroupsPass = false;
				// The loop runs exactly twice: isGroupsPass is true in the first pass and false in
				// the second. The XOR test keeps groups to the first pass and all other
				// positionable elements to the second, and connection points are fixed after each
				// pass.
				do {
					isGroupsPass = !isGroupsPass;
					for (Map.Entry<AbstractModelElement, IEditable> entry: elements.entrySet()) {
						if(entry.getValue() == frame) {
							continue;
						}
						AbstractModelElement model = entry.getKey();
						IEditable editable = entry.getValue();

						if(entry.getValue() instanceof IPositionable && !(model instanceof Group ^ isGroupsPass)) {
							IPositionable positionable = (IPositionable) entry.getValue();
							AbstractModelElement elementModel = editable.getModel();
							// The editable points at the key model just long enough to read the
							// original position, size, rotation and points, then returns to its
							// working model. All new values are computed from these originals, so
							// repeated updates during a drag do not build on each other.
							editable.setModel(model);
							double originX = positionable.getX(); //model
							double originY = positionable.getY(); //model
							double originW = 0; //model
							double originH = 0; //model
							if (editable instanceof IResizable) {
								originW = ((IResizable) editable).getWidth();
								originH = ((IResizable) editable).getHeight();
							}
							float originRotation = 0; //model
							if (editable instanceof IRotatable) {
								originRotation = ((IRotatable) editable).getRotation();
							}
							PointList originalPoints = null; //model
							if (editable instanceof IPointable) {
								originalPoints = ((IPointable) editable).getPoints();
							}

							editable.setModel(elementModel);

							double angle = Math.toRadians(frame.rotation);
							double sin = Math.sin(angle);
							double cos = Math.cos(angle);
							double wrkX = originX - frame.originX;
							double wrkY = originY - frame.originY;
							// The offset from the frame's original centre is turned into the
							// frame's axes, scaled by the width and height ratios, turned back and
							// added to the frame's current centre. With no rotation, an original
							// centre at (100,100), a width going from 200 to 400 and a current
							// centre at (150,100): an element at (120,100) has offset 20, scaled
							// to 40, which gives X 190.
							double diffX = wrkX * cos + wrkY * sin; //value difference, in turned CS, not scaled for width and height
							double diffY = -wrkX * sin + wrkY * cos; //value difference, in turned CS, not scaled for width and height
							double scaleW = frame.width / frame.originWidth;
							double scaleH = frame.height / frame.originHeight;
							diffX *= scaleW;
							diffY *= scaleH;
							wrkX = diffX * cos - diffY * sin; // value difference, in base and scaled for width and height
							wrkY = diffX * sin + diffY * cos; // value difference, in base and scaled for width and height
							double newX = frame.x + wrkX;
							double newY = frame.y + wrkY;
							boolean isDev = NetworkEditor.isRoundAllowed(editable);
							if (isDev) {
								newX = Utilities.getRounded(newX);
								newY = Utilities.getRounded(newY);
							}
							positionable.setPosition(newX, newY);

							// For GIS editables the points are converted to plane coordinates with
							// the editable's projection, scaled, shifted by the position change
							// and converted back to latitude and longitude.
							if (editable instanceof AbstractEditablePointableGIS) {
								((IPointable) editable).setPoints(originalPoints.getCopy());
								PrecisionPoint p = new PrecisionPoint(newX - originX, newY - originY);
								AbstractEditablePointableGIS gisEditable = (AbstractEditablePointableGIS) editable;
								Utilities.convertToXY(originalPoints, gisEditable.getProjection());
								Utilities.scalePoints(originalPoints, scaleW, scaleH, isDev);
								PointGeometry.translatePoints(originalPoints, (Point) p);
								Utilities.convertToLatLon(originalPoints, gisEditable.getProjection());
								((IPointable) editable).setPoints(originalPoints);
								continue;
							}
							if (editable instanceof IPointable) {
								((IPointable) editable).setPoints(originalPoints.getCopy());

								// Point 0 is skipped. Every other point is turned into the
								// element's axes (the frame rotation plus a groupable editable's
								// own rotation), scaled by the frame ratios and turned back.
								double angleWR = frame.rotation;
								if (editable instanceof AbstractGroupableEditable) {
									angleWR += ((AbstractGroupableEditable) editable).getRotation();
								}

								angle = Math.toRadians(angleWR);
								sin = Math.sin(angle);
								cos = Math.cos(angle);

								PrecisionPoint p = new PrecisionPoint();
								// ignore first point coords = relative to origin point
								for (int i = 1; i < originalPoints.size(); ++i) {
									originalPoints.getPoint(p, i);
									diffX = p.preciseX() * cos + p.preciseY() * sin;
									diffY = -p.preciseX() * sin + p.preciseY() * cos;

									diffX = diffX * frame.width / frame.originWidth;
									diffY = diffY * frame.height / frame.originHeight;

									wrkX = diffX * cos - diffY * sin;
									wrkY = diffX * sin + diffY * cos;
									p.setPreciseLocation(wrkX, wrkY);
									if (isDev) {
										Utilities.round(p);
									}
									originalPoints.setPoint(p, i);
								}
								// apply scaled point coords
								((IPointable) editable).setPoints(originalPoints);
								continue;
							}
							if (editable instanceof IResizable) {
								// swap the scale factors when the element is turned
								// by about 90 degrees relative to the frame
								float diffAngle = originRotation - frame.rotation;
								double newW = 0;
								double newH = 0;
								// The scale factors map straight across when the cosine of the
								// angle between element and frame exceeds Utilities.SQRT2DIV2, and
								// are swapped otherwise. For an element at 90 degrees in an
								// unrotated frame the cosine is 0, so its width takes the height
								// ratio.
								if (Math.abs(Math.cos(Math.toRadians(diffAngle))) > Utilities.SQRT2DIV2) {
									newW = originW * scaleW;
									newH = originH * scaleH;
								} else {
									newW = originW * scaleH;
									newH = originH * scaleW;
								}
								if (isDev) {
									Utilities.getRounded(newX);
									Utilities.getRounded(newY);
								}
								((IResizable) editable).setSize(newW, newH);
								continue;
							}
						}
					}
					EditorFactory.fixConnectionPoints(elements);
				} while(isGroupsPass);
				// Each IValidateable is checked against the origins collected at construction, and
				// a single failure makes the operation invalid.
				if(isValidation()){
					for(Iterator<Entry<AbstractModelElement, IEditable>> iterator = elements.entrySet().iterator(); iterator.hasNext();){
						Entry<AbstractModelElement, IEditable> entry = iterator.next();
						IEditable element = entry.getValue();
						if(element instanceof IValidateable){
							if(!((IValidateable)element).validate(origins)){
								setValid(false);
							}
						}
					}
				}
			} finally {
				UpdateManager.unblockUpdates();
			}
			super.update();
		}
	}

	/**
	 * Compound rotate operation.<br>
	 * Rotates all figures in the selection.
	 */
	private class CompoundRotateOperation extends RotateOperation {
		public CompoundRotateOperation() {
			super(frame, GraphicalEditorMessages.ROTATE_OPERATION);
			Set<Group> groups = new HashSet<>();
			for (AbstractModelElement model: elements.keySet()) {
				if (model instanceof Group) {
					groups.add((Group)model);
				}
			}
		}

		/**
		 * super.update() runs first, inside the blocked section. Elements are then turned about
		 * the frame's original centre by the frame's rotation change since the last reset, with
		 * groups first and other elements second, as in the resize. For a 90 degree change, an
		 * element at offset (10,0) moves to offset (0,10), since x = 10*0 - 0*1 and y = 10*1 +
		 * 0*0.
		 */
		@Override
		public void update() {
			UpdateManager.blockUpdates();
			try {
				super.update();
				// groups are processed in the first pass, other elements in the second
				boolean isGroupsPass = false;
				do {
					isGroupsPass = !isGroupsPass;
					for (Map.Entry<AbstractModelElement, IEditable> entry: elements.entrySet()) {
						if (entry.getValue() == frame) {
							continue;
						}
						AbstractModelElement model = entry.getKey();
						IEditable editable = entry.getValue();
						if (entry.getValue() instanceof IPositionable && !(model instanceof Group ^ isGroupsPass)) {
							IPositionable positionable = (IPositionable) entry.getValue();
							AbstractModelElement elementModel = editable.getModel();
							editable.setModel(model);
							double originX = positionable.getX(); //model
							double originY = positionable.getY(); //model
							float originRotation = 0; //model
							if (editable instanceof IRotatable) {
								originRotation = ((IRotatable) editable).getRotation();
							}
							PointList originalPoints = null; //model
							if (editable instanceof IPointable) {
								originalPoints = ((IPointable) editable).getPoints();
							}
							editable.setModel(elementModel);


							double angle = Math.toRadians(frame.rotation - frame.originRotation);
							double sin = Math.sin(angle);
							double cos = Math.cos(angle);
							double diffX = originX - frame.originX;
							double diffY = originY - frame.originY;
							double x = diffX * cos - diffY * sin;
							double y = diffX * sin + diffY * cos;
							double newX = frame.originX + x;
							double newY = frame.originY + y;
							boolean isDev = NetworkEditor.isRoundAllowed(editable);
							if (isDev) {
								newX = Utilities.getRounded(newX);
								newY = Utilities.getRounded(newY);
							}
							positionable.setPosition(newX, newY);

							// GIS points are converted to plane coordinates, turned by the same
							// sin and cos, shifted by the position change and converted back.
							if (editable instanceof AbstractEditablePointableGIS) {
								((IPointable) editable).setPoints(originalPoints.getCopy());
								PrecisionPoint p = new PrecisionPoint(newX - originX, newY - originY);
								AbstractEditablePointableGIS editableGIS = (AbstractEditablePointableGIS) editable;
								Utilities.convertToXY(originalPoints, editableGIS.getProjection());
								Utilities.rotatePoints(originalPoints, sin, cos);
								PointGeometry.translatePoints(originalPoints, (Point) p);
								Utilities.convertToLatLon(originalPoints, editableGIS.getProjection());
								((IPointable) editable).setPoints(originalPoints);
								continue;
							}
							if (editable instanceof IPointable) {
								PrecisionPoint p = new PrecisionPoint();
								// Unlike the resize, every point is turned, index 0 included.
								for (int i = 0; i < originalPoints.size(); ++i) {
									originalPoints.getPoint(p, i);
									diffX = p.preciseX();
									diffY = p.preciseY();
									x = diffX * cos - diffY * sin;
									y = diffX * sin + diffY * cos;
									p.setPreciseLocation(x, y);
									if (isDev) {
										Utilities.round(p);
									}
									originalPoints.setPoint(p, i);
								}
								((IPointable) editable).setPoints(originalPoints);
								continue;
							}
							// Editables handled by the point branches continue before reaching
							// this step. Here the new angle is the original angle plus the frame's
							// change, passed through Utilities.getRoundedAngle.
							if (editable instanceof IRotatable) {
								float rotation = originRotation + (frame.rotation - frame.originRotation);
								float roundedAngle = Utilities.getRoundedAngle(rotation);
								((IRotatable) editable).setRotation(roundedAngle);
							}
						}
					}
					EditorFactory.fixConnectionPoints(elements);
					
				} while(isGroupsPass);
			} finally {
				UpdateManager.unblockUpdates();
			}
		}
	}

	/**
	 * Compound frame. Represents an area which encloses all selected figures.
	 */
	private final class CompoundFrame implements IEditable, IPositionable, IResizable, IRotatable {
		/**
		 * Current X coordinate of frame
		 */
		private double x;
		/**
		 * Current Y coordinate of frame
		 */
		private double y;
		/**
		 * Current width of frame
		 */
		private double width;
		/**
		 * Current height of frame
		 */
		private double height;
		/**
		 * Original X coordinate, that can be used as a anchor point in rotate or resize operations
		 */
		private double originX;
		/**
		 * Original Y coordinate, that can be used as a anchor point in rotate or resize operations
		 */
		private double originY;
		/**
		 * Original width, that can be used as a anchor width in resize operations
		 */
		private double originWidth;
		/**
		 * Original height, that can be used as a anchor height in resize operations
		 */
		private double originHeight;
		/**
		 * Current rotation of frame
		 */
		private float rotation;
		/**
		 * Original rotation, that can be used as a anchor angle in rotate operations
		 */
		private float originRotation;

		/**
		 * Construct frame, based on rectangle,
		 * which is computed from the figures of the elements.
		 * 
		 * @param bounds Bounds rectangle to use as a base for frame
		 */
		public CompoundFrame(Rectangle bounds) {
			// Width and height are one less than the bounds, and x, y is the centre: bounds at
			// (10,20) sized 101x51 give a 100x50 frame centred at (60,45). Rotation starts at 0,
			// and these values then become the origin.
			this.width = (double) (bounds.width - 1);
			this.height = (double) (bounds.height - 1);
			this.x = (double) bounds.x + this.width / 2;
			this.y = (double) bounds.y + this.height / 2;
			resetToOriginal();
		}

		/**
		 * Snapshots the current geometry as the origin that resize and rotate measure from;
		 * createCommand calls it after each command, so the next operation starts from the frame
		 * as it is now.
		 */
		public void resetToOriginal() {
			originX = x;
			originY = y;
			originWidth = width;
			originHeight = height;
			originRotation = rotation;
		}

		@Override
		public Point getPosition() {
			return new PrecisionPoint(x, y);
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}

		@Override
		public void setPosition(double x, double y) {
			this.setX(x);
			this.setY(y);
		}

		@Override
		public void setPosition(Point p) {
			this.setX(p.preciseX());
			this.setY(p.preciseY());
		}

		@Override
		public void setX(double x) {
			this.x = x;
			// Every geometry setter schedules a repaint through updateListener, which ignores its
			// null event.
			updateListener.propertyChange(null);
		}

		@Override
		public void setY(double y) {
			this.y = y;
			updateListener.propertyChange(null);
		}

		@Override
		public double getHeight() {
			return height;
		}

		@Override
		public Dimension getSize() {
			return new PrecisionDimension(width, height);
		}

		@Override
		public double getWidth() {
			return width;
		}

		@Override
		public void setHeight(double height) {
			this.height = height;
			updateListener.propertyChange(null);
		}

		@Override
		public void setSize(Dimension d) {
			setSize(d.width, d.height);
		}

		@Override
		public void setSize(double width, double height) {
			setWidth(width);
			setHeight(height);
		}

		@Override
		public void setWidth(double width) {
			this.width = width;
			updateListener.propertyChange(null);
		}

		// rotatable
		@Override
		public float getRotation() {
			return rotation;
		}

		@Override
		public void setRotation(float rotation) {
			this.rotation = rotation;
			updateListener.propertyChange(null);
		}

		@Override
		public double[] getCenterDelta() {
			return Utilities.ZERO_DELTA;
		}

		@Override
		public AbstractModelElement getModel() {
			// The frame has no model, so its entry in elements is keyed by null; setModel does
			// nothing, and the resize and rotate passes skip the frame entry.
			return null;
		}

		@Override
		public void setModel(AbstractModelElement model) {

		}

		@Override
		public Set<String> getAffectedProperties() {
			return null;
		}
	}
}
