/*
 * Connects the ports of an embedded object that the editable maps to other connectables. When the
 * editable already has a connector and exactly two ports are mapped, that connector is cut in two
 * at the ports. The left part keeps its source and ends at the nearer port; the right part starts
 * at the farther port and keeps its target. Otherwise one straight connector is made per mapped
 * port, from that port to the referenced port. Connectors are created and added through
 * CreateCommand during execute, and redo and undo swap them with the replaced connector.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Creates connectors for the ports of an embedded object
 * Applies source/target to connectors
 */
public class CreateConnectorCommand extends AbstractCommand {

   private EditableEO editable;
   /**
    * Connectors made by the last execute. Redo re-adds them and undo removes them.
    */
   private List<Connector> connectors = new ArrayList<Connector>();
   /**
    * Connector replaced by the split. It is null when new straight connectors were made, so redo
    * and undo leave it alone.
    */
   private Connector existingConnector;
   private AbstractContainerElement container2;

   public CreateConnectorCommand(AbstractContainerElement container, EditableEO editable) {
      super(container);
      this.editable = editable;
      this.container2 = container;
   }

   /*------------------------------------------------------------------------------------------*/

   @Override
   public void execute() {
      PrecisionPoint src = new PrecisionPoint();
      PrecisionPoint trg = new PrecisionPoint();
      Map<Port, EmbeddedConnectableReference> portMap = editable.getPortToObject();

      if (portMap != null) {
         existingConnector = editable.getConnector();
         // Only ports mapped to a non-null reference count.
         Set<Port> portsWithConnectableObjects = new HashSet<Port>();
         for (Port p : portMap.keySet()) {
            if (portMap.get(p) != null) {
               portsWithConnectableObjects.add(p);
            }
         }

         // Exactly two mapped ports plus an existing connector selects the split. Any other count
         // falls through to straight connectors.
         if (existingConnector != null && portsWithConnectableObjects.size() == 2) {
            // existing connector and ports with connectable objects, transform previously existing connector
            
            // get absolute point coords
            PointList pl = existingConnector.getPointList().getCopy();
            double pathX = existingConnector.getX();
            double pathY = existingConnector.getY();
            PrecisionPoint pp = new PrecisionPoint();
            for (int i = 0; i < pl.size(); ++i) {
               pl.getPoint(pp, i);
               pp.translate(pathX, pathY);
               pl.setPoint(pp, i);
            }

            // Set iteration order is arbitrary; the distance comparison below decides which port
            // is nearer the source.
            Iterator<Port> it = portsWithConnectableObjects.iterator();
            Port p1 = it.next();
            Port p2 = it.next();
            PrecisionPoint p1gp = new PrecisionPoint();
            PrecisionPoint p2gp = new PrecisionPoint();
            PointGeometry.getPortLocation(editable.getModel(), p1, p1gp);
            PointGeometry.getPortLocation(editable.getModel(), p2, p2gp);
            // find pp near p1 and p2
            double p1ConnectorVertexDistance = 0.0;
            double p2ConnectorVertexDistance = 0.0;
            double distanceCounter = 0.0;
            int p1NearIndex = 0;
            int p2NearIndex = 0;
            PrecisionPoint trgpp = new PrecisionPoint();
            PrecisionPoint srcpp = new PrecisionPoint();
            // For each segment within tolerance of a port, this records the distance along the
            // path to that port and the index just after the segment. A later matching segment
            // overwrites an earlier one, and a port matched by no segment keeps 0 and 0.
            for (int i = 0; i < pl.size() - 1; ++i) {
               pl.getPoint(srcpp, i);
               pl.getPoint(trgpp, i + 1);
               if (PointGeometry.distanceToSegment(srcpp, trgpp, p1gp) <= Utilities.PORT_AUTOCONNECT_TOLERANCE) {
                  p1ConnectorVertexDistance = distanceCounter + srcpp.getDistance(p1gp);
                  p1NearIndex = i + 1;
               }
               if (PointGeometry.distanceToSegment(srcpp, trgpp, p2gp) <= Utilities.PORT_AUTOCONNECT_TOLERANCE) {
                  p2ConnectorVertexDistance = distanceCounter + srcpp.getDistance(p2gp);
                  p2NearIndex = i + 1;
               }
               distanceCounter += srcpp.getDistance(trgpp);
            }

            // sort out p1 and p2
            // add pt for p1 and p2 to pl
            Port pNear1 = null;
            Port pNear2 = null;
            int idxAfterNear1 = 0;
            int idxAfterNear2 = 0;
            // Example: vertices (0,0), (100,0), (100,100), with p1 at (50,0) and p2 at (100,60),
            // each near only its own segment. They give distances 50 and 160 and indices 1 and 2,
            // so p1 is inserted at 1 and p2 at 3. Equal distances go to the else branch.
            if (p1ConnectorVertexDistance < p2ConnectorVertexDistance) {
               pNear1 = p1;
               pNear2 = p2;
               idxAfterNear1 = p1NearIndex;
               // Plus one, because the first insertion has already shifted the later vertices.
               idxAfterNear2 = p2NearIndex + 1;
               pl.insertPoint(p1gp, idxAfterNear1);
               pl.insertPoint(p2gp, idxAfterNear2);
            } else {
               pNear1 = p2;
               pNear2 = p1;
               idxAfterNear1 = p2NearIndex;
               idxAfterNear2 = p1NearIndex + 1;
               pl.insertPoint(p2gp, idxAfterNear1);
               pl.insertPoint(p1gp, idxAfterNear2);
            }
            // recreate existing connector as two
            removeElement(existingConnector);
            Connector leftConnector = createConnector();
            Connector rightConnector = createConnector();
            PointList lcpl = new PointList();
            PointList rcpl = new PointList();
            // The left part runs from the first vertex through the nearer port, inclusive. The
            // right part runs from the farther port to the last vertex, so vertices between the
            // two ports are dropped: in the example, (100,0).
            for (int i = 0; i <= idxAfterNear1; ++i) {
               lcpl.addPoint(pl.getPoint(i));
            }
            for (int i = idxAfterNear2; i < pl.size(); ++i) {
               rcpl.addPoint(pl.getPoint(i));
            }

            // Two-point parts are not simplified.
            if (lcpl.size() > 2) {
               PointGeometry.simplify(lcpl);
            }
            if (rcpl.size() > 2) {
               PointGeometry.simplify(rcpl);
            }

            leftConnector.setPointList(lcpl);
            // link source
            leftConnector.setSource(existingConnector.getSource());
            leftConnector.setTarget(
                  new EmbeddedConnectableReference(editable.getOrigin(), pNear1));

            rightConnector.setPointList(rcpl);
            // link target
            rightConnector.setSource(new EmbeddedConnectableReference(
                  editable.getOrigin(), pNear2));
            rightConnector.setTarget(existingConnector.getTarget());
            connectors.add(leftConnector);
            connectors.add(rightConnector);
            return;
         }

         // Cleared so that redo and undo do not swap out the editable's connector when straight
         // connectors were made.
         existingConnector = null;
         // create new connectors
         for (Port p : portMap.keySet()) {
            EmbeddedConnectableReference ecr = portMap.get(p);
            if (ecr != null) {
               // PointList
               PointGeometry.getPortLocation(editable.getModel(), p, src);
               // The target is the location of the referenced port on the referenced embedded
               // object.
               PointGeometry.getPortLocation(ecr.getEmbeddedObject(), (Port) ecr.getItem(), trg);
               Connector connector = createConnector();
               PointList pl = new PointList();
               pl.addPoint(src);
               pl.addPoint(trg);
               connector.setPointList(pl);
               // link source
               connector.setSource(new EmbeddedConnectableReference(
                     editable.getOrigin(), p));
               connector.setTarget(ecr);
               connectors.add(connector);
            }
         }

      }
   }

