/*
 * Edits an embedded object and prepares it to connect automatically to nearby sibling blocks. On
 * either kind of activation, a preference decides whether to record the object's connected state
 * and the padded bounds of its siblings, or to clear its port map and connector. The resulting
 * command can disconnect the object first and always creates connectors afterwards. Clones get a
 * connector command that copies the same port map and connector. DisconnectOperation is always
 * supported, and disconnect edits produce no satellite command.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.CreateConnectorCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.commands.DisconnectCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.preferences.MireMexPreferences;

import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EOEditor extends GenericEditor {

    public EOEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
    }

    public void activate(){
        super.activate();
        // Runs after the base activation has finished.
        prepareConnection();
    }

    @Override
    public void activateSimple() {
        super.activateSimple();
        prepareConnection();
    }

    /**
     * The editable must be an EditableEO and the model an EmbeddedObject.
     */
    private void prepareConnection() {
        EditableEO editable = (EditableEO)this.editable;
        EmbeddedObject eo = (EmbeddedObject)model;
        // With the preference off, the port map and connector are cleared, so no auto-connection
        // is carried into the command.
        if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock")) {
            editable.setConnected(isConnected(eo));
            collectEmbeddedBounds(editable, eo);
        }else{
            editable.setPortToObject(null);
            editable.setConnector(null);
        }
    }

    private void collectEmbeddedBounds(EditableEO editable, EmbeddedObject eo) {

        // If the object's own reference is unresolved, or it has no bounds, nothing is collected
        // and the editable keeps its previous port map and bounds.
        if (!eo.getAocReference().isResolved()) return;

        PrecisionRectangle bounds = Utilities.getEoBounds(eo);
        if (bounds == null) return;

        HashMap<EmbeddedObject, PrecisionRectangle> embeddedBounds = null;

        AbstractModelElement parent = model.getParent();

        // Assumes the parent is an ActiveObjectClass. Siblings are compared with the model by
        // identity, so the object never counts as its own neighbour.
        for (EmbeddedObject child : (List<EmbeddedObject>) (List) ((ActiveObjectClass)parent).getEmbeddedObjects()) {
            if (child == model) continue;
            if(!child.getAocReference().isResolved()) continue;
            bounds = Utilities.getEoBounds(child);
            if (bounds == null) continue;
            if (embeddedBounds == null) embeddedBounds = new HashMap<EmbeddedObject, PrecisionRectangle>();
            // Expands each side by half the autoconnect distance, so the box grows by the full
            // distance in each dimension. With a distance of 20, a 100×50 box becomes 120×70.
            bounds.expand(Utilities.EO_AUTOCONNECT_DISTANCE/2.0, Utilities.EO_AUTOCONNECT_DISTANCE/2.0);
            embeddedBounds.put(child, bounds);
        }

        // The map is created only when at least one sibling qualifies. With no qualifying sibling,
        // neither the port map nor the bounds are replaced.
        if (embeddedBounds != null) {
            editable.setPortToObject(new HashMap<>());
            editable.setEmbeddedObjectsBounds(embeddedBounds);
        }
    }

    private boolean isConnected(EmbeddedObject eo) {

        boolean connected = false;

        // Scans the satellite elements for a connection whose source or target refers to this
        // exact object, and stops at the first match. Returns false when there are no satellites.
        for (AbstractModelElement element : satellitesToEditables.keySet()) {
            if (element instanceof IConnection){
                IConnection connection = (IConnection)element;
                if (connection.getSource() instanceof EmbeddedConnectableReference &&
                        ((EmbeddedConnectableReference)connection.getSource()).getEmbeddedObject() == eo){
                    connected = true;
                    break;
                }
                if (connection.getTarget() instanceof EmbeddedConnectableReference &&
                        ((EmbeddedConnectableReference)connection.getTarget()).getEmbeddedObject() == eo){
                    connected = true;
                    break;
                }
            }
        }

        return connected;
    }

    public boolean supportsOperation(Class<? extends IOperation> operationClass) {
        if (operationClass == DisconnectOperation.class) {
            return true;
        }
        return super.supportsOperation(operationClass);
    }

    public <T extends IOperation> T createOperation(Class<T> operationClass) {
        if (CloneOperation.class.equals(operationClass)) {
        }
        return super.createOperation(operationClass);
    }

    /**
     * A disconnect command is added only when the editable's current operation is
     * DisconnectOperation, and it is queued before the connector command. The connector command is
     * always appended.
     */
    public EditCommand createCommand(){
        EditCommand command = super.createCommand();
        EditableEO editable = (EditableEO)this.editable;
        if(editable.getOperation() == DisconnectOperation.class){
            command.addExtraCommand(new DisconnectCommand((EmbeddedObject)model));
        }
        command.addExtraCommand(new CreateConnectorCommand(getContainerElement(), editable));
        return command;
    }

    public void deactivate(){
        super.deactivate();
    }

    protected MixedPropertyChangeCommand createSatelletesCommand(IEditable editable) {
        // Returns null for a disconnect edit, so that edit carries no satellite property command.
        return feedback.getOperationClass() == DisconnectOperation.class ? null : super.createSatelletesCommand(editable);
    }

    public void addCloneExtraCommand(final CloneCommand cloneCommand) {

        EditableEO editable = (EditableEO)this.editable;

        // getOrigin looks up the clone when it is called, not here. It returns the first instance
        // the clone command created, so at least one instance must exist by the time it is called.
        EditableEO clonedEditable = new EditableEO(editable.getModel()){
            public EmbeddedObject getOrigin() {
                return (EmbeddedObject)cloneCommand.getCreatedInstances().iterator().next();
            }
        };

        // Copies the source's port map and connector, so the clone is set up to connect the same
        // way.
        clonedEditable.setPortToObject(editable.getPortToObject());
        clonedEditable.setConnector(editable.getConnector());

        cloneCommand.addExtraCommand(new CreateConnectorCommand(getContainerElement(), clonedEditable));
    }
}
