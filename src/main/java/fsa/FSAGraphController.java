/*
 * Sets up how the user edits a state machine drawn with diva. Node figures get a selection
 * interactor, transition creation and position tracking on drag. Edge figures get a popup menu and
 * an arc manipulator whose connector events go to TransitionProxy. setFSAGraphPane must be called
 * once the pane exists, to add the state popup menu. Figures are found from State and Transition
 * objects through their user objects, and edit or execute mode is chosen by enabling or disabling
 * the canvas.
 */
package fsa;

import diva.canvas.GraphicsPane;
import diva.canvas.connector.ArcManipulator;
import diva.canvas.event.MouseFilter;
import diva.canvas.selection.SelectionDragger;
import diva.canvas.selection.SelectionModel;
import diva.canvas.selection.SelectionRenderer;
import diva.graph.AbstractGraphController;
import diva.graph.EdgeInteractor;
import diva.graph.GraphView;
import diva.graph.NodeInteractor;
import diva.graph.model.Edge;
import diva.graph.model.Node;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.event.InputEvent;

public class FSAGraphController extends AbstractGraphController {

    public FSAGraphController(StateMachine machine, SymbolDialog dialog) {
	SelectionModel sm = getSelectionModel();
	sm.setSelectionMode(0);
	
	_ni = new NodeInteractor(this, sm);
	_machine = machine;
	_editRenderer = _ni.getSelectionRenderer();
	// One filter accepting button 1 or button 3 masks is shared by the node and edge interactors.
	MouseFilter mouseFilter = new MouseFilter(InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK);
        _ni.setSelectionFilter(mouseFilter);
	_ni.addInteractor(new TransitionCreator());
	// Drag events on state figures also go to StatePositionListener.
	_ni.getDragInteractor().addLayerListener(new StatePositionListener());
	setNodeInteractor(_ni);
	
	EdgeInteractor ei = new EdgeInteractor(this, sm);
	ei.setSelectionFilter(mouseFilter);
	ei.addInteractor(new TransitionPopupMenu(dialog));
	setEdgeInteractor(ei);
	// One target instance serves both the controller and the manipulator, so both apply the same
	// rule for where an edge end may attach.
	StatePerimeterTarget spt = new StatePerimeterTarget();
	setConnectorTarget(spt);
	ArcManipulator manipulator = new ArcManipulator();
	manipulator.setSnapHalo(.5);
	manipulator.setConnectorTarget(spt);
	manipulator.addConnectorListener(new TransitionProxy(this));

	// The variable is reused; the earlier filter stays on both interactors and this new one
	// applies only to manipulator handles.
	mouseFilter = new MouseFilter(1, 0, 0);
	manipulator.setHandleFilter(mouseFilter);
	ei.setPrototypeDecorator(manipulator);
    }

    /**
     * Separate from the constructor because the pane is built around this controller and cannot
     * exist yet when it is created.
     */
    public void setFSAGraphPane(FSAGraphPane graphPane) {
	_ni.addInteractor(new StatePopupMenu(_machine, graphPane));
    }

    @Override
    public void initializeInteraction() {
	GraphView view = getGraphView();
	GraphicsPane pane = view.getGraphicsPane();
	SelectionDragger selectionDragger = new SelectionDragger(pane);
	selectionDragger.addSelectionInteractor(getEdgeInteractor());
	selectionDragger.addSelectionInteractor(getNodeInteractor());
    }
    
    /**
     * Finds the transition from head back to tail in the tail's machine and returns its connector,
     * or null when there is none.
     */
    public TransitionConnector getOppositeConnector(State tail, State head) {
	StateMachine machine = tail.getOwner();
	Transition oppTransition = machine.getTransition(head, tail);
	
	if (oppTransition != null) {
	    GraphView view = getGraphView();
	    Edge oppEdge = (Edge)oppTransition.getUserObject();
	    return (TransitionConnector)view.getEdgeFigure(oppEdge);
	}
	return null;
    }

    public void enterEditMode() {
	getGraphView().getGraphicsPane().getCanvas().setEnabled(true);
    }
    
    /**
     * A disabled canvas stops editing input, and clearing the selection removes edit highlights.
     */
    public void enterExecuteMode() {
	getGraphView().getGraphicsPane().getCanvas().setEnabled(false);
	getSelectionModel().clearSelection();
    }

    public StateFigure getStateFigure(State state) {
	Node stateNode = (Node)state.getUserObject();

	GraphView view = getGraphView();
	return (StateFigure)view.getNodeFigure(stateNode);
    }

    public TransitionConnector getEdgeFigure(Transition transition) {
	Edge transitionEdge = (Edge)transition.getUserObject();

	GraphView view = getGraphView();
	return (TransitionConnector)view.getEdgeFigure(transitionEdge);
    }

    // The node interactor for this controller.
    NodeInteractor _ni;  
    // The renderers used while in edit mode and execute mode,
    SelectionRenderer _editRenderer;
    SelectionRenderer _executeRenderer;
    StateMachine _machine;
}
