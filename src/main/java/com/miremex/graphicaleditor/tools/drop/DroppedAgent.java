/*
 * Dropping an agent opens a population wizard and, if the user confirms, creates a population in
 * the viewer's ActiveObjectClass. Before the wizard opens, it checks references to
 * ActiveObjectClass in the model. Unless the agent is type-only, it also checks references to
 * EmbeddedObject in the class. Each failing check adds a dependency type for the wizard, and some
 * combinations abort with an error dialog. On OK it builds one compound command and runs it on the
 * workspace command stack. The command holds the environment property changes, the population
 * creation and the additions of missing model dependencies. The new embedded object is then
 * selected.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.CreatePopulationCommand;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.ui.DependencyType;
import com.miremex.ui.ErrorDialogs;
import com.miremex.ui.PopulationWizard;
import com.miremex.ui.ReferenceChecker;
import com.miremex.util.CommandUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class DroppedAgent extends AbstractDroppedElement<FakeAgent> {

  public DroppedAgent(DropTool tool, FakeAgent element) {
    super(tool, element);
  }

  @Override
  public void performDrop(DropTool dropTool) {
    createPopulation(dropTool, element, editor);
  }

  private void createPopulation(DropTool dropTool, FakeAgent element, IEditor editor) {
    AbstractContainerElement container = dropTool.getViewer().getContainerElement();
    // For any other container nothing happens, not even deactivate.
    if (container instanceof ActiveObjectClass) {
      ActiveObjectClass aoc = (ActiveObjectClass) container;
      Set<DependencyType> dependencyTypes = new HashSet<DependencyType>();
      ReferenceChecker checker = ReferenceChecker.getInstance();
      String error = checker.checkReferences(aoc.getModel(), ActiveObjectClass.class, 1);
      if (error != null) {
        dependencyTypes.add(DependencyType.AGENT_TYPE);
      }
      // A type-only agent aborts as soon as the ActiveObjectClass check fails.
      if (element.isAgentTypeOnly()) {
        if (error != null) {
          ErrorDialogs.showError(error);
          deactivate();
          return;
        }
      } else {
        String embeddedObjectsError = checker.checkReferences(aoc, EmbeddedObject.class, 1);
        if (embeddedObjectsError != null) {
          dependencyTypes.add(DependencyType.EMBEDDED_OBJECT);
        }
        // Here the drop aborts only when both checks fail; if, for example, only the embedded
        // check fails, the wizard opens with EMBEDDED_OBJECT marked.
        if (error != null && embeddedObjectsError != null) {
          ErrorDialogs.showError(embeddedObjectsError);
          deactivate();
          return;
        }
      }

      PopulationWizard populationWizard = new PopulationWizard(aoc, element.getFlowChartsUsage(), dependencyTypes, checker.getProblems());
      WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), populationWizard);
      dialog.setPageSize(780, 470);
      // The editor is activated before the modal wizard opens, and the deactivate below runs
      // whether the user confirms or cancels.
      activate();
      if (dialog.open() == Window.OK) {
        CreatePopulationCommand createPopulationCommand = new CreatePopulationCommand(aoc, populationWizard.getPopulationSettings(), new
            PrecisionPoint(element.getX(), element.getY()));
        // The compound starts with the property change commands, and the population creation and
        // dependency additions are appended after them.
        CompoundCommand builderCommand = CommandUtils.getEnvironmentPropertyChangeCommand(aoc, populationWizard.getPopulationSettings());
        builderCommand.addCommand(createPopulationCommand);
        // Only dependencies not yet in the model are added, each as an add command on the model's
        // dependency list.
        populationWizard.getPopulationSettings().requiredDependencies()
            .filter(dr -> !aoc.getModel().getDependencies().contains(dr))
            .map(dr -> (new ALObservableListCommandFactory(aoc.getModel(), "Model Or Library Dependencies")).createAddCommand(dr))
            .forEach(builderCommand::addCommand);
        MiremexWorkspace.getCommandStack().execute(builderCommand);
        // The embedded object is read after execution, when the command has created it.
        dropTool.getViewer().setSelectionToElement(createPopulationCommand.getEmbeddedObject(), false);
      }
      deactivate();
    }
  }
}
