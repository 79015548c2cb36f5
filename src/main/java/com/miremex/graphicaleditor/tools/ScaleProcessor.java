/*
 * Decides whether an ActiveObjectClass scale should change when road or railway markup is placed,
 * asks the user, and builds the commands that make the change. getRequiredScaleType returns a
 * markup type only when the container holds no road or rail markup yet and its scale differs from
 * the recommendation in meters. changeAOCScaleIfNeeded then shows a confirmation whose answer can
 * be remembered in the preference store. If confirmed, applyRecommendedScale executes a compound
 * command on the workspace command stack. The same confirmation helper gates automatic scaling of
 * Object3D elements, and createScaleUpdateCommands gathers recompute commands for the stacker
 * crane systems in the scale's parent tree.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RecomputeCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMStackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.IRoadElement;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ToggleConfirmationDialog;
import com.miremex.ui.DialogTexts;

import java.util.ArrayList;
import java.util.List;

/**
* This class contains logic relative to recommendation of scale
* for Active Object class when creating road or railway markup elements.
*/
public class ScaleProcessor {
    public static void changeAOCScaleIfNeeded(ActiveObjectClass object, ConvertGISSpaceToContinuousAction.MarkupType type) {
        Scale scale = object.getScale();
        // The message shows the value that would be applied, for example 4.0 for ROAD; for other
        // types it shows 0.0, and applyRecommendedScale then does nothing.
        String changeScaleAfterCreateMarkupMessage = String.format(DialogTexts.CHANGE_SCALE_MESSAGE, Double.valueOf(getRecommendedAOCScale(type, scale)));
        if(confirmWithPreference(
                "MireMex.ChangeScaleAfterMarkupDroppedDialog",
                DialogTexts.CHANGE_SCALE_TITLE,
                changeScaleAfterCreateMarkupMessage)) {
            applyRecommendedScale(object, type);
        }
    }

    /**
     * Returns the user's answer, or the remembered one; on true every list element is cast to
     * Object3D, so any other element type throws ClassCastException.
     */
    public static boolean setObject3DAutoScaleIfNeeded(List<? extends AbstractModelElement> object3DList) {
        boolean result = confirmWithPreference(
                "MireMex.AutoScaleObject3D",
                DialogTexts.AUTO_SCALE_OBJECT3D_TITLE,
                DialogTexts.AUTO_SCALE_OBJECT3D_MESSAGE);
        if(result) {
            object3DList.forEach(object3D -> ((Object3D) object3D).setAutoScale(true));
        }
        return result;
    }

    // A remembered "always"/"never" answer skips the dialog; the toggle stores the chosen answer
    private static boolean confirmWithPreference(String pageId, String title, String message) {
        // Only the stored values "always" and "never" skip the dialog; any other stored value
        // shows it.
        String isNeedChangeScale = MireMexPreferences.getPreferenceStore().getString(pageId);
        int select = 0;
        boolean result;
        if ("always".equals(isNeedChangeScale)) {
            result = true;
        } else if("never".equals(isNeedChangeScale)) {
            result = false;
        } else {
            // The dialog is opened with a null parent shell.
            ToggleConfirmationDialog scaleMessageBox =
                    new ToggleConfirmationDialog(
                            null,
                            title,
                            message
                    );
            select = scaleMessageBox.open();
            // Return value 0 counts as confirmation; any other value counts as a decline.
            if (select == 0) {
                // When the toggle is checked, the answer is stored under pageId and the dialog is
                // not shown again; otherwise it is asked each time.
                if (scaleMessageBox.getToggleState()) {
                    MireMexPreferences.getPreferenceStore().setValue(pageId, "always");
                }
                result = true;
            } else {
                if(scaleMessageBox.getToggleState()) {
                    MireMexPreferences.getPreferenceStore().setValue(pageId, "never");
                }
                result = false;
            }
        }
        return result;
    }

    private static void applyRecommendedScale(ActiveObjectClass object, ConvertGISSpaceToContinuousAction.MarkupType type) {
        Scale scale = object.getScale();
        double recommendedScale = getRecommendedAOCScale(type, scale);
        // Types with no recommendation get 0, so no command is executed for them.
        if (recommendedScale > 0) {
            ICommand scaleChangeCommand = ScaleProcessor.getChangeScaleCommand(scale, recommendedScale);
            MiremexWorkspace.getCommandStack().execute(scaleChangeCommand);
        }
    }

