/*
 * Draws drag feedback for an embedded object: thin outlines of its internal port, stock, aux and
 * flow figures, or a small oval when the object has no children, plus links from the parent
 * object's ports to the embedded ports. getBounds does the geometry work and leaves state for
 * painting: the object figure found from the origin, figureBounds, the child offsets, the child
 * figure list and paired source and target anchor lists. paintFigure relies on that state, so
 * getBounds has to run before each paint. setOperation forces one full recomputation, then keeps
 * the cached offsets and children fixed while an operation is active.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.AuxFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.model.FlowFigure;
import com.miremex.graphicaleditor.figures.model.PortFigure;
import com.miremex.graphicaleditor.figures.model.StockFigure;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.commands.DisconnectCommand;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Renders figures of the embedded object internals and connectors to them.
 */
public class EOFeedback extends AbstractFeedback {

  /**
   * getX and getY follow whichever model is currently set on this wrapper; getBounds relies on
   * that when it temporarily swaps in the origin.
   */
  private EditableEO editableModel;

  /**
   * Reusable object; child bounds relative to this figure
   */
  private Rectangle highlightBounds = new Rectangle();

  /**
   * Reusable object; figure bounds
   */
  private Rectangle figureBounds = new Rectangle();

  /**
   * Reusable object; connector points bounds
   */
  private Rectangle pointListBounds = new PrecisionRectangle();

  /**
   * Relative (to object origin) model coordinates of the child objects
   */
  private double offsetX, offsetY;
  /**
   * Only the object figure's port, stock, aux and flow children, in figure order; rebuilt only
   * when recomputeChildren is true.
   */
  private ArrayList<AbstractFigure> childFigures = new ArrayList<AbstractFigure>();

  /**
   * Flag: will recompute child element coordinates. Helps avoid recomputation.
   */
  private boolean recomputeChildren = true;

  /**
   * Set in getBounds from the origin; when it is null, paintFigure draws no object shape, only
   * connectors.
   */
  private EmbeddedObjectFigure objectFigure;

  /**
   * Source (parent object) anchor point
   */
  private PrecisionPoint sourceAnchor = new PrecisionPoint();

  /**
   * Target (for nested) anchor point
   */
  private PrecisionPoint targetAnchor = new PrecisionPoint();

  /**
   * Points used to draw connector handle at the object edge
   */
  private List<PrecisionPoint> sourcePoints = new ArrayList<PrecisionPoint>();

  /**
   * Points used to draw connector handle at the embedded object side
   */
  private List<PrecisionPoint> targetPoints = new ArrayList<PrecisionPoint>();

  /**
   * Editable clone instance of the connector.
   */
  private EditableConnector editableConnector;

  /**
   * Connector feedback which is used to draw the connector
   */
  private ConnectorFeedback connectorFeedback;

  /**
   * Points computed by {@link DisconnectCommand}
   */
  private PointList disconnectPoints;

  public EOFeedback(EditableEO editableModel) {
    super();
    this.editableModel = editableModel;
  }

  @Override
  protected void paintFigure(Graphics g) {
    // The push/pop pair confines the translate and scale below, so connectors are painted
    // afterwards in plain feedback coordinates.
    g.pushState();
    if (objectFigure != null){
      if (objectFigure.getChildren().size() > 0) {
        // During a drop the figure itself is painted further down, so the surrounding outline is
        // left out.
        if (!DropOperation.class.equals(operationClass)) {
          g.drawRectangle(figureBounds.x, figureBounds.y, figureBounds.width - 1, figureBounds.height - 1);
        }
        if (operationClass != null){
          // Because offsetX was measured as figure x minus the origin's x, this shift reduces to
          // current x minus origin x, the drag delta; e.g. origin at 100, dragged to 130, gives 30
          // model units before scaling.
          g.translate(
                  Utilities.getScaled(editableModel.getX() - objectFigure.getBounds().x + offsetX, scale),
                  Utilities.getScaled(editableModel.getY() - objectFigure.getBounds().y + offsetY, scale));
          // draw only children figures
          if (!DropOperation.class.equals(operationClass)){
            EmbeddedObjectFigure f = objectFigure;
            Rectangle cb = new Rectangle();
            for (AbstractFigure child : childFigures){
              // getChildBounds fills cb with each child's box. Stocks and auxes are inset 4 on
              // each side, hence width - 9 with the stroke pixel; flows are inset 2, and ports use
              // the full box.
              f.getChildBounds(child, cb);
              if (child instanceof PortFigure){
                g.drawOval(Utilities.getScaled(cb.x, scale), Utilities.getScaled(cb.y, scale),
                        Utilities.getScaled(cb.width - 1, scale), Utilities.getScaled(cb.height - 1, scale));
              }else if (child instanceof StockFigure){
                g.drawRectangle(Utilities.getScaled(cb.x + 4, scale), Utilities.getScaled(cb.y + 4, scale),
                        Utilities.getScaled(cb.width - 9, scale), Utilities.getScaled(cb.height - 9, scale));
              }else if (child instanceof AuxFigure){
                g.drawOval(Utilities.getScaled(cb.x + 4, scale), Utilities.getScaled(cb.y + 4, scale),
                        Utilities.getScaled(cb.width - 9, scale), Utilities.getScaled(cb.height - 9, scale));
              }else if (child instanceof FlowFigure){
                g.drawOval(Utilities.getScaled(cb.x + 2, scale), Utilities.getScaled(cb.y + 2, scale),
                        Utilities.getScaled(cb.width - 4, scale), Utilities.getScaled(cb.height - 4, scale));
              }
            }
          }else{
            // or just the geometry of the given object
            g.scale(getScale());
            objectFigure.paint(g);
          }
        }
      }else{
        // draw inward geometry here
        if (operationClass != null){
          // This works out to x + 2 and width - 5, an oval inside the 6 pixels of padding that
          // getBounds adds for hollow objects; without an operation the whole box is used.
          g.drawOval(figureBounds.x + 3 - 1, figureBounds.y + 3 - 1,
                  figureBounds.width + 1 - 6, figureBounds.height + 1 - 6);
        }else{
          g.drawOval(figureBounds.x, figureBounds.y,
                  figureBounds.width - 1, figureBounds.height - 1);
        }
      }
    }
    g.popState();
    if (operationClass != null){
      paintConnectors(g);
    }
  }

