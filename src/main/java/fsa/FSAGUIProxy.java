/*
 * Mirrors each change in a state machine onto the diva graph model and view that the controller
 * holds, by listening for state and transition events. Every State and Transition keeps its graph
 * Node or Edge as its user object, set when it is added. Every later handler finds the figure
 * through that link, so the added event for an object must come before any other event for it.
 * When transitions run both ways between two states, both connectors are drawn as arcs, and a
 * removal turns the remaining one back to straight.
 */
package fsa;

import diva.canvas.Figure;
import diva.canvas.connector.AbstractConnector;
import diva.graph.GraphView;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import fsa.machine.State;
import fsa.machine.StateEvent;
import fsa.machine.StateListener;
import fsa.machine.StatePropertyEvent;
import fsa.machine.Transition;
import fsa.machine.TransitionEvent;
import fsa.machine.TransitionListener;
import fsa.machine.TransitionMovedEvent;

import java.awt.geom.Point2D;

///////////////////////////////////////////////////////////////////////////
////  FSAGUIProxy
// Keeps GUI state serialized with state machine state
/** Keeps the GUI state serialized with the state machine state. This class
 * is responsible for updating the visual appearance of nodes and edges
 * as they are changed in the state machine.
 **/
public class FSAGUIProxy implements StateListener, TransitionListener {

    ///////////////////////////////////////////////////////////////////////////
    ////                         public methods                            ////
    public FSAGUIProxy(FSAGraphController controller) {
	_controller = controller;
    }


    public void stateAdded(StateEvent se) {
	GraphModel graphModel = _controller.getGraphModel();
        GraphView graphView = _controller.getGraphView();
        State state = se.getState();
        String label = state.getProperty("label");
        Point2D position = state.getPosition();

        // Create the graph model node, and tie it to the state.
        Node node = graphModel.createNode(state);
        // Later handlers get the node back through getUserObject, so this link must be set before
        // any other event for this state.
        state.setUserObject(node);

        // Now create the fig. and give it an interactor.
	StateFigure nodeFigure = (StateFigure)
            graphView.getNodeRenderer().render(node);
	// Shares the controller's node interactor, so each state figure gets the same selection and
	// drag behaviour.
	nodeFigure.setInteractor(_controller.getNodeInteractor());
	graphView.addNodeFigureToLayer(nodeFigure);
	// The figure is placed at the position stored in the state model, so the view starts where the
	// model says.
	graphView.placeNodeFigure(nodeFigure, position.getX(),
				  position.getY());
	// Registers the pair so that getNodeFigure(node) in the other handlers returns this figure.
	graphView.addNodeMapping(node, nodeFigure);

        // Add the node to the graph model.
        graphModel.addNode(node);

        // set the label for the figure
	if (label != null)
	    nodeFigure.setLabelString(label);
    }

    public void stateRemoved(StateEvent se) {
	// Selection is cleared first so that no figure of the removed node stays selected.
	_controller.getSelectionModel().clearSelection();

        GraphModel graphModel = _controller.getGraphModel();
	State state = se.getState();
	Node node = (Node)state.getUserObject();

        // Only the model node is removed; the state still holds the node as its user object.
        graphModel.removeNode(node);
    }

    /**
     * A description change has no visual form here, so nothing is updated.
     */
    public void stateDescriptionChanged(StateEvent se) {}

    public void startStateChange(StateEvent se) {
        GraphView graphView = _controller.getGraphView();
        State state = se.getState();
        Node node = (Node) state.getUserObject();
        StateFigure stateFigure = (StateFigure)
            graphView.getNodeFigure(node);

	// Both flags decide the type, so this handler and finalStateChange use the same mapping. For
	// example, start and final gives INITIAL_FINAL_STATE, and final alone gives FINAL_STATE.
	if (state.isStartState()) {
	    if (state.isFinalState()) {
                stateFigure.setStateType(StateFigure.INITIAL_FINAL_STATE);
	    } else {
                stateFigure.setStateType(StateFigure.INITIAL_STATE);
	    }
	} else {
	    if (state.isFinalState()) {
                stateFigure.setStateType(StateFigure.FINAL_STATE);
	    } else {
                stateFigure.setStateType(StateFigure.NORMAL_STATE);
	    }
	}
    }

