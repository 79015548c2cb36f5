/*
 * Builds the managers that expose a MiremexWorkspace to Python code, after checking that the
 * caller asked for a compatible application version. The constructor only stores the workspace and
 * the blocks flag, so init must run before any getter: every manager field stays null until then.
 * All managers made by one init share a single Wrapper, so they resolve element handles the same
 * way. When blocks are not supported, the AI manager is left null.
 */
package com.miremex.python;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.GraphicalEditorMessages;
import lombok.SneakyThrows;

import java.util.List;

public class PythonWorkspace {
    private ElementManager elementManager;
    private AIAPIManager aiAPIManager;
    private PropertyManager propertyManager;
    private ModelManager modelManager;
    private PolylineManager polylineManager;

    private final MiremexWorkspace workspace;
    /**
     * Passed on to the Wrapper, and also decides whether an AI manager is built at all.
     */
    private final boolean supportBlocks;

    /**
     * Static, so it is shared by every instance; init clears it before generating, so the API text
     * is printed at most once per run, however many workspaces are initialised.
     */
    private static boolean generateAPI = false;

    public PythonWorkspace(MiremexWorkspace workspace, boolean supportBlocks) {
        this.workspace = workspace;
        this.supportBlocks = supportBlocks;
    }

    /**
     * Lets the checked Exception thrown below leave init without a throws clause;
     * Runtime.Version.parse can also throw IllegalArgumentException for a string that is not a
     * valid version.
     */
    @SneakyThrows
    public void init(String version) {
        var expectedVersion = Runtime.Version.parse(version);
        var currentVersion = Runtime.Version.parse(MireMexUIPlugin.getVersion().getVersion());

        // The requested version must match the running one or one of the listed compatible releases
        boolean isVersionOk = List.of(
                currentVersion,
                Runtime.Version.parse("8.9.8"),
                Runtime.Version.parse("8.9.7")
        ).stream().anyMatch(x -> x.equalsIgnoreOptional(expectedVersion));

        if (!isVersionOk) {
            throw new Exception(String.format(GraphicalEditorMessages.incompatibleVersion, version, currentVersion));
        }

        var w = new Wrapper(workspace, supportBlocks);
        elementManager = new ElementManager(w, workspace);
        aiAPIManager = supportBlocks ? new AIAPIManager(w, elementManager) : null;
        modelManager = new ModelManager(w, workspace);
        propertyManager = new PropertyManager(w);
        polylineManager = new PolylineManager(w);

        if (generateAPI) {
            generateAPI = false;
            generateAPI();
        }
    }

    private static void generateAPI() {
        var pythonAPI = new PythonGenerator();
        pythonAPI.createPythonLib();
        var pythonClasses = pythonAPI.getClassesText();
        var pythonEnums = pythonAPI.getEnumsText();
        var pythonWraps = pythonAPI.getWrapText();
        System.out.println("--------------------------------------");
        System.out.println(pythonClasses);
        System.out.println("--------------------------------------");
        System.out.println(pythonEnums);
        System.out.println("--------------------------------------");
        System.out.println(pythonWraps);
        System.out.println("--------------------------------------");
    }

    public ElementManager getElementManager() {
        return elementManager;
    }

    public AIAPIManager getAIAPIManager() {
        return aiAPIManager;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public PolylineManager getPolylineManager() {
        return polylineManager;
    }
}
