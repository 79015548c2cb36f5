/*
 * Provides a viewer action that feeds a sample JSON file to the AI model-structure builder for the
 * element shown in the viewer. A _config file in a samples directory, found relative to the code
 * location, names the sample to use; the constructor disables the action when that file is
 * missing. run builds a blocks-enabled PythonWorkspace, resolves the model and agent matching the
 * viewer's container element, and passes the sample text to createModelStructure, logging before
 * and after.
 */
package com.miremex.python;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class TestAICreateModelElementsAction extends AbstractViewerAction {
    public TestAICreateModelElementsAction(FigureCanvasViewer viewer) {
        super(viewer);
        // The existence check happens only at construction, so a _config file created later leaves
        // this instance disabled.
        var sampleFile = getSampleChoiceFile();
        var fileExists = Files.exists(sampleFile);
        String text = fileExists ? "" : " (no " + sampleFile.getFileName() + " file)";
        setText("TestAICreateModelElementsAction from .json" + text);
        setEnabled(fileExists);
    }

    @Override
    public void run() {
        try {
            // Blocks support must be on here, otherwise getAIAPIManager returns null and the call
            // below fails; init gets the running version, so its compatibility check passes.
            var pythonWorkspace = new PythonWorkspace(MiremexWorkspace.getWorkspace(), true);
            pythonWorkspace.init(MireMexUIPlugin.getVersion().getVersion());
            var modelManager = pythonWorkspace.getModelManager();
            var element = getViewer().getContainerElement();
            var elementModel = ModelUtilities.getModel(element);
            // The model is looked up by the name of the model that owns the container element, and
            // the agent by the container element's own name.
            var model = modelManager.getModel(elementModel.getName());
            var agent = modelManager.getAgent(model, element.getName());

            // The config file names the sample to load on its first non-empty line
            String sampleFile;
            try (var sampleFileLines = Files.lines(getSampleChoiceFile())) {
                sampleFile =
                        sampleFileLines.map(String::trim)
                                .filter(s -> !s.isEmpty())
                                .findFirst()
                                .orElseThrow(() -> new RuntimeException("No file name found in " + getSampleChoiceFile().toAbsolutePath()));
            }

            // The dash separator is repeated 50 times to set the start of the run apart in the
            // log.
            Logger.info("%s%s: started createModelStructure from file: %s",
                    "--------------------------------------------------------------------------------".repeat(50),
                    getClass().getSimpleName(),
                    sampleFile);

            var sample = Files.readString(getSamplesDir().resolve(sampleFile));
            var correctedJson = pythonWorkspace.getAIAPIManager().createModelStructure(agent, sample, false, true);

            Logger.info("%s: completed (%s errors) createModelStructure from file: %s",
                    getClass().getSimpleName(),
                    correctedJson != null ? "with" : "without",
                    sampleFile);
        } catch (Exception e) {
            // Any failure, including a missing sample or _config file, reaches the caller wrapped
            // in an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves relative to the parent of the code-source location. For /x/y/classes that gives
     * /x/y/../../_cases/ai/miremex-modelstructure/, which is not normalized.
     */
    private Path getSamplesDir() {
        try {
            return new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath())
                    .getCanonicalFile()
                    .toPath()
                    .getParent()
                    .resolve("../../_cases/ai/miremex-modelstructure/");

        } catch (Exception e) {
            // On failure the directory falls back to the working directory, so _config is then
            // looked for as ./_config.
            Logger.log(e);
            return Path.of(".");
        }
    }

    private Path getSampleChoiceFile() {
        return getSamplesDir().resolve("_config");
    }

}
