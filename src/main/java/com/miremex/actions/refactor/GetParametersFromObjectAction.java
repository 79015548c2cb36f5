/*
 * Moves chosen parameters of an embedded object's own class into the class that contains the
 * object, as one compound command. run drives the flow: it takes the first selected EmbeddedObject
 * and gathers its class's own and inherited parameters, narrowed by a dialog when requested. It
 * then clones each parameter that has a value on the object under a free name, rewrites hide
 * conditions, places the clones below the object, and makes the object's values refer to the
 * clones. The fields objectPrefix, offset and parameterCopies are filled at the start of run and
 * read by the helpers, so those helpers only work while run is executing.
 */
package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.actions.grouping.AbstractGroupAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.ui.ConversionLogEntryType;
import com.miremex.ui.CopyAsImageLabels;
import com.miremex.ui.ConversionLogEntry;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.conversionlog.ConversionLogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class GetParametersFromObjectAction extends AbstractGroupAction implements ISelectionChangedListener {

    private static final ImageManager imageManager3 = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    private static final Pattern selfPattern = Pattern.compile("(?:self\\.)(\\w+)\\b");
    private static final Pattern selfPrefixPattern = Pattern.compile("self\\.");
    /**
     * Captured once, when the class is first initialized, from the workbench window active at that
     * moment; every dialog of this action uses it as parent.
     */
    private static final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    /**
     * Largest vertical distance that compactParameterLayout leaves between consecutive extracted
     * parameters.
     */
    private static final double maxGap = 50;

    /**
     * Object name plus a dot, e.g. "tank."; used in place of "self." when hide conditions are
     * rewritten to point through the object.
     */
    private String objectPrefix;
    /**
     * Shift applied to every clone so the group lands below the object; computed by getOffset.
     */
    private Dimension offset;
    private boolean selectFromObject;
    private Set<Parameter> extractedParameters;
    /**
     * Maps each original parameter to its renamed clone; filled completely before any hide
     * condition is fixed, because fixing looks up other clones.
     */
    private Map<Parameter, Parameter> parameterCopies;

    public static final boolean SHOW_IN_MENU = false;

    public GetParametersFromObjectAction(FigureCanvasViewer viewer, boolean selectFromObject) {
        super(viewer);
        this.setImageDescriptor(imageManager3.findImage("icons/obj16/Parameter_obj.gif"));
        this.setId("com.miremex.actions.edit.getparametersfromobject");
        this.setEnabled(true);

        // When true, getObjectParameters asks the user which parameters to take; otherwise all of
        // them are taken.
        this.selectFromObject = selectFromObject;

        if (selectFromObject) {
            this.setText(CopyAsImageLabels.getParametersFromObject);
        } else {
            this.setText(CopyAsImageLabels.getParametersFromObject);
        }
    }

    @Override
    public void setViewer(FigureCanvasViewer viewer) {
        super.setViewer(viewer);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
    }

    @Override
    public void run() {
        // The transaction is ended in finally only if this call acquired it.
        boolean transaction = MiremexWorkspace.getWorkspace().acquireTransaction();
        try {

            parameterCopies = new HashMap<>();
            extractedParameters = new HashSet<>();
            System.out.println("run");

            List<Parameter> extractParams;
            ActiveObjectClass aoc;
            // Expects the selection to hold at least one EmbeddedObject; Optional.get throws
            // NoSuchElementException otherwise, before any command is built.
            EmbeddedObject eo = (EmbeddedObject) getViewer().getSelectedElements().stream()
                    .filter(EmbeddedObject.class::isInstance)
                    .findFirst()
                    .get();
            objectPrefix = eo.getName() + ".";
            // Empty when the dialog is cancelled or confirmed with nothing checked.
            extractParams = getObjectParameters(eo);
            //User cancel button click while selecting parameters
            if (extractParams.isEmpty()) return;

            // The offset is derived from the positions of all taken parameters, before the list is
            // narrowed to those with a value on the object.
            offset = getOffset(eo, extractParams);

            // Clones go into the class containing the object, while the parameters come from the
            // object's own class via its aoc reference.
            aoc = (ActiveObjectClass) eo.getParent();

            // Only names are compared; on OK, clashing clones still receive distinct names from
            // getFreeElementName below.
            Set<Parameter> intersection = findNameIntersection(extractParams, aoc.getParameters());
            //Name of parameters may duplicate ones in aoc
            if (!intersection.isEmpty() && !confirmNameIntersection(intersection)) return;

            CompoundCommand command = new CompoundCommand();

            List<Parameter> newParameters = new ArrayList<>();
            List<Parameter> parametersToShowInDialog = new ArrayList<>();
            // Only parameters for which the object holds a ParamValue are extracted; a taken
            // parameter without a value on the object is skipped.
            List<ParamValue> valuesToCreate = eo.getParamValues()
                    .stream()
                    .filter((v)-> extractParams.contains(v.getParameter()))
                    .collect(Collectors.toList());

            // First pass only clones and renames, so parameterCopies is complete before the second
            // pass resolves hide conditions against other clones.
            for (ParamValue paramValue : valuesToCreate) {
                Parameter original = paramValue.getParameter();
                Parameter originalCopy = (Parameter) original.clone();
                originalCopy.setName(aoc.getFreeElementName(original.getName()));
                parameterCopies.put(original, originalCopy);
            }

            for (ParamValue paramValue : valuesToCreate) {
                Parameter parameter = paramValue.getParameter();
                Parameter copy = parameterCopies.get(parameter);
                // False means some condition referred to parameters or self names outside the
                // extraction and was rewritten; such clones are reported after the command runs.
                boolean success = fixHideConditions(copy);
                if(!success){
                    parametersToShowInDialog.add(copy);
                }
                // The object's value for this parameter becomes the clone's default, or empty code
                // when the object stored null.
                copy.setDefaultValue(paramValue.getValue() == null ? new CodeValue("") : paramValue.getValue());
                translateParameter(copy);

                command.addCommand(PropertyChangeCommandFactory.createCreateCommand(aoc, copy));

                // Replaces the object's value with an expression naming the clone; null when the
                // object has no value for the original.
                ICommand paramValueCommand = createParamValueCommand(eo, copy, parameter);
                if (paramValueCommand != null) command.addCommand(paramValueCommand);

                newParameters.add(copy);
            }

            // Runs after translation, on final positions, and sorts newParameters by y in place.
            compactParameterLayout(newParameters);

            MiremexWorkspace.getCommandStack().execute(command);

            getViewer().setSelectionToElements(newParameters, true);

            if(!parametersToShowInDialog.isEmpty()){
                showExtractedParameters(parametersToShowInDialog, aoc);
            }

        } finally {
            if (transaction) MiremexWorkspace.getWorkspace().endTransaction();
            // Clearing here drops the references held between runs, including when run returns
            // early or throws.
            parameterCopies.clear();
            extractedParameters.clear();
        }
    }

    /**
     * Builds one dialog text listing every reported name, logs a warning per parameter, and opens
     * the conversion log with one WARNING entry each, all tied to the first parameter's model.
     */
    private void showExtractedParameters(List<Parameter> parametersToShowInDialog, ActiveObjectClass aoc) {

        StringBuilder sb = new StringBuilder();
        sb.append(CopyAsImageLabels.hideConditionsNotUpdated).append("\n");
        List<ConversionLogEntry> items = new ArrayList<>();
        for (Parameter param : parametersToShowInDialog) {
            sb.append(param.getName()).append("\n");

            StringBuilder message = new StringBuilder();
            message.append(CopyAsImageLabels.hideConditionsNotUpdated).append(": ")
                    .append(param.getName());
            items.add(new ConversionLogEntry(parametersToShowInDialog.get(0).getModel(), ConversionLogEntryType.WARNING, param, message.toString()));
            ErrorHandlingUtils.warning(message.toString());
        }
        MessageDialog.openConfirm(shell, "Information", sb.toString());
        ConversionLogView.showConversionResults(items);
    }

    private List<Parameter> getObjectParameters(EmbeddedObject eo){

        // The class the object is an instance of, not the class holding the object.
        ActiveObjectClass aoc = (ActiveObjectClass) eo.getAocReference().getElement();

        List<Parameter> parameters = aoc.getParameters().stream()
                .filter((p) -> !(boolean) p.getPropertyValue("Exclude From Build"))
                .collect(Collectors.toList());

        parameters.addAll(getInheritedParameters(aoc.getExtendsReference()));
        if(selectFromObject){
            parameters = selectParameters(parameters);
        }

        return parameters;
    }

    /**
     * Walks the extends chain recursively, nearest ancestor first, stopping at a null reference or
     * a target that is not an ActiveObjectClass.
     */
    private List<Parameter> getInheritedParameters(ClassReference<?> extReference) {
        List<Parameter> result = new ArrayList<>();
        if(extReference != null && extReference.getElement() instanceof ActiveObjectClass) {
            ActiveObjectClass aoc = (ActiveObjectClass) extReference.getElement();
            result.addAll(aoc.getParameters());
            result.addAll(getInheritedParameters(aoc.getExtendsReference()));
        }
        return result;
    }

    private Parameter translateParameter(Parameter p) {
        // Moves the parameter in place by offset and returns the same instance.
        PrecisionPoint newPosition = (PrecisionPoint) new PrecisionPoint(p.getX(), p.getY()).translate(offset);
        p.setX(newPosition.x());
        p.setY(newPosition.y());
        return p;
    }

    /**
     * After sorting by y, any gap to the previous parameter above maxGap is cut to maxGap by
     * lifting that parameter and all below it; e.g. y values 0, 200, 230 give gap 200, shrunk by
     * 50 to 150, so the last two move to 50 and 80, and the next gap of 30 stays.
     */
    private void compactParameterLayout(List<Parameter> params) {
        params.sort((o1, o2) -> o1.getY() == o2.getY() ? 0 : o1.getY() < o2.getY() ? -1 : 1);
        if (params.isEmpty()) return;

        PrecisionPoint last = new PrecisionPoint(params.get(0).getX(), params.get(0).getY());
        for (Parameter param : params) {
            PrecisionPoint point = new PrecisionPoint(param.getX(), param.getY());
            Dimension gap = point.getDifference(last);
            if (gap.height() > maxGap) {
                // shrink leaves only the excess over maxGap in height, which is the amount to
                // lift.
                gap.shrink(0, maxGap);
                List<Parameter> parts = params.subList(params.indexOf(param), params.size());
                parts.forEach(p -> p.setY(p.getY() - gap.height()));
            }
            // Read after the possible shift, so the next gap is measured from the moved position.
            last = new PrecisionPoint(param.getX(), param.getY());
        }
    }



    /**
     * Lists at most ten clashing names, then an ellipsis; returns true when the user presses OK.
     */
    private boolean confirmNameIntersection(Set<Parameter> intersection){
        StringBuilder sb = new StringBuilder();
        sb.append("Intersection name of extracted parameter(s): \n").append(intersection.stream().limit(10).map(Parameter::getName).collect(Collectors.joining("\n")));
        if(intersection.size() > 10){
            sb.append("\n ....\n");
        }
        sb.append("\n").append("Press Ok to extract with new name or Cancel operation?");
        return MessageDialog.openConfirm(shell, "Information", sb.toString());
    }

    private List<Parameter> emptyParameterList(List<Parameter> parameterList){
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        return Collections.emptyList();
    }

    /**
     * Opens a check-list with nothing preselected; getResult is null on cancel, which becomes an
     * empty list.
     */
    private List<Parameter> selectParameters(List<Parameter> parameterList){
        ListSelectionDialog dlg = new ListSelectionDialog(shell, parameterList, ArrayContentProvider.getInstance(), new LabelProvider(), "Select Parameters from object");
        dlg.setTitle("Select Parameters");
        dlg.setInitialSelections(new Object[] { });
        dlg.open();
        Object[] result = dlg.getResult();
        if(result == null) return Collections.emptyList();

        List<Parameter> selectedParameters = new ArrayList<>();
        for (Object o : result) {
            selectedParameters.add((Parameter) o);
        }
        return selectedParameters;
    }

    /**
     * Returns the extracted parameters whose name equals the name of any parameter already in the
     * class.
     */
    private Set<Parameter> findNameIntersection(Collection<Parameter> extractParams, Collection<Parameter> aocParams) {
        Set<String> aocNames = aocParams.stream()
                .map(Parameter::getName)
                .collect(Collectors.toSet());
        return extractParams.stream()
                .filter((currentParam)-> aocNames.contains(currentParam.getName()))
                .collect(Collectors.toSet());
    }

    /**
     * We need to update conditions to comply with changes in model structure
     */
    private boolean fixHideConditions(Parameter parameter) {
        // Works on the clone's hide tree; returns true only when both checks below pass, in which
        // case no condition is changed, and false whenever rewriting was needed.
        LogicalTreeNode hideTree = parameter.getParamEditor().getHideConditionsTree();
        if(hideTree.isEmpty()) return true; //no conditions to fix

        // True when every condition refers to an original that is also being extracted.
        boolean parametersExists = hideTree.getFlattened()
                .stream()
                .map(HideCondition::getParameter)
                .allMatch((p)-> parameterCopies.keySet().contains(p));

        // True when, in every condition code, the first self.<name> reference names an extracted
        // original; codes without "self." count as satisfied.
        boolean selfReferencesExists = hideTree.getFlattened()
                .stream()
                .map((hc)-> hc.getValue().getCode())
                .allMatch((code)-> {
                    Matcher m = selfPattern.matcher(code);
                    if (m.find()) {
                        return findCopyForOriginalName(m.group(1)) != null;
                    }
                    return true;
                });

        Set<String> paramCopyNames = new HashSet<>();
        paramCopyNames.addAll(parameterCopies.values().stream()
                .map(Parameter::getName)
                .collect(Collectors.toSet())
        );

        hideTree.forEach(condition -> {
            if(!parametersExists) {
                // Searches clone names, not original names, so a condition is re-pointed only to a
                // clone bearing that name.
                Parameter intersection = findCopyByName(condition.getParameter().getName());
                if(intersection != null){
                    condition.setParameter(intersection);
                }
            }
            if(!selfReferencesExists) {
                String condValue = condition.getValue().getCode();
                Matcher m = selfPattern.matcher(condValue);
                // Only the first self reference is examined, and only when its name matches some
                // clone's name.
                if (m.find() && paramCopyNames.contains(m.group(1))) {
                    createPrefixedValue(parameter, condValue);
                    String originalName = m.group(1);
                    Parameter paramCopy = findCopyForOriginalName(originalName);
                    String translatedName = (paramCopy != null)? paramCopy.getName() : originalName;
                    // The whole value becomes prefix plus name, e.g. self.level with object tank
                    // gives tank.level, or tank.<clone name> when the clone was renamed.
                    condition.setValue(createCodeValue(parameter, objectPrefix + translatedName));
                }
            }
        });

        return (selfReferencesExists && parametersExists);

    }

    /**
     * Create a command to set parameter value in object instance
     */
    private ICommand createParamValueCommand(EmbeddedObject eo, Parameter copy, Parameter prototype) {
        // Looked up by the original parameter; that value's list index forms the property name,
        // e.g. "Parameter Value 2".
        ParamValue paramValue = eo.getParamValue(prototype);
        if(paramValue == null) return null;

        int valueIndex = eo.getParamValues().indexOf(paramValue);
        StringBuilder code = new StringBuilder();
        // A static clone is referenced by its bare name; otherwise as a call with its argument
        // names, e.g. speed(a, b).
        if(copy.getModificator() == ModificatorEnum.STATIC){
            code.append(copy.getName());
        } else {
            code.append(copy.getName())
                    .append("(")
                    .append(joinArgumentNames(copy.getArguments()))
                    .append(")");
        }

        ICodeValue value = createCodeValue(copy, code.toString());

        return PropertyChangeCommandFactory.createCommand(eo, "Parameter Value "+ valueIndex, value);
    }

    /**
     * Returns object position minus the parameters' top-left, plus 80 in y; e.g. top-left
     * (300,100), object (50,40): difference (250,60), expand gives (250,-20), negate gives
     * (-250,20), so (300,100) moves to (50,120).
     */
    private Dimension getOffset(EmbeddedObject eo, List<Parameter> parameters) {
        Dimension result = getBounds(parameters).getTopLeft().getDifference(new PrecisionPoint(eo.getX(), eo.getY()));
        result.expand(0, -80);
        result.negate();
        return result;
    }

    /**
     * The first point seeds the rectangle and later points outside it are added by union, so the
     * top-left holds the smallest x and y.
     */
    private Rectangle getBounds(Collection<Parameter> parameters){
        Rectangle result = new Rectangle();
        for (Parameter p : parameters) {
            PrecisionPoint point = new PrecisionPoint(p.getX(), p.getY());
            if(result.isEmpty()) {
                result = new Rectangle(point, point);
            } else if (!result.contains(point)) {
                result.union(point);
            }
        }
        return result;
    }

    private ICodeValue createPrefixedValue(Parameter parameter, String condValue) {
        return createCodeValue(parameter, replaceSelfPrefix(condValue));
    }

    private String joinArgumentNames(Collection<MethodArgument> arguments) {
        return arguments.stream()
                .map(MethodArgument::getName)
                .collect(Collectors.joining(", "));
    }

    /**
     * Replaces every "self." with objectPrefix, e.g. self.a+self.b with "tank." gives
     * tank.a+tank.b.
     */
    private String replaceSelfPrefix(String code) {
        Matcher matcher = selfPrefixPattern.matcher(code);
        if(matcher.find()) {
            return matcher.replaceAll(objectPrefix);
        }
        return code;
    }

    private ICodeValue createCodeValue(Parameter parameter, String code) {
        // Unit parameters get a CodeUnitValue carrying the parameter's unit.
        ICodeValue value = parameter.isUnitParameter() ? new CodeUnitValue(code, parameter.getUnitOfValue()) : new CodeValue(code);
        return value;
    }

    /**
     * Matches the trimmed name against original names (map keys); with several matches, HashMap
     * iteration order decides which clone is returned.
     */
    private Parameter findCopyForOriginalName(String originalName) {
        for (Map.Entry<Parameter, Parameter> entry : parameterCopies.entrySet()) {
            if(originalName.trim().equals(entry.getKey().getName())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Like findCopyForOriginalName, but matches clone names (map values).
     */
    private Parameter findCopyByName(String originalName) {
        for (Map.Entry<Parameter, Parameter> entry : parameterCopies.entrySet()) {
            if(originalName.trim().equals(entry.getValue().getName())) {
                return entry.getValue();
            }
        }
        return null;
    }


}
