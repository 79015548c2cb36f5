/*
 * Builds a GIS route on a map from two endpoints set by separate runs of this action, one of type
 * FROM and one of type TO. Each run stores its endpoint on the map; once the opposite end is
 * already stored, createRoute fetches coordinates from the map's route provider in a background
 * job. While the job runs, an animated figure plays until the job sets the cancelled flag, and the
 * route element is then created through the command stack on the UI thread.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.actions.graphicaleditor.ILocationAction;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.GISRouteNotFoundBehavior;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.IRouteFrom;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.EditorStrings;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.bbn.openmap.proj.Projection;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateRouteAction extends AbstractViewerAction implements ILocationAction {
	/**
	 * Shared image manager for this plugin's bundle, used to load each Type's icon.
	 */
	protected static final ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin
			.getDefault().getBundle());

	private Type type;
	private GISMap map;
	/**
	 * Stored by setLocation and read lazily by the IRouteFrom built in run.
	 */
	private PrecisionPoint location;
	/**
	 * Set only when exactly one IConnectableGISNode was selected at construction; that node can
	 * then become the route's source or target.
	 */
	private IConnectableGISNode node;
	/**
	 * Ends the animation loop; the route job sets it once coordinates are known or have failed.
	 */
	private boolean cancelled = false;

	public enum Type {

		FROM("com.miremex.actions.edit.routefromhere", GraphicalEditorMessages.routeFromHere, "icons/etool16/RouteFrom_co.gif"),
		TO("com.miremex.actions.edit.routetohere", GraphicalEditorMessages.routeToHere, "icons/etool16/RouteTo_co.gif");

		String commandId;
		String text;
		String imagePath;

		Type(String commandId, String text, String imagePath) {
			this.commandId = commandId;
			this.text = text;
			this.imagePath = imagePath;
		}
	}

	public CreateRouteAction(FigureCanvasViewer viewer, GISMap map, Type type) {
		super(viewer);

		this.map = map;
		this.type = type;

		setText(type.text);
		setId(type.commandId);
		setImageDescriptor(im.findImage(type.imagePath));

		Collection<AbstractModelElement> selectedElements = viewer.getSelectedElements();

		if (selectedElements.size() == 1) {
			AbstractModelElement firstSelectedElement = selectedElements.iterator().next();
			if (firstSelectedElement instanceof IConnectableGISNode) {
				node = (IConnectableGISNode) firstSelectedElement;
			}
		}
	}

	@Override
	public void run() {
		// The anonymous endpoint reads the node and location fields on each call instead of
		// copying them, so it reports whatever setLocation last stored.
		IRouteFrom from = new IRouteFrom() {
			@Override
			public IConnectableGISNode getNode() {
				return node;
			}

			@Override
			public PrecisionPoint getLocation() {
				return location;
			}
		};

		IRouteFrom routeFrom = map.getRouteFrom();
		IRouteFrom routeTo = map.getRouteTo();

		// If the opposite end is already stored on the map, the route is built; otherwise only
		// this end is stored, through the workspace command stack.
		if (type == Type.FROM) {
			if (routeTo != null) {
				createRoute(from, routeTo);
			} else {
				MiremexWorkspace.getCommandStack().execute(createRouteChange(type, from));
			}
		} else {
			if (routeFrom != null) {
				createRoute(routeFrom, from);
			} else {
				MiremexWorkspace.getCommandStack().execute(createRouteChange(type, from));
			}
		}
	}

	/**
	 * Plays a moving route figure while the route is computed: a worker thread runs frameTask on
	 * the UI thread every 40 ms, shifting the figure's offset by 5 each frame, and then removes
	 * the figure.
	 */
	private void animateRouteFrom(final FigureCanvasViewer viewer) {
		GISMapFigure gf = (GISMapFigure) getViewer().getFigureManager().getFigureByModelElement(map);

		final GISMapFigure.RouteFromFigure routeFigure = gf.createFigure();
		routeFigure.update();
		routeFigure.setVisible(true);

		viewer.getFigureLayer().add(routeFigure);

		// Display.getCurrent() returns null off the UI thread, so the display is captured here for
		// the worker thread to use.
		final Display display = Display.getCurrent();

		final Runnable frameTask = new Runnable() {
			@Override
			public void run() {
				routeFigure.offset += 5.0;
				routeFigure.repaint();

				viewer.getFigureCanvas().getViewport().getUpdateManager().performUpdate();
			}
		};

		Runnable task = new Runnable() {
			@Override
			public void run() {
				int period = 40;
				// 60 * 1000 / 40 gives 1500 frames, so without cancellation the animation stops
				// after about 60 seconds.
				int frames = 60 * 1000 / period;

				// The cancelled flag ends the loop early; syncExec blocks the worker until each
				// frame has been painted.
				for (int i = 0; i < frames && !cancelled; i++) {
					display.syncExec(frameTask);

					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				display.syncExec(new Runnable() {
					@Override
					public void run() {
						viewer.getFigureLayer().remove(routeFigure);
					}
				});
			}
		};

		Thread thread = new Thread(task);
		thread.start();
	}

	private void cancel() {
		cancelled = true;
	}

	/**
	 * Records both endpoints on the map at once, computes the route coordinates in a background
	 * job while the animation runs, and finally creates the GISRoute on the UI thread.
	 */
	private void createRoute(final IRouteFrom start, final IRouteFrom end) {
		final CompoundCommand command = new CompoundCommand(type.text);

		command.addCommand(createRouteChange(Type.FROM, start));
		command.addCommand(createRouteChange(Type.TO, end));

		// Executed directly, not on the stack; the command is later either attached to the create
		// step or, after a shown error, extended and pushed.
		command.execute();

		getViewer().repaint(true);

		final Display display = Display.getCurrent();
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		String jobName = EditorStrings.jobNamePrefix + " " + GraphicalEditorMessages.createRoute;

		Job job = new Job(jobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final IGISRouteProvider routeProvider = GISUtils.getRouteProvider(map);
				final RouteProviderProperties routeProviderProperties = map.getRouteProviderProperties();

				if (routeProvider != null && routeProvider instanceof AbstractGISRouteProvider) {
					AbstractGISRouteProvider provider = (AbstractGISRouteProvider) routeProvider;

					// When an error dialog is requested and the provider type is not STRAIGHT, the
					// provider is told to throw, so a missing route can surface as an exception.
					if ((routeProviderProperties.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG)
							&& (routeProviderProperties.getRouteProviderType() != RouteProviderTypeEnum.STRAIGHT)) {
						provider.setRouteNotFoundBehavior(GISRouteNotFoundBehavior.THROW_ERROR);
					}

					provider.setPrecisionInMeters(0);
				}

				PrecisionPoint start1 = start.getLocation();
				PrecisionPoint end1 = end.getLocation();

				double[] coords = new double[0];
				
				try {
					coords = GISUtils.getCoords(routeProvider, start1.preciseX(), start1.preciseY(), end1.preciseX(),
							end1.preciseY());
				} catch (final Exception e) {
					// On any failure the route falls back to one straight segment of four values:
					// start x, start y, end x, end y.
					coords = new double[] { start1.preciseX(), start1.preciseY(), end1.preciseX(), end1.preciseY() };

					// the action's own cancel, not Job.cancel()
					CreateRouteAction.this.cancel();

					ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), "Route From Action", e);

					// With the error dialog setting, the stored endpoints are cleared through the
					// stack, the error is shown and no route is created; otherwise the job
					// continues with the straight fallback.
					if (routeProviderProperties.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG) {
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								command.addCommand(createRouteChange(Type.FROM, null));
								command.addCommand(createRouteChange(Type.TO, null));

								MiremexWorkspace.getCommandStack().execute(command);

								MessageDialog.openError(shell, "MireMex", GraphicalEditorMessages.routeError + "\n"
										+ e.getMessage());
							}
						});

						return Status.OK_STATUS;
					}
				}

				CreateRouteAction.this.cancel();

				final PrecisionPointList list = new PrecisionPointList(coords);

				display.syncExec(new Runnable() {
					@Override
					public void run() {
						Collection<IConnectableGISNode> children = (Collection<IConnectableGISNode>) (Collection<?>) ObjModelUtils
								.collectElements(map);

						// A node is used as the route's source or target only if it is still among
						// the map's collected elements; otherwise that end stays unconnected.
						boolean startConnNodePresent = (start.getNode() != null) && children.contains(start.getNode());
						boolean endConnNodePresent = (end.getNode() != null) && children.contains(end.getNode());

						final IConnectableGISNode startConnNode = startConnNodePresent ? start.getNode() : null;
						final IConnectableGISNode endConnNode = endConnNodePresent ? end.getNode() : null;

						AbstractCreateCommand createCommand = new AbstractCreateCommand(getViewer()
								.getContainerElement(), map, location) {

							@Override
							protected AbstractModelElement createElement() {
								GISRoute route = (GISRoute) ElementCreator.create(GISRoute.class, getContainer());

								route.setPointList(list);
								route.setSource(startConnNode);
								route.setTarget(endConnNode);

								return route;
							}

							@Override
							public void execute() {
								// The map's stored endpoints are cleared before the route is
								// created, so a later run starts a new route instead of pairing
								// with the old ends.
								map.setRouteFrom(null);
								map.setRouteTo(null);

								super.execute();

								getOpenedEditor().getViewer().setForcedSelectionNotification(true);
								getOpenedEditor().getViewer().setSelectionToElement(element, true);
							}

						};

						// The endpoint command and the two clearing changes are attached as extra
						// commands of the create step, which is pushed on the stack under the
						// createRoute label.
						createCommand.addExtraCommand(command);
						createCommand.addExtraCommand(createRouteChange(Type.FROM, null));
						createCommand.addExtraCommand(createRouteChange(Type.TO, null));

						createCommand.executeInStack(GraphicalEditorMessages.createRoute);
					}
				});

				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new IJobChangeListener() {
			@Override
			public void sleeping(IJobChangeEvent event) {
			}

			@Override
			public void scheduled(IJobChangeEvent event) {
			}

			@Override
			public void running(IJobChangeEvent event) {
			}

			@Override
			public void done(IJobChangeEvent event) {
			}

			@Override
			public void awake(IJobChangeEvent event) {
			}

			@Override
			public void aboutToRun(IJobChangeEvent event) {
			}
		});

		job.schedule();

		animateRouteFrom(getViewer());
	}

	/**
	 * Builds a change of the map's Route From or Route To property to the given endpoint; passing
	 * null clears that property.
	 */
	private ICommand createRouteChange(Type type, IRouteFrom from) {
		String text = type == Type.FROM ? "Route From" : "Route To";
		return new PropertyChangeCommand(new StructuredSelection(map), text, from);
	}

	/**
	 * Stores a copy of the clicked point and converts it in place, so later reads of location get
	 * the converted value.
	 */
	@Override
	public void setLocation(Point location) {
		this.location = new PrecisionPoint(location);

		convertLocation(this.location);
	}

	private void convertLocation(PrecisionPoint loc) {
		Projection projection = GISUtils.createProjection(map);

		// With a node, finConnectablePoint receives loc as both input and output and rewrites it
		// against that node; otherwise loc is made relative to the map and then projected to
		// latitude and longitude.
		if (node != null) {
			ConnectionHelper.finConnectablePoint(map, projection, (AbstractModelElement) node, loc, loc, -1.0);
		} else {
			Utilities.convertToRelative(loc, map);
			Utilities.convertToLatLon(loc, projection);
		}
	}
}
