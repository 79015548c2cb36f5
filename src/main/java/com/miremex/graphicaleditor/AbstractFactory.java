/*
 * Builds three lookup tables when the class is initialized. The first two map each model element
 * class to a factory for its figure and a factory for its editable. The third maps each editable
 * class named at registration to a factory for its feedback. The static block is a flat run of
 * registerElement calls, and registerElement is the only writer in this class. Each call does one
 * put into each map and stores whatever it is given, nulls included. Getting everything for one
 * element takes two keys: the element's exact class for the figure and editable factories, then
 * the editable class given at registration for the feedback factory. Later puts replace earlier
 * ones, so the final tables depend on call order wherever a model class or an editable class is
 * registered more than once.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.editable.EditableFrame;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.action.EditableActionChart;
import com.miremex.graphicaleditor.editable.action.EditableBreak;
import com.miremex.graphicaleditor.editable.action.EditableCode;
import com.miremex.graphicaleditor.editable.action.EditableDecision;
import com.miremex.graphicaleditor.editable.action.EditableLocalVariable;
import com.miremex.graphicaleditor.editable.action.EditableLoop;
import com.miremex.graphicaleditor.editable.action.EditableReturn;
import com.miremex.graphicaleditor.editable.analysis.EditableAnalysisElement;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.editable.connectiviry.EditableDatabase;
import com.miremex.graphicaleditor.editable.markup.EditableAttractor;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.editable.markup.EditableLevelGate;
import com.miremex.graphicaleditor.editable.markup.EditableNetwork;
import com.miremex.graphicaleditor.editable.markup.EditableNetworkPort;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.EditablePolygonNode;
import com.miremex.graphicaleditor.editable.markup.EditableRectangleNode;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.editable.markup.EditableScale;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidConveyor;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidPipeline;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidTank;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRegion;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorPointNode;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.editable.markup.material.EditableCustomStation;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditablePositionOnConveyor;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.editable.markup.material.EditableTransferTable;
import com.miremex.graphicaleditor.editable.markup.material.EditableTurnStation;
import com.miremex.graphicaleditor.editable.markup.material.EditableTurntable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableDensityMap;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableFlowStatistics;
import com.miremex.graphicaleditor.editable.markup.ped.EditableLevel;
import com.miremex.graphicaleditor.editable.markup.ped.EditableOvalWall;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueLine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableRectangleWall;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServiceLine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServicePoint;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServices;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.editable.markup.ped.EditableTargetLine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailStopline;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailyard;
import com.miremex.graphicaleditor.editable.markup.road.EditableBusStop;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadNetwork;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadStopline;
import com.miremex.graphicaleditor.editable.model.EditableAgentLink;
import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.model.EditableContainerLink;
import com.miremex.graphicaleditor.editable.model.EditableCustomDistribution;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.editable.model.EditableExcelFile;
import com.miremex.graphicaleditor.editable.model.EditableFakeAgent;
import com.miremex.graphicaleditor.editable.model.EditableFunction;
import com.miremex.graphicaleditor.editable.model.EditableInsert;
import com.miremex.graphicaleditor.editable.model.EditableKeyValueTable;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.editable.model.EditablePort;
import com.miremex.graphicaleditor.editable.model.EditableQuery;
import com.miremex.graphicaleditor.editable.model.EditableRouteProvider;
import com.miremex.graphicaleditor.editable.model.EditableSchedule;
import com.miremex.graphicaleditor.editable.model.EditableTableFunction;
import com.miremex.graphicaleditor.editable.model.EditableTextFile;
import com.miremex.graphicaleditor.editable.model.EditableTrafficLight;
import com.miremex.graphicaleditor.editable.model.EditableUpdate;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.editable.model.events.EditableDynamicEvent;
import com.miremex.graphicaleditor.editable.model.events.EditableEvent;
import com.miremex.graphicaleditor.editable.model.statechart.EditableBranch;
import com.miremex.graphicaleditor.editable.model.statechart.EditableFinalState;
import com.miremex.graphicaleditor.editable.model.statechart.EditableHistoryState;
import com.miremex.graphicaleditor.editable.model.statechart.EditableState;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.editable.output.EditableOutput;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.editable.presentation.EditableCADDrawing;
import com.miremex.graphicaleditor.editable.presentation.EditableCanvas;
import com.miremex.graphicaleditor.editable.presentation.EditableControl;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.editable.presentation.EditableEOPresentation;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.editable.presentation.EditableImage;
import com.miremex.graphicaleditor.editable.presentation.EditableLine;
import com.miremex.graphicaleditor.editable.presentation.EditableOval;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.editable.presentation.EditableProgressBar;
import com.miremex.graphicaleditor.editable.presentation.EditableRectangle;
import com.miremex.graphicaleditor.editable.presentation.EditableSlider;
import com.miremex.graphicaleditor.editable.presentation.EditableText;
import com.miremex.graphicaleditor.editable.presentation.EditableViewArea;
import com.miremex.graphicaleditor.editable.presentation.EditableWindow3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableCamera3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableLight3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableRoundRectangle;
import com.miremex.graphicaleditor.editable.sd.EditableCausalLoop;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.NestedFeedback;
import com.miremex.graphicaleditor.feedbacks.FrameFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.feedbacks.action.BeginFeedback;
import com.miremex.graphicaleditor.feedbacks.action.BreakFeedback;
import com.miremex.graphicaleditor.feedbacks.action.CodeFeedback;
import com.miremex.graphicaleditor.feedbacks.action.DecisionFeedback;
import com.miremex.graphicaleditor.feedbacks.action.EndFeedback;
import com.miremex.graphicaleditor.feedbacks.action.LocalVariableFeedback;
import com.miremex.graphicaleditor.feedbacks.action.LoopFeedback;
import com.miremex.graphicaleditor.feedbacks.analysis.AnalysisDataFeedback;
import com.miremex.graphicaleditor.feedbacks.analysis.ChartFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.DatabaseFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.ExcelFileFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.InsertFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.KeyValueTableFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.QueryFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.TextFileFeedback;
import com.miremex.graphicaleditor.feedbacks.connectivity.UpdateFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.AttractorFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ConnectableSegmentsFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.CraneFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.LevelGateFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.NetworkPortFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.PointNodeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.PolygoneNodeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.PositionOnSegmentsFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.RectangleNodeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.RobotFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ScaleFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.SegmentsFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.StorageFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.fluid.FluidPipelineFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.fluid.FluidTankFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.gis.GISMapFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.gis.GISPointFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.gis.GISRegionFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.gis.GISRouteFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.ConveyorPointNodeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.ConveyorSplitFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.CustomStationFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.LiftFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.OverheadCraneFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.SingleBridgeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.StackerCraneSystemFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.StationFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.material.TurntableFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.DensityMapFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.EscalatorFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.FlowStatisticsFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.OvalWallFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.PathwayFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.QueueSerpentineFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.RectangleWallFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.ServiceLineFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.ServicePointFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.SingleEscalatorFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.SlopeFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.ped.TargetLineFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.rail.RailroadSwitchFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.BusStopFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.LaneConnectorFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.ParkingLotFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.RoadJunctionFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.RoadStoplineFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.TrafficLightFeedback;
import com.miremex.graphicaleditor.feedbacks.model.AgentLinkFeedback;
import com.miremex.graphicaleditor.feedbacks.model.CausalLoopFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ConnectorFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ContainerLinkFeedback;
import com.miremex.graphicaleditor.feedbacks.model.EOFeedback;
import com.miremex.graphicaleditor.feedbacks.model.FlowFeedback;
import com.miremex.graphicaleditor.feedbacks.model.LinkFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ModelElementFeedback;
import com.miremex.graphicaleditor.feedbacks.model.PortFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ScheduleFeedback;
import com.miremex.graphicaleditor.feedbacks.model.events.EventFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.BranchFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.FinalStateFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.HistoryStateFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.StateFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.StatePointerFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.TransitionFeedback;
import com.miremex.graphicaleditor.feedbacks.output.OutputFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.ArcFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.CADDrawingFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.CanvasFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.ControlFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.CurveFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.EOPresentationFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.GroupFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.ImageFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.LineFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.OvalFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.PolylineFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.RectangleFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.RoundRectangleFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.TextFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation.ViewAreaFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation3d.Camera3DFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation3d.Light3DFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation3d.Object3DFeedback;
import com.miremex.graphicaleditor.feedbacks.presentation3d.Window3DFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.figures.action.BeginFigure;
import com.miremex.graphicaleditor.figures.action.BreakFigure;
import com.miremex.graphicaleditor.figures.action.CodeFigure;
import com.miremex.graphicaleditor.figures.action.DecisionFigure;
import com.miremex.graphicaleditor.figures.action.DoWhileFigure;
import com.miremex.graphicaleditor.figures.action.EndFigure;
import com.miremex.graphicaleditor.figures.action.ForFigure;
import com.miremex.graphicaleditor.figures.action.LocalVariableFigure;
import com.miremex.graphicaleditor.figures.action.WhileFigure;
import com.miremex.graphicaleditor.figures.analysis.BarChartFigure;
import com.miremex.graphicaleditor.figures.analysis.Histogram2DFigure;
import com.miremex.graphicaleditor.figures.analysis.HistogramFigure;
import com.miremex.graphicaleditor.figures.analysis.PieChartFigure;
import com.miremex.graphicaleditor.figures.analysis.PlotFigure;
import com.miremex.graphicaleditor.figures.analysis.StackChartFigure;
import com.miremex.graphicaleditor.figures.analysis.TimeColorChartFigure;
import com.miremex.graphicaleditor.figures.analysis.TimePlotFigure;
import com.miremex.graphicaleditor.figures.analysis.TimeStackChartFigure;
import com.miremex.graphicaleditor.figures.connectivity.DatabaseFigure;
import com.miremex.graphicaleditor.figures.connectivity.ExcelFileFigure;
import com.miremex.graphicaleditor.figures.connectivity.InsertFigure;
import com.miremex.graphicaleditor.figures.connectivity.KeyValueTableFigure;
import com.miremex.graphicaleditor.figures.connectivity.QueryFigure;
import com.miremex.graphicaleditor.figures.connectivity.TextFileFigure;
import com.miremex.graphicaleditor.figures.connectivity.UpdateFigure;
import com.miremex.graphicaleditor.figures.markup.AttractorFigure;
import com.miremex.graphicaleditor.figures.markup.CraneFigure;
import com.miremex.graphicaleditor.figures.markup.LevelGateFigure;
import com.miremex.graphicaleditor.figures.markup.NetworkPortFigure;
import com.miremex.graphicaleditor.figures.markup.PathFigure;
import com.miremex.graphicaleditor.figures.markup.PointNodeFigure;
import com.miremex.graphicaleditor.figures.markup.PolygonNodeFigure;
import com.miremex.graphicaleditor.figures.markup.PositionOnSegmentsFigure;
import com.miremex.graphicaleditor.figures.markup.RectangleNodeFigure;
import com.miremex.graphicaleditor.figures.markup.RobotFigure;
import com.miremex.graphicaleditor.figures.markup.ScaleFigure;
import com.miremex.graphicaleditor.figures.markup.StorageFigure;
import com.miremex.graphicaleditor.figures.markup.fluid.FluidConveyorFigure;
import com.miremex.graphicaleditor.figures.markup.fluid.FluidPipelineFigure;
import com.miremex.graphicaleditor.figures.markup.fluid.FluidTankFigure;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.graphicaleditor.figures.markup.gis.GISPointFigure;
import com.miremex.graphicaleditor.figures.markup.gis.GISRegionFigure;
import com.miremex.graphicaleditor.figures.markup.gis.GISRouteFigure;
import com.miremex.graphicaleditor.figures.markup.material.ConveyorFigure;
import com.miremex.graphicaleditor.figures.markup.material.ConveyorPointNodeFigure;
import com.miremex.graphicaleditor.figures.markup.material.ConveyorSplitFigure;
import com.miremex.graphicaleditor.figures.markup.material.CustomStationFigure;
import com.miremex.graphicaleditor.figures.markup.material.LiftFigure;
import com.miremex.graphicaleditor.figures.markup.material.OverheadCraneFigure;
import com.miremex.graphicaleditor.figures.markup.material.SingleBridgeFigure;
import com.miremex.graphicaleditor.figures.markup.material.StackerCraneSystemFigure;
import com.miremex.graphicaleditor.figures.markup.material.StationFigure;
import com.miremex.graphicaleditor.figures.markup.material.TransferTableFigure;
import com.miremex.graphicaleditor.figures.markup.material.TurnStationFigure;
import com.miremex.graphicaleditor.figures.markup.material.TurntableFigure;
import com.miremex.graphicaleditor.figures.markup.ped.DensityMapFigure;
import com.miremex.graphicaleditor.figures.markup.ped.EscalatorFigure;
import com.miremex.graphicaleditor.figures.markup.ped.FlowStatisticsFigure;
import com.miremex.graphicaleditor.figures.markup.ped.OvalWallFigure;
import com.miremex.graphicaleditor.figures.markup.ped.PathwayFigure;
import com.miremex.graphicaleditor.figures.markup.ped.QueueLineFigure;
import com.miremex.graphicaleditor.figures.markup.ped.QueueSerpentineFigure;
import com.miremex.graphicaleditor.figures.markup.ped.RectangleWallFigure;
import com.miremex.graphicaleditor.figures.markup.ped.ServiceLineFigure;
import com.miremex.graphicaleditor.figures.markup.ped.ServicePointFigure;
import com.miremex.graphicaleditor.figures.markup.ped.SingleEscalatorFigure;
import com.miremex.graphicaleditor.figures.markup.ped.SlopeFigure;
import com.miremex.graphicaleditor.figures.markup.ped.TargetLineFigure;
import com.miremex.graphicaleditor.figures.markup.ped.WallFigure;
import com.miremex.graphicaleditor.figures.markup.rail.RailroadSwitchFigure;
import com.miremex.graphicaleditor.figures.markup.road.BusStopFigure;
import com.miremex.graphicaleditor.figures.markup.road.LaneConnectorFigure;
import com.miremex.graphicaleditor.figures.markup.road.ParkingLotFigure;
import com.miremex.graphicaleditor.figures.markup.road.RoadFigure;
import com.miremex.graphicaleditor.figures.markup.road.RoadJunctionFigure;
import com.miremex.graphicaleditor.figures.markup.road.RoadStoplineFigure;
import com.miremex.graphicaleditor.figures.markup.road.TrafficLightFigure;
import com.miremex.graphicaleditor.figures.model.AuxFigure;
import com.miremex.graphicaleditor.figures.model.CausalLoopFigure;
import com.miremex.graphicaleditor.figures.model.CollectionFigure;
import com.miremex.graphicaleditor.figures.model.ConnectorFigure;
import com.miremex.graphicaleditor.figures.model.CustomDistributionFigure;
import com.miremex.graphicaleditor.figures.model.DataElementFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.model.FlowFigure;
import com.miremex.graphicaleditor.figures.model.LinkFigure;
import com.miremex.graphicaleditor.figures.model.ModelElementFigure;
import com.miremex.graphicaleditor.figures.model.ParameterFigure;
import com.miremex.graphicaleditor.figures.model.PlainVariableFigure;
import com.miremex.graphicaleditor.figures.model.PortFigure;
import com.miremex.graphicaleditor.figures.model.ScheduleFigure;
import com.miremex.graphicaleditor.figures.model.ShadowFigure;
import com.miremex.graphicaleditor.figures.model.StockFigure;
import com.miremex.graphicaleditor.figures.model.TableFunctionFigure;
import com.miremex.graphicaleditor.figures.model.events.DynamicEventFigure;
import com.miremex.graphicaleditor.figures.model.events.EventFigure;
import com.miremex.graphicaleditor.figures.model.statechart.BranchFigure;
import com.miremex.graphicaleditor.figures.model.statechart.FinalStateFigure;
import com.miremex.graphicaleditor.figures.model.statechart.HistoryStateFigure;
import com.miremex.graphicaleditor.figures.model.statechart.StateFigure;
import com.miremex.graphicaleditor.figures.model.statechart.StatePointerFigure;
import com.miremex.graphicaleditor.figures.model.statechart.TransitionFigure;
import com.miremex.graphicaleditor.figures.output.OutputFigure;
import com.miremex.graphicaleditor.figures.presentation.AgentLinkFigure;
import com.miremex.graphicaleditor.figures.presentation.ArcFigure;
import com.miremex.graphicaleditor.figures.presentation.CADDrawingFigure;
import com.miremex.graphicaleditor.figures.presentation.CanvasFigure;
import com.miremex.graphicaleditor.figures.presentation.ContainerFigure;
import com.miremex.graphicaleditor.figures.presentation.ContainerLinkFigure;
import com.miremex.graphicaleditor.figures.presentation.CurveFigure;
import com.miremex.graphicaleditor.figures.presentation.EmbeddedObjectPresentationFigure;
import com.miremex.graphicaleditor.figures.presentation.FrameFigure;
import com.miremex.graphicaleditor.figures.presentation.GroupFigure;
import com.miremex.graphicaleditor.figures.presentation.ImageFigure;
import com.miremex.graphicaleditor.figures.presentation.LineFigure;
import com.miremex.graphicaleditor.figures.presentation.OvalFigure;
import com.miremex.graphicaleditor.figures.presentation.PolylineFigure;
import com.miremex.graphicaleditor.figures.presentation.RectangleFigure;
import com.miremex.graphicaleditor.figures.presentation.RoundRectangleFigure;
import com.miremex.graphicaleditor.figures.presentation.TextFigure;
import com.miremex.graphicaleditor.figures.presentation.ViewAreaFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.ButtonFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.CheckBoxFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.ComboBoxFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.EditBoxFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.FileChooserFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.ListBoxFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.ProgressBarFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.RadioButtonsFigure;
import com.miremex.graphicaleditor.figures.presentation.controls.SliderFigure;
import com.miremex.graphicaleditor.figures.presentation3d.Camera3DFigure;
import com.miremex.graphicaleditor.figures.presentation3d.Light3DFigure;
import com.miremex.graphicaleditor.figures.presentation3d.Object3DFigure;
import com.miremex.graphicaleditor.figures.presentation3d.Window3DFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.Label;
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
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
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
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneSystem;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that maps each supported model element class to three factories: the figure that
 * draws it, the editable that wraps it, and the feedback for that editable. The maps are
 * protected, static and mutable, so subclasses can read them and put further entries. A put for a
 * key that is already present replaces the built-in factory. HashMap is not synchronized. Only the
 * entries written during class initialization carry the JVM's guarantee that every thread sees
 * them once the class is initialized.
 */
