package com.miremex.python;

import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.python.dto.model.ModelStructure;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.ui.ConversionLogEntryType;
import com.miremex.util.Logger;
import com.miremex.views.conversionlog.ConversionLogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;

public class AIAPIManager {

    public static final boolean ENABLE_NETWORK_POSTPROCESSING() {
        return true;
    }

    private final Wrapper wrapper;
    private final ElementManager elementManager;

    public AIAPIManager(Wrapper wrapper, ElementManager elementManager) {
        this.wrapper = Objects.requireNonNull(wrapper);
        this.elementManager = Objects.requireNonNull(elementManager);
    }

    /** Set once the model structure has been created; further calls then do nothing */
    private boolean modelCreated = false;

    /** The maximum allowed attempts of model creation */
    private static final int MAX_MODEL_CREATION_ATTEMPTS = 5;

    /** The attempt of model creation number */
    private int modelCreationAttempt = 0;

    /**
     * Creates a model structure based on the given AI generated structure.
     * @param rawJSON Raw JSON string of {@link ModelStructure}
     * @return Last error, or null, if the model structure was created
     */
    public String createModelStructure(PythonOMElementWrapper aoc, String rawJSON) {
        return createModelStructure(aoc, rawJSON, true, false);
    }

    /**
     * Creates a model structure based on the given AI generated structure.
     * @param rawJSON Raw JSON string of {@link ModelStructure}
     * @param buildModel If true, the model will be built after the structure is created
     * @param reuseLastModel If true, the model is cleared before creating a new structure, is not opened and is not built
     * @return Last error, or null, if the model structure was created
     */
    public String createModelStructure(PythonOMElementWrapper aoc, String rawJSON, boolean buildModel, boolean reuseLastModel) {
        // After one completed creation, every later call returns null and does nothing, even with
        // a new structure.
        if (modelCreated) {
            return null;
        }
        // Counted before any work, so attempts that fail later still use up the limit.
        modelCreationAttempt++;

        List<String> info = new ArrayList<>();
        List<Exception> exceptions = new ArrayList<>();
        ModelStructure modelPlan = AIDTOSerializers.readModelStructure(rawJSON);

        // STRUCTURE PROCESSING
        AIPreProcessor.preCreateModelStructure(modelPlan, info, exceptions);

        if (!reuseLastModel) {
            OMActiveObjectClass emptyAOC = (OMActiveObjectClass) wrapper.unwrapElementWithRefresh(aoc);
            // Runs synchronously on the UI thread, so the project is open before the element is
            // unwrapped again.
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                OpenModelAction.openProjects(
                        Set.of(emptyAOC.getModel().getFileName()),
                        true, false, false, true);
            });
        }

        OMActiveObjectClass aiGeneratedModelAOC = (OMActiveObjectClass) wrapper.unwrapElementWithRefresh(aoc);

        if (reuseLastModel) {
            // With reuse, the previous content is removed before the new structure is created.
            InternalPythonAPIUtilsEx.syncExecInGUIThread(
                    () -> clearTheModel(aiGeneratedModelAOC));
        }

        // STRUCTURE CREATION
        Map<String, OMAbstractModelElement> name2NewElement =
                elementManager.createModelStructure(aoc, modelPlan, info, exceptions);

        // Post-processing failures go into exceptions instead of ending the call.
        InternalPythonAPIUtilsEx.syncExecInGUIThread(
                () -> AIPostProcessor.postCreateModelElements(elementManager,
                    aiGeneratedModelAOC, modelPlan, name2NewElement, info, exceptions),
                exceptions);

        // BUILD THE MODEL (if needed)
        InternalPythonAPIUtils.logInfo(info, getClass().getSimpleName());
        InternalPythonAPIUtils.logExceptions(exceptions, getClass().getSimpleName() + " -- After model creation");

        // Errors are returned for a retry only before the fifth attempt and without reuse.
        // Otherwise they fall through to the log view and the model counts as created.
        if (modelCreationAttempt < MAX_MODEL_CREATION_ATTEMPTS && !reuseLastModel) {
            if (!exceptions.isEmpty()) {
                return InternalPythonAPIUtils.formatExceptionsBriefly(exceptions, "Model creation");
            } else if (buildModel) {
                Logger.info("Building model...");
                try {
                    BuildJob.build(aiGeneratedModelAOC.getModel(), new NullProgressMonitor());
                    // collect build errors from the model indicators
                    Model model = (Model) aiGeneratedModelAOC.getModel();
                    // Error indicators after the build count as build failures.
                    for (Indicator i : (Collection<Indicator>) (Collection) model.getIndicators(true)) {
                        if (i.getType() == IndicatorTypeEnum.ERROR) {
                            exceptions.add(new Exception(i.getMessage()));
                        }
                    }
                } catch (Exception e) {
                    exceptions.add(e);
                }
                InternalPythonAPIUtils.logExceptions(exceptions, getClass().getSimpleName() + " -- After building the model");
                if (!exceptions.isEmpty()) {
                    // Returning here leaves modelCreated false, so the caller may try again.
                    return InternalPythonAPIUtils.formatExceptionsBriefly(exceptions, "Building the model");
                }
            }
        } else if (!exceptions.isEmpty()) {
            Logger.error("Still errors, but stopping attempts, because reached the maximum of %s",
                    modelCreationAttempt);
        }

        // Show or hide the conversion log view
        try {
            // An empty error list clears the conversion log. Otherwise each error gets one entry,
            // linked to an element named in its message where one is found.
            InternalPythonAPIUtilsEx.syncExecInGUIThread(() -> {
                if (exceptions.isEmpty()) {
                    ConversionLogView.dropConversionResults();
                } else {
                    OMModel model = aiGeneratedModelAOC.getModel();
                    ConversionLogView.showConversionResults(
                            exceptions.stream()
                                    .map(e -> new ConversionLogEntry(model,
                                            ConversionLogEntryType.ERROR,
                                            tryFindFirstElement(e.getMessage(), name2NewElement),
                                            InternalPythonAPIUtils.formatException(e)))
                                    .toList());
                }
            });
        } catch (Exception e) {
            // Failing to update the view is only logged; the model is still marked as created.
            Logger.log(e, "Error white trying do show or hide log view");
        }

        modelCreated = true;
        return null;
    }

    /**
     * Lookarounds leave the quotes unconsumed, so text between two quoted parts is also a
     * candidate. "Bad 'q1' in 'main'" yields "q1", " in ", "main".
     */
    private final Pattern singleQuotedText = Pattern.compile("(?<=')([^']++)(?=')");

    /**
     * Try to find the first mentioned element by its name in a single-quoted text within the given error message.
     * @param errorMessage The error message to search for.
     * @param name2NewElement The mapping of element names to their corresponding model elements.
     * @return The first found model element or null if none is found.
     */
    private OMAbstractModelElement tryFindFirstElement(
            String errorMessage, Map<String, OMAbstractModelElement> name2NewElement) {
        // A null or empty message links to no element.
        if (StringUtilities.isEmpty(errorMessage)) {
            return null;
        }

        var singleQuotedText = this.singleQuotedText.matcher(errorMessage);
        return singleQuotedText.results()
                .map(MatchResult::group)
                .map(name2NewElement::get)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    private void clearTheModel(OMActiveObjectClass aiGeneratedModelAOC) {
        OMModel model = aiGeneratedModelAOC.getModel();
        // Copied because elements are removed while iterating.
        for (OMActiveObjectClass child : List.copyOf(model.getActiveObjectClasses())) {
            if (child != aiGeneratedModelAOC) {
                model.removeModelElement(child);
            }
        }
        OMLevel level = aiGeneratedModelAOC.getCurrentLevel();
        for (OMAbstractModelElement child : List.copyOf(aiGeneratedModelAOC.getChildren())) {
            // Keeps agent links, the current level, code values and recurring event settings. The
            // level itself stays, but all its contents are removed below.
            if (!aiGeneratedModelAOC.getAgentLinks().contains(child)
                    && child != level
                    && !(child instanceof IAMECodeValue)
                    && !(child instanceof OMRecurringEventProperties)
                    ) {
                aiGeneratedModelAOC.removeModelElement(child);
            }
        }
        for (OMAbstractModelElement child : List.copyOf(level.getChildren())) {
            level.removeModelElement(child);
        }
    }
}
