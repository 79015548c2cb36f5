/*
 * Exposes workspace model operations to Python callers: opening, running and stopping models,
 * finding and creating agents, changing scale, and querying a model's database. Elements pass in
 * and out as PythonOMElementWrapper values, which the shared Wrapper converts to and from model
 * elements. Opening projects and executing commands on the command stack run synchronously on the
 * workbench display thread. Exceptions from those commands are rethrown on the calling thread.
 * Database results come back as JSON strings, with the number of rows capped.
 */
package com.miremex.python;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.database.IDatabaseManager;
import com.miremex.graphicaleditor.tools.ScaleProcessor;
import com.miremex.objectmodel.ObjectModelFactory;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.ui.ExecutionSettings;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;

public class ModelManager {
    private final Wrapper wrapper;
    private final MiremexWorkspace workspace;

    /**
     * Row limit for query results; the 101st row makes resultSetToJson return an error message
     * instead of JSON.
     */
    private static final int MAXIMUM_ROW_COUNT = 100;

    public ModelManager(Wrapper wrapper, MiremexWorkspace workspace) {
        this.wrapper = wrapper;
        this.workspace = workspace;
    }

    public PythonOMElementWrapper openModel(String fullPath) {
        // Runs synchronously so the model is already in the workspace when the lookup below runs.
        PlatformUI.getWorkbench().getDisplay().syncExec(() ->
                OpenModelAction.openProjects(Set.of(fullPath), true, false, false));
        // Paths are normalized on both sides, so "a/./b.mdl" matches "a/b.mdl"; get throws
        // NoSuchElementException if no open model has that file.
        OMModel model = workspace.getContext().getModels().stream().filter(m ->
                Path.of(fullPath).normalize().equals(Path.of(m.getFileName()).normalize())).findFirst().get();
        return wrapper.wrap(model);
    }

    public void runModel(String modelName, String experimentName) {
        // The experiment must match experimentName exactly; if none does, get throws
        // NoSuchElementException.
        OMModel model = workspace.getContext().findModel(modelName);

        // TODO: handle null and "" for experimentName
        RunExperimentAction.run(model.getExperiments().stream()
                .filter(e -> experimentName.equals(e.getName()))
                .findFirst().get(), ExecutionSettings.defaultSettings, new NullProgressMonitor());
    }

    public void stopModel() {
        workspace.getContext().getModelExecutor().stop();
    }

    public PythonOMElementWrapper getModel(String name) {
        return wrapper.wrap(wrapper.getElement(name, workspace.getContext().getModels()));
    }

    public Collection<PythonOMElementWrapper> getModels() {
        return workspace.getContext().getModels().stream().map(wrapper::wrap).toList();
    }

    public PythonOMElementWrapper getAgent(PythonOMElementWrapper modelWrapped, String name) {
        // Agents are looked up by name among the model's active object classes.
        OMModel model = wrapper.unwrapModel(modelWrapped);
        return wrapper.wrap(wrapper.getElement(name, model.getActiveObjectClasses()));
    }