public abstract class AbstractFactory {
    /**
     * These three maps must stay declared above the static block. Static initializers run in
     * textual order, and the block reaches the maps through registerElement. If the block came
     * first, it would run while the fields are still null. Keys are exact Class objects, and Class
     * does not override equals. So a lookup with a subclass's Class does not find the entry of its
     * superclass, and every concrete element class needs its own registration. Values may be null
     * when a registration passes a null factory.
     */
    static protected Map<Class<AbstractModelElement>, java.util.function.Function<AbstractModelElement, IEditable>> editables = new HashMap<>();
    /**
     * Keyed by model element class, like the editables map. FakeAgent is stored here with a null
     * value, so containsKey is true for it but get returns null.
     */
    static protected Map<Class<AbstractModelElement>, java.util.function.Function<AbstractModelElement, AbstractFigure>> figures = new HashMap<>();
    /**
     * Keyed by editable class, not by model element class. All model classes that name the same
     * editable class share one entry here, written by whichever of them registers last. The six
     * variable registrations at the top of the block pass null for both the editable class and the
     * feedback factory. HashMap accepts a null key, so this map also holds a null key mapped to
     * null.
     */
    static protected Map<Class<IEditable>, java.util.function.Function<IEditable, AbstractFeedback>> feedbacks = new HashMap<>();

