/*
 * Edits a container element and all of its graphical descendants as one unit. activate clones each
 * descendant into an editable copy, the satellites, and wraps the container's bounds in a Helper
 * box that the resize, rotate, move and label handles drive. The satellite move, resize and rotate
 * operations read each satellite's current values from the real element and write the transformed
 * values to its copy; the dashed ContainerFeedback2 draws the box. networkListener mirrors changes
 * to the real root onto its copy and adds or removes satellites as children change. createCommand
 * packages the recorded changes, and deactivate detaches the listeners, feedback and handles that
 * activate attached.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.ped.EditableLevel;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.FeatureAccess;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class NetworkEditor extends AbstractEditor {

	/**
	 * To make working with selection atomic and simple we represent selection of 
	 * multiple elements as a single virtual container.
	 * Helper is a wrapper around regulated selection.  
	 *
	 */
	private class Helper implements IEditable, IPositionable, IResizable, IRotatable{
		
		/**
		 * Filled by refresh from the container's bounds and then grown by 10 on each side, so it
		 * is at least 20 wide and high; its location follows the center through setPosition.
		 */
		private PrecisionRectangle bounds = new PrecisionRectangle();
		
		/**
		 * Current center and size of the box, changed while a handle is dragged.
		 */
		private double centerX;
		private double centerY;
		private double width;
		private double height;
		/**
		 * Baseline taken by saveInitialState; the resize and rotate operations compute their scale
		 * and angle against these values, not against the previous update.
		 */
		private double originCenterX;
		private double originCenterY;
		private double originWidth;
		private double originHeight;
		/**
		 * Accumulated angle in degrees; refresh does not reset it, only copies it into
		 * originRotation.
		 */
		private float rotation;
		private float originRotation;
		
		private double[] centerDelta = {0, 0};
		
		public Helper() {
			refresh();
		}
		
		/**
		 * Recomputes the box from the container, then makes it its own baseline. Example: children
		 * spanning (0,0) to 80x40 expand to x=-10, y=-10, 100x60, giving width 99, height 59 and
		 * center (40,20).
		 */
		public void refresh() {
			Utilities.findContainerBounds(getViewer(), (IGraphicalContainer)rootElement, bounds);			
			bounds.expand(10, 10);
			width = bounds.width-1;
			height = bounds.height-1;
			
			centerX = bounds.preciseX() + bounds.preciseWidth()/2;
			centerY = bounds.preciseY() + bounds.preciseHeight()/2;
			
			// Taking the baseline here means that right after a refresh the width equals
			// originWidth, so the resize scale starts at 1.
			saveInitialState();
		}
		
		public void saveInitialState() {
			originCenterX = centerX;
			originCenterY = centerY;
			originWidth = width;
			originHeight = height;
			originRotation = rotation;
		}
		
		public PrecisionRectangle getRectangle() {
			return bounds;
		}
		
		@Override
		public double[] getCenterDelta() {
			return centerDelta;
		}
		
		@Override
		public float getRotation() {
			return rotation;
		}

		@Override
		public void setRotation(float degree) {
			this.rotation = degree;
		}
		
		@Override
		public Dimension getSize() {
			return bounds.getSize();
		}

		@Override
		public void setSize(Dimension size) {
			throw new IllegalArgumentException();
		}
		
		@Override
		public void setSize(double w, double h) {
			setWidth(w);
			setHeight(h);
		}

		@Override
		public double getWidth() {
			return width;
		}
		
		/**
		 * Only the size of bounds changes, not its location; setPosition recenters the box around
		 * the stored center.
		 */
		@Override
		public void setWidth(double w) {
			width = w;
			bounds.setPreciseWidth(w);
		}

		@Override
		public double getHeight() {
			return height;
		}

		@Override
		public void setHeight(double h) {
			this.height = h;
			bounds.setPreciseHeight(h);
		}

		@Override
		public double getX() {
			return centerX;
		}

		@Override
		public void setX(double xx) {
			System.err.println("NetworkEditor.Helper.setX():"+xx);
			centerX = xx;
		}

		@Override
		public double getY() {
			return centerY;
		}

		@Override
		public void setY(double yy) {
			centerY = yy;
		}

		/**
		 * Returns the integer center of bounds, not the precise centerX and centerY fields.
		 */
		@Override
		public Point getPosition() {
			return bounds.getCenter();
		}

		/**
		 * Places bounds around the new center using its current precise size. Example: a width of
		 * 100 and x=50 put bounds.x at 0.
		 */
		@Override
		public void setPosition(double x, double y) {
			centerX = x;
			centerY = y;
			
			bounds.setPreciseLocation(x-bounds.preciseWidth()/2, y-bounds.preciseHeight()/2);
		}

		@Override
		public void setPosition(Point position) {
			System.out.println("Helper : set posi");
		}

		@Override
		public AbstractModelElement getModel() {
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
	
	/**
	 * A feedback for regulated selection. It looks like 
	 * a shape that highlights bounding box of the container,
	 * reflecting rotation and scale.
	 * 
	 *
	 */
	private class ContainerFeedback2 extends AbstractFeedback {				

		/** dashed line style */
		private final int[] lineDash = {2, 4};
		
		public ContainerFeedback2() {
		}

		/**
		 * Zoom is applied to the feedback through this method; paintFigure and getBounds read the
		 * inherited scale.
		 */
		@Override
		public void setScale(double scale) {
			super.setScale(scale);
		}
		
		@Override
		protected void paintFigure(Graphics g) {
			if (helper != null) {				
				g.setAntialias(helper.getRotation() == 0 ? SWT.OFF : SWT.ON);
				g.setLineStyle(SWT.LINE_CUSTOM);
				g.setLineDash(lineDash);
				// Works on a copy so that scaling to the zoom does not alter the helper's bounds
				// in model units.
				Rectangle r = helper.getRectangle().getCopy();
				r.scale(scale);
				r.expand(-1, -1);
				int x = r.x;
				int y = r.y;
				int w = r.width;
				int h = r.height;
				// Moves the origin to the box center so the rotation turns the rectangle about its
				// middle; the rectangle is then drawn centered on that origin.
				g.translate(x+w/2, y+h/2);
				g.rotate(helper.getRotation());
				g.drawRectangle(-w/2, -h/2, w, h);				
				// Drops the translation and rotation set above.
				g.restoreState();
			}	
		}
		
		@Override
		public Rectangle getBounds() {
			if (helper != null) {
				bounds.setBounds(helper.getRectangle());
				bounds.scale(scale);
				
				double w = bounds.preciseWidth();
				double h = bounds.preciseHeight();
				double d = Math.hypot(w, h);
				bounds.expand((d - w)/2, (d - h)/2);				
			}
			return bounds;
		}
	}
	
	/** the editable copy of the root element */
	private IEditable rootEditable;
	
	/** this listens to changes the root editable */
	private PropertyChangeCommand moveCommand;
	
	/** the root element */
	private AbstractGraphicalElement rootElement;
	
	/** a handles delegator */
	private Helper helper;
	
	/** resize, rotate, move handles */
	protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();
	
	/** the area repainted on the last update */
	protected Rectangle lastUpdatedArea = new PrecisionRectangle();
	
	/**
	 * The ContainerFeedback2 created in activate and set to null in deactivate; updateListener and
	 * zoomListener3 dereference it, so they rely on the editor being active.
	 */
	protected AbstractFeedback feedback;
	
	/**
	 * Set in activate when any satellite is locked; supportsOperation then returns false for
	 * everything, and createOperation returns an operation with no body.
	 */
	private boolean operationsDisabled = false;
	
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {
		// Repaints the previously covered area first, to clear stale drawing, then rebuilds the
		// area from the feedback, the satellites area and every handle, and repaints that. The
		// event is not read, which is why activate and networkListener call this with null.
		@Override
		public void propertyChange(PropertyChangeEvent evt) {			
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);			
			
			lastUpdatedArea = feedback.getBounds().getCopy();
			
			Rectangle r = getSatellitesArea();
			if (r != null) {
				lastUpdatedArea.union(r);
			}
			
			for (AbstractHandle h : handles) {
				lastUpdatedArea.union(h.getBounds());
			}
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);			
		}
	};
	
	
	private ZoomListener zoomListener3 = new ZoomListener() {
		// Pushes the zoom to the container feedback and to each handle. activate also calls this
		// once directly, so the initial scale is set without waiting for a zoom change.
		@Override
		public void zoomChanged(double zoom) {
			feedback.setScale(zoom);
			for (AbstractHandle h : handles) {
				h.setScale(zoom);
			}
		}
	};
	
	/**
	 * Handles root element changes and updates its copy.
	 */
	protected PropertyChangeListener networkListener = new PropertyChangeListener() {
		
		// Handles each root event in this order: mirror the property onto the copy, register or
		// unregister a child, and then drop the property from moveCommand and flush the satellites
		// command.
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// skip deprecated properties
			if(PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName())) {
				return;
			}
			
			if (!isActivated()) {
				return;
			}
			
			// mirror the change on the copy
			if (evt.getSource() == rootElement) {
				// If the value does not fit the copy's property, the copy keeps its old value and
				// the error is only logged.
				try {
					rootEditable.getModel().setPropertyValue(evt.getPropertyName(), evt.getNewValue());
				} catch (ClassCastException e) {
					System.err.println("GenericEditor$modelListener.propertyChange() Cannot set property " + evt.getPropertyName() + " with value of type " + evt.getNewValue().getClass().getName());
				}
			}
			
			// handle addition and removing of children
			if ("Child added".equals(evt.getPropertyName()) && evt.getNewValue() instanceof AbstractModelElement) {
				AbstractModelElement child = (AbstractModelElement) evt.getNewValue();
				AbstractModelElement copy = child.clone();
				IEditable editable = EditableFactory.createEditable(copy);
				editable.setModel(copy);
				if (editable instanceof IOriginable) {
					((IOriginable)editable).setOrigin(child);
				}
				
				IFeedback feedback = FeedbackFactory.createFeedback(editable);
				// The feedback is scaled to the current zoom and cleared of any operation before
				// it is added, so it draws correctly from the first paint.
				if (feedback != null) {
					((AbstractFeedback)feedback).setScale(getViewer().getZoomManager().getZoom());
					feedback.setOperation(null, false);
					getViewer().getFeedbackLayer().add(feedback);
					satellitesToFeedbacks.put(child, feedback);
				}
				satellitesToEditables.put(child, editable);
				// The copy is watched for repaint, and satellitesCommand records its changes.
				// refresh then refits the box, and with it the baseline, around the new child.
				editable.getModel().addPropertyChangeListener(updateListener);
				satellitesCommand.startListen(editable.getModel());
				helper.refresh();
				updateListener.propertyChange(null);
			}
			
			if ("Child removed".equals(evt.getPropertyName())) {
				// The removed child is the old value and serves as the key for both maps.
				IFeedback feedback = satellitesToFeedbacks.get(evt.getOldValue());
				if (feedback != null) {					
					getViewer().getFeedbackLayer().remove(feedback);
					satellitesToFeedbacks.remove(evt.getOldValue());	
				}
				satellitesToEditables.remove(evt.getOldValue());
				helper.refresh();
				updateListener.propertyChange(null);
			}
			
			// remove this property from move command so it doesn't fire redundant events
			moveCommand.removeProperty(evt.getPropertyName());
			// Changes made directly on the root are flushed from satellitesCommand right away.
			if (evt.getSource() == rootElement) {
				satellitesCommand.flush();
			}
		}
	};
	
	/**
	 * False for labels, attractors, offset elements and slopes; findLeftmost uses it to choose
	 * which elements can serve as the snapping reference.
	 */
	private  boolean isSatelliteElement(AbstractModelElement child) {
		return !(child instanceof Label || child instanceof Attractor || child instanceof IOffset || child instanceof Slope);
	}
	
	/**
	 * Offset elements are left out even when their editable is positionable, so the move, resize
	 * and rotate loops never set their positions directly.
	 */
	private  boolean isPositionableEditable(IEditable editable) {
		return (editable instanceof IPositionable && !(editable.getModel() instanceof IOffset));
	}
	
	/**
	 * Lane connectors, roads, rail tracks and railroad switches keep full-precision coordinates;
	 * every other editable gets rounded positions and sizes in the satellite operations.
	 */
	public static boolean isRoundAllowed(IEditable editable) {
		return !(editable instanceof EditableLaneConnector || editable instanceof EditableRoad || 
				 editable instanceof EditableRailTrack || editable instanceof EditableRailroadSwitch);
	}
	
	/**
	 * Only stores the element and its editable copy; satellites, helper, feedback and handles are
	 * built in activate.
	 */
	public NetworkEditor(AbstractGraphicalElement element, IEditable e) {
		rootElement = element;
		rootEditable = e;
	}
	
	@Override
	public void activate() {		
		Map<AbstractModelElement, IEditable> mapping = new HashMap<AbstractModelElement, IEditable>(1, 1);
		mapping.put(rootElement, rootEditable);
		// Satellites start from an empty map on every activation and are then filled by the
		// recursive walk of the root's graphical children.
		setSatellites(new HashMap<AbstractModelElement, IEditable>());
		createSatellites((IOrderableContainer) rootElement);

		// The root and its label join the satellites after the walk; the label gets an
		// EditableLabel bound to the root editable.
		satellitesToEditables.put(rootElement, rootEditable);
		
		Label oldLabel = rootElement.getLabel();
		AbstractModelElement lCopy = oldLabel.clone();
		IEditable lEditable = new EditableLabel((Label) lCopy, (AbstractGraphicalEditable)rootEditable);
		satellitesToEditables.put(oldLabel, lEditable);
		
		// moveCommand records changes on the root's copy, while networkListener watches the real
		// root.
		moveCommand = new PropertyChangeCommand(getViewer().getContainerElement(), rootEditable.getModel());
		moveCommand.startListen();		
		rootElement.addPropertyChangeListener(networkListener);

		helper = new Helper();

		feedback = new ContainerFeedback2();
		if (feedback != null) {
			getViewer().getFeedbackLayer().add(feedback);
		}
		
		// Remove all the Groups from satelites as Group has no position and sizes. 
		for (final Iterator<Map.Entry<AbstractModelElement, IEditable>> iterator = satellitesToEditables.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<AbstractModelElement, IEditable> entry = iterator.next();
			if (entry.getKey() instanceof Group) {
				iterator.remove();
			}
		}
		// Computed after the Group entries are removed, so groups do not count toward the lock
		// check.
		operationsDisabled = ObjModelUtils.containsLockedElements(getSatellites().keySet());
		
		// createHandles asks supportsOperation, so when operationsDisabled is true no handles are
		// created.
		createHandles();
		for (AbstractHandle h : handles) {
			getViewer().getHandleLayer().add(h);
		}
		
		rootEditable.getModel().addPropertyChangeListener(updateListener);
		for (IEditable e : getSatellites().values()) {
			e.getModel().addPropertyChangeListener(updateListener);
		}		
		// The null call computes the first repaint area now, before any property changes.
		updateListener.propertyChange(null); // update bounding box

		// subscribe to zooming events
		getViewer().getZoomManager().addZoomListener(zoomListener3);
		zoomListener3.zoomChanged(getViewer().getZoomManager().getZoom());	
		super.activate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}
	
	@Override
	public void deactivate() {
	    if ( !isActivated () ) {
	        return;
	    }
        
	    rootElement.removePropertyChangeListener(networkListener);
        moveCommand.stopListen();
        moveCommand = null;
        
        rootEditable.getModel().removePropertyChangeListener(updateListener);
        for (IEditable e : getSatellites().values()) {
            e.getModel().removePropertyChangeListener(updateListener);
        }		
        
        if (feedback != null) {
            getViewer().getFeedbackLayer().remove(feedback);
        }
        feedback = null;
        
        for (AbstractHandle h : handles) {
            getViewer().getHandleLayer().remove(h);
        }
        handles.clear();
        
        getViewer().getZoomManager().removeZoomListener(zoomListener3);
        super.deactivate();
        getViewer().getFeedbackLayer().repaint();
        getViewer().getHandleLayer().repaint();
   
	}
	
	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean isFeedbackWrong) {
		// forward the update command to children feedbacks
		if (satellitesToFeedbacks != null && satellitesToFeedbacks.size() > 0) {			
			for (AbstractModelElement c : satellitesToFeedbacks.keySet()) {
				IFeedback feedback = satellitesToFeedbacks.get(c);
				boolean isLabel = false;
				if (feedback instanceof LabelFeedback) {										
					isLabel = true;
				}
				feedback.setOperation(operationClass, isLabel);
			}
		}
		
		if (feedback != null) {
			feedback.setOperation(operationClass, false);
			feedback.setOperationIsWrong(isFeedbackWrong);
		}
		
		// handles are hidden during a move operation
		boolean handleVisible = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
		for (AbstractHandle handle : handles) {
			handle.setVisible(handleVisible);
			handle.setWrong(isFeedbackWrong);
		}
	}
	
	/**
	 * Walks the children depth first. An element is put in the map before its children are
	 * visited, so when a child's copy is reparented, the parent's copy can already be found.
	 * Children that are already mapped, and traffic lights, are skipped.
	 */
	private void createSatellites(IOrderableContainer host) {
		for (AbstractModelElement child : (Collection<AbstractModelElement>) (Collection) host.getGraphicalChildren()) {
			if (satellitesToEditables.containsKey(child)) {
				continue;
			}
			// skip traffic lights
			if (child instanceof TrafficLight) {
				continue;
			}
			AbstractModelElement copy = child.clone();
			IEditable eChild = EditableFactory.createEditable(copy);
			eChild.setModel(copy);
			if (eChild instanceof EditablePointNode) {
				((EditablePointNode)eChild).setNetworkEditor(true);
			}
			// A road's copy is given the real road's parent.
			if(child instanceof Road){
			    copy.setParent(child.getParent());
			}
						
			satellitesToEditables.put(child, eChild);
			// Attractors of attractable hosts and groupable members of groups point to their
			// parent's copy, when that parent has been mapped, so that they change together with
			// it.
			if ( (child instanceof Attractor && child.getParent() instanceof IAttractable) ||
			     (child instanceof IGroupable && child.getParent() instanceof Group )) {
			    IEditable parentEditable = satellitesToEditables.get(child.getParent());
			    if(parentEditable != null) {
			        eChild.getModel().setParent(parentEditable.getModel());
			    }			
			}
		
            if (child instanceof IOffset) {
                IEditable parentEditable = satellitesToEditables.get(child.getParent());
                if(parentEditable != null) {
                    eChild.getModel().setParent(parentEditable.getModel());                    
                }
            }
			if (eChild instanceof IOriginable) {
				((IOriginable)eChild).setOrigin(child);
			}
			
			//recursively append satellite children
			if (child instanceof IOrderableContainer) {
				createSatellites(((IOrderableContainer) child));
			}				
		}
	}		
	
	protected void createHandles() {
		// The eight resize handles are added only when the root has at least one graphical child.
		// The number passed to each ResizeHandle is used as it is. The label handle acts on the
		// root editable; the others act on the helper.
		handles.clear();		
		IOrderableContainer rootCon = (IOrderableContainer)rootElement;
		if (supportsOperation(ResizeOperation.class) && rootCon.getGraphicalChildren().size() > 0) {
			handles.add(new ResizeHandle(helper, 13));
			handles.add(new ResizeHandle(helper, 15));
			handles.add(new ResizeHandle(helper, 5));
			handles.add(new ResizeHandle(helper, 7));
			handles.add(new ResizeHandle(helper, 1));
			handles.add(new ResizeHandle(helper, 12));
			handles.add(new ResizeHandle(helper, 4));
			handles.add(new ResizeHandle(helper, 3));
		}
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(helper));
		}
		if (supportsOperation(MoveOperation.class)) {
			handles.add(new CenterHandle(helper));
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(rootEditable));
		}					
	}
	
	/**
	 * Rotate, move and resize get satellite versions that transform every satellite; clone
	 * operations receive all satellite editables. Any other supported class, such as
	 * LabelMoveOperation, is built through its constructor taking an IEditable, with rootEditable.
	 * A reflection failure is printed and null is returned, as it is for unsupported classes.
	 */
	@Override
	@SuppressWarnings("unchecked")
    public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (supportsOperation(operationClass)) {
			if (operationClass == RotateOperation.class) {
				return (T) new SatelliteRotateOperation();
			}
			if (operationClass == MoveOperation.class) {
				return (T) new SatelliteMoveOperation(rootEditable);
			}
			if (operationClass == ResizeOperation.class) {
				return (T) new SatelliteResizeOperation(rootEditable);
			}
			if (CloneOperation.class.isAssignableFrom(operationClass) && satellitesToEditables != null) {
				return (T) new CloneOperation(satellitesToEditables.values());
			}
		}
		// With operations disabled, supportsOperation is false for every class, so the branches
		// above are skipped and an operation with no body is returned instead of null.
		if ( isOperationsDisabled() ) {
		    return (T) new AbstractEditOperation() {};
		}
        IOperation operation = null;
		if (supportsOperation(operationClass))
		try {
			operation = operationClass.getConstructor(new Class[] {IEditable.class }).newInstance(new Object[] {rootEditable });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return (T)operation;
	}
	
	private boolean isOperationsDisabled() {
	    return operationsDisabled;
	}
	
	/**
	 * Move, resize, rotate and label move are supported. Clone operations are supported unless the
	 * root is a level and level cloning is not allowed. Every other class is refused, and nothing
	 * is supported while operationsDisabled is set.
	 */
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationCls) {
		
		if ( isOperationsDisabled() ) {
			return false;
		}
		
		// we can always move
		if (operationCls == MoveOperation.class) {
			return true;
		}

		if (CloneOperation.class.isAssignableFrom(operationCls)) {
			if (rootEditable instanceof EditableLevel && !FeatureAccess.isLevelCloningAllowed() ) {
				return false;
			}
			return true;
		}
		
		if (operationCls == ResizeOperation.class) {
			return true;
		}
		
		if (operationCls == RotateOperation.class) {
			return true;
		}
		
		if (operationCls == LabelMoveOperation.class) {
			return true;
		}
						
		return false;
	}

	@Override
	public EditCommand createCommand() {
		if (moveCommand == null) {
			return null;
		}
		
		AbstractContainerElement parent = getViewer().getContainerElement();
		PropertyChangeCommand moveCommand1 = moveCommand;
		moveCommand = new PropertyChangeCommand(parent, rootEditable.getModel());
		if (moveCommand1.isListening()) {
			moveCommand1.stopListen();
			moveCommand.startListen();
		}
		moveCommand1.setElement(rootElement);
		
		EditCommand cmd = new EditCommand(parent, moveCommand1, super.createSatelletesCommand(null));
		cmd.addAll(UpdateLaneConnectorsCommand.createCommands(Collections.singleton(rootElement)));
		return cmd;
	}
	
	/**
	 * Moves all positionable satellites except labels. The leftmost element is used
	 * as the point of reference for snapping.
	 * 
	 *
	 */	
	private class SatelliteMoveOperation extends MoveOperation {		
		
		/** this is point of refference for precision snap */
		AbstractGraphicalElement leftmost;	
		
		/**
		 * Called only by constructor.
		 */
		private void findLeftmost(IGraphicalContainer container) {
			// Nested containers are searched but never become candidates themselves; on equal X
			// the first element found stays.
			for (AbstractModelElement c: (Collection<AbstractModelElement>) (Collection) container.getGraphicalChildren()) {
				if(ModelUtilities.isNestedContainer(c)) {// recurse into nested containers
					findLeftmost( (IGraphicalContainer)c );
				} else if (isSatelliteElement(c) && c instanceof AbstractGraphicalElement) {
				    AbstractGraphicalElement e = (AbstractGraphicalElement)c;
				    if (leftmost == null || e.getX() < leftmost.getX()) {
				        leftmost = e;
				    }
				}
			}
		}
		
		/**
		 * A leftmost reference is looked for only when the root model is a nested container;
		 * otherwise leftmost stays null and update snaps the drag location itself.
		 */
		public SatelliteMoveOperation(IEditable e) {
			super(e);
			
			AbstractModelElement m = e.getModel();
			if ( ModelUtilities.isNestedContainer(m) ) {
				findLeftmost( (IGraphicalContainer)m );
			}
		}
		
		@Override
		public void update() {
			super.update();
			PrecisionPoint loc = (PrecisionPoint) getLocation();
			Dimension d = getDelta();

			// p is the location where the drag started, the current location minus the delta.
			Point p = loc.getTranslated(d.getNegated());			
						
			Dimension snappedD = null;
			if (isModifier(ALT)) {
				snappedD = d;
				// don't snap and proceed as usual
			} else if (leftmost != null) {
				Point bl = new PrecisionPoint(leftmost.getX(), leftmost.getY());
				PrecisionPoint bl2 = (PrecisionPoint) bl.getTranslated(d);
				getSnapManager().snap(bl2);
			    snappedD = bl2.getDifference(bl);
			} else {
				snappedD = getSnapManager().snap(loc).getDifference(p);
			}
			
			PrecisionPoint loc2 = new PrecisionPoint();			
			// Each satellite's position is read from the real element by swapping in its model,
			// and the copy is then set to that position plus the delta. Because of this, repeated
			// updates during a drag do not add up.
			for (final AbstractModelElement child : satellitesToEditables.keySet()) {
			    IEditable editable = satellitesToEditables.get(child);
				if (child instanceof Label || !isPositionableEditable(editable)) {
					continue;
				}
				IPositionable p1 =((IPositionable)editable);
				AbstractModelElement copyModel = editable.getModel();
				editable.setModel(child);
				loc2.setLocation( p1.getPosition() );
				loc2.translate(snappedD);
				if(NetworkEditor.isRoundAllowed(editable)) {
				    Utilities.round(loc2);    
				}
				editable.setModel(copyModel);
				// relocate it by the delta
				p1.setPosition(loc2);
			}
			// Run after all satellites have moved, so that connection points are fixed against
			// their new positions.
			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}
	
	/**
	 * Scales positions, points and sizes of the positionable satellites
	 * relative to the original bounds of the selection.
	 * 
	 *
	 */
	private class SatelliteResizeOperation extends ResizeOperation {
		
		/**
		 * Resize handles act on the helper box.
		 */
		public SatelliteResizeOperation(IEditable e) {
			super(helper, GraphicalEditorMessages.resizeOperationName);
		}
			
		@Override
		public void update() {
			// The helper is updated first; the loop below reads its new size and center.
			updateEditable();
			
			for (AbstractModelElement el : satellitesToEditables.keySet()) {				
				IEditable editable = satellitesToEditables.get(el);
				if (!isPositionableEditable(editable)) {
					continue;
				}
				IPositionable p =((IPositionable)editable);
				AbstractModelElement rootModel = editable.getModel();				
				editable.setModel(el);				
				double x = p.getX();
				double y = p.getY();			
				PointList points = null;
				if (editable instanceof IPointable) {	
					points = ((IPointable)editable).getPoints().getCopy();
				}
				double w = 0;
				double h = 0;
				if (editable instanceof IResizable) {
					IResizable r = (IResizable)editable; 
					w = r.getWidth();
					h = r.getHeight();					
				}
				editable.setModel(rootModel);
				
				//scale the center's coordinates
				double centerDeltaX = x - helper.originCenterX; 
				double centerDeltaY = y - helper.originCenterY;
				
				double wScale = helper.width / helper.originWidth;
				double hScale = helper.height / helper.originHeight;
				
				double newX = helper.getX() + centerDeltaX*wScale;
				double newY = helper.getY() + centerDeltaY*hScale;
								
				boolean allowRound = NetworkEditor.isRoundAllowed(editable);
				if (allowRound) {
				    newX = Utilities.getRounded(newX);
				    newY = Utilities.getRounded(newY);
				}
				p.setPosition(newX, newY);
				// GIS points are projected to XY, scaled, shifted by how far the satellite's
				// position moved, and projected back; other pointables only have their points
				// scaled, and resizables have their width and height scaled.
				if (editable instanceof AbstractEditablePointableGIS) {
					Point delta = new PrecisionPoint(newX - x, newY - y);
					AbstractEditablePointableGIS gis = (AbstractEditablePointableGIS)editable;
					Utilities.convertToXY(points, gis.getProjection());
					Utilities.scalePoints(points, wScale, hScale, allowRound);
					PointGeometry.translatePoints(points, delta);
					Utilities.convertToLatLon(points, gis.getProjection());
					((IPointable)editable).setPoints(points); 
				} else if (editable instanceof IPointable) {
					Utilities.scalePoints(points, wScale, hScale, allowRound);
					((IPointable)editable).setPoints(points); 
				} else if (editable instanceof IResizable) {
					double newW = w*wScale;
					double newH = h*hScale;
		            if (allowRound) {
		                newW = Utilities.getRounded(newW);
		                newH = Utilities.getRounded(newH);
		            }
		            ((IResizable)editable).setSize(newW, newH);
				}
			}
			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}
	
	private class SatelliteRotateOperation extends RotateOperation {
		
		public SatelliteRotateOperation() {
			// Rotation handles act on the helper box.
			super(helper, GraphicalEditorMessages.rotateOperationName);
		}

		@Override
		public void update() {
			super.update();
			for (final AbstractModelElement el : satellitesToEditables.keySet()) {
			    IEditable editable = satellitesToEditables.get(el);
				if (!isPositionableEditable(editable)) {
					continue;
				}
				IPositionable p =((IPositionable)editable);
				AbstractModelElement rootModel = editable.getModel();				
				editable.setModel(el);				
				double x = p.getX();
				double y = p.getY();			
				PointList points = null;
				if (editable instanceof IPointable) {	
					// As in resize, points are copied so rotating does not touch the original list.
					points = ((IPointable)editable).getPoints().getCopy();
				}
				float rotation = 0;
				if (editable instanceof IRotatable) {
					IRotatable r = null;
					rotation = ((IRotatable)editable).getRotation();					
				}

				editable.setModel(rootModel);
				
				// a sine and a cosine of the rotation angle
				double angle = Math.toRadians(helper.rotation - helper.originRotation);
				double sin = Math.sin(angle);
				double cos = Math.cos(angle);
				// coordinates delta from the original center
				double xd = x - helper.originCenterX;
				double yd = y - helper.originCenterY;
				// rotate
				double rotatedX = xd*cos - yd*sin;
				double rotatedY = yd*cos + xd*sin;

				// restore position according to the original center
				double newX = helper.originCenterX + rotatedX;
				double newY = helper.originCenterY + rotatedY;
				
				if(NetworkEditor.isRoundAllowed(editable)) {
					newX = Utilities.getRounded(newX);
					newY = Utilities.getRounded(newY);
				}
				p.setPosition(newX, newY);
				
				// GIS points are projected to XY, rotated, shifted by how far the satellite's
				// position moved, and projected back; plain pointables have their points rotated.
				if (editable instanceof AbstractEditablePointableGIS) {
					((IPointable) editable).setPoints(points.getCopy());
					Point delta = new PrecisionPoint(newX - x, newY - y);
					AbstractEditablePointableGIS gis = (AbstractEditablePointableGIS)editable;
					Utilities.convertToXY(points, gis.getProjection());
					Utilities.rotatePoints(points, sin, cos);
					PointGeometry.translatePoints(points, delta);
					Utilities.convertToLatLon(points, gis.getProjection());
					((IPointable)editable).setPoints(points);
				} else if (editable instanceof IPointable) {
					Utilities.rotatePoints(points, sin, cos);
					((IPointable)editable).setPoints(points);
				} else if (editable instanceof IRotatable) {
					// Satellites without points keep their own angle and add the box's angle
					// change, which is then rounded by getRoundedAngle.
					rotation = rotation + (helper.rotation - helper.originRotation);
		            rotation = Utilities.getRoundedAngle(rotation);
		           ((IRotatable) editable).setRotation(rotation);
				}
			}
			// Connection points are fixed once every satellite has been turned.
			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}
	
}
