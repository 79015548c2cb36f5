/*
 * Builds and keeps up the element palette view: pages of elements that can be created, made from
 * fixed class arrays, from the libraries in the workspace and from two picture resource files,
 * with only some pages shown as tabs. Every page is created into allPages in a fixed order, and
 * restorePages then decides which ones are visible. It uses the memento given to init or, when
 * there is none, the state captured when the view last closed. A part listener registers a
 * workspace listener that adds or drops library pages as libraries come and go. When the palette
 * is deactivated, the same part listener hands the chosen element's creation tool to the active
 * editor. Images made for pages and items are tracked through resourceCollector and disposed with
 * the view.
 */
package com.miremex.views.palette;

import com.miremex.ImageManager;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IResourceCollector;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.tooltip.CustomToolTip;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.tools.AttractorCreationTool;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.LineCreationTool;
import com.miremex.graphicaleditor.tools.PathCreationTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.fake.AbstactFakeDensityMap;
import com.miremex.objectmodel.elements.fake.PedFakeDensityMap;
import com.miremex.objectmodel.elements.fake.TransporterFakeDensityMap;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.PaletteLabels;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.PresentationElementFactory;
import com.miremex.ui.DialogTexts;
import com.miremex.ui.LongArrayText;
import com.miremex.views.modeltree.dnd.AlpDropTargetListener;
import com.miremex.views.palette.fake.FakeAgentFactory;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.LibraryItem;
import com.miremex.views.palette.model.LibraryPage;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;
import com.miremex.views.palette.model.PicturesPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

/**
 * Palette view whose pages come from allPages; the superclass keeps the visible subset, the active
 * page and the selected item, and this class decides which pages exist, how their items are
 * grouped and how state is saved.
 */
public class GEPaletteView extends PaletteView
{
    public final static String PART_ID = "com.miremex.views.palette.GEPaletteView";

    /**
     * Items of default 'Model' page
     */
    public static final Class<?>[] modelItems = {Parameter.class,
            Event.class,
            DynamicEvent.class,
            PlainVariable.class,
            CollectionVariable.class,
            Function.class,
            TableFunction.class,
            CustomDistribution.class,
            Schedule.class,
            Port.class,
            Connector.class,
            AgentLink.class,
            EntryPoint.class,
            State.class,
            Transition.class,
            Branch.class,
            FinalState.class,
            InitialStatePointer.class,
            HistoryState.class
    };

    /**
     * Items of default 'System Dynamics' page
     */
    public static final Class<?>[] sdItems = {  StockVariable.class,
            Flow.class,
            AuxVariable.class,
            Link.class,
            Parameter.class,
            TableFunction.class,
            CausalLoop.class,
            Shadow.class,
            Dimension.class
    };
    /**
     * Items of default 'Statechart' page
     */
    public static final Class<?>[] stateChartItems = {
            EntryPoint.class,
            State.class,
            Transition.class,
            Branch.class,
            FinalState.class,
            InitialStatePointer.class,
            HistoryState.class,
    };
    /**
     * Items of default 'Action' page
     */
    public static final Class<?>[] decisionItems = {
            ActionChart.class,
            Code.class,
            Decision.class,
            LocalVariable.class,
            WhileLoop.class,
            DoWhileLoop.class,
            ForLoop.class,
            Return.class,
            Break.class,
    };
    /**
     * Defaults items on 'Analysis' page
     */
    public static final Class<?>[] analysisItems = {
            DataSet.class,
            Statistics.class,
            HistogramData.class,
            Histogram2DData.class,
            Output.class,
            BarChart.class,
            StackChart.class,
            PieChart.class,
            Plot.class,
            TimePlot.class,
            TimeStackChart.class,
            TimeColorChart.class,
            Histogram.class,
            Histogram2D.class,
    };

    /**
     * Defaults items on 'Presentation' page
     */
    public static final Class<?>[] presentationItems = {
            Line.class,
            Polyline.class,
            Curve.class,
            Rectangle.class,
            RoundRectangle.class,
            Oval.class,
            Arc.class,
            Text.class,
            Image.class,
            Canvas.class,
            Group.class,
            ViewArea.class,
            Window3D.class,
            Object3D.class,
            Camera3D.class,
            Light3D.class,
            CADDrawing.class,
    };

    /**
     * Defaults items on 'Markup' page
     */
    public static final Class<?>[] markupItems = {
            Path.class,
            RectangleNode.class,
            PolygonNode.class,
            PointNode.class,
            Attractor.class,
            Storage.class,

            // geo gis items
            GISMap.class,
            GISPoint.class,
            GISRoute.class,
            GISRegion.class,
            RouteProvider.class,

            // discrete material conveyors
            Conveyor.class,
            ConveyorSpur.class,
            PositionOnConveyor.class,
            TransferTable.class,
            Turntable.class,
            TurnStation.class,
            ConveyorSimpleStation.class,
            CustomStation.class,
            Crane.class,
            OverheadCrane.class,
            Lift.class,
            NetworkPort.class,
            LevelGate.class,
            TransporterFakeDensityMap.class,

            // pedestrian items
            Wall.class,
            RectangleWall.class,
            OvalWall.class,
            TargetLine.class,
            ServiceWithLine.class,
            ServiceWithArea.class,
            EscalatorGroup.class,
            Pathway.class,
            FlowStatistics.class,
            PedFakeDensityMap.class,

            // rail
            RailTrack.class,
            RailStopline.class,

            // road
            Road.class,
            RoadJunction.class,
            RoadStopline.class,
            BusStop.class,
            ParkingLot.class,

            // fluid
            StorageTank.class,
            Pipe.class,
            BulkConveyorBelt.class
    };

    /**
     * Presentation items for 3D
     */
    public static final Class<?>[] presentation3DItems = {
            Line.class,
            Polyline.class,
            Rectangle.class,
            Oval.class,
            Arc.class,
            Text.class,
            Image.class,
            Group.class,
            Window3D.class,
            Object3D.class,
            Camera3D.class,
            Light3D.class,
    };

    /**
     * Defaults items on 'Controls' page
     */
    public static final Class<?>[] controlsItems = {
            Button.class,
            CheckBox.class,
            EditBox.class,
            RadioButtons.class,
            Slider.class,
            ComboBox.class,
            ListBox.class,
            FileChooser.class,
            ProgressBar.class,
    };

