/*
 * Edits a group by cloning its graphical children into editable copies (satellites), measuring
 * their combined figure bounds into a private geometry, and drawing a selection rectangle with
 * resize, rotate, center and label handles. activate builds all of this in a fixed order: copies,
 * resize hint, label copy, property recording, geometry, feedback, handles, listeners and zoom.
 * deactivate removes listeners, feedback and handles. While active, changes to the original group
 * are mirrored onto the editable group's model, every satellite change repaints the feedback area,
 * and the group resize operation scales satellite positions, sizes and points around the group's
 * position. createCommand hands the recorded property changes over as an undoable command and
 * starts a fresh recording.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.CompoundResizeHandle;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorMessages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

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
import org.eclipse.swt.graphics.Color;

/**
 * GroupEditor is an editor for group of elements
 *
 */
public class GroupEditor extends AbstractEditor {
	
	/**
	 * group is the original model being edited; editableGroup.getModel() is the object that
	 * property changes are recorded on and that copied children are reparented to.
	 */
	protected Group group;
	protected EditableGroup editableGroup;
	
	/**
	 * Records property changes of editableGroup.getModel(); it is null before activate and after
	 * deactivate, and createCommand replaces it with a new recorder each time it is called.
	 */
	private PropertyChangeCommand propertyCommand;
	