    @SneakyThrows
    public PythonOMElementWrapper createAgent(PythonOMElementWrapper modelWrapped, String name) {
        OMModel model = wrapper.unwrapModel(modelWrapped);
        // The element is created and named here, but it is added to the model only by the create
        // command run on the display thread.
        OMActiveObjectClass child = ObjectModelFactory.newAME(OMActiveObjectClass.class, model);
        child.setName(name);
        AtomicReference<Exception> occurredException = new AtomicReference<>();
        // A command failure is caught on the display thread and rethrown here through
        // SneakyThrows.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                MiremexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, child));
            } catch (Exception e) {
                occurredException.set(e);
            }
        });
        // Re-throw occurred exception
        if (occurredException.get() != null) throw occurredException.get();

        return wrapper.wrap(child);
    }

    public Collection<PythonOMElementWrapper> getAgents(PythonOMElementWrapper modelWrapped) {
        // Resolves the wrapper against the workspace's models, unlike getAgent, which unwraps it
        // directly.
        OMModel model = wrapper.getElement(modelWrapped, workspace.getContext().getModels());
        return model.getActiveObjectClasses().stream().map(wrapper::wrap).toList();
    }

    public Collection<PythonOMElementWrapper> getExperiments(PythonOMElementWrapper modelWrapped) {
        OMModel model = wrapper.getElement(modelWrapped, workspace.getContext().getModels());
        return model.getExperiments().stream().map(wrapper::wrap).toList();
    }

    @SneakyThrows
    public void setScale(PythonOMElementWrapper element, double scaleMeters) {
        // Throws ClassCastException if the element is not an active object class.
        OMActiveObjectClass aoc = (OMActiveObjectClass) wrapper.unwrapTypedElement(element);
        AtomicReference<Exception> occurredException = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                // The command is built from the class's current scale and the new value in meters.
                MiremexWorkspace.getCommandStack().execute(ScaleProcessor.getChangeScaleCommand(aoc.getScale(), scaleMeters));
            } catch (Exception e) {
                occurredException.set(e);
            }
        });
        // Re-throw occurred exception
        if (occurredException.get() != null) throw occurredException.get();
    }

    @SneakyThrows
    public String executeDbQuery(String modelName, String query) {
        // Looks the model up in the global context, not in this instance's workspace.
        OMModel model = MiremexWorkspace.getGlobalContext().findModel(modelName);
        IDatabaseManager dbm = MiremexWorkspace.getGlobalContext().getModelWorkSupport(model).getContext().getDatabaseManager();
        // A model without a database gives an empty string, not JSON.
        if (!dbm.isDatabaseExists(model)) return "";
        Connection c = dbm.getConnection(model);
        try (PreparedStatement ps = c.prepareStatement(query)) {
            // execute returns false when there is no result set, for example after an update, and
            // an empty list serialized as JSON is returned.
            if (!ps.execute()) return AIDTOSerializers.writeJSON(new ArrayList<Map<String, Object>>());
            try (ResultSet resultSet = ps.getResultSet()){
                return resultSetToJson(resultSet);
            }
        }
    }

    @SneakyThrows
    public String resultSetToJson(ResultSet resultSet) {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        while (resultSet.next()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
            }
            rows.add(row);
            // Checked after adding, so 100 rows pass and a 101st returns this plain-text message
            // instead of JSON.
            if (rows.size() > MAXIMUM_ROW_COUNT) {
                return "Error! Too many rows. You need to execute more specific query!";
            }
        }
        return AIDTOSerializers.writeJSON(rows);
    }

    @SneakyThrows
    public String getDbStructure(String modelName) {
        OMModel model = MiremexWorkspace.getGlobalContext().findModel(modelName);
        IDatabaseManager dbm = MiremexWorkspace.getGlobalContext().getModelWorkSupport(model).getContext().getDatabaseManager();
        if (!dbm.isDatabaseExists(model)) return "";

        Map<String, Map<String, String>> tables = new HashMap<>();
        Connection c = dbm.getConnection(model);
        // Lists only tables in the "PUBLIC" schema; the column lookup passes a null schema, so it
        // matches the table name in any schema, and "%" selects every column.
        try (ResultSet rsTable = c.getMetaData().getTables(null, "PUBLIC", null, null)) {
            while (rsTable.next()) {
                String tableName = rsTable.getString("TABLE_NAME");
                Map<String, String> elements = new HashMap<>();
                tables.put(tableName, elements);
                try (ResultSet rsEl = c.getMetaData().getColumns(null, null, tableName, "%")) {
                    while (rsEl.next()) {
                        elements.put(rsEl.getString("COLUMN_NAME"), rsEl.getString("TYPE_NAME"));
                    }
                }
            }
        }

        // Output shape is table name to a map of column name to type name.
        return AIDTOSerializers.writeJSON(tables);
    }
}