    /**
     * Default items on Connectivity page
     */
    public static final Class<?>[] connectivityItems = {
            ExcelFile.class,
            TextFile.class,
            Database.class,
            Query.class,
            KeyValueTable.class,
            Insert.class,
            Update.class
    };

    /**
     * Group heading for each element class, used by getPageGroup to split a page's items into
     * labelled sections; a class missing from the map has no category. Filled once by the static
     * block below, and since putKeys overwrites, a class given two categories would keep the last
     * one.
     */
    private static Map<Class<?>, String> categoryByClass = new HashMap<Class<?>, String>();
    static{
        // Statechart classes take their category from the same array that fills the Statechart
        // page, so the heading and the page contents stay in step.
        putKeys(categoryByClass, PaletteLabels.STATECHART, stateChartItems);
        putKeys(categoryByClass, PaletteLabels.DATA,
            DataSet.class,
            Statistics.class,
            HistogramData.class,
            Histogram2DData.class,
            Output.class);

        putKeys(categoryByClass, PaletteLabels.CHARTS,
            BarChart.class,
            StackChart.class,
            PieChart.class,
            Plot.class,
            TimePlot.class,
            TimeStackChart.class,
            TimeColorChart.class,
            Histogram.class,
            Histogram2D.class);

        // These are the non-statechart classes of modelItems. On the Model page, items that are
        // not professional-only fall under this heading, while the statechart items there fall
        // under the Statechart heading.
        putKeys(categoryByClass, PaletteLabels.AGENT,
            Parameter.class,
            Event.class,
            DynamicEvent.class,
            PlainVariable.class,
            CollectionVariable.class,
            Function.class,
            TableFunction.class,
            CustomDistribution.class,
            Schedule.class,
            Port.class,
            Connector.class,
            AgentLink.class);

        // ServicePoint, ServiceLine, QueueLine and DensityMap get a category here although none of
        // the default page arrays lists them.
        putKeys(categoryByClass, PaletteLabels.PEDESTRIAN,
            Wall.class,
            RectangleWall.class,
            OvalWall.class,
            Pathway.class,
            TargetLine.class,
            ServicePoint.class,
            ServiceLine.class,
            QueueLine.class,
            ServiceWithArea.class,
            ServiceWithLine.class,
            FlowStatistics.class,
            DensityMap.class,
            PedFakeDensityMap.class,
            EscalatorGroup.class);

        putKeys(categoryByClass, PaletteLabels.RAIL,
                RailStopline.class,
                RailTrack.class,
                Railyard.class,
                RailroadSwitch.class);

        putKeys(categoryByClass, PaletteLabels.FLUID,
                StorageTank.class,
                Pipe.class,
                BulkConveyorBelt.class);

        // These four classes sit on the Presentation page. getPageGroup ignores a category there
        // only for professional-only items, so any of them that is not professional-only still
        // gets this 3D heading.
        putKeys(categoryByClass, PaletteLabels.PRESENTATION_3D,
                Window3D.class,
                Camera3D.class,
                Light3D.class,
                Object3D.class);

        putKeys(categoryByClass, PaletteLabels.GIS,
                GISPoint.class,
                GISRoute.class,
                GISRegion.class,
                GISMap.class,
                RouteProvider.class);

        putKeys(categoryByClass, PaletteLabels.ROAD,
                Road.class,
                RoadJunction.class,
                RoadStopline.class,
                BusStop.class,
                ParkingLot.class,
                TrafficLight.class);

        putKeys(categoryByClass, PaletteLabels.MATERIAL_HANDLING,
                Conveyor.class,
                Turntable.class,
                TurnStation.class,
                TransferTable.class,
                ConveyorSimpleStation.class,
                PositionOnConveyor.class,
                CustomStation.class,
                NetworkPort.class,
                Crane.class,
                OverheadCrane.class,
                Lift.class,
                ConveyorSpur.class,
                TransporterFakeDensityMap.class,
                LevelGate.class
                );
    }

    /**
     * Creation tool class for each element class, read by createElementItem. A class with no entry
     * gets a null tool class, and ElementItem is built with that null.
     */
    public static Map<Class<?>,Class<?>> elementToTool = new HashMap<Class<?>, Class<?>>();
    static {
        // Each block maps a group of element classes to one tool class; a class placed in two
        // blocks would keep the tool of the later block.
        putKeys(elementToTool, ConnectionCreationTool.class,
                Connector.class,
                Flow.class,
                Link.class,
                Transition.class,
                GISRoute.class
        );

        putKeys(elementToTool,
                PathCreationTool.class,
                Path.class,
                Wall.class,
                Pathway.class,
                RailTrack.class,
                BulkConveyorBelt.class,
                Road.class,
                Conveyor.class
                );

        putKeys(elementToTool,
                CreationTool.class,
                State.class,
                Rectangle.class,
                RoundRectangle.class,
                Oval.class,
                RectangleNode.class,
                RectangleWall.class,
                OvalWall.class,
                Storage.class,
                StorageTank.class
        );

        putKeys(elementToTool,
                LineCreationTool.class,
                PolygonNode.class,
                TargetLine.class,
                FlowStatistics.class,
                GISRegion.class,
                Line.class,
                Polyline.class,
                Curve.class,
                Pipe.class,
                CustomStation.class,
                LevelGate.class
        );

        putKeys(elementToTool,
                AttractorCreationTool.class,
                Attractor.class
        );
    }

    /**
     * Puts the same value under every given key in argument order, so a repeated key ends with the
     * value of its last put; with no keys the map is left as it was.
     */
    private static <K, V> void putKeys(Map<K, V> map, V value, K... keys) {
        for (K key : keys) {
            map.put(key, value);
        }
    }

    /**
     * Loaded once when the class is initialised and shared by every instance; createImage returns
     * null when the icon is not found, and the label then shows no image.
     */
    private static final org.eclipse.swt.graphics.Image MORE_PALETTES_ICON = createImage("icons/eview16/MorePalettes_view.gif");

    private static final org.eclipse.swt.graphics.Image MORE_PALETTES_HOVER_ICON = createImage("icons/eview16/MorePalettesHovered_view.gif");

    /**
     * The default palette flag.
     */
    private static final int DEFAULT_FLAG = 1;

    /**
     * State saved when the view is closed, used when no memento is given.
     */
    private static IMemento savedState;

