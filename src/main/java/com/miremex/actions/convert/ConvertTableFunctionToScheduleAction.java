/*
 * Replaces each given table function with an equivalent schedule. run builds every schedule and
 * queues a create command for it and a delete command for its table function, all in one compound
 * command. That command runs on the workspace command stack, so a single undo restores every table
 * function, and the new schedules are then selected. createSchedule copies the name, build and
 * runtime flags, position and label placement, then turns the table's argument-value points into
 * exact-time schedule points.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.ui.ActionIds;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConvertTableFunctionToScheduleAction extends AbstractViewerAction
{
	Collection<TableFunction> tableFunctions;

	public ConvertTableFunctionToScheduleAction(FigureCanvasViewer viewer
		, Collection<TableFunction> elements, String name)
	{
		super(viewer);

		this.tableFunctions = elements;
		setId(ActionIds.TABLE_FUNCTION_TO_SCHEDULE);
		setText(name);
	}

	@Override
	public void run()
	{
		AbstractContainerElement container = getViewer().getContainerElement();
		CompoundCommand command = new CompoundCommand("Conversion TableFunction"); //$NON-NLS-1$
		List elements = new ArrayList();
		
		for (TableFunction tableFunction : tableFunctions)
		{	
			Schedule schedule = createSchedule(container, tableFunction);
			elements.add(schedule);
			
			// replace the table function with the new schedule
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, schedule));
			// Create and delete sit in the same compound command, so each swap happens, and is
			// undone, as one step.
			command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(tableFunction));
		}

		MiremexWorkspace.getCommandStack().execute(command);
		getViewer().setSelectionToElements(elements, true);
	}

	/**
	 * Create Schedule and fill with TableFunction parameters
	 * @param container
	 * @param tableFunction
	 * @return
	 */
	private Schedule createSchedule(AbstractContainerElement container, TableFunction tableFunction)
	{
		List<TableFunctionValue> values = tableFunction.getValues();
		Schedule schedule = (Schedule)ElementCreator.create(Schedule.class, container);

		Model model = tableFunction.getModel();
		schedule.setName(model.getFreeElementName(tableFunction.getName()));
		
		schedule.setExcludeFromBuild(tableFunction.isExcludeFromBuild());
		schedule.setShowAtRuntime(tableFunction.isShowAtRuntime());
		
		schedule.setX(tableFunction.getX());
		schedule.setY(tableFunction.getY());
		
		schedule.setShowLabel(tableFunction.isShowLabel());
		schedule.getLabel().setX(tableFunction.getLabel().getX());
		schedule.getLabel().setY(tableFunction.getLabel().getY());
		
		// Fixed settings for every schedule: double values defaulting to 0, given at exact times
		// measured in time units.
		schedule.setValueType(ValueTypeEnum.double_);
		schedule.setDefaultValue(new Double(0));
		schedule.setRepresentationMode(RepresentationModeEnum.exactTimes);
		schedule.setRepresentationType(RepresentationTypeEnum.timeUnits);
		
		// Multiplier from model time to schedule time; every argument below is multiplied by it
		// and truncated to long.
		long modelTimeUnitCoeff = model.getModelTimeUnit().getLongValue();

		// With two or more points, the repeat time extends the last step once more: last + (last -
		// preLast). Arguments 0, 1, 2 give 2*2 - 1 = 3, so a multiplier of 1000 yields a repeat
		// time of 3000. With fewer than two points no repeat time is set.
		if (values.size() > 1)
		{
			double lastArg = values.get(values.size() - 1).getArgument();
			double preLastArg = values.get(values.size() - 2).getArgument();
			double repeatArg = lastArg * 2.0 - preLastArg;
			schedule.setRepeatTime((long)(repeatArg * modelTimeUnitCoeff));
		}
		
		// An empty table sets no intervals. Each point becomes a zero-length interval that starts
		// and ends at its scaled argument. For example, argument 1.5 with a multiplier of 1000
		// gives 1500, and 2.7 with a multiplier of 1 gives 2 because the cast drops the fraction.
		if (values.size() > 0)
		{
			List<Interval> intervals = new ArrayList<Interval>();
			for (TableFunctionValue value : values)
			{
				long arg = (long)(value.getArgument() * modelTimeUnitCoeff);
				Interval interval = new Interval(arg, arg, value.getValue());
				intervals.add(interval);
			}
			schedule.setIntervals(intervals);
		}
		
		// The interval unit follows the model's time unit, matching the scaling applied to the
		// arguments above.
		schedule.setTimeUnitsInterval(model.getModelTimeUnit().getScheduleConstant());
		
		return schedule;
	}
}