  private void paintConnectors(Graphics g) {
    // With a connector, its feedback draws the line and only parent-side handles are added;
    // otherwise straight lines join each parent port to its embedded port. Index i pairs
    // sourcePoints with targetPoints, which getBounds always fills together.
    if (editableModel.getConnector() != null && connectorFeedback != null) {
      g.pushState();
      connectorFeedback.paint(g);
      g.popState();
      for (int i = 0; i < sourcePoints.size(); i++) {
        paintConnectorHandle(g, sourcePoints, i);
      }
    } else {
      for (int i = 0; i < sourcePoints.size(); i++) {
        g.drawLine((int) (sourcePoints.get(i).preciseX() * scale), (int) (sourcePoints.get(i).preciseY() * scale),
                (int) (targetPoints.get(i).preciseX() * scale), (int) (targetPoints.get(i).preciseY() * scale));
        paintConnectorHandle(g, targetPoints, i);
        paintConnectorHandle(g, sourcePoints, i);
      }
    }

    if (operationClass == DisconnectOperation.class || operationClass == CloneOperation.class) {
      // The disconnect path is built from the origin on the first paint during a disconnect or
      // clone and then kept in this field.
      if (disconnectPoints == null) {
        DisconnectCommand c = new DisconnectCommand(editableModel.getOrigin());
        disconnectPoints = c.getAbsolutePointList();
      }
      if (disconnectPoints.size() > 1) {
        // The copy keeps the cached points in model units, so scaling for display does not
        // compound across paints.
        PointList scaledClone = disconnectPoints.getCopy();
        scaledClone.performScale(scale);
        g.drawPolyline(scaledClone);
      }
    }
  }

  private void paintConnectorHandle(Graphics graphics, List<PrecisionPoint> points, int index) {
    // The handle is a blue disc on a white disc one pixel wider; e.g. at scale 1.5, halfSize is 3,
    // giving a white disc of diameter 8 and a blue one of 6.
    int halfSize = (int) (2.0 * scale);
    int halfSizePlusBorder = halfSize + 1;
    int x = (int) (points.get(index).preciseX() * scale);
    int y = (int) (points.get(index).preciseY() * scale);
    graphics.setBackgroundColor(ColorConstants.white);
    graphics.fillOval(x - halfSizePlusBorder, y - halfSizePlusBorder, 2 * halfSizePlusBorder, 2 * halfSizePlusBorder);
    graphics.setBackgroundColor(ColorConstants.blue);
    graphics.fillOval(x - halfSize, y - halfSize, 2 * halfSize, 2 * halfSize);
  }