    /**
     * Save/restore policy version.
     */
    private int saveVersion = 0;

    /**
     * The list of all the palettes. This includes palettes that may not be visible
     * in the palette folder.
     */
    private ArrayList<PalettePage> allPages = new ArrayList<PalettePage>();

    /**
     * Created on the first partOpened for this view, then removed and reset to null in partClosed,
     * so each open/close cycle registers one listener on the workspace.
     */
    private PropertyChangeListener workspaceListener2;

    /**
     * Handles objects and files dropped onto the palette; attached to the drop target in
     * createPartControl.
     */
    private DropTargetListener dropTargetListener = new AlpDropTargetListener();

    /**
     * Holds every non-null resource passed to resourceCollector.collect; whatever is still here
     * when the view is disposed is passed to Utilities.dispose.
     */
    private Set<Resource> collectedResources = new HashSet<Resource>(); // of images

    /**
     * Factory for items on every built-in page except Presentation, which uses
     * presentationItemFactory; createElementItem may replace either one for fake classes.
     */
    ElementFactory elementItemFactory = new DefaultElementFactory();

    ElementFactory presentationItemFactory = new PresentationElementFactory();

    /**
     * Shared by all pages and palette items so their images end up in collectedResources. collect
     * ignores null because createImage returns null for a missing icon.
     */
    IResourceCollector resourceCollector = new IResourceCollector() {
        @Override
        public void collect(Resource resource) {
            if (resource != null) {
                collectedResources.add(resource);
            }
        }

        @Override
        public void dispose(Resource resource) {
            if (resource != null) {
                // remove image from collected ones as it probably will be disposed soon
                collectedResources.remove(resource);
                // Skipped when the resource was already disposed elsewhere, so a second dispose
                // call for the same resource does not reach SWT.
                if (!resource.isDisposed()) {
                    resource.dispose();
                }
            }
        }
    };