    public void finalStateChange(StateEvent se) {
        GraphView graphView = _controller.getGraphView();
	State state = se.getState();
	Node node = (Node) state.getUserObject();
        StateFigure stateFigure = (StateFigure)
            graphView.getNodeFigure(node);

	// Same mapping as startStateChange with the flags tested in the other order, so each
	// combination gives the same type whichever event arrives.
	if (state.isFinalState()) {
	    if (state.isStartState()) {
                stateFigure.setStateType(StateFigure.INITIAL_FINAL_STATE);
	    } else {
                stateFigure.setStateType(StateFigure.FINAL_STATE);
	    }
	} else {
	    if (state.isStartState()) {
                stateFigure.setStateType(StateFigure.INITIAL_STATE);
	    } else {
                stateFigure.setStateType(StateFigure.NORMAL_STATE);
	    }
	}
    }

    public void statePropertyChanged(StatePropertyEvent e) {
	String propertyName = e.getPropertyName();
	
	// Either coordinate reads the whole position again, so one handler covers x and y; property
	// names other than x, y and label are ignored.
	if (propertyName.equals("x") || propertyName.equals("y")) {
	    GraphView graphView = _controller.getGraphView();
	    State state = e.getState();
	    Point2D position = state.getPosition();
	    Node node = (Node) state.getUserObject();
	    Figure nodeFigure = graphView.getNodeFigure(node);
	    graphView.placeNodeFigure(nodeFigure, position.getX(),
				      position.getY());
	} else if (propertyName.equals("label")) {
	    State state = e.getState();
	    GraphView graphView = _controller.getGraphView();
	    Node node = (Node) state.getUserObject();
	    StateFigure figure = (StateFigure)
		graphView.getNodeFigure(node);
	    // The label is read again from the state, not from the event.
	    figure.setLabelString(state.getProperty("label"));
	}
    }

    public void transitionAdded(TransitionEvent e) {
	Transition transition = e.getTransition();
	Edge edge = (Edge)transition.getUserObject();
	// A transition that already has an edge is skipped, so a second added event makes no duplicate
	// edge.
	if (edge != null) {
	    return;
	}

        GraphView graphView = _controller.getGraphView();
	GraphModel graphModel = _controller.getGraphModel();

	// Both end states must already have nodes from stateAdded, or these lookups give null.
	Node tailNode = (Node)transition.getSource().getUserObject();
	Node headNode = (Node)transition.getDestination().getUserObject();

	edge = graphModel.createEdge(transition);
	graphModel.connectEdge(edge, tailNode, headNode);
	transition.setUserObject(edge);

	TransitionConnector ef = (TransitionConnector)
	    graphView.getEdgeFigure(edge);
	// The connector label shows the transition's symbol set as formatted text.
	ef.setLabel(transition.getSymbolSet().getFormattedSymbolString());

	State tailState = (State)tailNode.getSemanticObject();
	State headState = (State)headNode.getSemanticObject();

	// Looks for the transition going the other way. For example, adding A to B while B to A exists
	// returns B to A's connector, and both are then drawn as arcs.
	TransitionConnector oppConnector =
	    _controller.getOppositeConnector(tailState, headState);
	
	if (oppConnector != null) {
	    ef.setIsArc(true);
	    oppConnector.setIsArc(true);
	}
    }

    public void transitionRemoved(TransitionEvent e) {
	Transition transition = e.getTransition();
	Edge edge = (Edge)transition.getUserObject();
	// Transitions that never got an edge have nothing to remove from the view.
	if (edge == null)
	    return;
	
	_controller.getSelectionModel().clearSelection();

        GraphModel graphModel = _controller.getGraphModel();

	graphModel.disconnectEdge(edge);
	
	// Once this edge is gone, the reverse connector, if any, is the only one between the pair and
	// goes back to straight.
	TransitionConnector oppConn =
	    _controller.getOppositeConnector(transition.getSource(),
                                            transition.getDestination());
	if (oppConn != null) {
	    oppConn.setIsArc(false);
	}
    }

    /**
     * Moving a transition needs no update here.
     */
    public void transitionMoved(TransitionMovedEvent e) {
    }
	
    /**
     * Assumes transitionAdded already linked an edge; the label is rebuilt from the current symbol
     * set.
     */
    public void transitionSymbolsChanged(TransitionEvent e) {
	Transition t = e.getTransition();
	Edge edge = (Edge) t.getUserObject();

        GraphView graphView = _controller.getGraphView();

	AbstractConnector connector = (AbstractConnector)
	    graphView.getEdgeFigure(edge);
	connector.setLabel(t.getSymbolSet().getFormattedSymbolString());
    }

    ///////////////////////////////////////////////////////////////////////////
    ////                          private variables                        ////
    FSAGraphController _controller; // The controller connecting this class
				    // to the graph model and view.
}
