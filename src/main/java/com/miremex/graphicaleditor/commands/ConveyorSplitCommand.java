/*
 * Splits a conveyor path at the point where a dragged conveyor end is dropped on it, and attaches
 * that end there. If the drop point is the split path's first or last vertex, a new point node
 * becomes that end of the split path. Otherwise a spur is placed at the point's offset along the
 * path, on the side where the dragged path lies. The dragged end of both the origin conveyor and
 * its editable copy is then connected to the new node. Ends and point lists are recorded before
 * and after the change so undo and redo can restore them, and follow-up commands go into
 * extraCommands.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.SpurCommandFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.PathPositions;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConveyorSplitCommand extends SplitPathCommand<Conveyor>{

   public ConveyorSplitCommand(AbstractContainerElement container,
         EditableConnectableSegments<? extends IConnectable> editablePath, int type) {
      super(container, editablePath, type);
      // Default parent for the new node. It stays the split path for a spur and is switched to the
      // container when an end node is created.
      nodeParent = pathToSplit;
   }

/*------------------------------------------------------------------------------------------*/
   
   @Override
   protected void doIt() {
      if (pathToSplit != null) {
         // the ends and points before any change, for undo
         initialSource = pathToSplit.getSource();
         initialTarget = pathToSplit.getTarget();
         originalPoints = pathToSplit.getPointList();
         // get previous origin or create a new one
         if (createCommand != null && createCommand.getCreatedInstance() != null) {
            // An origin created earlier through createCommand takes precedence over the editable
            // path's origin.
            originPath = (Conveyor) createCommand.getCreatedInstance();
         } else {
            originPath = (Conveyor) editablePath.getOrigin();
         }
         
         // set null start/end reference on origin (type 0 - start, type 1 - end)
         switch (type) {
         // A type other than 0 or 1 detaches nothing here and connects nothing further down.
         case 0:
            ((IConnection) originPath).setSource(null);
            editablePath.setSource(null);
            break;
         case 1:
            ((IConnection) originPath).setTarget(null);
            editablePath.setTarget(null);
            break;
         }
         
         // Last vertex index, taken from the point list size divided by three. For example, a size
         // of 12 gives 3, so indices 0 and 3 count as path ends.
         final int maxPointIndex = pathToSplit.getPointList().getCopy().size() / 3 - 1;
         final int connectionPointIndex = PathPositions.getVertexIndex((IPolylineModel) pathToSplit, connectionPoint);
         
         // create start/end node or create path
         if (connectionPointIndex == 0 || connectionPointIndex == maxPointIndex) {
            // create end/start node on pathToSplit
            AbstractGraphicalElement node = ElementCreator.createElement(ConveyorPointNode.class, container);
            newNode = node;
            nodeParent = container;
            if (connectionPointIndex == 0) {
               //connectionPoint - first point, set start node of pathToSplit
               pathToSplit.setSource((IConnectable) node);
            } else {
               //connectionPoint - last point, set end node of path
               pathToSplit.setTarget((IConnectable) node);
            }
            
         } else {
            // create spur on pathToSplit
            ConveyorSpur s = ElementCreator.createElement(ConveyorSpur.class, container);

            // Offset of the drop point along the split path, stored on the spur below.
            double offset = PathPositions.getOffsetOfPoint((ISegmentModel) pathToSplit, connectionPoint);
            
            // determine onRightSide spur parameter from start/end point of origin
            PointList pathTo = ((IPolylineModel) editablePath.getModel()).getPointList();
            // Sample point on the dragged path: index 3 when its start is being attached, and size
            // minus 6 when its end is.
            int startIndex = (type == 0) ? 3 : pathTo.size() - 6;
            PrecisionPoint start = new PrecisionPoint();
            pathTo.getPoint(start, startIndex);
            // Converted to absolute coordinates so that its signed distance to the split path is
            // measured in the same space.
            PointGeometry.toAbsolute(start, editablePath.getModel());
            
            double sm = PathPositions.getSignedDistance(pathToSplit, start);
            s.setOffset(offset);
            // A signed distance of exactly zero counts as the right side.
            s.setOnRightSide(sm >= 0);
            newNode = s;
         }
         
         // Position and label are set before the node is added to its parent.
         newNode.setX(connectionPoint.preciseX());
         newNode.setY(connectionPoint.preciseY());
         newNode.setShowLabel(false);
         nodeParent.addModelElement(newNode);

         // make connection between origin and dynamic path
         if (type == 0) {
            ((IConnection) originPath).setSource((IConnectable) newNode);
            editablePath.setSource((IConnectable) newNode);
         } else if (type == 1) {
            ((IConnection) originPath).setTarget((IConnectable) newNode);
            editablePath.setTarget((IConnectable) newNode);
         }

         if (newNode instanceof ConveyorSpur) {
            // Spur-specific follow-up commands, which are told whether the origin's start (type 0)
            // or its end is attached.
            extraCommands.addAll(SpurCommandFactory.createSpurCommands(originPath, (ConveyorSpur) newNode, type == 0));
         }
         
         // z has been changed
         if (originPath.getZ() != pathToSplit.getZ()) {
            // The origin takes the split path's z through a recorded property command rather than
            // a direct set, so the change can be undone.
            addExtraCommand(PropertyChangeCommandFactory.createCommand(originPath, "z", Double.valueOf(pathToSplit.getZ())));
         }
         // the end state, for redo
         splitPoints = pathToSplit.getPointList();
         finalTarget = pathToSplit.getTarget();
         finalSource = pathToSplit.getSource();
      }
      
      // Queued extra commands run even when pathToSplit is null.
      extraCommands.execute();
   }

}