    /**
     * Added to the whole workbench page in init, so each callback that acts first returns at once
     * for any part other than this view.
     */
    private IPartListener partListener = new IPartListener()
    {
        @Override
        public void partActivated(IWorkbenchPart part)
        {
        }

        @Override
        public void partBroughtToTop(IWorkbenchPart part)
        {
        }

        @Override
        public void partOpened(IWorkbenchPart part)
        {
            if (GEPaletteView.this != part) {
                return;
            }

            // Each time the view opens, the first visible page, if any, becomes the active one.
            if (getPages().size() > 0) {
                setActivePage(getPages().iterator().next());
            }

            // The null check keeps a reopened view from registering a second workspace listener;
            // partClosed clears the field.
            if (workspaceListener2 == null) {

                workspaceListener2 = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only child changes of the workspace itself matter; events from any other
                        // source are ignored.
                        if (evt.getSource() != MiremexWorkspace.getWorkspace()) {
                            return;
                        }

                        // A library added to the workspace gets its own page; other children added
                        // to the workspace are ignored.
                        if ("Child added".equals(evt.getPropertyName())) {

                            if (evt.getNewValue() instanceof Library) {

                                // first recreate all library items
                                for (PalettePage page : allPages) {
                                    // Existing library pages rebuild their items before the new
                                    // page is created.
                                    if (page instanceof LibraryPage) {
                                        ((LibraryPage) page).recreateItems();
                                    }
                                }

                                // create added library item
                                PalettePage page = new LibraryPage((Library) evt.getNewValue());
                                // Appended to the end of allPages, so showPage places it after
                                // every other visible page and the menu lists it last.
                                allPages.add(page);

                                // The new page's image and items join the collector the same way
                                // createDefaultPages registers the initial pages, so they are
                                // freed when the view is disposed.
                                resourceCollector.collect(page.getPageImage());
                                for (IGraphicsItem item : page.getItems()) {
                                    if (item instanceof PaletteItem) {
                                        ((PaletteItem) item).setResourceCollector(resourceCollector);
                                    }
                                }
                                // Makes the new page visible at once; it does not become the
                                // active page here.
                                showPage(page);
                            }
                        } else if ("Child removed".equals(evt.getPropertyName())) {

                            if (evt.getOldValue() instanceof Library) {

                                // hide page corresponding to the removed library
                                PalettePage page = null;
                                for (PalettePage p : allPages) {
                                    // The page is matched by the identity of its library object,
                                    // not by package name.
                                    if (p instanceof LibraryPage && ((LibraryPage) p).getLibrary() == evt.getOldValue()) {
                                        page = p;
                                        break;
                                    }
                                }

                                // not found
                                if (page == null) {
                                    // A removed library without a page, such as one skipped by
                                    // createDefaultPages as a hidden development library, ends the
                                    // handling here.
                                    return;
                                }

                                // first recreate all library items
                                for (PalettePage p : allPages) {
                                    if (p instanceof LibraryPage) {
                                        ((LibraryPage) p).recreateItems();
                                    }
                                }

                                // Hidden before it leaves allPages. Its page image then goes
                                // through the collector's dispose, and each palette item releases
                                // its own resources.
                                hidePage(page);
                                allPages.remove(page);

                                resourceCollector.dispose(page.getPageImage());
                                for (IGraphicsItem item : page.getItems()) {
                                    if (item instanceof PaletteItem) {
                                        ((PaletteItem) item).disposeResources();
                                    }
                                }
                            }
                        }
                    }
                };
                MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceListener2);
            }
        }

        @Override
        public void partDeactivated(IWorkbenchPart part)
        {
            if (GEPaletteView.this != part) {
                return;
            }

            // Acts only when an item has been activated. After the checks the selection is cleared
            // whether or not a tool was installed.
            if (getActivatedItem() != null) {
                // The page's active part is checked; only an ActiveObjectClassEditor can receive
                // the tool.
                IWorkbenchPart editorPart = part.getSite().getPage().getActivePart();
                if (editorPart instanceof ActiveObjectClassEditor) {
                    ActiveObjectClassEditor editor = (ActiveObjectClassEditor) editorPart;
                    if (getActivatedItem() instanceof ElementItem) {
                        // The item's drag data is cast to a List, and its first element is taken
                        // as the model element the item would create. It is only used to ask the
                        // editor's container whether it accepts such a child.
                        Object el = ((List)getActivatedItem().createDragData(getActivePage())).get(0);
                        ITool tool = getActivatedItem().createTool();

                        // The tool is installed only when the container accepts the element and
                        // the item yields a tool; keyboard focus then moves to the editor's figure
                        // canvas.
                        if (editor.getContainerElement().acceptAsChild((AbstractModelElement) el)) {
                            if (tool != null) {
                                editor.getViewer().getToolManager().setActiveTool(tool);
                                editor.getViewer().getFigureCanvas().setFocus();
                            }
                        }
                    }
                }
            }
            // Clearing goes through this class's setSelectedItem, so selection listeners are told
            // the selection is now empty.
            setSelectedItem(null);
        }

        @Override
        public void partClosed(IWorkbenchPart part)
        {
            if (GEPaletteView.this != part) {
                return;
            }

            // The page state is written into the static savedState, which restorePages uses when
            // the next init gets no memento; the workspace listener is removed here.
            MiremexWorkspace.getWorkspace().removePropertyChangeListener(workspaceListener2);
            GEPaletteView.savedState = XMLMemento.createWriteRoot("state");
            saveState(GEPaletteView.savedState);

            // Reset so that the next partOpened registers a fresh workspace listener.
            workspaceListener2 = null;
        }
    };


    /**
     * Finds a tab item that is associated with the view and resides in the same
     * folder. The label is used for view identification, therefore a title of one of the
     * views that is located in the same folder must be different to avoid wrong
     * identification.
     */
    private Point findViewTabPoint(IViewPart part)
    {
        // The whole shell of the view is searched, so a tab in any folder carrying the same title
        // may be found first.
        String viewTitle = part.getTitle();

        Shell shell = part.getViewSite().getShell();
        Point location = findTabPoint(shell, viewTitle);

        return location;
    }

    private Point findTabPoint(Composite parent, String text)
    {
        // Depth first: a composite's children are searched before its own tab items. Because
        // CTabFolder is itself a Composite, its children are searched before its items, and the
        // first match wins.
        for (Control c : parent.getChildren()) {
            if (c instanceof Composite) {
                Point location = findTabPoint((Composite) c, text);
                if (location != null) {
                    return location;
                }
            }

            if (c instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) c).getItems()) {
                    if (text.equals(item.getText())) {
                        CTabFolder folder = item.getParent();

                        // Maps the folder's location, which is relative to its parent, into
                        // display coordinates, then adds the centre of the tab item's bounds.
                        // Example: a folder mapped to (100, 50) and an item with x 20, width 80, y
                        // 0 and height 24 give (100 + 20 + 40, 50 + 0 + 12) = (160, 62).
                        Point point = folder.getDisplay().map(folder.getParent(), null, folder.getLocation());

                        org.eclipse.swt.graphics.Rectangle bounds = item.getBounds();
                        point.x += bounds.x + bounds.width / 2;
                        point.y += bounds.y + bounds.height / 2;
                        return point;
                    }
                }
            }
        }
        // Null when no tab with that text exists anywhere under parent.
        return null;
    }

    /**
     * Shows a tip that points the user at a view tab. If the palette is visible but the model tree
     * view exists and is not visible, the tip points at the model tree's tab. If the palette
     * itself is not visible, it points at the palette's own tab.
     */
    private void showToolTip()
    {
        IViewPart view = this;

        IWorkbenchWindow win = view.getViewSite().getWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();

        String headerText = null;
        String text = null;
        Point location = null;

        // When the palette is visible and the model tree is missing or visible, headerText stays
        // null and no tip is shown.
        if (page.isPartVisible(view)) {
            IViewPart modelTree = page.findView("com.miremex.views.modeltree.ModelTreeView");

            if (modelTree != null && !page.isPartVisible(modelTree)) {
                headerText = DialogTexts.MODEL_TREE_HIDDEN_HEADER;
                text = DialogTexts.MODEL_TREE_HIDDEN_TEXT;
                location = findViewTabPoint(modelTree);
            }
        } else {
            headerText = DialogTexts.PALETTE_HIDDEN_HEADER;
            text = DialogTexts.PALETTE_HIDDEN_TEXT;
            location = findViewTabPoint(view);
        }

        // Nothing is shown when neither case applies or when no matching tab was found in the
        // shell.
        if (headerText == null || location == null) {
            return;
        }

        Shell shell = win.getShell();

        CustomToolTip toolTip = new CustomToolTip(shell);
        toolTip.setHeaderText(headerText);
        toolTip.setText(text);
        // The tip is closed first, then shown at the tab point, which is given in display
        // coordinates.
        toolTip.close();
        toolTip.show(location.x, location.y);
    }

    /**
     * Removes from the list those pages that are "hidden" and not
     * explicitly made visible in the set.
     */
    private void removeHiddenPages(ArrayList<PalettePage> pages, Set<PalettePage> visiblePages)
    {
        // Pages in visiblePages, which are those saved with visible set to true, are always kept.
        // Otherwise a library page whose package is in hiddenPackages is removed, and the Action
        // page is removed too. The Action page therefore appears only after the user has shown it
        // and that state was saved.
        Iterator<PalettePage> pit = pages.iterator();
        while (pit.hasNext()) {
            PalettePage page = pit.next();
            if (visiblePages.contains(page)) {
                continue;
            }
            if (page instanceof LibraryPage) {
                LibraryPage libraryPage = (LibraryPage) page;
                // Library pages are matched by the Java package name of their library.
                if (hiddenPackages.contains(libraryPage.getLibrary().getJavaPackageName())) {
                    pit.remove();
                }
            } else if (page.getPageName().equals(PaletteLabels.ACTION)) {
                pit.remove(); // hide it anyway
            }
        }
    }

    @Override
    public void dispose()
    {
        // super.dispose runs first; then both listeners added in init are removed, and every
        // resource still collected is passed to Utilities.dispose.
        super.dispose();
        getSite().getPage().removePartListener(partListener);
        MireMexPreferences.getPreferenceStore().removePropertyChangeListener(preferenceListener);
        collectedResources.forEach(Utilities::dispose);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException
    {
        // Stored before super.init so that restorePages, called below, can read it; restorePages
        // replaces a null memento with savedState.
        this.savedMemento = memento;
        super.init(site, memento);
        setPartName(DialogTexts.PALETTE_TITLE);
        // Version number written by saveState under INFO_KEY.
        saveVersion = 1;

        // partListener filters for this view itself, so adding it to the whole page is enough.
        site.getPage().addPartListener(partListener);

        // Builds every page and applies the saved layouts and visibility before any controls
        // exist.
        restorePages();

        // Rebuilds the pages when a library developer setting changes; removed again in dispose.
        MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
    }

    @Override
    public void saveState(IMemento memento)
    {
        // Layout of the memento: one info child with the version, then one page child per entry of
        // allPages, in order. A page child holds either a library child with the package name or
        // the page name, and in both cases the layout class name and a visible flag.
        IMemento child = memento.createChild(INFO_KEY);
        child.putInteger(VALUE_KEY, saveVersion);

        for (PalettePage page : allPages) {
            IMemento pageMem = memento.createChild(PAGE_KEY);
            if (page instanceof LibraryPage) {
                LibraryPage libraryPage = (LibraryPage) page;
                IMemento libraryMem = pageMem.createChild(LIBRARY_KEY);
                libraryMem.putString(PACKAGE_KEY, libraryPage.getLibrary().getJavaPackageName());
            } else {
                pageMem.putString(NAME_KEY, page.getPageName());
            }
            // The layout is stored by class name so that restorePages can create it reflectively;
            // that needs an accessible no-argument constructor.
            pageMem.putString(LAYOUT_KEY, page.getLayout().getClass().getName());
            // Visibility comes from the current visible set kept by the superclass, not from the
            // page itself.
            pageMem.putString(VISIBLE_KEY, (getPages().contains(page) ? TRUE_STRING : FALSE_STRING));
        }
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        // Each request returns a new provider, which reads the current selectedItem when the help
        // system asks it for a context.
        if (IContextProvider.class.equals(adapter)) {
            return new HelpContextProvider2();
        }
        return super.getAdapter(adapter);
    }


    /**
     * A page that is already visible is left alone. Otherwise the visible list is rebuilt in
     * allPages order, so the page lands at its allPages position: with allPages [A, B, C] and
     * visible [A, C], showing B gives [A, B, C].
     */
    protected final void showPage(PalettePage page)
    {
        if (getPages().contains(page)) {
            return;
        }
        // maintain the list in the correct order
        ArrayList<PalettePage> visiblePages = new ArrayList<PalettePage>(allPages.size());
        for (PalettePage curPage : allPages) {
            if (getPages().contains(curPage) || curPage == page) {
                visiblePages.add(curPage);
            }
        }
        setPages(visiblePages);
    }

    protected final void hidePage(PalettePage page)
    {
        // The page stays in allPages, so it can be shown again from the menu.
        removePage(page);
    }

    /**
     * Finds an image in the same place as MireMex's graphic element editor images.
     */
    public static org.eclipse.swt.graphics.Image createImage(String name)
    {
        // Looks the path up relative to the graphical editor plugin's bundle and returns null when
        // nothing is found. Each call creates a new SWT image that has to be disposed, which is
        // why page and item images go through resourceCollector.
        ImageDescriptor descriptor = ImageManager
            .getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle())
            .findImage(name);
        if (descriptor == null) {
            return null;
        }
        return descriptor.createImage();
    }

    private static org.eclipse.swt.graphics.Image createToolbarImage(Class<?> activeObjectClass) {

        // Same lookup as createImage, but for the toolbar image named after the class's simple
        // name, for example Conveyor for Conveyor.class.
        ImageDescriptor descriptor = ImageManager
            .getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle())
            .findImage(activeObjectClass.getSimpleName(), ImageManager.ImageType.TOOLBAR);
        if (descriptor == null) {
            return null;
        }
        return descriptor.createImage();
    }

    /**
     * Builds a palette item for an element class. A fake agent class gets a fixed agent icon and a
     * FakeAgentFactory. A fake density map class becomes a plain DensityMap item whose factory
     * sets the map type. Any other class takes its tool from elementToTool and its icon from the
     * toolbar images. Only this last case can carry a tool, and the factory passed in is replaced
     * in the first two.
     */
    public static PaletteItem createElementItem(Class<?> clazz, ElementFactory factory)
    {
        org.eclipse.swt.graphics.Image image;
        Class<?> tool = null;

        if (FakeAgent.class.isAssignableFrom(clazz)) {
            image = createImage("icons/etool16/Agent_edit.gif");
            factory = new FakeAgentFactory();

        } else if (AbstactFakeDensityMap.class.isAssignableFrom(clazz)) {

            final DensityMapTypeEnum type;
            // The density map type is picked from the exact fake class; any other subclass of
            // AbstactFakeDensityMap gets PEDESTRIAN.
            if (PedFakeDensityMap.class.equals(clazz)) {
                type = DensityMapTypeEnum.PEDESTRIAN;
            } else if (TransporterFakeDensityMap.class.equals(clazz)) {
                type = DensityMapTypeEnum.TRANSPORTER;
            } else {
                // ped by default
                type = DensityMapTypeEnum.PEDESTRIAN;
            }
            image = createImage("icons/etool16/DensityMap_edit.gif");
            // The anonymous factory ignores the requested class and always builds a DensityMap
            // through ElementCreator, then sets the captured type. The unchecked cast to T matches
            // the item, whose class is switched to DensityMap just below.
            factory = new DefaultElementFactory() {
                @Override
                public <T extends AbstractModelElement> T create(Class<T> clazz, IContainer parent) {
                    DensityMap map = (DensityMap) ElementCreator.createElement(DensityMap.class, parent);
                    map.setType(type);
                    return (T)map;
                }
            };
            clazz = DensityMap.class;

        } else {
            // Null when the class has no entry in elementToTool; the toolbar image may also be
            // null if none is found.
            tool = elementToTool.get(clazz);
            image = createToolbarImage(clazz);
        }
        return new ElementItem((Class) clazz, image, tool, factory);
    }

    /**
     * The order of allPages set here is the order of the visible tabs and of the menu: visible
     * libraries first, then the built-in pages, the pictures page, the 3D objects page, and last
     * the libraries whose packages are hidden.
     */
    private void createDefaultPages()
    {
        List<Library> visibleLibraries = new LinkedList<Library>();
        List<Library> hiddenLibraries = new LinkedList<Library>();

        for (AbstractModelElement el : MiremexWorkspace.getWorkspace().getChildren()) {
            if (el instanceof Library) {
                Library library = (Library) el;
                // Libraries in hiddenPackages still get a page, added at the end; hidden
                // development libraries get no page at all.
                if (hiddenPackages.contains(library.getJavaPackageName())) {
                    hiddenLibraries.add(library);
                    continue;
                }
                if (ModelUtilities.isHiddenDevLibrary(library)) {
                    continue;
                }
                visibleLibraries.add(library);
            }
        }
        for (Library library : visibleLibraries) {
            PalettePage page = new LibraryPage(library);
            allPages.add(page);
        }

        // Each createPage call appends its page to allPages, so the order of these calls is the
        // tab order of the built-in pages.
        createPage(PaletteLabels.SYSTEM_DYNAMICS, "SDPalette_view.png", sdItems, elementItemFactory);

        PalettePage modelPage = createPage(PaletteLabels.MODEL, "ModelPalette_view.gif", modelItems, elementItemFactory);

        createPage(PaletteLabels.PRESENTATION, "PresentationPalette_view.gif", presentationItems, presentationItemFactory);

        createPage(PaletteLabels.MARKUP, "MarkupPalette_view.png", markupItems, elementItemFactory);

        createPage(PaletteLabels.ANALYSIS, "AnalysisPalette_view.gif", analysisItems, elementItemFactory);

        createPage(PaletteLabels.CONTROLS, "ControlsPalette_view.gif", controlsItems, elementItemFactory);

        createPage(PaletteLabels.STATECHART, "StatechartPalette_view.png", stateChartItems, elementItemFactory);

        createPage(PaletteLabels.ACTION, "ActionPalette_view.gif", decisionItems, elementItemFactory);

        {
            // Added with the one-argument addItem, so this item gets no group from getPageGroup,
            // and it is added after the Model page was filled.
            modelPage.addItem(createElementItem(FakeAgent.class, elementItemFactory));
        }

        createPage(PaletteLabels.CONNECTIVITY, "ConnectivityPalette_view.gif", connectivityItems, elementItemFactory);

        // These two pages are built from resource paths rather than class arrays and have no
        // element factory.
        PalettePage pictures = new PicturesPage("/resources/pictures.xml");
        allPages.add(pictures);

        PalettePage graphics3D = new PicturesPage("/resources/3dobjects.xml");
        allPages.add(graphics3D);
        GraphicsCompositeBuilder.collapseSections((PicturesPage)graphics3D);

        // Appended after all other pages; removeHiddenPages later drops them from the visible set
        // unless they were saved as visible.
        for (Library library : hiddenLibraries) {
            PalettePage page = new LibraryPage(library);
            allPages.add(page);
        }

        // Runs once every page exists, so built-in, picture and library pages all register their
        // page image and items with the collector.
        for (PalettePage page : allPages) {
            resourceCollector.collect(page.getPageImage());
            for (IGraphicsItem item : page.getItems()) {
                if (item instanceof PaletteItem) {
                    ((PaletteItem) item).setResourceCollector(resourceCollector);
                }
            }
        }
    }

    /**
     * Recreates all pages and applies the saved page layouts and visibility.
     */
    private void restorePages()
    {
        // Every page is dropped and rebuilt; this runs from init and again when a library
        // developer preference changes.
        allPages.clear();
        createDefaultPages();

        if (savedMemento == null) {
            // Falls back to the static state captured when the view last closed while the
            // workbench was running.
            savedMemento = savedState;
        }

        // Every page starts out visible. Pages saved with visible false are dropped, and pages
        // saved as true are protected from removeHiddenPages. A page missing from the memento
        // stays visible unless removeHiddenPages drops it.
        ArrayList<PalettePage> visiblePages = new ArrayList<PalettePage>(allPages);
        Set<PalettePage> shownPages = new HashSet<PalettePage>();

        // With no memento, or one without page entries, only removeHiddenPages narrows the visible
        // set.
        if (savedMemento != null && savedMemento.getChildren(PAGE_KEY).length != 0) {
            for (IMemento pageMem : savedMemento.getChildren(PAGE_KEY)) {
                PalettePage page = null;
                String name = pageMem.getString(NAME_KEY);
                if (name != null) {
                    for (PalettePage p : allPages) {
                        // Built-in pages are matched by name, and only among pages that are not
                        // library pages.
                        if (!(p instanceof LibraryPage) && name.equals(p.getPageName())) {
                            page = p;
                            break;
                        }
                    }
                } else {
                    // An entry without a name must carry a library child with a package; an entry
                    // lacking either is skipped.
                    IMemento libraryMem = pageMem.getChild(LIBRARY_KEY);
                    if (libraryMem == null) {
                        continue;
                    }
                    String packageName = libraryMem.getString(PACKAGE_KEY);
                    if (packageName == null) {
                        continue;
                    }
                    for (PalettePage p : allPages) {
                        if (p instanceof LibraryPage
                                && packageName.equals(((LibraryPage) p).getLibrary().getJavaPackageName())) {
                            page = p;
                            break;
                        }
                    }
                }

                // Entries that match no current page, such as a library no longer in the
                // workspace, are ignored.
                if (page != null) {
                    String layoutName = pageMem.getString(LAYOUT_KEY);
                    if (layoutName != null) {
                        try {
                            Class<?> layoutClass = Class.forName(layoutName);
                            if (layoutClass != null && GraphicsLayout.class.isAssignableFrom(layoutClass)) {
                                // The layout is created reflectively from the saved class name. A
                                // class that is not a GraphicsLayout is ignored, and a class that
                                // fails to load or construct only prints a stack trace, so the
                                // page keeps its default layout.
                                page.setLayout((GraphicsLayout) layoutClass.newInstance());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Any value other than the false string, including the true string, marks the
                    // page as explicitly shown.
                    String visible = pageMem.getString(VISIBLE_KEY);
                    if (visible != null) {
                        if (visible.equals(FALSE_STRING)) {
                            visiblePages.remove(page);
                        } else {
                            shownPages.add(page);
                        }
                    }
                }
            }
        }
        // The filtered list keeps allPages order and replaces the superclass's visible set.
        removeHiddenPages(visiblePages, shownPages);
        setPages(visiblePages);
    }

    /**
     * Creates a page with its icon taken from icons/eview16, adds one item per class with the
     * group chosen by getPageGroup, and appends the page to allPages. A class listed twice in an
     * array produces two items.
     */
    private PalettePage createPage(String name, String image, Class<?> [] items, ElementFactory factory) {

        PalettePage page = new PalettePage(name, createImage("icons/eview16/" + image));

        for (Class<?> clazz : items) {
            PaletteItem paletteItem = createElementItem(clazz, factory);
            page.addItem(paletteItem, getPageGroup(clazz, name));
        }

        allPages.add(page);
        return page;
    }

    /**
     * Chooses the section heading for an item on a given page; a null result means the item is
     * shown without a heading.
     */
    private String getPageGroup(Class<?> nextClass, String curPage) {

        // presentation page has its own grouping
        boolean isPresentationPage = PaletteLabels.PRESENTATION.equals(curPage);

        boolean isStatechartPage = PaletteLabels.STATECHART.equals(curPage);
        boolean isSystemDynamicsPage = PaletteLabels.SYSTEM_DYNAMICS.equals(curPage);

        boolean professionalOnly = PaletteElementsPolicy.PROFESSIONAL_ONLY_ITEMS.contains(nextClass);

        // null means don't show group name
        boolean hasCategory = categoryByClass.get(nextClass) != null;

        // Professional-only classes use their category except on the Presentation page, and
        // otherwise fall under the Professional heading. Other classes get no heading on the
        // Statechart and System Dynamics pages, their category elsewhere, and "_General" when they
        // have none. Assuming none are professional-only: Wall on Markup gives the pedestrian
        // heading, State on Statechart gives null, Line on Presentation gives "_General".
        if (professionalOnly) {
            if (hasCategory && !isPresentationPage) {
                return categoryByClass.get(nextClass);
            } else {
                return PaletteLabels.PROFESSIONAL;
            }
        } else {
            // Parameter and TableFunction have a category, but on the System Dynamics page they
            // still get no heading because of this check.
            if (isStatechartPage || isSystemDynamicsPage) {
                return null;
            }

            if (hasCategory) {
                return categoryByClass.get(nextClass);
            } else {
                return "_General";
            }
        }
    }


    /**
     * Exposes the palette's selected item to the workbench. setSelection does nothing, so the
     * selection changes only through setSelectedItem, which calls fireSelectionChanged.
     */
    private final class PaletteSelectionProvider
            implements ISelectionProvider
    {

        private Collection<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.add(listener);
        }

        @Override
        public ISelection getSelection()
        {
            // selectedItem is the superclass field, read at call time, so the result always
            // follows the latest setSelectedItem.
            if (selectedItem != null) {
                return new StructuredSelection(selectedItem);
            }
            return StructuredSelection.EMPTY;
        }

        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.remove(listener);
        }

        @Override
        public void setSelection(ISelection selection)
        {
        }

        public void fireSelectionChanged()
        {

            // Each listener gets a new event built from the current selection.
            for (ISelectionChangedListener listener : listeners) {
                listener.selectionChanged(new SelectionChangedEvent(this, getSelection()));
            }
        }
    }

    private PaletteSelectionProvider selectionProvider = new PaletteSelectionProvider();

    @Override
    public void createPartControl(org.eclipse.swt.widgets.Composite parent)
    {
        super.createPartControl(parent);

        // Drops onto the palette accept move or copy of ObjectTransfer objects and of files; the
        // handling is done by dropTargetListener.
        DropTarget dropTarget = new DropTarget(parent, DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[] {
                ObjectTransfer.getInstance(), FileTransfer.getInstance()
        });
        dropTarget.addDropListener(dropTargetListener);

        // more palettes button at corner

        Composite buttonPane = getNavigationPane();

        // The label goes into the parent of the navigation pane, next to the page buttons, and is
        // centred with a page button's height.
        Composite parent1 = buttonPane.getParent();

        final Label label = new Label(parent1, SWT.NONE);
        label.setToolTipText(PaletteLabels.MORE_PALETTES);
        label.setImage(MORE_PALETTES_ICON);
        label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        GridData data = new GridData();
        data.horizontalAlignment = GridData.CENTER;
        data.verticalAlignment = GridData.CENTER;
        data.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
        label.setLayoutData(data);

        // Swaps between the normal and hover icons as the mouse enters and leaves the label.
        label.addMouseTrackListener(new MouseTrackListener()
        {
            @Override
            public void mouseHover(MouseEvent e)
            {

            }

            @Override
            public void mouseExit(MouseEvent e)
            {
                label.setImage(MORE_PALETTES_ICON);
            }

            @Override
            public void mouseEnter(MouseEvent e)
            {
                label.setImage(MORE_PALETTES_HOVER_ICON);
            }
        });

        label.addListener(SWT.MouseUp, new Listener()
        {
            @Override
            public void handleEvent(org.eclipse.swt.widgets.Event event)
            {
                // A mouse release on the label opens its menu. The same menu is also set on the
                // navigation pane, so a context click there opens it too.
                label.getMenu().setVisible(true);
            }
        });

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.addMenuListener(new IMenuListener()
        {

            public void menuAboutToShow(IMenuManager manager)
            {
                // The menu is rebuilt every time it opens, so its check marks follow the current
                // visible set. One separator goes before the first library page, or before the
                // Open Library entry when no library page exists.
                manager.removeAll();
                boolean addedSeparator = false;
                for (PalettePage page : allPages) {
                    if (!addedSeparator && page instanceof LibraryPage) {
                        addedSeparator = true;
                        manager.add(new Separator());
                    }
                    Action action;
                    // A checked entry hides its page; an unchecked one shows the page, makes it
                    // active, and both call closeSearch.
                    if (getPages().contains(page)) {
                        action = new Action(page.getPageName(), Action.AS_CHECK_BOX) {
                            public void run() {
                                hidePage(page);
                                closeSearch();
                            }
                        };
                        action.setChecked(true);
                    } else {
                        action = new Action(page.getPageName(), Action.AS_CHECK_BOX) {
                            public void run() {
                                showPage(page);
                                setActivePage(page);
                                closeSearch();
                            }
                        };
                    }
                    // PageImageDescriptor wraps the page's existing image, so building the menu
                    // neither copies nor disposes that image.
                    action.setImageDescriptor(new PageImageDescriptor(page.getPageImage()));
                    manager.add(new ActionContributionItem(action));
                }

                if (!addedSeparator) {
                    manager.add(new Separator());
                }

                // A new open-library action, bound to the active workbench window, is created each
                // time the menu is built; its icon is cleared so only the text shows.
                OpenLibraryAction openAction = new OpenLibraryAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                openAction.setImageDescriptor(null);
                openAction.setText(PaletteLabels.OPEN_LIBRARY);
                manager.add(openAction);
            }
        });

        // The menu is created for the label, and the navigation pane reuses the same menu object.
        Menu menu = menuMgr.createContextMenu(label);
        menu.setEnabled(true);

        label.setMenu(menu);

        getNavigationPane().setMenu(menu);

        // Registers the provider so that workbench selection listeners see palette selections.
        getSite().setSelectionProvider(selectionProvider);
    }

    @Override
    public void createContents()
    {
        super.createContents();
    }

    @Override
    public void setSelectedItem(IGraphicsItem selectedItem)
    {
        // Element items must first pass PaletteElementsPolicy.checkElementAccess. A non-null
        // message is shown in an information dialog, and the selection becomes null, so listeners
        // are told of an empty selection.
        if (selectedItem instanceof ElementItem) {
            ElementItem ei = (ElementItem) selectedItem;
            String msg = PaletteElementsPolicy.checkElementAccess((Class<?>) ei.getElementClass());
            if (msg != null) {
                // The dialog title is produced by LongArrayText.toString().
                final String TITLE = new LongArrayText(new long[] {-8694057717409580400L,-8838719010775801428L}).toString();
                MessageDialog.openInformation(null, TITLE, msg);
                selectedItem = null;
            }
        }
        super.setSelectedItem(selectedItem);
        selectionProvider.fireSelectionChanged();
    }

    /**
     * Element and attribute names of the memento written by saveState and read by restorePages;
     * changing one makes earlier saved state unreadable.
     */
    private static final String NAME_KEY = "name";

    private static final String INFO_KEY = "info";

    private static final String PAGE_KEY = "page";

    private static final String LIBRARY_KEY = "library";

    private static final String PACKAGE_KEY = "package";

    private static final String LAYOUT_KEY = "layout";

    private static final String VISIBLE_KEY = "visible";

    private static final String VALUE_KEY = "value";

    private static final String TRUE_STRING = "true";

    private static final String FALSE_STRING = "false";

    /**
     * Memento passed to init, or savedState when that was null; read by restorePages.
     */
    private IMemento savedMemento;

    /**
     * Either of the two library developer settings rebuilds all pages, because createDefaultPages
     * decides which development libraries get a page.
     */
    private IPropertyChangeListener preferenceListener = new IPropertyChangeListener()
    {
        @Override
        public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event)
        {
            if ("LibraryDeveloperMode".equals(event.getProperty())
                    || "MireMex.ShowLibraryDeveloperBlocks".equals(event.getProperty())
                    ) {

                // The active page is remembered by name, since restorePages replaces every page
                // object.
                String activePageName = getActivePage().getPageName();

                restorePages();

                Optional<PalettePage> first = getPages().stream()
                    .filter(page -> page.getPageName().equals(activePageName)).findFirst();
                // Reactivates the rebuilt page with the same name; if it is no longer visible, the
                // first visible page is used.
                setActivePage(first.orElse(getPages().iterator().next()));
            }
        }
    };

    /**
     * Image descriptor around a page image that already exists, so the JFace menu can use it on
     * the same device without creating or destroying a copy.
     */
    private class PageImageDescriptor
            extends ImageDescriptor
    {
        private ImageData imageData;
        private org.eclipse.swt.graphics.Image image = null;

        PageImageDescriptor(org.eclipse.swt.graphics.Image image)
        {
            // Keeps both the image data, for the ordinary ImageDescriptor path, and the image
            // itself.
            this(image.getImageData());
            this.image = image;
        }

        PageImageDescriptor(ImageData data)
        {
            imageData = data;
        }

        public Object createResource(Device device)
        {
            // On the image's own device the existing image is returned; on any other device the
            // superclass builds a new one from the image data.
            if (image != null && image.getDevice() == device) {
                return image;
            }

            return super.createResource(device);
        }

        public void destroyResource(Object previouslyCreatedObject)
        {
            // The wrapped image is never destroyed here; it belongs to its page and is disposed
            // through resourceCollector.
            if (previouslyCreatedObject == image) {
                return;
            }
            super.destroyResource(previouslyCreatedObject);
        }

        public ImageData getImageData()
        {
            return imageData;
        }

        public int hashCode()
        {
            return imageData.hashCode();
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof PageImageDescriptor)) {
                return false;
            }
            PageImageDescriptor imageDesc = (PageImageDescriptor) obj;

            // descriptors wrapping an image are equal only for the same image
            if (image != null) {
                // A descriptor that wraps an image equals only one wrapping the very same image.
                // One without an image equals only another without an image whose image data is
                // equal by equals.
                if (imageDesc.image == image) {
                    return true;
                }
                return false;
            } else {
                if ((imageDesc.image != null) || !imageData.equals(imageDesc.imageData)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Java package names of libraries whose pages are kept out of the visible set unless saved as
     * visible; consulted by createDefaultPages and removeHiddenPages.
     */
    private static final Set<String> hiddenPackages = new HashSet<String>();

    /**
     * Supplies help context ids for whatever palette item is selected when the help system asks.
     */
    class HelpContextProvider2
            implements IContextProvider
    {
        @Override
        public IContext getContext(Object target)
        {
            String contextStr = null;
            // Element items use the simple name of their element class, and library items the
            // fully qualified name of their active object class, both under the same prefix. Any
            // other selection yields no context.
            if (selectedItem instanceof ElementItem) {
                contextStr = "com.miremex.core." + ((ElementItem)selectedItem).getElementClass().getSimpleName();
            } else if (selectedItem instanceof LibraryItem) {
                contextStr = "com.miremex.core." + ((LibraryItem)selectedItem).getActiveObjectClass().getName();
            }
            return contextStr != null ? HelpSystem.getContext(contextStr) : null;
        }

        @Override
        public int getContextChangeMask()
        {
            // SELECTION marks the context as depending on the selection, so the help system asks
            // again when the selection changes.
            return IContextProvider.SELECTION;
        }

        @Override
        public String getSearchExpression(Object target)
        {
            return "";
        }

    }
}