	/**
	 * Mirrors a change of the original group onto the editable model, then drops that change from
	 * propertyCommand so it is not recorded as an edit; events for deprecated properties, events
	 * while inactive, and events from other sources are ignored.
	 */
	protected PropertyChangeListener modelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if(PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName()))
				return;
			if (isActivated()) {
				if(evt.getSource() == group){
					try {
						editableGroup.getModel().setPropertyValue(evt.getPropertyName(), evt.getNewValue());
					} catch (ClassCastException ex) {
						// A value whose type the target property rejects is only reported on
						// standard error; the property is still removed from the recording below.
						System.err.println("GenericEditor$modelListener.propertyChange() Cannot set property "+evt.getPropertyName()+" with value of type "+evt.getNewValue().getClass().getName());
					}
					//setProperty() сохранил изменение проперти в своём element'е
					//но нам надо сохранять в другом, поэтому удаляем сохранённое изменение из этого
					propertyCommand.removeProperty(evt.getPropertyName());
				}
			}
		}
	};
	
	/**
	 * Selection feedback shown on the feedback layer; it is a GroupSelectionFeedback when the
	 * geometry could be measured, otherwise whatever FeedbackFactory builds for editableGroup.
	 */
	protected AbstractFeedback feedback;
	protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();
	
	/**
	 * Area repainted by the previous update; it is repainted once more before being replaced so
	 * the old drawing is cleared.
	 */
	protected Rectangle lastUpdatedArea = new Rectangle();
	
	/**
	 * The geometry of a group.
	 */
	private GroupGeometry geometry;

	private GroupSelectionFeedback groupFeedback;
	/**
	 * Ignores the event and always repaints the old area, then recomputes the area as the union of
	 * the feedback bounds, the satellites area and every handle's bounds, and repaints that too.
	 */
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
			lastUpdatedArea = feedback.getBounds().getCopy();
			
			Rectangle satellitesArea = getSatellitesArea();
			if (satellitesArea != null) {
				lastUpdatedArea.union(satellitesArea);
			}
			
			for(AbstractHandle it : handles) {
				lastUpdatedArea.union(it.getBounds());
			}
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
		}
	};

	/**
	 * Pushes the zoom factor to the feedback and each handle; activate calls it once with the
	 * current zoom so they start in step with the viewer.
	 */
	private ZoomListener zoomListener = new ZoomListener() {
		public void zoomChanged(double zoom) {
			feedback.setScale(zoom);
			for(AbstractHandle it : handles) {
				it.setScale(zoom);
			}
		}
	};
	
	// a hint that for the given group resizing is possible
	private boolean resizeEnabled;
	
	/**
	 * Only stores the model and its editable; copies, geometry, feedback and handles are built in
	 * activate.
	 */
	GroupEditor(Group model, EditableGroup editable) {
		group = model;
		editableGroup = editable;
	}

	/**
	 * Recursively clones every graphical child of model: the editable comes from the original
	 * element and gets the clone as its model, and the map is keyed by the original. For example,
	 * with group G holding subgroup S holding R, S is mapped before recursing, so R's clone finds
	 * S's copy and is reparented to it, while S's clone is reparented to the editable group model.
	 */
	private void copyChildren(Group model) {
		for (Object it : model.getGraphicalChildren()) {
			AbstractModelElement originalModelElement = (AbstractModelElement) it;
			// Elements already mapped, such as a subgroup reached earlier, are not cloned a second
			// time.
			if (satellitesToEditables.containsKey(originalModelElement)) continue;
			AbstractModelElement modelElement = (AbstractModelElement) originalModelElement.clone();
			IEditable editable = EditableFactory.createEditable(originalModelElement);
			editable.setModel(modelElement);
			if (originalModelElement instanceof Group) {
				// A nested group is registered before recursion so its own children can find its
				// copy through the map.
				satellitesToEditables.put(originalModelElement, editable);
				copyChildren((Group) originalModelElement);
			}
			if (originalModelElement instanceof IGroupable) {
				// We have got a group the element belongs to. And we have got
				// a copy of this element. But we have to replace the parent of
				// the copy with a copy of the parent.
							
				// If the element belongs to our model, then the copy has to belong
				// to a copy of our model.
				Group parent = ((IGroupable) originalModelElement).getGroup();
				// Children of the edited group are hung under the editable group model; children
				// of another group go under that group's copy if it was made, else stay under the
				// original parent.
				if (parent == this.group) {
					modelElement.setParent(editableGroup.getModel());
				} else if (parent != null) {
					//The element belongs to another element, but we have to be sure
					//if it was copied as well. 
					IEditable parentsCopy = satellitesToEditables.get(parent);
					modelElement.setParent(parentsCopy == null ? parent : parentsCopy.getModel());
				}
			}
				
			satellitesToEditables.put(originalModelElement, editable);
		}
	}
	
	
	public void activate() {
		Map<AbstractModelElement, IEditable> elements = new HashMap<AbstractModelElement, IEditable>(1, 1);
		elements.put(group, editableGroup);
		setSatellites(new HashMap<AbstractModelElement, IEditable>());
		copyChildren(group);		
		
		// Resizing is allowed as soon as one graphical child has both a nonzero x and a nonzero y,
		// or one non-group editable is IResizable; the loop stops at the first match. A single
		// child at (10, 0) whose editable is not resizable leaves it false.
		resizeEnabled = false;
		for(Entry<AbstractModelElement, IEditable> entry : satellitesToEditables.entrySet()) {
			if(entry.getKey() instanceof AbstractGraphicalElement) {
				AbstractGraphicalElement element = (AbstractGraphicalElement) entry.getKey();
				if(element.getX() != 0.0 && element.getY() != 0.0) {
					// the group has at least one element which is not in (0., 0.)
					resizeEnabled = true;
					break;
				}
			}
			
			if(!(entry.getValue() instanceof EditableGroup)) {
				if(entry.getValue() instanceof IResizable) {
					// the element is resizable itself 
					resizeEnabled = true;
					break;
				}
			}
		}
		
		// The group's label is cloned and mapped like any other satellite, so it receives the
		// update listener and takes part in the resize pass.
		Label label = group.getLabel();
		EditableLabel editableLabel = new EditableLabel((Label) label.clone(), editableGroup);
		satellitesToEditables.put(label, editableLabel);
		
		// Starts recording property changes of the editable group model against the viewer's
		// container element.
		propertyCommand = new PropertyChangeCommand(getViewer().getContainerElement(), editableGroup.getModel());
		propertyCommand.startListen();
		
		group.addPropertyChangeListener(modelListener);
		
		// Geometry is measured while nested Group entries are still in the map; if no visible
		// non-label figure was found, initialized stays false and the factory feedback is used
		// instead.
		geometry = new GroupGeometry();
		if (geometry.initialized) {
			feedback = new GroupSelectionFeedback();
		} else {
			feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editableGroup);
		}
		if (feedback != null) {
			getViewer().getFeedbackLayer().add(feedback);
		}

		// Nested Group entries are removed after measuring, so the listeners, the resize passes
		// and getSatellites that follow see only the remaining entries.
		Iterator<Entry<AbstractModelElement, IEditable>> it = satellitesToEditables.entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getKey() instanceof Group) {
				it.remove();
			}
		}
		
		// Handles are created after the geometry because the resize handles are bound to it.
		createHandles();
		
		for(AbstractHandle it2 : handles) {
			getViewer().getHandleLayer().add(it2);
		}

		editableGroup.getModel().addPropertyChangeListener(updateListener);
		for (IEditable editable : getSatellites().values()) {
			editable.getModel().addPropertyChangeListener(updateListener);
		}
		// Called once directly so the feedback and handles are painted at activation without
		// waiting for a property change.
		updateListener.propertyChange(null);
		
		getViewer().getZoomManager().addZoomListener(zoomListener);
		zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
		
		// super.activate runs after setup; isActivated then becomes the gate used by
		// modelListener.
		super.activate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	public void deactivate() {
		// A second call returns early, so propertyCommand, already null, is never touched twice.
		if (!isActivated()) return;

		group.removePropertyChangeListener(modelListener);
		propertyCommand.stopListen();
		propertyCommand = null;
		editableGroup.getModel().removePropertyChangeListener(updateListener);
		for (IEditable editable : getSatellites().values()) {
			editable.getModel().removePropertyChangeListener(updateListener);
		}
		if (feedback != null) {
			getViewer().getFeedbackLayer().remove(feedback);
		}
		feedback = null;
		for(AbstractHandle it : handles) {
			getViewer().getHandleLayer().remove(it);
		}
		handles.clear();		
		getViewer().getZoomManager().removeZoomListener(zoomListener);
		super.deactivate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}
	
	/**
	 * GroupGeometry class is the editable of the group's resize handles and resize operation.
	 * It holds the size, rotation and center shift of the group's contents.
	 *
	 */
	private final class GroupGeometry implements IEditable, IPositionable, IResizable, IRotatable {
		/**
		 * Current width and height of the contents; the resize operation writes them through
		 * setWidth and setHeight.
		 */
		private double width;
		private double height;
		
		/**
		 * Size at the last saveInitialSize; the resize pass divides the current size by these to
		 * get scale factors.
		 */
		private double scaledWidth;
		private double scaledHeight;
		
		/**
		 * Written by setRotation and read directly by the resize operation, while getRotation
		 * reports editableGroup's rotation.
		 */
		private float rotation;
		private float initialRotation;


		/**
		 * True only when at least one visible non-label satellite figure contributed bounds.
		 */
		boolean initialized = false;
		Rectangle bounds = null;
		/**
		 * Offset, in model units, from the group position to the center of the measured bounds;
		 * the array is shared and rewritten in place by the resize operation.
		 */
		double[] centerDelta = new double[] {0.,0.};
		
		/**
		 * Measures the contents unrotated: the editable model's rotation is set to 0, each
		 * satellite with a visible non-label figure is temporarily bound to its original model
		 * with its parent switched to the matching copy, its figure is updated and its bounds
		 * added to the union, then parent, model and figure are restored. Finally the saved
		 * rotation is put back.
		 */
		public GroupGeometry() {
			// This code is used to compute the size and the shift of the selection.
			float savedRotation = editableGroup.getModel().getRotation();
			editableGroup.getModel().setRotation(0);
			for (Entry<AbstractModelElement, IEditable> entry : satellitesToEditables.entrySet()) {
				AbstractModelElement model = entry.getKey();
				IEditable editable = entry.getValue();
				Figure satelliteFigure = getViewer().getFigureManager().getFigureByModelElement(model);
				if (satelliteFigure == null || !satelliteFigure.isVisible() || satelliteFigure instanceof LabelFigure) continue;
			
				AbstractModelElement savedModel = editable.getModel(); 
				editable.setModel(model);
				AbstractModelElement parentModel = model.getParent();
				// if the group has got a copy, use it for a figure
				if (parentModel == group) {
					model.setParent(editableGroup.getModel());
				} else if (satellitesToEditables.containsKey(parentModel)) {
					model.setParent(satellitesToEditables.get(parentModel).getModel());
				} else {
					System.out.println("Something going wrong...");
				}
				((AbstractFigure) satelliteFigure).update();
				
				// The first figure's bounds are copied into a new rectangle, so later unions
				// change only that copy and not the figure's own bounds.
				if (bounds == null) {
					bounds = new PrecisionRectangle(satelliteFigure.getBounds());
				} else {
					bounds.union(satelliteFigure.getBounds());
				}
				model.setParent(parentModel);
				editable.setModel(savedModel);
				((AbstractFigure) satelliteFigure).update();
			}
			
			editableGroup.getModel().setRotation(savedRotation);
			
			if (bounds != null) {
				// the whole group is 1 pixel less than the bounds
				width = bounds.width - 1;
				height = bounds.height - 1;
				saveInitialSize();
			
				initialized = true;
				centerDelta[0] = bounds.x + width / 2.0 - editableGroup.getX();
				centerDelta[1] = bounds.y + height / 2.0 - editableGroup.getY();

			}
		}
		
		/**
		 * Stores initial size and rotation of the selection for scaling purposes
		 */
		public void saveInitialSize() {
			// After this the scale factors width / scaledWidth and height / scaledHeight are 1
			// until the size changes.
			scaledWidth = width;
			scaledHeight = height;
			initialRotation = rotation;
		}

		/**
		 * Position is read from editableGroup; the position setters below only trigger a repaint
		 * through fireUpdate.
		 */
		public PrecisionPoint getPrecisePosition() {
			return new PrecisionPoint(getX(), getY()); }
		public double getX() { return editableGroup.getX(); }

		public double getY() { return editableGroup.getY(); }

		public void setPosition(double x, double y) {
			setX(x);
			setY(y);
		}

		public void setPosition(Point point) {
			setX(point.x);
			setY(point.y);
		}

		public void setX(double x) {
			fireUpdate();
		}
		
		public void setY(double y) {
			fireUpdate();
		}

		public double getHeight() { return height; }

		public Dimension getSize() {
			return new PrecisionDimension(width, height);
		}

		public double getWidth() { return width; }

		/**
		 * Each size setter stores its value and repaints, so setSize repaints twice, once for
		 * width and once for height.
		 */
		public void setHeight(double height) {
			this.height = height;
			
			fireUpdate();
		}

		public void setSize(Dimension size) {
			setSize(size.width, size.height);
		}

		public void setSize(double width, double height) {
			setWidth(width);
			setHeight(height);
		}

		public void setWidth(double width) {
			this.width = width;
			fireUpdate();
		}

		/**
		 * @return the centerDelta
		 */
		public double[] getCenterDelta() {
			// Returns the live array, so writes by the resize operation directly change what
			// GroupSelectionFeedback draws.
			return centerDelta;
		}		

		public float getRotation() {
			return editableGroup.getRotation();
		}

		public void setRotation(float angle) {
			this.rotation = angle;
			fireUpdate();
		}
		
		/**
		 * Runs updateListener directly with a null event, which the listener does not read.
		 */
		private void fireUpdate() {
			updateListener.propertyChange(null);
		}
				
		public Set getAffectedProperties() {
			return null;
		}
		
		/**
		 * The geometry has no model element of its own; the resize pass skips any map entry whose
		 * editable is this geometry.
		 */
		public AbstractModelElement getModel() {
			return null;
		}
		
		public void setModel(AbstractModelElement element) {
		}

		public Point getPosition() {
			return getPrecisePosition();
		}
		
		
	}
	
	private class GroupSelectionFeedback extends AbstractFeedback {
		/**
		 * The rectangle is drawn twice, first in the current line style and then dashed in white
		 * over it, giving a two-tone border.
		 */
		private final int[] dashPattern = {2, 4};
		private final Color color = new Color(null, 255, 255, 255);
		
		private int originX;
		private int originY;
		private int halfWidth;
		private int halfHeight;
		/**
		 * Margin added on each side of the contents; refreshed from the grid layer's spacing
		 * whenever the scale changes.
		 */
		private int gridSpacing;
		
		public GroupSelectionFeedback() {
		}
		
		public void setScale(double scale) {
			super.setScale(scale);
			gridSpacing = ((GridLayer) (GroupEditor.this.getViewer().getLayer("Grid Layer"))).getSpacing();
		}
		
		/**
		 * Uses the origin and half sizes last computed by getBounds, so the drawing follows the
		 * most recent bounds query.
		 */
		protected void paintFigure(Graphics g) {
			if (geometry != null)
			{
				// Antialiasing is turned on only when the group is rotated, keeping axis-aligned
				// edges sharp.
				g.setAntialias(geometry.getRotation() == 0.0f ? SWT.OFF : SWT.ON);
			
				g.translate(originX, originY);
				g.rotate(geometry.getRotation());
				
				int xshift = (int) (geometry.getCenterDelta()[0] * scale);
				int yshift = (int) (geometry.getCenterDelta()[1] * scale); 
				
				// With width 100, grid spacing 10 and scale 1, halfWidth is (100 + 20) / 2 = 60,
				// so the rectangle spans 120 pixels, one grid step beyond the contents on each
				// side, shifted by the scaled center delta.
				g.drawRectangle(-halfWidth + xshift, -halfHeight + yshift, 2 * halfWidth, 2 * halfHeight);
			
				g.setLineStyle(SWT.LINE_CUSTOM);
				g.setLineDash(dashPattern);
				g.setForegroundColor(color);
				g.drawRectangle(-halfWidth + xshift, -halfHeight + yshift, 2 * halfWidth, 2 * halfHeight);
				g.restoreState();
			}
		}
		
		/**
		 * Rotates the four corners and the center around the origin, takes their bounds, widens
		 * them by 20 pixels in each dimension and recenters them on the rotated center; without a
		 * geometry the previous bounds are returned unchanged.
		 */
		public Rectangle getBounds() {
			if (geometry != null)
			{
			 	originX = (int) (geometry.getX() * scale);
			 	originY = (int) (geometry.getY() * scale);
			 	halfWidth = (int) ((geometry.getWidth() + 2 * gridSpacing) * scale / 2);
			 	halfHeight = (int) ((geometry.getHeight() + 2 * gridSpacing) * scale / 2);
	
			 	double xShift = geometry.getCenterDelta()[0] * scale;
			 	double yShift = geometry.getCenterDelta()[1] * scale;
				double[] points = new double[] {
					xShift - halfWidth, yShift - halfHeight,
					xShift + halfWidth, yShift - halfHeight,
					xShift - halfWidth, yShift + halfHeight,
					xShift + halfWidth, yShift + halfHeight,
					xShift, yShift
				};
				Utilities.rotatePoints(points, geometry.getRotation(), 0., 0.);
				Utilities.findBoundsOfPoints(preciseBounds, points);
				preciseBounds.setPreciseWidth(preciseBounds.preciseWidth() + 20);
				preciseBounds.setPreciseHeight(preciseBounds.preciseHeight() + 20);
				// Unrotated with zero delta, halfWidth 60, halfHeight 35 and origin (50, 40): the
				// points span 120 by 70, grow to 140 by 90, and x = 0 + 50 − 70 = −20, y = 0 + 40
				// − 45 = −5.
				preciseBounds.setPreciseX(points[8] + originX - preciseBounds.preciseWidth() / 2);
				preciseBounds.setPreciseY(points[9] + originY - preciseBounds.preciseHeight() / 2);
				
				bounds.setBounds(preciseBounds);
			}
			return bounds;
		}
		
	}

	/**
	 * GroupResizeOperation class is used to perform resize operation for a group of elements.
	 */
	private class GroupResizeOperation extends ResizeOperation {

		/**
		 * Runs on the geometry rather than on the editable group, so handles resize the measured
		 * contents box.
		 */
		public GroupResizeOperation() {
			super(geometry, GraphicalEditorMessages.resizeOperationName);
		}
		
		public void setHandle(AbstractHandle handle) {
			super.setHandle(handle);
			// type carries the handle's direction bits: 1 moves the width, 2 makes that side
			// positive, 4 moves the height, 8 makes that side positive. For type 15 on a 100 by 50
			// box, points become (100, 50) before being rotated by the geometry rotation.
			if ((type & 1) != 0) {
				points[0] = geometry.width * (((type & 2) > 0 ? 1 : -1));
			}
			if ((type & 4) != 0) {
				points[1] = geometry.height * (((type & 8) > 0 ? 1 : -1)); 
			}
			Utilities.rotatePoints(points, geometry.rotation, 0., 0.);
		}
				
		/**
		 * Turns the handle location into a new contents size and a rescaled center delta, writing
		 * both into the geometry.
		 */
		protected void updateEditable() {
			setModifiers(ALT | SHIFT);
			// The center delta is reset to its value at the start of the drag, so each update
			// starts from the same base and does not accumulate.
			geometry.getCenterDelta()[0] = initialCenter[0];
			geometry.getCenterDelta()[1] = initialCenter[1];
			
			
			//dx dy
			points[0] = getSnapManager().getSnapped(Utilities.getScaled(getLocation().x, 1.0 / getHandle().getScale())) - basePoint.x;
			// Each coordinate is converted from screen to model units by the handle scale,
			// snapped, and taken relative to the base point; the delta is then rotated into the
			// group's own frame.
			points[1] = getSnapManager().getSnapped(Utilities.getScaled(getLocation().y, 1.0 / getHandle().getScale())) - basePoint.y;
			if (geometry instanceof IRotatable) {
				Utilities.rotatePoints(points, -geometry.getRotation(), 0., 0.);
			}
			
			int height = initialSize.height;
			int width = initialSize.width;
			// With ALT the size changes on both sides: for type 1 (coeff 1), an initial width of
			// 100 and a delta of 80, width becomes |2·80 − 100| = 60. Without ALT the width is
			// just |delta|.
			if (isModifier(ALT)) { // double changes to save the position of the center of an element
				double coeff;
				coeff = ((type & 2) > 0) ? -1 : 1; 
				if ((type & 1) != 0) {
					width = (int) Math.abs(2 * coeff * points[0] - initialSize.width);
				}
				coeff = ((type & 8) > 0) ? -1 : 1;
				if ((type & 4) != 0) {
					height = (int) Math.abs(2 * coeff * points[1] - initialSize.height);
				} 
			} else {
				if ((type & 1) != 0) {
					width = (int) Math.abs(points[0]);
				}
				if ((type & 4) != 0) {
					height = (int) Math.abs(points[1]);
				}
			}
			if (isModifier(SHIFT)) {
				if ((type & 1) != 0 && (type & 4) != 0) {
					// On a corner, the dimension with the larger relative change sets the other:
					// from 100 by 50 to 80 by 60, 80·50 = 4000 < 60·100 = 6000, so width becomes
					// 60·100 / 50 = 120.
					if (width * initialSize.height < height * initialSize.width) {
						if (initialSize.height != 0) width = height * initialSize.width / initialSize.height;
					} else {
						if (initialSize.width != 0) height = width * initialSize.height / initialSize.width;
					}
				} else if ((type & 1) != 0) {
					if (initialSize.width != 0) height = width * initialSize.height / initialSize.width;
				} else {
					if (initialSize.height != 0) width = height * initialSize.width / initialSize.height;
				}
			}
			int minimalDimension = ((GridLayer) (GroupEditor.this.getViewer().getLayer("Grid Layer"))).getSpacing();
			// A size under one grid step leaves the geometry size unchanged; the center delta has
			// already been reset to its initial value.
			if (width < minimalDimension || height < minimalDimension) return;

			geometry.setWidth(width);
			geometry.setHeight(height);
			
			double coeff;
			if (!isModifier(ALT) && ((type & 1) != 0 || (type & 4) == 0)) {
				coeff = (type & 2) > 0 ? -1 : 1;
			} else {
				coeff = 0;
			}
			if ((type & 1) > 0 && coeff * points[0] > 0) {
			}
			// The center delta scales with the size: an initial delta of (20, 15) with 100 by 50
			// resized to 60 by 50 gives (12, 15); a zero initial dimension gives 0.
			double cx = (initialSize.width == 0) ? 0 : initialCenter[0] * width / initialSize.width;
			points[0] = cx;
			
			if (!isModifier(ALT) && ((type & 1) == 0 || (type & 4) != 0)) {
				coeff = (type & 8) > 0 ? -1 : 1;
			} else {
				coeff = 0;
			}
			if ((type & 4) > 0 && coeff * points[1] > 0) {
			}
			double cy = (initialSize.height == 0) ? 0 : initialCenter[1] * height / initialSize.height;
			points[1] = cy;
			
			if (geometry instanceof IRotatable) {
				Utilities.rotatePoints(points, geometry.getRotation(), 0., 0.);
			}
			
			// The rescaled delta is rotated back into the view frame and floored to whole units.
			geometry.getCenterDelta()[0] = (int) Math.floor(points[0]);
			geometry.getCenterDelta()[1] = (int) Math.floor(points[1]);
		}
		
		
		/* (non-Javadoc)
		 * @see com.miremex.graphicaleditor.operations.IOperation#update()
		 */
		public void update() {
			// Updates the geometry, then moves every satellite: in the first pass only Group
			// models, in the second all others. Each position is taken relative to the group
			// position, rotated into the group frame, scaled by current size / scaledWidth and
			// scaledHeight, and rotated back.
			updateEditable();
			if (isValidation())
				setValid(true);
			// the first pass repositions the groups, the second one the other elements
			for(boolean childrenFirst = true; ; childrenFirst = !childrenFirst) {
				for(Entry<AbstractModelElement, IEditable> entry : satellitesToEditables.entrySet()) {
					if (entry.getValue() == geometry) continue;
				
					AbstractModelElement model = entry.getKey();
					IEditable editable = entry.getValue();
					
					if (!(entry.getValue() instanceof IPositionable)) continue;
					// The XOR keeps Group models in the pass where childrenFirst is true and all
					// other models in the other pass.
					if (model instanceof Group ^ childrenFirst) continue;
					
					IPositionable ed = (IPositionable) entry.getValue();
					
					// Values are read with the editable bound to the original model, so every
					// update scales from the original state and not from the last result; the
					// results are then written to the copy.
					AbstractModelElement savedModel = editable.getModel();
					editable.setModel(model);
					
					double x = ed.getX();
					double y = ed.getY();
					
					double width = 0;
					double height = 0;
					if (editable instanceof IResizable) {
						width = ((IResizable) editable).getWidth();
						height = ((IResizable) editable).getHeight();
					}
					
					float m5rotation = 0;
					if (editable instanceof IRotatable) {
						m5rotation = ((IRotatable) editable).getRotation();
					}
					PointList pl = null;
					if (editable instanceof IPointable) {
						pl = ((IPointable) editable).getPoints();
					}
					editable.setModel(savedModel);
					
					double angle = Math.toRadians(geometry.rotation);
					double sin = Math.sin(angle);
					double cos = Math.cos(angle);
					
					double xx = (x - geometry.getX()) * cos + (y - geometry.getY()) * sin;
					double yy = (geometry.getX() - x) * sin + (y - geometry.getY()) * cos;
					
					// With rotation 0, the group at (0, 0), a child at (40, 10) and width 100
					// resized to 200, scaleX is 2 and the child moves to (80, 10).
					double scaleX = geometry.width / geometry.scaledWidth;
					double scaleY = geometry.height / geometry.scaledHeight;
					
					xx = xx * scaleX;
					yy = yy * scaleY; 
					
					x = geometry.getX() + xx * cos - yy * sin;
					y = geometry.getY() + xx * sin + yy * cos;
							 
					ed.setPosition(Utilities.getRounded(x), Utilities.getRounded(y));

					// The points are read from the original, so they are rescaled from the same
					// base on every update.
					if(editable instanceof IPointable) {
						((IPointable) editable).setPoints(pl.getCopy());
						double satelliteAngle = geometry.rotation;
						if(editable instanceof AbstractGroupableEditable) {
							satelliteAngle += ((AbstractGroupableEditable) editable).getRotation();
						}
						angle = Math.toRadians(satelliteAngle);
						sin = Math.sin(angle);
						cos = Math.cos(angle);
						PrecisionPoint point = new PrecisionPoint();
						// Point 0 is left as is; each other point is rotated by the group
						// rotation, plus the element's own rotation for groupable editables, then
						// scaled, rotated back and rounded.
						for(int i = 1; i < pl.size(); i++) {
							pl.getPoint(point, i);
							xx = point.preciseX() * cos + point.preciseY() * sin;
							yy = -point.preciseX() * sin + point.preciseY() * cos;
							
							scaleX = geometry.width / geometry.scaledWidth;
							scaleY = geometry.height / geometry.scaledHeight;
							
							xx = xx * scaleX;
							yy = yy * scaleY;
							double x2 = xx * cos - yy * sin;
							double y2 = xx * sin + yy * cos;
							point.setPreciseLocation(x2, y2);
							Utilities.round(point);
							pl.setPoint(point, i);
						}
						((IPointable) editable).setPoints(pl);
					} else if(editable instanceof IResizable) {
						double w = 0, h = 0;
						// When the element is within 45 degrees of the group's axes, its width
						// follows scaleX; otherwise width and height swap factors. A child turned
						// 90 degrees relative to the group has a cosine of 0, so its width is
						// scaled by scaleY.
						if (Math.abs(Math.cos(Math.toRadians(m5rotation - geometry.rotation))) > Utilities.SQRT2DIV2) {
							w = width * scaleX;
							h = height * scaleY;
						} else {
							w = width * scaleY;
							h = height * scaleX;
						}

						double ww = Utilities.getRounded(w);
						double hh = Utilities.getRounded(h);
						
						((IResizable) editable).setSize(ww, hh);
					}
				}

				if (!childrenFirst) {
					break;
				}
			}
			
			// The base operation update runs only after every satellite has been repositioned.
			super.update();
		}
	}
	
	/**
	 * Creates the handles of the group editor.
	 */
	protected void createHandles() {
		// Handles are built from scratch, so repeated calls do not duplicate them.
		handles.clear();
		// if there are no elements in the group, it cannot be resized
		if (supportsOperation(ResizeOperation.class) && group.getGraphicalChildren().size() > 0) {
			// The eight direction codes give four corners (13, 15, 5, 7) and four edges (1, 12, 4,
			// 3), as decoded in GroupResizeOperation.setHandle.
			handles.add(new CompoundResizeHandle(geometry, 13));
			handles.add(new CompoundResizeHandle(geometry, 15));
			handles.add(new CompoundResizeHandle(geometry, 5));
			handles.add(new CompoundResizeHandle(geometry, 7));
			handles.add(new CompoundResizeHandle(geometry, 1));
			handles.add(new CompoundResizeHandle(geometry, 12));
			handles.add(new CompoundResizeHandle(geometry, 4));
			handles.add(new CompoundResizeHandle(geometry, 3));
		}
		
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(editableGroup));
		}
		
		if (supportsOperation(MoveOperation.class) && editableGroup instanceof ICenterable) {
			double[] cd = editableGroup.getCenterDelta();
			// The center handle is offered only while the editable group's center delta is exactly
			// (0, 0).
			if (cd[0] == 0 && cd[1] == 0) {
				handles.add(new CenterHandle(editableGroup));
			}
		}
		
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editableGroup));
		}
	}

	/**
	 * Recreates the handles and adds them to the handle layer.
	 */
	protected void recreateHandles() {
		// Unlike activate, the new handles get the current zoom here, because the zoom listener
		// only fires on a change.
		for (AbstractHandle it : handles) {
			getViewer().getHandleLayer().remove(it);
		}
		handles.clear();
		createHandles();
		double scale = getViewer().getZoomManager().getZoom();
		
		for (AbstractHandle it : handles) {
			it.setScale(scale);
			getViewer().getHandleLayer().add(it);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.miremex.graphicaleditor.commands.ICommandCreator#createCommand()
	 */
	public EditCommand createCommand() {
		// Returns null when inactive, since propertyCommand exists only between activate and
		// deactivate.
		if (propertyCommand == null) return null;

		AbstractContainerElement container = getViewer().getContainerElement();
		PropertyChangeCommand simpleCommand = propertyCommand;
		// A fresh recorder takes over the editable model so later changes go to the next command;
		// listening is handed over only if the old recorder was listening.
		propertyCommand = new PropertyChangeCommand(container, editableGroup.getModel());
		if (simpleCommand.isListening()) {
			simpleCommand.stopListen();
			propertyCommand.startListen();
		}
		// The finished recording is retargeted at the original group, and the command combines it
		// with the satellites' command built by the superclass.
		simpleCommand.setElement(group);
		return new EditCommand(container, simpleCommand, super.createSatelletesCommand(null));
	}
	
	
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		// A resize request always yields a GroupResizeOperation bound to the geometry, without
		// consulting supportsOperation.
		if (operationClass == ResizeOperation.class) {
			return (T) new GroupResizeOperation();
		}
		
		IOperation operation = null;
		// Other supported operations are built by reflection through a constructor taking an
		// IEditable; reflection failures only print a stack trace, so the caller gets null, as it
		// does for unsupported classes.
		if (supportsOperation(operationClass)) {
			try {
				operation = operationClass.getConstructor(IEditable.class).newInstance(editableGroup);
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return (T) operation;
	}
	
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean wrong) {
		// update the feedbacks of the satellites
		if (satellitesToFeedbacks != null && satellitesToFeedbacks.size() > 0) {
			for(AbstractModelElement modelElement : satellitesToFeedbacks.keySet()) {
				IFeedback feedback = satellitesToFeedbacks.get(modelElement);
				// Satellite feedbacks get the operation, with the extra flag true only for label
				// feedbacks.
				feedback.setOperation(operationClass, feedback instanceof LabelFeedback);
			}
		}
		
		if (feedback != null) {
			feedback.setOperation(operationClass, false);
			feedback.setOperationIsWrong(wrong);
		}
		
		// Handles are hidden while a MoveOperation or any subclass runs, and shown for every other
		// operation and for null.
		boolean handlesVisible = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
		
		for (AbstractHandle it : handles) {
			it.setVisible(handlesVisible);
			it.setWrong(wrong);
		}
	}
	
	/**
	 * Move, resize and rotate match only their exact classes, so subclasses of them are refused,
	 * while any subclass of CloneOperation is checked.
	 */
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if (operationClass == MoveOperation.class) {
			return true;
		} else if (CloneOperation.class.isAssignableFrom(operationClass)) {
			return !ModelUtilities.checkGisElement(group, false); // the model is not bound to GIS
		} else if (operationClass == ResizeOperation.class) {
			return resizeEnabled;
		} else if (operationClass == RotateOperation.class) {
			return true;
		} else if (operationClass == LabelMoveOperation.class) {
			return true;
		}
		return false;
	}

	/**
	 * No adapter is provided for any key.
	 */
	public Object getAdapter(Class key) {
		return null;
	}

}
