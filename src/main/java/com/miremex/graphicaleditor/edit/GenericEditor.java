/*
 * Edits a single model element through an IEditable, recording its changes as a command and
 * keeping feedback and handles on the viewer in step. activate builds satellites, starts a
 * PropertyChangeCommand that listens to editable.getModel(), and listens to model. It also adds
 * the feedback figure and handles to the viewer's layers and hooks repaint and zoom listeners.
 * deactivate undoes these steps. createCommand hands over the recorded command and starts a fresh
 * one, so a single activation can give several commands in a row. supportsOperation decides which
 * operations, and so which handles, exist, based on the interfaces the editable implements and on
 * whether the model is read-only.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.handles.AbstractClickerHandle;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class GenericEditor extends AbstractEditor {

	/**
	 * The element being edited. Its own property changes are copied onto editable.getModel() when
	 * that is a different object.
	 */
	protected AbstractModelElement model;

	protected IEditable editable;

	/**
	 * Records property changes of editable.getModel() while listening. It is null while the editor
	 * is not activated.
	 */
	protected PropertyChangeCommand command;

	/**
	 * Keeps the editable's model in step with changes made directly on model. Those changes are
	 * then dropped from the command, so they are not replayed as edits.
	 */
	protected PropertyChangeListener modelListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			if (!isActivated()) {
				return;
			}
			
			if (evt.getSource() == model) {
				// Copying is needed only when the editable works on an object other than model.
				if (editable.getModel() != model) {
					if (!PropertyConstants.isSimpleFire(evt) && !PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName())) {
						try {
							editable.getModel().setPropertyValue(evt.getPropertyName(), evt.getNewValue());
						} catch (ClassCastException e1) {
							// A value whose type the target does not accept is only logged; the
							// property is still removed from the command below.
							System.err.println("GenericEditor$modelListener.propertyChange() Cannot set property " + evt.getPropertyName() + " with value of type " + evt.getNewValue().getClass().getName());
						}
						command.removeProperty(evt.getPropertyName()); // update editable when model is changed
						// The read-only state changes which operations are supported, so the
						// handles are rebuilt.
						if ("Read Only".equals(evt.getPropertyName())) {
						    recreateHandles();
						}
						
					}
				}
			}

		}
	};

	/**
	 * The figure showing the element while it is edited. It can be null when the factory gives
	 * none for the editable.
	 */
	protected AbstractFeedback feedback;

	protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();

	/** Handles that switch a state by clicks; shown and scaled with the others. */
	protected List<AbstractClickerHandle> clickerHandles = new ArrayList<AbstractClickerHandle>();

	/**
	 * The area painted by the previous update. It is repainted again first, so that a shrinking or
	 * moving selection leaves no traces behind.
	 */
	protected Rectangle lastUpdatedArea = new Rectangle();
	
	/**
	 * Repaints the area of the feedback, satellites and handles.
	 */
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The event itself is never read, which is why activate can call this with null.
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
			lastUpdatedArea = feedback.getBounds().getCopy();
			// The new area is the union of the feedback bounds, the satellites area when there is
			// one, and every handle's bounds.
			Rectangle birdsArea = getSatellitesArea();
			if (birdsArea != null) {
				lastUpdatedArea.union(birdsArea);
			}
			for (AbstractHandle handle : handles) {
				lastUpdatedArea.union(handle.getBounds());
			}
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);			
		}

	};

	protected ZoomListener zoomListener = new ZoomListener() {

		@Override
		public void zoomChanged(double zoom) {
			// Feedback and every handle, including the click-switch handles, follow the viewer's
			// zoom factor.
			feedback.setScale(zoom);
			for (AbstractHandle handle : handles) {
				handle.setScale(zoom);
			}
			clickerHandles.forEach(handle -> handle.setScale(zoom));
		}
	};

	public GenericEditor(AbstractModelElement model, IEditable editable) {
		super();
		this.model = model;
		this.editable = editable;
	}

	@Override
	public void activate() {
		// A single-entry map: the element's satellites are created only for this model and
		// editable pair.
		Map<AbstractModelElement, IEditable> map = new HashMap<AbstractModelElement, IEditable>(1, 1.0f);
		map.put(model, editable);
		setSatellites(EditorFactory.createSatellites(getContainerElement(), map));
		// The command records changes of the editable's model. createCommand later points it at
		// model.
		command = new PropertyChangeCommand(getContainerElement(), editable.getModel());
		command.startListen();
		model.addPropertyChangeListener(modelListener);
		feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
		if (feedback != null) {
			getViewer().getFeedbackLayer().add(feedback);
		}
		createHandles();
		for (AbstractHandle handle : handles) {
			getViewer().getHandleLayer().add(handle);
		}
		clickerHandles.forEach(getViewer().getHandleLayer()::add);
		// Both the editable's model and each satellite's model trigger a repaint when they change.
		editable.getModel().addPropertyChangeListener(updateListener);
		for (IEditable birdEditable : getSatellites().values()) {
			birdEditable.getModel().addPropertyChangeListener(updateListener);
		}
		// Paints the initial area and sets lastUpdatedArea before any change arrives.
		updateListener.propertyChange(null);
		getViewer().getZoomManager().addZoomListener(zoomListener);
		// Applies the current zoom at once, because the listener fires only on later zoom changes.
		zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
		super.activate();
		// update feedback layer
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
		
	}

	/**
	 * As activate, without feedback, handles and zoom (no viewer needed).
	 */
	@Override
	public void activateSimple() {
		Map<AbstractModelElement, IEditable> map = new HashMap<AbstractModelElement, IEditable>(1, 1.0f);
		map.put(model, editable);
		setSatellites(EditorFactory.createSatellites(getContainerElement(), map));
		command = new PropertyChangeCommand(getContainerElement(), editable.getModel());
		command.startListen();
		model.addPropertyChangeListener(modelListener);
		super.activateSimple();
	}

	@Override
	public void deactivate() {
		// A second call, or a call before activation, does nothing.
		if (!isActivated()) {
			return;
		}
		model.removePropertyChangeListener(modelListener);
		command.stopListen();
		command = null;
		editable.getModel().removePropertyChangeListener(updateListener);
		for (IEditable birdEditable : getSatellites().values()) {
			birdEditable.getModel().removePropertyChangeListener(updateListener);
		}
		IFigure layer = getViewer().getFeedbackLayer();
		// The feedback is removed only when it is still a child of the layer.
		if (feedback != null && layer.getChildren().contains(feedback)) {
			layer.remove(feedback);
		}
		feedback = null;
		for (AbstractHandle handle : handles) {
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		clickerHandles.forEach(getViewer().getHandleLayer()::remove);
		clickerHandles.clear();
		getViewer().getZoomManager().removeZoomListener(zoomListener);
		super.deactivate();
		// update feedback layer
		layer.repaint();
		getViewer().getHandleLayer().repaint();
	}

	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean wrong) {
		super.updateFeedbackOperation(operationClass, wrong);
		if (feedback != null) {
			// The feedback always gets false here, whatever the wrong flag is. Wrongness reaches
			// it only through setOperationIsWrong.
			feedback.setOperation(operationClass, false);
			feedback.setOperationIsWrong(wrong);
		}
		// Handles are hidden during MoveOperation or any of its subclasses, and shown again when
		// the operation is null.
		boolean visible = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
		for (AbstractHandle handle : handles) {
			handle.setVisible(visible);
			handle.setWrong(wrong);
		}
	}
	
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (isModelReadOnly()) {
			// For a read-only model, callers get a no-op operation instead of null, whatever class
			// was asked for.
			return (T) new AbstractEditOperation() {};
		}
		IOperation rez = null;
		if (supportsOperation(operationClass)) {
			try {
				// The operation class must have a public constructor taking an IEditable. If that
				// reflective creation fails, the trace is printed and null is returned, as it is
				// for unsupported classes.
				Constructor< ? extends IOperation> constr = operationClass.getConstructor(new Class[]{ IEditable.class});
				rez = constr.newInstance(editable);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return (T) rez;
	}
	
	private boolean isModelReadOnly() {
		return (model instanceof IReadOnly) ? ((IReadOnly)model).isReadOnly() : false;
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		// operation with label
		if (operationClass == LabelMoveOperation.class) {
			return editable instanceof ILabeled;
		}
		// read only
		if (isModelReadOnly()) {
			return false;
		}
		// move
		if (operationClass == MoveOperation.class) {
			return editable instanceof IPositionable;
		}
		// clone and cloneable to scene operations
		if (CloneOperation.class.isAssignableFrom(operationClass)) {
			if ((editable instanceof IPositionable) && !(editable instanceof INotClonable) && CloneHelper.canBeClonedAlone(model)) {
				return true;
			}
			return false;
		}
		// resize
		if (operationClass == ResizeOperation.class) {
			return editable instanceof IResizable;
		}
		// rotate
		if (operationClass == RotateOperation.class) {
			return editable instanceof IRotatable;
		}
		if (operationClass == PointMoveOperation.class) {
			return editable instanceof IPointable;
		}
		if (operationClass == TransitionIconMoveOperation.class) {
			return editable instanceof EditableTransition;
		}
		// connection
		if (operationClass == ConnectionOperation.class) {
			return editable instanceof Connection;
		}
		// no other operations exists
		return false;
	}

	protected void createHandles() {
		handles.clear();
		createResizeHandles();
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(editable));
		}
		if (supportsOperation(MoveOperation.class) && (editable instanceof ICenterable)) {
			double[] delta = ((ICenterable)editable).getCenterDelta();
			// The center handle appears only when the center delta is zero on both axes.
			if (delta[0] == 0. && delta[1] == 0) {
				handles.add(new CenterHandle(editable));
			}
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		} 
	}

	protected void createResizeHandles() {
		// Adds eight resize handles, each built with its own position code.
		if (supportsOperation(ResizeOperation.class)) {
			handles.add(new ResizeHandle(editable, 13));
			handles.add(new ResizeHandle(editable, 15));
			handles.add(new ResizeHandle(editable, 5));
			handles.add(new ResizeHandle(editable, 7));
			handles.add(new ResizeHandle(editable, 1));
			handles.add(new ResizeHandle(editable, 12));
			handles.add(new ResizeHandle(editable, 4));
			handles.add(new ResizeHandle(editable, 3));
		}
	}
	
	/**
	 * Replaces all handles with newly created ones.
	 * Resize operation illegal state is set by default by ResizeHandle constructor,
	 * so the handles are recreated when the read-only state changes.
	 */
	protected void recreateHandles() {		
		for (AbstractHandle handle : handles) {			
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		clickerHandles.forEach(getViewer().getHandleLayer()::remove);
		clickerHandles.clear();
		createHandles();
		// New handles are scaled to the current zoom before being added, because the zoom listener
		// would not rescale them until the next zoom change.
		double zoom = getViewer().getZoomManager().getZoom();
		for (AbstractClickerHandle handle : clickerHandles) {
			handle.setScale(zoom);
			getViewer().getHandleLayer().add(handle);
		}
		for (AbstractHandle handle : handles) {			
			handle.setScale(zoom);
			getViewer().getHandleLayer().add(handle);
		}		
	}
	
	
	@Override
	public EditCommand createCommand() {
		// There is nothing to return before activation or after deactivation.
		if (command == null) {
			return null;
		}
		AbstractContainerElement container = getContainerElement();
		PropertyChangeCommand cmd = command;
		// The new command takes over listening only when the old one was listening, so recording
		// goes on without a gap.
		command = new PropertyChangeCommand(container, editable.getModel());
		if (cmd.isListening()) {
			cmd.stopListen();
			command.startListen();
		}
		// Retargets the finished command at model. The changes it holds were recorded on
		// editable.getModel().
		cmd.setElement(model);
		// Bundles the property changes with the satellites' command for the same editable.
		return new EditCommand(container, cmd, createSatelletesCommand(editable));
	}

}