    /**
     * The compound command first switches the length units to meters and then changes the field
     * that matters for the scale type; a BASED_ON_LENGTH scale with length 100 and scale 4 gets a
     * model length of 25, and any other type only gets the unit change.
     */
    public static ICommand getChangeScaleCommand(Scale scaleObject, double scale) {
        CompoundCommand command = new CompoundCommand();
        command.addCommand(PropertyChangeCommandFactory.createCommand(scaleObject, "Length Units", LengthUnits.METER));
        switch(scaleObject.getScaleType()) {
            case BASED_ON_LENGTH: {
                command.addCommand(PropertyChangeCommandFactory.createCommand(scaleObject, "Length Model", scaleObject.getLength()/scale));
            } break;
            case EXPLICITLY_DEFINED: {
                // An explicitly defined scale takes the value as it is.
                command.addCommand(PropertyChangeCommandFactory.createCommand(scaleObject, "Scale", scale));
            } break;
            default: break;
        }
        return command;
    }

    /**
     * Recommended values returned for ROAD and RAILWAY markup.
     */
    private static double roadScale = 4;
    private static double railwayScale = 2;
    /**
     * Returns 0.0 for any other type, including null.
     */
    public static double getRecommendedAOCScale(ConvertGISSpaceToContinuousAction.MarkupType type, Scale scale) {
        if(type == ConvertGISSpaceToContinuousAction.MarkupType.ROAD) {
            return roadScale;
        } else if(type == ConvertGISSpaceToContinuousAction.MarkupType.RAILWAY) {
            return railwayScale;
        } else {
            return 0.0;
        }
    }

    public static ConvertGISSpaceToContinuousAction.MarkupType getRequiredScaleType(AbstractContainerElement parent, AbstractModelElement element) {
        // Any road or rail markup already in the container means no recommendation is made, so
        // only the first such markup can trigger the question.
        for (AbstractModelElement child : ObjModelUtils.getGraphicalElements(parent)) {
            if (child instanceof IRoadElement || child instanceof RoadNetwork || child instanceof IRailElement || child instanceof Railyard) {
                return null;
            }
        }
        ConvertGISSpaceToContinuousAction.MarkupType type = null;
        if (element instanceof IRoadElement) {
            type = ConvertGISSpaceToContinuousAction.MarkupType.ROAD;
        }
        // An element that is both a road and a rail element gets RAILWAY, because this check runs
        // last.
        if (element instanceof IRailElement) {
            type = ConvertGISSpaceToContinuousAction.MarkupType.RAILWAY;
        }
        if(parent instanceof ActiveObjectClass) {
            Scale scale = ((ActiveObjectClass)parent).getScale();
            // Exact double comparison: a road placed under a scale whose canonical value is
            // already 4 in meters gives null; when type is null the result is null either way.
            if(getRecommendedAOCScale(type, scale) == scale.getCanonicalScale() && scale.getLengthUnits() == LengthUnits.METER) {
                return null;
            }
            return type;
        }
        // Containers other than ActiveObjectClass never get a recommendation.
        return null;
    }

    /**
     * Commands (to run after the scale changed) that recompute the stacker crane systems under the
     * scale's agent type, undoably.
     */
    public static List<ICommand> createScaleUpdateCommands(Scale scale) {
        // The list stays empty when the scale's parent is not an IReadContainer.
        List<ICommand> commands = new ArrayList<>();
        if (scale.getParent() instanceof IReadContainer container) {
            List<OMStackerCraneSystem> systems = new ArrayList<>();
            collectStackerCraneSystems(container, systems);
            for (OMStackerCraneSystem system : systems) {
                // Each command recomputes one system's properties; the lambda captures that
                // iteration's system.
                commands.add(new RecomputeCommand((AbstractModelElement) system,
                        () -> MaterialUtilities.updateStackerCraneSystemProperties(system), "Update to Scale"));
            }
        }
        return commands;
    }

    /**
     * Depth-first search; the children of a stacker crane system are not searched, because the
     * first branch matches before recursion.
     */
    private static void collectStackerCraneSystems(IReadContainer container, List<OMStackerCraneSystem> result) {
        for (AbstractModelElement e : container.getChildren()) {
            if (e instanceof OMStackerCraneSystem s) {
                result.add(s);
            } else if (e instanceof IReadContainer c) {
                collectStackerCraneSystems(c, result);
            }
        }
    }
}