  @Override
  public Rectangle getBounds() {
    // Anchor lists are rebuilt on every call, so their sizes always match the current port map.
    sourcePoints.clear();
    targetPoints.clear();

    objectFigure = EmbeddedHelper.findObjectFigure(editableModel.getOrigin());
    if (objectFigure != null) {
      if (objectFigure.getChildren().size() > 0) {
        // figure, stuffed with child objects
        Map portToObject = editableModel.getPortToObject();
        if (portToObject != null) {
          if (editableModel.getConnector() != null){
            // The editable connector and its feedback are created once and reused; the anonymous
            // subclass only turns antialiasing on before the normal painting.
            if (editableConnector == null){
              editableConnector = new EditableConnector(editableModel.getConnector());
              connectorFeedback = new ConnectorFeedback(editableConnector){
                @Override
                protected void paintFigure(Graphics graphics){
                  graphics.setAntialias(SWT.ON);
                  super.paintFigure(graphics);
                }
              };
            }
            // Each call loads a fresh clone of the model's connector, so the editable connector
            // never edits the model's own instance.
            Connector connector = (Connector) editableModel.getConnector().clone();
            editableConnector.setModel(connector);
            editableConnector.getPoints();
            connectorFeedback.setScale(scale);
          }
          for (Port p : (Set<Port>) portToObject.keySet()) {
            if (portToObject.get(p) != null){
              // sourceAnchor and targetAnchor serve as reused out-parameters, so each result is
              // copied into a new point before being stored.
              PointGeometry.getPortLocation(editableModel.getModel(), p, sourceAnchor);
              EmbeddedConnectableReference ecr = (EmbeddedConnectableReference) portToObject.get(p);
              PointGeometry.getPortLocation(ecr.getEmbeddedObject(), (Port) ecr.getItem(), targetAnchor);
              sourcePoints.add(new PrecisionPoint(sourceAnchor));
              targetPoints.add(new PrecisionPoint(targetAnchor));
            }
          }
        }
        if (recomputeChildren) {
          AbstractGraphicalElement oldModel = editableModel.getModel();
          EmbeddedObject origin = editableModel.getOrigin();
          // With the origin set, getX and getY return the origin's position, so the offsets become
          // the figure's position relative to the undragged object.
          editableModel.setModel(origin); // temporarily replace model for right deltas calculation
          offsetX = objectFigure.getBounds().x - editableModel.getX();
          offsetY = objectFigure.getBounds().y - editableModel.getY();
          editableModel.setModel(oldModel);
          // Figure box relative to the object, grown by 10 model units on each side and scaled;
          // e.g. offset (-20,-15), size 40x30, scale 1 gives (-30,-25,60,50).
          int margin = 10;
          highlightBounds.x = Utilities.getScaled(offsetX - margin, scale);
          highlightBounds.y = Utilities.getScaled(offsetY - margin, scale);
          highlightBounds.width = Utilities.getScaled(objectFigure.getBounds().width + 2 * margin, scale);
          highlightBounds.height = Utilities.getScaled(objectFigure.getBounds().height + 2 * margin, scale);
          childFigures.clear();
          for (Object o : objectFigure.getChildren()) {
            if (o instanceof PortFigure) {
              childFigures.add((PortFigure) o);
            }
            if (o instanceof StockFigure){
              childFigures.add((StockFigure) o);
            }
            if (o instanceof AuxFigure){
              childFigures.add((AuxFigure) o);
            }
            if (o instanceof FlowFigure){
              childFigures.add((FlowFigure) o);
            }
          }
        }
        // The relative highlight box is moved to the model's current scaled position.
        bounds.setBounds(highlightBounds);
        bounds.x += Utilities.getScaled(editableModel.getX(), scale);
        bounds.y += Utilities.getScaled(editableModel.getY(), scale);
      }else{
        // hollow object: bounds are the object oval, but with offset
        double size = 16.0 * scale + 6.0;
        bounds.x = (int) Math.round(editableModel.getX() * scale - size / 2);
        bounds.y = (int) Math.round(editableModel.getY() * scale - size / 2);
        bounds.width = bounds.height = (int) Math.ceil(size);
      }
    }else{
      // Without a figure the bounds collapse to a zero-size box at the model's scaled position.
      bounds.x = Utilities.getScaled(editableModel.getX(), scale);
      bounds.y = Utilities.getScaled(editableModel.getY(), scale);
      // let bounds be an empty rectangle
      bounds.height = bounds.width = 0;
    }
    // figureBounds keeps the shape box before the margins below, because paintFigure draws
    // outlines from it.
    figureBounds.setBounds(bounds);
    // A 100-unit scaled margin on every side enlarges the area that is repainted around the
    // object.
    bounds.expand(100.0 * getScale(), 100.0 * getScale());
    for (int i = 0; i < targetPoints.size(); i++) {
      bounds.union(targetPoints.get(i).preciseX() * scale, targetPoints.get(i).preciseY() * scale);
    }
    if (editableModel.getConnector() != null && connectorFeedback != null){
      bounds.union(connectorFeedback.getBounds());
    }
    if (disconnectPoints != null) {
      if (disconnectPoints.size() > 1) {
        // The disconnect path box is scaled and padded by 10 pixels so the polyline's stroke stays
        // inside the bounds.
        Utilities.findBoundsOfPoints(pointListBounds, disconnectPoints);
        pointListBounds.scale(scale);
        pointListBounds.expand(10, 10);
        bounds.union(pointListBounds);
      }
    }
    return bounds;
  }

  @Override
  public void setOperation(Class<? extends IOperation> operationClass, boolean wrong) {
    super.setOperation(operationClass, wrong);
    // Forces one refresh of offsets and children for the new operation, then freezes them while an
    // operation runs; with a null operation every later getBounds recomputes.
    recomputeChildren = true;
    getBounds();
    recomputeChildren = operationClass == null;
    editableModel.setOperation(operationClass);
  }

}