    static {
        // Order in this block matters only where a key repeats: a later put replaces the earlier
        // value for that key. Level appears twice, and several editable classes such as
        // EditableControl, EditableChart, EditableLoop and EditableNetwork are named by more than
        // one model class. The variable types here pass null for the editable class and the
        // feedback factory, so they get a figure and an editable but no feedback entry keyed by
        // their editable class. The integer given to EditableVariable and
        // EditableConnectableVariable differs per model class. For the four classes that share
        // EditableConnectableVariable, that integer is the only difference between their editable
        // factories.
        registerElement(CollectionVariable.class, null,
                (e) -> new CollectionFigure(e),
                (e) -> new EditableVariable(e, 1),
                null);
        // AuxVariable, Parameter, PlainVariable and Shadow all build EditableConnectableVariable
        // and differ only in their figure and the integer argument.
        registerElement(AuxVariable.class, null,
                (e) -> new AuxFigure(e),
                (e) -> new EditableConnectableVariable(e, 4),
                null);
        // Parameter is keyed to ParameterFigure and to EditableConnectableVariable built with the
        // integer 2. Its null editable class and null feedback factory add one more put of null
        // under the null key in feedbacks. So feedbacks.get(EditableConnectableVariable.class)
        // finds nothing written by this block.
        registerElement(Parameter.class, null,
                (e) -> new ParameterFigure(e),
                (e) -> new EditableConnectableVariable(e, 2),
                null);
        // PlainVariable passes 3. The lambda captures no state and constructs a new
        // EditableConnectableVariable on every call, so two elements never share an editable
        // through this factory. Both its figure and editable factories are non-null, so lookups
        // for PlainVariable.class in those two maps never yield null.
        registerElement(PlainVariable.class, null,
                (e) -> new PlainVariableFigure(e),
                (e) -> new EditableConnectableVariable(e, 3),
                null);
        // Shadow passes 6. Across the variable registrations the integers are 1, 4, 2, 3 and 6,
        // one per model class, so no two of these calls pass the same integer.
        // CollectionVariable's editable is an EditableVariable; the other four build
        // EditableConnectableVariable.
        registerElement(Shadow.class, null,
                (e) -> new ShadowFigure(e),
                (e) -> new EditableConnectableVariable(e, 6),
                null);
        // StockVariable builds EditableStock instead of one of the variable editables, but still
        // registers no feedback.
        registerElement(StockVariable.class, null,
                (e) -> new StockFigure(e),
                EditableStock::new,
                null);
        // GISNetwork, ConveyorNetwork, Network and the first Level registration all map to
        // EditableNetwork with ContainerFigure and NestedFeedback. They share the single
        // EditableNetwork feedback entry.
        registerElement(GISNetwork.class, EditableNetwork.class,
                (e) -> new ContainerFigure(e),
                EditableNetwork::new,
                NestedFeedback::new);
        // ConveyorNetwork writes the EditableNetwork feedback key a second time, after GISNetwork.
        // The new value is another NestedFeedback::new, so the feedback for EditableNetwork stays
        // a NestedFeedback factory. Only the editables and figures entries for
        // ConveyorNetwork.class are new here.
        registerElement(ConveyorNetwork.class, EditableNetwork.class,
                (e) -> new ContainerFigure(e),
                EditableNetwork::new,
                NestedFeedback::new);
        // In editables and figures, this Level entry lasts only until the next call replaces both
        // values under Level.class. Its put into feedbacks under EditableNetwork.class is not
        // undone by the next call, because that call writes under EditableLevel.class instead.
        registerElement(Level.class, EditableNetwork.class,
                (e) -> new ContainerFigure(e),
                EditableNetwork::new,
                NestedFeedback::new);
        // This second registration for Level must stay after the one above it. Puts replace, so
        // Level ends up with EditableLevel::new and this ContainerFigure factory in the editables
        // and figures maps. Feedback for EditableLevel gets its own entry, separate from
        // EditableNetwork's.
        registerElement(Level.class, EditableLevel.class,
                (e) -> new ContainerFigure(e),
                EditableLevel::new,
                NestedFeedback::new);
        // Network registers the same three factories as GISNetwork and ConveyorNetwork under its
        // own key. It is the last put under EditableNetwork.class in this block, so its
        // NestedFeedback::new is the value left there after initialization.
        registerElement(Network.class, EditableNetwork.class,
                (e) -> new ContainerFigure(e),
                EditableNetwork::new,
                NestedFeedback::new);
        // Railyard uses ContainerFigure and NestedFeedback like the networks but names
        // EditableRailyard. Its feedback therefore sits under its own key, and a change to the
        // EditableNetwork entry would not reach it.
        registerElement(Railyard.class, EditableRailyard.class,
                (e) -> new ContainerFigure(e),
                EditableRailyard::new,
                NestedFeedback::new);
        // RoadNetwork follows the same container pattern under EditableRoadNetwork. Within this
        // block, ContainerFigure and NestedFeedback appear only in the registrations from
        // GISNetwork through ServiceWithLine.
        registerElement(RoadNetwork.class, EditableRoadNetwork.class,
                (e) -> new ContainerFigure(e),
                EditableRoadNetwork::new,
                NestedFeedback::new);
        // ServiceWithArea and ServiceWithLine share EditableServices, so they share one feedback
        // entry and differ in nothing registered here.
        registerElement(ServiceWithArea.class, EditableServices.class,
                (e) -> new ContainerFigure(e),
                EditableServices::new,
                NestedFeedback::new);
        // ServiceWithLine repeats the put under EditableServices.class that ServiceWithArea made
        // and replaces it with another NestedFeedback::new. Swapping the order of these two calls
        // would therefore not change the feedback either service class gets.
        registerElement(ServiceWithLine.class, EditableServices.class,
                (e) -> new ContainerFigure(e),
                EditableServices::new,
                NestedFeedback::new);
        // From Crane through LevelGate, each registration names its own editable class and its own
        // figure and feedback types. Each writes a distinct feedback key, so none of these puts
        // replaces another.
        registerElement(Crane.class, EditableCrane.class,
                (e) -> new CraneFigure(e),
                EditableCrane::new,
                CraneFeedback::new);
        // Java infers T from the Class argument, here OverheadCrane, so the lambda's e is typed as
        // OverheadCrane and the OverheadCraneFigure constructor is resolved for that type. The raw
        // casts in registerElement drop that typing only once the factory is stored in the map.
        registerElement(OverheadCrane.class, EditableOverheadCrane.class,
                (e)-> new OverheadCraneFigure(e),
                EditableOverheadCrane::new,
                OverheadCraneFeedback::new);
        // OverheadCraneBridge is paired with the SingleBridge editable, figure and feedback.
        // Lookups must use OverheadCraneBridge.class as the key; EditableSingleBridge.class is
        // used only for feedback.
        registerElement(OverheadCraneBridge.class, EditableSingleBridge.class,
                (e) -> new SingleBridgeFigure(e),
                EditableSingleBridge::new,
                SingleBridgeFeedback::new);
        // R is inferred as EditableStackerCraneSystem from the second argument. The editable
        // factory must therefore return that type, and StackerCraneSystemFeedback::new must accept
        // it. A mismatch among the three types is a compile error here, not a failure at lookup
        // time.
        registerElement(StackerCraneSystem.class, EditableStackerCraneSystem.class,
                (e) -> new StackerCraneSystemFigure(e),
                EditableStackerCraneSystem::new,
                StackerCraneSystemFeedback::new);
        // Robot's three factories map one to one onto its model class. A feedback lookup for it
        // uses EditableRobot.class, while the figure and editable lookups use Robot.class.
        registerElement(Robot.class, EditableRobot.class,
                (e) -> new RobotFigure(e),
                EditableRobot::new,
                RobotFeedback::new);
        // NetworkPort's entries have no link to the EditableNetwork entries above. Keys are Class
        // objects compared by identity, so a shared word in two class names has no effect on which
        // entry a lookup finds.
        registerElement(NetworkPort.class, EditableNetworkPort.class,
                (e) -> new NetworkPortFigure(e),
                EditableNetworkPort::new,
                NetworkPortFeedback::new);
        // LevelGate is likewise separate from Level. Its feedback sits under
        // EditableLevelGate.class, and neither Level registration writes LevelGate.class into
        // editables or figures.
        registerElement(LevelGate.class, EditableLevelGate.class,
                (e) -> new LevelGateFigure(e),
                EditableLevelGate::new,
                LevelGateFeedback::new);
        // The controls from Button to ProgressBar all name EditableControl as their editable
        // class. Feedback therefore lives in one EditableControl entry, written nine times with
        // ControlFeedback::new. The controls differ by figure, and Slider and ProgressBar also
        // differ by editable.
        registerElement(Button.class, EditableControl.class,
                (e) -> new ButtonFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // CheckBox contributes only CheckBoxFigure of its own. Its editable factory builds a plain
        // EditableControl, and its feedback put repeats ControlFeedback::new under
        // EditableControl.class.
        registerElement(CheckBox.class, EditableControl.class,
                (e) -> new CheckBoxFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // ComboBox follows the same pattern. Every control writes the same feedback key, so the
        // value stored after the block is the one from ProgressBar, the last control registered.
        registerElement(ComboBox.class, EditableControl.class,
                (e) -> new ComboBoxFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // Changing the feedback factory passed for EditBox alone would have no lasting effect. The
        // later registrations from FileChooser to ProgressBar write EditableControl.class again,
        // and the last put wins.
        registerElement(EditBox.class, EditableControl.class,
                (e) -> new EditBoxFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // FileChooser differs from the other controls only by FileChooserFigure. Removing this
        // call would drop FileChooser.class from editables and figures but leave the shared
        // EditableControl feedback entry in place.
        registerElement(FileChooser.class, EditableControl.class,
                (e) -> new FileChooserFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // A lookup with ListBox.class yields the ListBoxFigure and EditableControl factories.
        // Feedback for the built editable is found under EditableControl.class, the same entry
        // every control uses.
        registerElement(ListBox.class, EditableControl.class,
                (e) -> new ListBoxFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // RadioButtons is the last control that builds a plain EditableControl. Slider and
        // ProgressBar below build other editable types while passing the same EditableControl
        // class argument.
        registerElement(RadioButtons.class, EditableControl.class,
                (e) -> new RadioButtonsFigure(e),
                EditableControl::new,
                ControlFeedback::new);
        // The editable class given here is EditableControl, yet the factory builds EditableSlider.
        // This compiles only because R is fixed to EditableControl by the second argument, so
        // EditableSlider must be assignable to it. The feedback entry written here is keyed by
        // EditableControl.class, not EditableSlider.class.
        registerElement(Slider.class, EditableControl.class,
                (e) -> new SliderFigure(e),
                EditableSlider::new,
                ControlFeedback::new);
        // Same arrangement as Slider: EditableProgressBar is built, but feedback is recorded under
        // EditableControl.class.
        registerElement(ProgressBar.class, EditableControl.class,
                (e) -> new ProgressBarFigure(e),
                EditableProgressBar::new,
                ControlFeedback::new);
        // Function and RouteProvider both use the generic ModelElementFigure, told apart only by
        // the letter and pattern constants passed in. Their editable classes differ, so each gets
        // its own ModelElementFeedback entry.
        registerElement(Function.class, EditableFunction.class,
                (e) -> new ModelElementFigure<>(e, FigureConstants.FUNCTION_LETTER, FigurePatterns.FUNCTION),
                EditableFunction::new,
                ModelElementFeedback::new);
        // RouteProvider's figure passes ROUTE_PROVIDER_LETTER and FigurePatterns.ROUTE_PROVIDER,
        // the counterparts of Function's constants. FigureConstants and FigurePatterns are used
        // with no import or qualifier, so they resolve to types in this class's own package.
        registerElement(RouteProvider.class, EditableRouteProvider.class,
                (e) -> new ModelElementFigure<>(e, FigureConstants.ROUTE_PROVIDER_LETTER, FigurePatterns.ROUTE_PROVIDER),
                EditableRouteProvider::new,
                ModelElementFeedback::new);
        // The four analysis data classes share EditableAnalysisElement and one
        // AnalysisDataFeedback entry. They differ only in the integer passed to DataElementFigure,
        // which is distinct for each of the four.
        registerElement(DataSet.class, EditableAnalysisElement.class,
                (e) -> new DataElementFigure(e, 1),
                EditableAnalysisElement::new,
                AnalysisDataFeedback::new);
        // Histogram2DData passes 4 to DataElementFigure. Changing the editable factory in one of
        // the four data calls affects only that model class, while the feedback entry under
        // EditableAnalysisElement.class is shared by all four.
        registerElement(Histogram2DData.class, EditableAnalysisElement.class,
                (e) -> new DataElementFigure(e, 4),
                EditableAnalysisElement::new,
                AnalysisDataFeedback::new);
        // HistogramData passes 3. Each put under EditableAnalysisElement.class rewrites the
        // feedback value with another AnalysisDataFeedback::new. The entry that remains comes from
        // Statistics, the last of the four.
        registerElement(HistogramData.class, EditableAnalysisElement.class,
                (e) -> new DataElementFigure(e, 3),
                EditableAnalysisElement::new,
                AnalysisDataFeedback::new);
        // Statistics passes 2. That completes the four distinct values 1, 4, 3 and 2 used by
        // DataSet, Histogram2DData, HistogramData and Statistics in that order.
        registerElement(Statistics.class, EditableAnalysisElement.class,
                (e) -> new DataElementFigure(e, 2),
                EditableAnalysisElement::new,
                AnalysisDataFeedback::new);
        // The nine chart classes from Histogram to TimeStackChart share EditableChart and one
        // ChartFeedback entry. Only the figure tells them apart.
        registerElement(Histogram.class, EditableChart.class,
                (e) -> new HistogramFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // Histogram2D gets its own key even if it is related by inheritance to Histogram, because
        // lookups match the exact Class. Each chart class needs its own call here.
        registerElement(Histogram2D.class, EditableChart.class,
                (e) -> new Histogram2DFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // BarChart writes EditableChart.class again. After the block, the ChartFeedback factory
        // stored there is the one from TimeStackChart, the last chart registration.
        registerElement(BarChart.class, EditableChart.class,
                (e) -> new BarChartFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // PieChart gets a plain EditableChart, the same editable type as every other chart.
        // PieChartFigure is the only factory here that depends on the chart type.
        registerElement(PieChart.class, EditableChart.class,
                (e) -> new PieChartFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // Plot and the later TimePlot use separate figure classes, PlotFigure and TimePlotFigure,
        // under separate keys. An element of one never gets the other's figure from these maps.
        registerElement(Plot.class, EditableChart.class,
                (e) -> new PlotFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // StackChart and TimeStackChart are paired the same way, with StackChartFigure and
        // TimeStackChartFigure, and otherwise share the chart editable and feedback.
        registerElement(StackChart.class, EditableChart.class,
                (e) -> new StackChartFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // TimeColorChart shows the pattern for a chart type: a figure factory and a key of its
        // own, with the shared EditableChart factory and the shared ChartFeedback entry.
        registerElement(TimeColorChart.class, EditableChart.class,
                (e) -> new TimeColorChartFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // TimePlot is drawn by TimePlotFigure, and its editable and feedback are the shared chart
        // ones. Lookups must use TimePlot.class, not Plot.class.
        registerElement(TimePlot.class, EditableChart.class,
                (e) -> new TimePlotFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // TimeStackChart is the last put under EditableChart.class. Its ChartFeedback::new is
        // therefore the stored feedback factory for all nine chart classes.
        registerElement(TimeStackChart.class, EditableChart.class,
                (e) -> new TimeStackChartFigure(e),
                EditableChart::new,
                ChartFeedback::new);
        // ActionChart is drawn with BeginFigure and uses BeginFeedback. Return, further down, is
        // drawn with EndFigure and uses EndFeedback.
        registerElement(ActionChart.class, EditableActionChart.class,
                (e) -> new BeginFigure(e),
                EditableActionChart::new,
                BeginFeedback::new);
        // AgentLink pairs a figure from the presentation figures package with an editable and a
        // feedback from the model packages. The maps tie them by class alone, so where each class
        // lives has no effect on lookup.
        registerElement(AgentLink.class, EditableAgentLink.class,
                (e) -> new AgentLinkFigure(e),
                EditableAgentLink::new,
                AgentLinkFeedback::new);
        // Arc maps one to one under Arc.class and EditableArc.class. Each of its three factories
        // is given only the element or editable passed in and nothing else.
        registerElement(Arc.class, EditableArc.class,
                (e) -> new ArcFigure(e),
                EditableArc::new,
                ArcFeedback::new);
        // Attractor's editable, figure and feedback all come from the markup packages and are
        // matched by name here, each under its own key.
        registerElement(Attractor.class, EditableAttractor.class,
                (e) -> new AttractorFigure(e),
                EditableAttractor::new,
                AttractorFeedback::new);
        // Branch is one of the statechart elements registered here, together with EntryPoint,
        // FinalState, HistoryState, InitialStatePointer, State and Transition. Of these, only
        // EntryPoint and InitialStatePointer share an editable class.
        registerElement(Branch.class, EditableBranch.class,
                (e) -> new BranchFigure(e),
                EditableBranch::new,
                BranchFeedback::new);
        // Break, like Code, Decision and LocalVariable, has a feedback type of its own in the
        // action feedback package. Among the action elements, only the three loops share a
        // feedback entry.
        registerElement(Break.class, EditableBreak.class,
                (e) -> new BreakFigure(e),
                EditableBreak::new,
                BreakFeedback::new);
        // BusStop, LaneConnector, ParkingLot, RoadJunction and RoadStopline each get their own
        // feedback type. Road and RoadNetwork use the shared ConnectableSegmentsFeedback and
        // NestedFeedback instead.
        registerElement(BusStop.class, EditableBusStop.class,
                (e) -> new BusStopFigure(e),
                EditableBusStop::new,
                BusStopFeedback::new);
        // CADDrawing is keyed by the shapes class of that name, and its editable, figure and
        // feedback come from the presentation packages. No other registration names
        // EditableCADDrawing.
        registerElement(CADDrawing.class, EditableCADDrawing.class,
                (e) -> new CADDrawingFigure(e),
                EditableCADDrawing::new,
                CADDrawingFeedback::new);
        // Canvas maps one to one. Its feedback lookup uses EditableCanvas.class, and its figure
        // and editable lookups use Canvas.class from the shapes package.
        registerElement(Canvas.class, EditableCanvas.class,
                (e) -> new CanvasFigure(e),
                EditableCanvas::new,
                CanvasFeedback::new);
        // Camera3D's editable, figure and feedback all come from the 3D packages, as do Light3D's
        // and Object3D's below. Window3D and RoundRectangle mix 3D and plain presentation
        // packages.
        registerElement(Camera3D.class, EditableCamera3D.class,
                (e) -> new Camera3DFigure(e),
                EditableCamera3D::new,
                Camera3DFeedback::new);
        // CausalLoop's editable comes from the sd package, while its figure and feedback come from
        // the model packages. Flow is split the same way, and StockVariable takes its editable
        // from sd and its figure from model.
        registerElement(CausalLoop.class, EditableCausalLoop.class,
                (e) -> new CausalLoopFigure(e),
                EditableCausalLoop::new,
                CausalLoopFeedback::new);
        // Code has CodeFigure and CodeFeedback of its own. Feedback lookups use
        // EditableCode.class, which no other call names.
        registerElement(Code.class, EditableCode.class,
                (e) -> new CodeFigure(e),
                EditableCode::new,
                CodeFeedback::new);
        // ConveyorSimpleStation is the key for EditableStation, StationFigure and StationFeedback.
        // No model class named Station is registered in this block, so lookups must use
        // ConveyorSimpleStation.class.
        registerElement(ConveyorSimpleStation.class, EditableStation.class,
                (e) -> new StationFigure(e),
                EditableStation::new,
                StationFeedback::new);
        // PositionOnConveyor and RailStopline both use the generic PositionOnSegmentsFigure and
        // PositionOnSegmentsFeedback. They do so under different editable classes, so each has its
        // own feedback entry.
        registerElement(PositionOnConveyor.class, EditablePositionOnConveyor.class,
                (e) -> new PositionOnSegmentsFigure<>(e),
                EditablePositionOnConveyor::new,
                PositionOnSegmentsFeedback::new);
        // Turntable is the first of three registrations that use TurntableFeedback::new, each
        // under a different editable class, so the three feedback entries are stored separately.
        registerElement(Turntable.class, EditableTurntable.class,
                (e) -> new TurntableFigure(e),
                EditableTurntable::new,
                TurntableFeedback::new);
        // TurnStation and TransferTable reuse TurntableFeedback under their own editable classes.
        // Changing one of these three feedback factories does not affect the others.
        registerElement(TurnStation.class, EditableTurnStation.class,
                (e) -> new TurnStationFigure(e),
                EditableTurnStation::new,
                TurntableFeedback::new);
        // Here TurntableFeedback::new must accept EditableTransferTable, as above it must accept
        // EditableTurntable and EditableTurnStation. The compiler checks each call against its own
        // inferred R.
        registerElement(TransferTable.class, EditableTransferTable.class,
                (e) -> new TransferTableFigure(e),
                EditableTransferTable::new,
                TurntableFeedback::new);
        // CustomStation has its own editable, figure and feedback. These are separate from the
        // EditableStation entry that ConveyorSimpleStation uses.
        registerElement(CustomStation.class, EditableCustomStation.class,
                (e) -> new CustomStationFigure(e),
                EditableCustomStation::new,
                CustomStationFeedback::new);
        // ConveyorPointNode is separate from PointNode further down. The keys differ, and so do
        // the feedback types, ConveyorPointNodeFeedback and PointNodeFeedback.
        registerElement(ConveyorPointNode.class, EditableConveyorPointNode.class,
                (e) -> new ConveyorPointNodeFigure(e),
                EditableConveyorPointNode::new,
                ConveyorPointNodeFeedback::new);
        // Lift maps one to one within the material handling group. Its feedback is under
        // EditableLift.class and is written only by this call.
        registerElement(Lift.class, EditableLift.class,
                (e) -> new LiftFigure(e),
                EditableLift::new,
                LiftFeedback::new);
        // ConveyorSpur is the key for the ConveyorSplit editable, figure and feedback. Lookups
        // must use ConveyorSpur.class, because no class named ConveyorSplit is a key in editables
        // or figures.
        registerElement(ConveyorSpur.class, EditableConveyorSplit.class,
                (e) -> new ConveyorSplitFigure(e),
                EditableConveyorSplit::new,
                ConveyorSplitFeedback::new);
        // Connector, Link and Flow are the connection types registered here. Each has its own
        // editable, figure and feedback, so changing one leaves the other two alone.
        registerElement(Connector.class, EditableConnector.class,
                (e) -> new ConnectorFigure(e),
                EditableConnector::new,
                ConnectorFeedback::new);
        // ContainerLink uses ContainerLinkFigure. That is a different figure class from the
        // ContainerFigure shared by the network and service registrations.
        registerElement(ContainerLink.class, EditableContainerLink.class,
                (e) -> new ContainerLinkFigure(e),
                EditableContainerLink::new,
                ContainerLinkFeedback::new);
        // Curve maps one to one, like Line and Polyline below. Each line shape has a distinct
        // editable and feedback type.
        registerElement(Curve.class, EditableCurve.class,
                (e) -> new CurveFigure(e),
                EditableCurve::new,
                CurveFeedback::new);
        // CustomDistribution and TableFunction have dedicated figures but reuse the generic
        // ModelElementFeedback, each under its own editable class.
        registerElement(CustomDistribution.class, EditableCustomDistribution.class,
                (e) -> new CustomDistributionFigure(e),
                EditableCustomDistribution::new,
                ModelElementFeedback::new);
        // Database is one of the connectivity elements, with ExcelFile, Insert, KeyValueTable,
        // Query, TextFile and Update. Each has its own editable, figure and feedback types, so
        // none of their feedback puts collide.
        registerElement(Database.class, EditableDatabase.class,
                (e) -> new DatabaseFigure(e),
                EditableDatabase::new,
                DatabaseFeedback::new);
        // Decision maps one to one in the action group. Its feedback entry under
        // EditableDecision.class is written only here.
        registerElement(Decision.class, EditableDecision.class,
                (e) -> new DecisionFigure(e),
                EditableDecision::new,
                DecisionFeedback::new);
        // DensityMap maps one to one among the pedestrian markup elements. Its key in editables
        // and figures is DensityMap.class from the pedestrian package.
        registerElement(DensityMap.class, EditableDensityMap.class,
                (e) -> new DensityMapFigure(e),
                EditableDensityMap::new,
                DensityMapFeedback::new);
        // DoWhileLoop, ForLoop and WhileLoop share EditableLoop and one LoopFeedback entry. They
        // differ only by figure.
        registerElement(DoWhileLoop.class, EditableLoop.class,
                (e) -> new DoWhileFigure(e),
                EditableLoop::new,
                LoopFeedback::new);
        // DynamicEvent and Event use EventFeedback under different editable classes, so they are
        // two separate entries.
        registerElement(DynamicEvent.class, EditableDynamicEvent.class,
                (e) -> new DynamicEventFigure(e),
                EditableDynamicEvent::new,
                EventFeedback::new);
        // EmbeddedObject and EntityEmbeddedObject get identical factories but separate
        // registrations, because keys are matched by exact class.
        registerElement(EmbeddedObject.class, EditableEO.class,
                (e) -> new EmbeddedObjectFigure(e),
                EditableEO::new,
                EOFeedback::new);
        // EmbeddedObjectPresentation names EditableEOPresentation, not EditableEO. Its
        // EOPresentationFeedback entry is therefore separate from the EOFeedback entry shared by
        // the two embedded object classes.
        registerElement(EmbeddedObjectPresentation.class, EditableEOPresentation.class,
                (e) -> new EmbeddedObjectPresentationFigure(e),
                EditableEOPresentation::new,
                EOPresentationFeedback::new);
        // EntityEmbeddedObject writes EditableEO.class again with EOFeedback::new. The feedback
        // for both embedded object classes stays the same factory type after this call.
        registerElement(EntityEmbeddedObject.class, EditableEO.class,
                (e) -> new EmbeddedObjectFigure(e),
                EditableEO::new,
                EOFeedback::new);
        // EntryPoint and InitialStatePointer share EditableStatePointer, StatePointerFigure and a
        // single StatePointerFeedback entry.
        registerElement(EntryPoint.class, EditableStatePointer.class,
                (e) -> new StatePointerFigure(e),
                EditableStatePointer::new,
                StatePointerFeedback::new);
        // Escalator maps to the single-escalator editable, figure and feedback, while
        // EscalatorGroup below maps to EditableEscalator. Because the names cross over, each must
        // be looked up by its own model class.
        registerElement(Escalator.class, EditableSingleEscalator.class,
                (e) -> new SingleEscalatorFigure(e),
                EditableSingleEscalator::new,
                SingleEscalatorFeedback::new);
        // The EditableEscalator feedback key is written only by this EscalatorGroup call.
        // EscalatorFigure and EscalatorFeedback belong to the group, not to Escalator.
        registerElement(EscalatorGroup.class, EditableEscalator.class,
                (e) -> new EscalatorFigure(e),
                EditableEscalator::new,
                EscalatorFeedback::new);
        // Event reuses EventFeedback under EditableEvent. That entry is separate from
        // DynamicEvent's entry under EditableDynamicEvent.
        registerElement(Event.class, EditableEvent.class,
                (e) -> new EventFigure(e),
                EditableEvent::new,
                EventFeedback::new);
        // ExcelFile maps one to one in the connectivity group. Its model class, figure and
        // feedback are in the connectivity packages, and its editable is in the model package.
        registerElement(ExcelFile.class, EditableExcelFile.class,
                (e) -> new ExcelFileFigure(e),
                EditableExcelFile::new,
                ExcelFileFeedback::new);
        // FakeAgent registers no figure factory. The figures map holds null for it, while it still
        // gets an editable and feedback.
        registerElement(FakeAgent.class, EditableFakeAgent.class,
                null,
                EditableFakeAgent::new,
                ModelElementFeedback::new);
        // FinalState maps one to one among the statechart elements. Feedback lookups use
        // EditableFinalState.class.
        registerElement(FinalState.class, EditableFinalState.class,
                (e) -> new FinalStateFigure(e),
                EditableFinalState::new,
                FinalStateFeedback::new);
        // Flow takes its editable from the sd package and its FlowFigure and FlowFeedback from the
        // model packages. Keys are FlowFigure's model class Flow and EditableFlow.
        registerElement(Flow.class, EditableFlow.class,
                (e) -> new FlowFigure(e),
                EditableFlow::new,
                FlowFeedback::new);
        // FlowStatistics is unrelated to Flow in these maps despite the name. It has its own keys
        // and its own pedestrian figure and feedback types.
        registerElement(FlowStatistics.class, EditableFlowStatistics.class,
                (e) -> new FlowStatisticsFigure(e),
                EditableFlowStatistics::new,
                FlowStatisticsFeedback::new);
        // ForLoop makes the second put under EditableLoop.class. WhileLoop writes that key last,
        // so the stored LoopFeedback factory comes from that call.
        registerElement(ForLoop.class, EditableLoop.class,
                (e) -> new ForFigure(e),
                EditableLoop::new,
                LoopFeedback::new);
        // Frame's editable and feedback come from the top-level editable and feedbacks packages,
        // and its figure from the presentation figures package.
        registerElement(Frame.class, EditableFrame.class,
                (e) -> new FrameFigure(e),
                EditableFrame::new,
                FrameFeedback::new);
        // LaneConnector maps one to one among the road elements. Its feedback key,
        // EditableLaneConnector.class, is written only here.
        registerElement(LaneConnector.class, EditableLaneConnector.class,
                (e) -> new LaneConnectorFigure(e),
                EditableLaneConnector::new,
                LaneConnectorFeedback::new);
        // Road, Path, RailTrack and Conveyor use ConnectableSegmentsFeedback. BulkConveyorBelt,
        // QueueLine and Wall below use SegmentsFeedback instead.
        registerElement(Road.class, EditableRoad.class,
                (e) -> new RoadFigure(e),
                EditableRoad::new,
                ConnectableSegmentsFeedback::new);
        // Path shares ConnectableSegmentsFeedback with Road, but under EditablePath.class. The two
        // feedback entries are independent.
        registerElement(Path.class, EditablePath.class,
                (e) -> new PathFigure(e),
                EditablePath::new,
                ConnectableSegmentsFeedback::new);
        // RailTrack reuses PathFigure, the same figure as Path, but has its own editable class.
        registerElement(RailTrack.class, EditableRailTrack.class,
                (e) -> new PathFigure(e),
                EditableRailTrack::new,
                ConnectableSegmentsFeedback::new);
        // Conveyor is the last of the four ConnectableSegmentsFeedback users. ConveyorFigure is
        // its own figure, unlike RailTrack, which reuses PathFigure.
        registerElement(Conveyor.class, EditableConveyor.class,
                (e) -> new ConveyorFigure(e),
                EditableConveyor::new,
                ConnectableSegmentsFeedback::new);
        // BulkConveyorBelt, QueueLine and Wall each map to SegmentsFeedback under their own
        // editable classes.
        registerElement(BulkConveyorBelt.class, EditableFluidConveyor.class,
                (e) -> new FluidConveyorFigure(e),
                EditableFluidConveyor::new,
                SegmentsFeedback::new);
        // QueueLine uses SegmentsFeedback under EditableQueueLine.class. QueueSerpentine later
        // gets its own QueueSerpentineFeedback type.
        registerElement(QueueLine.class, EditableQueueLine.class,
                (e) -> new QueueLineFigure(e),
                EditableQueueLine::new,
                SegmentsFeedback::new);
        // Wall uses the shared SegmentsFeedback, while OvalWall and RectangleWall each have their
        // own feedback types.
        registerElement(Wall.class, EditableWall.class,
                (e) -> new WallFigure(e),
                EditableWall::new,
                SegmentsFeedback::new);
        // GISMap's model class comes from the shapes package rather than the gis markup package
        // used by GISPoint, GISRegion and GISRoute. The key is GISMap.class either way.
        registerElement(GISMap.class, EditableGISMap.class,
                (e) -> new GISMapFigure(e),
                EditableGISMap::new,
                GISMapFeedback::new);
        // GISPoint maps one to one. Its editable, figure and feedback come from the gis
        // subpackages.
        registerElement(GISPoint.class, EditableGISPoint.class,
                (e) -> new GISPointFigure(e),
                EditableGISPoint::new,
                GISPointFeedback::new);
        // GISRegion maps one to one. Feedback lookups use EditableGISRegion.class.
        registerElement(GISRegion.class, EditableGISRegion.class,
                (e) -> new GISRegionFigure(e),
                EditableGISRegion::new,
                GISRegionFeedback::new);
        // GISRoute maps one to one and is the last of the gis registrations in this block.
        registerElement(GISRoute.class, EditableGISRoute.class,
                (e) -> new GISRouteFigure(e),
                EditableGISRoute::new,
                GISRouteFeedback::new);
        // Group maps one to one. Its model class is in the shapes package, and its editable,
        // figure and feedback in the presentation packages.
        registerElement(Group.class, EditableGroup.class,
                (e) -> new GroupFigure(e),
                EditableGroup::new,
                GroupFeedback::new);
        // HistoryState maps one to one among the statechart elements. Its key is separate from
        // State's and FinalState's.
        registerElement(HistoryState.class, EditableHistoryState.class,
                (e) -> new HistoryStateFigure(e),
                EditableHistoryState::new,
                HistoryStateFeedback::new);
        // Image maps one to one. Feedback lookups use EditableImage.class.
        registerElement(Image.class, EditableImage.class,
                (e) -> new ImageFigure(e),
                EditableImage::new,
                ImageFeedback::new);
        // InitialStatePointer writes EditableStatePointer.class a second time with
        // StatePointerFeedback::new, after EntryPoint. Its figure factory also builds
        // StatePointerFigure.
        registerElement(InitialStatePointer.class, EditableStatePointer.class,
                (e) -> new StatePointerFigure(e),
                EditableStatePointer::new,
                StatePointerFeedback::new);
        // Insert maps one to one in the connectivity group. Its model class is Insert from the
        // connectivity package.
        registerElement(Insert.class, EditableInsert.class,
                (e) -> new InsertFigure(e),
                EditableInsert::new,
                InsertFeedback::new);
        // KeyValueTable maps one to one. Its editable is in the model package, while its figure
        // and feedback are in the connectivity packages.
        registerElement(KeyValueTable.class, EditableKeyValueTable.class,
                (e) -> new KeyValueTableFigure(e),
                EditableKeyValueTable::new,
                KeyValueTableFeedback::new);
        // Label has no editable factory, so editables.get(Label.class) returns null. A feedback
        // factory is still registered under EditableLabel.class, even though no registration in
        // this table creates an EditableLabel.
        registerElement(Label.class, EditableLabel.class,
                (e) -> new LabelFigure(e),
                null,
                LabelFeedback::new);
        // Light3D's editable, figure and feedback all come from the 3D packages. Its key is
        // Light3D.class from the shapes package.
        registerElement(Light3D.class, EditableLight3D.class,
                (e) -> new Light3DFigure(e),
                EditableLight3D::new,
                Light3DFeedback::new);
        // Line maps one to one. The model class is the shapes.lines Line, not any other class with
        // that simple name.
        registerElement(Line.class, EditableLine.class,
                (e) -> new LineFigure(e),
                EditableLine::new,
                LineFeedback::new);
        // Link, a connection type, maps one to one. Feedback lookups use EditableLink.class.
        registerElement(Link.class, EditableLink.class,
                (e) -> new LinkFigure(e),
                EditableLink::new,
                LinkFeedback::new);
        // LocalVariable has its own editable and LocalVariableFeedback. This differs from the
        // variable types at the top of the block, which register no feedback.
        registerElement(LocalVariable.class, EditableLocalVariable.class,
                (e) -> new LocalVariableFigure(e),
                EditableLocalVariable::new,
                LocalVariableFeedback::new);
        // Object3D's editable, figure and feedback all come from the 3D packages.
        registerElement(Object3D.class, EditableObject3D.class,
                (e) -> new Object3DFigure(e),
                EditableObject3D::new,
                Object3DFeedback::new);
        // Output's model class comes from the cloud package, while its editable, figure and
        // feedback come from the output packages.
        registerElement(Output.class, EditableOutput.class,
                (e) -> new OutputFigure(e),
                EditableOutput::new,
                OutputFeedback::new);
        // Oval maps one to one. It is separate from OvalWall, which has its own pedestrian types.
        registerElement(Oval.class, EditableOval.class,
                (e) -> new OvalFigure(e),
                EditableOval::new,
                OvalFeedback::new);
        // OvalWall has a dedicated OvalWallFeedback rather than the SegmentsFeedback used by Wall.
        registerElement(OvalWall.class, EditableOvalWall.class,
                (e) -> new OvalWallFigure(e),
                EditableOvalWall::new,
                OvalWallFeedback::new);
        // ParkingLot maps one to one among the road elements. Its feedback is under
        // EditableParkingLot.class.
        registerElement(ParkingLot.class, EditableParkingLot.class,
                (e) -> new ParkingLotFigure(e),
                EditableParkingLot::new,
                ParkingLotFeedback::new);
        // Pathway is a separate key from Path. It gets PathwayFigure and PathwayFeedback rather
        // than the PathFigure and segment feedback types.
        registerElement(Pathway.class, EditablePathway.class,
                (e) -> new PathwayFigure(e),
                EditablePathway::new,
                PathwayFeedback::new);
        // Pipe is the key for the FluidPipeline editable, figure and feedback. Lookups must use
        // Pipe.class.
        registerElement(Pipe.class, EditableFluidPipeline.class,
                (e) -> new FluidPipelineFigure(e),
                EditableFluidPipeline::new,
                FluidPipelineFeedback::new);
        // PointNode maps one to one. It is separate from ConveyorPointNode's entries above.
        registerElement(PointNode.class, EditablePointNode.class,
                (e) -> new PointNodeFigure(e),
                EditablePointNode::new,
                PointNodeFeedback::new);
        // PolygonNode's feedback type is PolygoneNodeFeedback, spelled differently from the
        // figure. It is stored under EditablePolygonNode.class.
        registerElement(PolygonNode.class, EditablePolygonNode.class,
                (e) -> new PolygonNodeFigure(e),
                EditablePolygonNode::new,
                PolygoneNodeFeedback::new);
        // Polyline maps one to one. The model class is the shapes.lines Polyline.
        registerElement(Polyline.class, EditablePolyline.class,
                (e) -> new PolylineFigure(e),
                EditablePolyline::new,
                PolylineFeedback::new);
        // Port's model class comes from the ports package. Its editable, figure and feedback come
        // from the model packages.
        registerElement(Port.class, EditablePort.class,
                (e) -> new PortFigure(e),
                EditablePort::new,
                PortFeedback::new);
        // Query maps one to one in the connectivity group. Its feedback entry is separate from
        // Insert's and Update's.
        registerElement(Query.class, EditableQuery.class,
                (e) -> new QueryFigure(e),
                EditableQuery::new,
                QueryFeedback::new);
        // QueueSerpentine has its own feedback type, unlike QueueLine, which uses
        // SegmentsFeedback.
        registerElement(QueueSerpentine.class, EditableQueueSerpentine.class,
                (e) -> new QueueSerpentineFigure(e),
                EditableQueueSerpentine::new,
                QueueSerpentineFeedback::new);
        // RailStopline shares the generic position figure and feedback with PositionOnConveyor,
        // under EditableRailStopline.
        registerElement(RailStopline.class, EditableRailStopline.class,
                (e) -> new PositionOnSegmentsFigure<>(e),
                EditableRailStopline::new,
                PositionOnSegmentsFeedback::new);
        // RailroadSwitch maps one to one among the rail elements. RailTrack and RailStopline use
        // generic figure or feedback types instead.
        registerElement(RailroadSwitch.class, EditableRailroadSwitch.class,
                (e) -> new RailroadSwitchFigure(e),
                EditableRailroadSwitch::new,
                RailroadSwitchFeedback::new);
        // Rectangle maps one to one. It is separate from RectangleNode and RectangleWall, which
        // have their own types.
        registerElement(Rectangle.class, EditableRectangle.class,
                (e) -> new RectangleFigure(e),
                EditableRectangle::new,
                RectangleFeedback::new);
        // RectangleNode maps one to one among the markup nodes. Its feedback is under
        // EditableRectangleNode.class.
        registerElement(RectangleNode.class, EditableRectangleNode.class,
                (e) -> new RectangleNodeFigure(e),
                EditableRectangleNode::new,
                RectangleNodeFeedback::new);
        // RectangleWall has a dedicated RectangleWallFeedback rather than the SegmentsFeedback
        // used by Wall.
        registerElement(RectangleWall.class, EditableRectangleWall.class,
                (e) -> new RectangleWallFigure(e),
                EditableRectangleWall::new,
                RectangleWallFeedback::new);
        // Return is drawn with EndFigure, the counterpart of the BeginFigure used for ActionChart.
        registerElement(Return.class, EditableReturn.class,
                (e) -> new EndFigure(e),
                EditableReturn::new,
                EndFeedback::new);
        // RoadJunction maps one to one among the road elements. Its key is separate from Road's.
        registerElement(RoadJunction.class, EditableRoadJunction.class,
                (e) -> new RoadJunctionFigure(e),
                EditableRoadJunction::new,
                RoadJunctionFeedback::new);
        // RoadStopline has dedicated RoadStoplineFigure and RoadStoplineFeedback types.
        // RailStopline, by contrast, uses the generic position figure and feedback.
        registerElement(RoadStopline.class, EditableRoadStopline.class,
                (e) -> new RoadStoplineFigure(e),
                EditableRoadStopline::new,
                RoadStoplineFeedback::new);
        // RoundRectangle takes its editable from the presentation3d package and its figure and
        // feedback from the presentation packages.
        registerElement(RoundRectangle.class, EditableRoundRectangle.class,
                (e) -> new RoundRectangleFigure(e),
                EditableRoundRectangle::new,
                RoundRectangleFeedback::new);
        // Scale maps one to one among the markup elements. Feedback lookups use
        // EditableScale.class.
        registerElement(Scale.class, EditableScale.class,
                (e) -> new ScaleFigure(e),
                EditableScale::new,
                ScaleFeedback::new);
        // Schedule's model class comes from the schedule package, and its editable, figure and
        // feedback from the model packages.
        registerElement(Schedule.class, EditableSchedule.class,
                (e) -> new ScheduleFigure(e),
                EditableSchedule::new,
                ScheduleFeedback::new);
        // ServiceLine is separate from ServiceWithLine. It has its own editable and feedback types
        // rather than the shared EditableServices entry.
        registerElement(ServiceLine.class, EditableServiceLine.class,
                (e) -> new ServiceLineFigure(e),
                EditableServiceLine::new,
                ServiceLineFeedback::new);
        // ServicePoint maps one to one among the pedestrian elements. Its feedback is under
        // EditableServicePoint.class.
        registerElement(ServicePoint.class, EditableServicePoint.class,
                (e) -> new ServicePointFigure(e),
                EditableServicePoint::new,
                ServicePointFeedback::new);
        // Slope maps one to one among the pedestrian elements. Its model class comes from the
        // markup package.
        registerElement(Slope.class, EditableSlope.class,
                (e) -> new SlopeFigure(e),
                EditableSlope::new,
                SlopeFeedback::new);
        // State maps one to one among the statechart elements. Its key is separate from the
        // pointer, branch, history and final state keys.
        registerElement(State.class, EditableState.class,
                (e) -> new StateFigure(e),
                EditableState::new,
                StateFeedback::new);
        // Storage maps one to one among the markup elements. It is separate from StorageTank
        // below.
        registerElement(Storage.class, EditableStorage.class,
                (e) -> new StorageFigure(e),
                EditableStorage::new,
                StorageFeedback::new);
        // StorageTank is the key for the FluidTank editable, figure and feedback. Lookups must use
        // StorageTank.class.
        registerElement(StorageTank.class, EditableFluidTank.class,
                (e) -> new FluidTankFigure(e),
                EditableFluidTank::new,
                FluidTankFeedback::new);
        // TableFunction uses ModelElementFeedback, like Function, RouteProvider,
        // CustomDistribution and FakeAgent, each under its own editable class.
        registerElement(TableFunction.class, EditableTableFunction.class,
                (e) -> new TableFunctionFigure(e),
                EditableTableFunction::new,
                ModelElementFeedback::new);
        // TargetLine maps one to one among the pedestrian elements. Feedback lookups use
        // EditableTargetLine.class.
        registerElement(TargetLine.class, EditableTargetLine.class,
                (e) -> new TargetLineFigure(e),
                EditableTargetLine::new,
                TargetLineFeedback::new);
        // Text maps one to one. Its model class is from the shapes package.
        registerElement(Text.class, EditableText.class,
                (e) -> new TextFigure(e),
                EditableText::new,
                TextFeedback::new);
        // TextFile maps one to one in the connectivity group. Its editable is in the model
        // package.
        registerElement(TextFile.class, EditableTextFile.class,
                (e) -> new TextFileFigure(e),
                EditableTextFile::new,
                TextFileFeedback::new);
        // TrafficLight takes its editable from the model package and its figure and feedback from
        // the road markup packages.
        registerElement(TrafficLight.class, EditableTrafficLight.class,
                (e) -> new TrafficLightFigure(e),
                EditableTrafficLight::new,
                TrafficLightFeedback::new);
        // Transition maps one to one among the statechart elements. Its feedback is under
        // EditableTransition.class.
        registerElement(Transition.class, EditableTransition.class,
                (e) -> new TransitionFigure(e),
                EditableTransition::new,
                TransitionFeedback::new);
        // Update maps one to one in the connectivity group. Its feedback entry is written only
        // here.
        registerElement(Update.class, EditableUpdate.class,
                (e) -> new UpdateFigure(e),
                EditableUpdate::new,
                UpdateFeedback::new);
        // ViewArea maps one to one. Its model class is from the shapes package.
        registerElement(ViewArea.class, EditableViewArea.class,
                (e) -> new ViewAreaFigure(e),
                EditableViewArea::new,
                ViewAreaFeedback::new);
        // WhileLoop makes the last put under EditableLoop.class. Its LoopFeedback::new is the
        // stored feedback factory for all three loop classes.
        registerElement(WhileLoop.class, EditableLoop.class,
                (e) -> new WhileFigure(e),
                EditableLoop::new,
                LoopFeedback::new);
        // Window3D's model class comes from the controls package, its editable from presentation,
        // and its figure and feedback from presentation3d. This is the last call in the block.
        // Once class initialization completes, every entry written here is visible to any thread
        // that uses the class afterwards.
        registerElement(Window3D.class, EditableWindow3D.class,
                (e) -> new Window3DFigure(e),
                EditableWindow3D::new,
                Window3DFeedback::new);
    }

    // Figure and editable factories are keyed by the model element class, the feedback factory by the editable class.
    private static <T extends AbstractModelElement, R extends IEditable> void registerElement(
            Class<T> clazz,
            Class<R> clazz2,
            java.util.function.Function<T, AbstractFigure> figureFactory, java.util.function.Function<T, R> editableFactory,
            java.util.function.Function<R, AbstractFeedback> feedbackFactory) {
        // The raw casts drop the per-type checking. A factory that accepts only T is stored as if
        // it accepted any AbstractModelElement, and nothing checks the argument at lookup time.
        // Each factory must only receive an element of the class it is stored under; any other
        // element fails with a ClassCastException inside the factory call, not at the map. The
        // same holds for the feedback and figure puts below. A null editableFactory is stored as a
        // null value rather than skipped; Label is registered that way.
        editables.put((Class) clazz, (java.util.function.Function) editableFactory);
        // Feedback is keyed by the editable class, so this put overwrites any earlier entry for
        // the same editable class. Today every registration that shares an editable class also
        // passes the same feedback factory, so the overwrite leaves the value unchanged. Giving
        // one of them a different factory would change the feedback for all model classes that
        // share that editable class. With clazz2 and feedbackFactory both null, this writes null
        // under the null key again.
        feedbacks.put((Class) clazz2, (java.util.function.Function) feedbackFactory);
        // A null figureFactory is stored as a null value, as FakeAgent's is, so callers of
        // figures.get must be ready for null even when the class is registered.
        figures.put((Class) clazz, (java.util.function.Function) figureFactory);
    }
}
