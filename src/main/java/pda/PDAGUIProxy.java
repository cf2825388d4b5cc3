package pda;

import diva.canvas.Figure;
import diva.canvas.connector.AbstractConnector;
import diva.graph.GraphView;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import fsa.StateFigure;
import fsa.TransitionConnector;
import fsa.machine.State;
import fsa.machine.StateEvent;
import fsa.machine.StateListener;
import fsa.machine.StatePropertyEvent;
import fsa.machine.Transition;
import fsa.machine.TransitionEvent;
import fsa.machine.TransitionListener;
import fsa.machine.TransitionMovedEvent;

import java.awt.geom.Point2D;

import pda.machine.PDATransition;

/**
 * This class provides the fundamental logic of the Graphical User Interface
 * for adding new component parts to a PDA document.
 */
public class PDAGUIProxy implements StateListener, TransitionListener {
    /**
     * Holds the GUI graph controller for the PDA document.
     */
    PDAGraphController _controller;
    /**
     * Constructs a GUI proxy based on the specified PDA GUI graph 
     * controller.
     */
    public PDAGUIProxy(PDAGraphController controller) {

        _controller = controller;
    }
    /**
     * Adds a new figure for the specified State object.
     *
     * @param se The StateEvent indicating that a new State has
     * been added to the machine.
     */
    public void stateAdded(StateEvent se) {
        
        GraphModel graphModel 
            = _controller.getGraphModel();
        GraphView graphView 
            = _controller.getGraphView();
        State state = se.getState();
        String label = state.getProperty("label");
        Point2D position = state.getPosition();
        
        Node node = graphModel.createNode(state);
        // The node is stored on the state. Every later handler finds the figure through
        // getUserObject followed by getNodeFigure.
        state.setUserObject(node); 
        StateFigure nodeFigure 
            = (StateFigure) graphView.getNodeRenderer().render(node);
        
        // Ensures that all interactors can reach the NodeFigure objects. 
        nodeFigure.setInteractor(_controller.getNodeInteractor());
        
        graphView.addNodeFigureToLayer(nodeFigure);
        // The state must have a position. A null position fails here.
        graphView.placeNodeFigure(nodeFigure, position.getX(), position.getY());
        // Without this mapping, getNodeFigure(node) in the other handlers finds no figure.
        graphView.addNodeMapping(node, nodeFigure);
        graphModel.addNode(node);
        
        // Inform the NodeFigure of its label if it has one on subsequent loadings.
        if (label != null) nodeFigure.setLabelString(label);
    }
    /**
     * Deletes the figure for the State object associated with
     * the specified StateEvent.
     *
     * @param se The StateEvent indicating that the State has
     * been removed from the machine.
     */
    public void stateRemoved(StateEvent se) {

        // The selection is cleared first, so nothing stays selected that refers to the removed
        // node.
        _controller.getSelectionModel().clearSelection();

        GraphModel graphModel 
            = _controller.getGraphModel();

        State state = se.getState();
        Node node = (Node) state.getUserObject();
        graphModel.removeNode(node);
    }
    /**
     * Ignore state description changes.
     */
    public void stateDescriptionChanged(StateEvent se) 
    { }
    /**
     * Changes the coloring of the state image associated with
     * the specified StateEvent to indicate that it is (or is no longer)
     * the start state of the PDA document.
     *
     * @param se The StateEvent indicating that the start state
     * has changed.
     */
    public void startStateChange(StateEvent se) {
        
        GraphView graphView = _controller.getGraphView();
        State state = se.getState();

        Node node = (Node) state.getUserObject();
        StateFigure stateFigure 
            = (StateFigure) graphView.getNodeFigure(node);

        // The types follow the same mapping as finalStateChange. Both handlers must keep this
        // mapping the same.
        if (state.isStartState()) {

            if (state.isFinalState()) {

                stateFigure.setStateType(StateFigure.INITIAL_FINAL_STATE);
            }
            else {
                stateFigure.setStateType(StateFigure.INITIAL_STATE);
            }
        }
        else {
            if (state.isFinalState()) {
                
                stateFigure.setStateType(StateFigure.FINAL_STATE);
            }
            else {
                stateFigure.setStateType(StateFigure.NORMAL_STATE);
            }
        }
    }
    /**
     * Changes the coloring of the state image associated with the specified
     * StateEvent to indicate whether or not it is a final state.
     *
     * @param se The StateEvent indicating that the coloring of
     * the state should be changed to show that is
     * (or is no longer) a final state of the machine.
     */
    public void finalStateChange(StateEvent se) {

        GraphView graphView = _controller.getGraphView();
        State state = se.getState();

        Node node = (Node) state.getUserObject();
        StateFigure stateFigure 
            = (StateFigure) graphView.getNodeFigure(node);

        // The mapping must match startStateChange, because either event can change the figure
        // type.
        if (state.isFinalState()) {

            if (state.isStartState()) {

                stateFigure.setStateType(StateFigure.INITIAL_FINAL_STATE);
            }
            else {
                stateFigure.setStateType(StateFigure.FINAL_STATE);
            }
        }
        else {
            if (state.isStartState()) {
                
                stateFigure.setStateType(StateFigure.INITIAL_STATE);
            }
            else {
                stateFigure.setStateType(StateFigure.NORMAL_STATE);
            }
        }
    }
    /**
     * Handles a State object whose position or label property has been
     * changed.
     *
     * @param e The <code>StatePropertyEvent</code> indicating that a 
     * specified property of the associated State object has changed.
     *
     * @see State
     * @see StateFigure
     */
    public void statePropertyChanged(StatePropertyEvent e) {

        String propertyName = e.getPropertyName();

        // Only x, y and label affect the figure. Any other property is ignored.
        if (propertyName.equals("x") || propertyName.equals("y")) {

            GraphView graphView   = _controller.getGraphView();

            State state = e.getState();
            // The figure is placed again at the state's current position, taking both coordinates
            // from the state.
            Point2D position = state.getPosition();

            // Place the node figure again if the position has changed.
            Node node = (Node) state.getUserObject();
            Figure nodeFigure = graphView.getNodeFigure(node);
            graphView.placeNodeFigure(nodeFigure, position.getX(), position.getY());
        }
        else if (propertyName.equals("label")) {
            
            // Repaint the figure with the new label.
            State state = e.getState();
            GraphView graphView   = _controller.getGraphView();
            Node node = (Node) state.getUserObject();
            StateFigure figure = (StateFigure) graphView.getNodeFigure(node);
            figure.setLabelString(state.getProperty("label"));
        }
    }
    /**
     * Adds a figure for the specified Transition object
     *
     * @param e The TransitionEvent indicating that the Transition has
     * been added to the machine.
     */
    public void transitionAdded(TransitionEvent e) {

        PDATransition transition = (PDATransition) e.getTransition();

        Edge edge = (Edge) transition.getUserObject();
        
        // Only create a figure for a transition that has no edge yet.
        if (edge == null) {

            GraphView view = _controller.getGraphView();
            GraphModel model = _controller.getGraphModel();

            Node tailNode = (Node) transition.getSource().getUserObject();
            Node headNode = (Node) transition.getDestination().getUserObject();

            edge = model.createEdge(transition);
            model.connectEdge(edge, tailNode, headNode);

            // The edge is stored on the transition so transitionRemoved and
            // transitionSymbolsChanged can find it.
            transition.setUserObject(edge);

            TransitionConnector ef 
                = (TransitionConnector) view.getEdgeFigure(edge);
            ef.setLabel(transition.getRuleSet().getFormattedRuleString());
        
            State tailState = (State) tailNode.getSemanticObject();
            State headState = (State) headNode.getSemanticObject();
            
            TransitionConnector oppConnector 
                = _controller.getOppositeConnector(tailState, headState);
            
            // When a transition runs in the opposite direction between the same states, both
            // connectors are drawn as arcs.
            if (oppConnector != null) {
                ef.setIsArc(true);
                oppConnector.setIsArc(true);
            }
        }
    }
    /**
     * Deletes the figure for the Transition object associated with 
     * the specified TransitionEvent.
     *
     * @param e The TransitionEvent indicating that the Transition
     * object has been removed from the machine.
     */
    public void transitionRemoved(TransitionEvent e) {

        Transition transition = e.getTransition();

        Edge edge = (Edge) transition.getUserObject();

        // Edge may be null when loading a *new* machine and an old one
        // is still being cleared.
        if (edge != null) {

            _controller.getSelectionModel().clearSelection();

            GraphModel model = _controller.getGraphModel();

            model.disconnectEdge(edge);
            
            TransitionConnector oppConn 
                = _controller.getOppositeConnector(transition.getSource(), 
                                                   transition.getDestination());
            
            // With this transition gone, the connector in the opposite direction is set back to a
            // non-arc.
            if (oppConn != null) oppConn.setIsArc(false);
        }
    }
    /**
     * Ignores transition moves.
     *
     * @param e The TransitionMovedEvent for the moved transition.
     */    
    public void transitionMoved(TransitionMovedEvent e) 
    { }
    /**
     * Changes the "symbols" property of the edge figure associated with 
     * the transition to describe its new set of acceptable input
     * symbols (changes the label string).
     *
     * @param e The TransitionEvent for the transition whose symbol list
     * has changed.
     */    
    public void transitionSymbolsChanged(TransitionEvent e) {

        PDATransition transition = (PDATransition) e.getTransition();

        Edge edge = (Edge) transition.getUserObject();
        GraphView view = _controller.getGraphView();

        AbstractConnector connector 
            = (AbstractConnector) view.getEdgeFigure(edge);
        // The label is rebuilt in full from the transition, replacing the previous text.
        connector.setLabel(transition.getFormattedString());
    }
}