   /**
    * Running a CreateCommand also adds the connector to container2 straight away.
    */
   private Connector createConnector() {
      CreateCommand cmd = new CreateCommand(container2, Connector.class);
      cmd.execute();
      return (Connector) cmd.getCreatedInstance();
   }

   /*------------------------------------------------------------------------------------------*/

   @Override
   public void redo() {
      boolean acquiredTransaction = MiremexWorkspace.getWorkspace().acquireTransaction();
      try {
         // Replays the result of execute: the split connector leaves and the new connectors return
         // to container2.
         if (existingConnector != null) {
            container2.removeModelElement(existingConnector);
         }
         for (Connector connector : connectors) {
            container2.addModelElement(connector);
         }

      } catch (Exception e) {
         // Exceptions are printed and swallowed; the finally block still ends the transaction.
         e.printStackTrace();
      } finally {
         if (acquiredTransaction) {
            MiremexWorkspace.getWorkspace().endTransaction();
         }
      }
   }

   @Override
   public void undo() {
      // Superclass undo runs first. Then the new connectors are removed before the replaced
      // connector returns.
      super.undo();
      for (Connector connector : connectors) {
         removeElement(connector);
      }
      if (existingConnector != null) {
         container2.addModelElement(existingConnector);
      }
   }

   private void removeElement(AbstractModelElement element) {
      if (element != null) {
         container2.removeModelElement(element);
      }
   }

}
