/*
 * Keeps the pushdown automaton's transitions in step with drag edits to transition edges on the
 * diva graph canvas. connectorGrabbed tells the shared StatePerimeterTarget which transition, or
 * which starting state, is being dragged. connectorDropped clears that info, then either snaps a
 * loose end back to its node or, when the end lands on a different state, replaces the edge's
 * PDATransition with a new one that copies the old symbol adapter and rules. connectorSnapped and
 * connectorUnsnapped decide whether an edge is drawn as an arc, which happens for a self-loop or
 * for each edge of a pair running both ways between two states.
 */
package pda;

import diva.canvas.Figure;
import diva.canvas.Site;
import diva.canvas.connector.ConnectorEvent;
import diva.canvas.connector.ConnectorListener;
import diva.canvas.selection.SelectionModel;
import diva.graph.GraphView;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import fsa.StatePerimeterTarget;
import fsa.TransitionConnector;
import fsa.machine.State;
import fsa.machine.Transition;

import java.awt.geom.Rectangle2D;

import pda.machine.PDATransition;
import pda.machine.PDATransitionRuleSet;
import pda.machine.PushDownAutomaton;

/** This connector listener creates and destroys the underlying transitions in
 * a pushdown automaton.
 */
public class PDATransitionProxy implements ConnectorListener {
	
    /**
     * Supplies the graph model, view, selection model, connector target and the lookup of an edge
     * running the opposite way.
     */
    PDAGraphController _controller;

    public PDATransitionProxy(PDAGraphController controller) { 
        _controller = controller;
    }

    /** Called when the connector is grabbed.
     */
    public void connectorGrabbed(ConnectorEvent event) {
        // The connector's user object is the graph edge, and the edge's semantic object is its
        // transition.
        TransitionConnector connector = 
            (TransitionConnector)event.getConnector();
        Edge edge = (Edge)connector.getUserObject();
        Transition transition = (Transition)edge.getSemanticObject();

        StatePerimeterTarget spt = (StatePerimeterTarget)
            _controller.getConnectorTarget();
        // A freshly drawn edge has no transition yet, so the target is given the edge's tail state
        // instead.
        if(transition != null) {
            spt.setInfo(transition, event.getEnd());
        } else {
            Node node = edge.getTail();
            State state = (State)node.getSemanticObject();
            spt.setInfo(state, event.getEnd());
        }
    }
        
    /** Called when the connector is dropped.
     */
    public void connectorDropped(ConnectorEvent event) {
        GraphModel model = _controller.getGraphModel();
        GraphView view = _controller.getGraphView();
        StatePerimeterTarget spt =
            (StatePerimeterTarget)_controller.getConnectorTarget();

        TransitionConnector connector = 
            (TransitionConnector)event.getConnector();
        Edge edge = (Edge)connector.getUserObject();
        Figure target = event.getTarget();

        // The head end was moved.
        if(event.getEnd() == ConnectorEvent.HEAD_END) {
            /* The user moved an edge end.
             */

            // Move transition to the original state.
            spt.unsetInfo();

            if(target == null) {
                // Disconnect the edge
                if(edge.getHead() == null) {
                    // The head was fresh.  Trash the edge.
                    SelectionModel sm = _controller.getSelectionModel();
                    // The selection is cleared before the headless edge is removed from the model;
                    // no transition was ever created for it.
                    sm.clearSelection();
                    model.disconnectEdge(edge);
                } else {
                    // A real edge. make it an arc.
                    Figure figure = view.getNodeFigure(edge.getHead());
                    Rectangle2D bounds = figure.getBounds();
                    Site headSite = 
                        spt.getHeadSite(figure,
                                bounds.getCenterX(), bounds.getCenterY());
                    connector.setHeadSite(headSite);
                    State headState = (State)edge.getHead().getSemanticObject();
                    State tailState = (State)edge.getTail().getSemanticObject();

                    // Determine if this edge is an arc.
                    if(tailState == headState) {
                        connector.setIsArc(true);
                    } else {
                        // When an edge runs the other way between the same states, both connectors
                        // are arced so the two edges do not overlap; otherwise this edge is drawn
                        // straight.
                        TransitionConnector oppConnector =
                            _controller.getOppositeConnector(tailState, headState);
                        if(oppConnector != null) {
                            connector.setIsArc(true);
                            oppConnector.setIsArc(true);
                        } else {
                            connector.setIsArc(false);
                        }
                    }
                }
            } else {
                // Reconnect the edge
                Node tailNode = edge.getTail();
                State tailState = (State)tailNode.getSemanticObject();
                Node headNode = (Node)target.getUserObject();
                State headState = (State)headNode.getSemanticObject();

                // Dropping on the node that is already the head changes nothing.
                if(edge.getHead() == headNode) {
                    // Node is already connected.
                    // Just leave it alone.
                } else {
                    // Disconnect and create a new edge.

                    // Find the machine to fire this event on
                    PushDownAutomaton machine = (PushDownAutomaton)tailState.getOwner();
                     
                    // The replacement transition joins the old tail to the new head and is linked
                    // to the same graph edge.
                    PDATransition newTransition = new PDATransition(tailState, headState);
                    newTransition.setUserObject(edge);

                    // Destroy the old transition and copy the
                    // rules into the new transition.
                    PDATransition transition = (PDATransition)edge.getSemanticObject();

                    // The model's edge is re-headed before its semantic object is swapped for the
                    // new transition.
                    model.setEdgeHead(edge, headNode);                    
                    edge.setSemanticObject(newTransition);
                    // Null for an edge drawn just now, in which case only the new transition, with
                    // no rules, is added.
                    if(transition != null) {
                        PDATransitionRuleSet ruleSet = 
                            transition.getRuleSet();
                        PDATransitionRuleSet newRuleSet =
                            newTransition.getRuleSet();
                        newTransition.setSymbolAdapter(transition.getSymbolAdapter());
                        // Rules are copied in order, so rule i of the new transition matches rule
                        // i of the old one.
                        for(int i = 0; i < ruleSet.getRuleCount(); i++) {
                            newRuleSet.addRule(ruleSet.getRule(i));
                        }
                        // The old transition is unlinked from the edge before the machine removes
                        // it.
                        transition.setUserObject(null);
                        machine.removeTransition(transition);
                    }

                    // The new transition is added only after any old one has been removed.
                    machine.addTransition(newTransition);
                    
                }                                
            }
        } else if(event.getEnd() == ConnectorEvent.TAIL_END) {
            /* The user moved an edge end.
             */
            
            // Move transition to the original state.
            spt.unsetInfo();

            // A dropped tail with no target snaps back to the centre of its current tail node's
            // figure.
            if(target == null) {
                // Snap the tail back to its node.
                Figure figure = view.getNodeFigure(edge.getTail());
                Rectangle2D bounds = figure.getBounds();
                Site tailSite = spt.getTailSite(figure,
                        bounds.getCenterX(), bounds.getCenterY());
                connector.setTailSite(tailSite);

                State headState = (State)edge.getHead().getSemanticObject();
                State tailState = (State)edge.getTail().getSemanticObject();

                // Determine if this edge is an arc.
                if(tailState == headState) {
                    connector.setIsArc(true);
                } else {
                    TransitionConnector oppConnector = 
                        _controller.getOppositeConnector(tailState, headState);
                    if(oppConnector != null) {
                        connector.setIsArc(true);
                        oppConnector.setIsArc(true);
                    }
                }
            } else {
                // The new tail is the state under the drop target, and the head stays where it
                // was.
                Node tailNode = (Node)target.getUserObject();
                State tailState = (State)tailNode.getSemanticObject();
                Node headNode = edge.getHead();
                State headState = (State)headNode.getSemanticObject();
                if(edge.getTail() == tailNode) {
                    // Node is already connected.
                    // Just leave it alone.
                } else {
                    // Disconnect and create a new edge.
                    PDATransition transition = (PDATransition)edge.getSemanticObject();
                    
                    // This path expects the edge to carry a transition already and takes the
                    // machine from it. The symbol adapter and every rule are copied into the
                    // replacement, as for a moved head.
                    PushDownAutomaton machine = (PushDownAutomaton)transition.getOwner();
                     
                    PDATransition newTransition = new PDATransition(tailState, headState);
                    newTransition.setUserObject(edge);
                    // The model's edge is re-tailed before its semantic object is replaced.
                    model.setEdgeTail(edge, tailNode);
                    edge.setSemanticObject(newTransition);
                    newTransition.setSymbolAdapter(transition.getSymbolAdapter());
                    for(int i = 0; i < transition.getRuleSet().getRuleCount(); i++) {
                        newTransition.getRuleSet().addRule(transition.getRuleSet().getRule(i));
                    }
                    transition.setUserObject(null);
                    machine.removeTransition(transition);
                    machine.addTransition(newTransition);
                }
            }
        }
    }
        
    /** Called when the connector is unsnapped.
     */
    public void connectorUnsnapped(ConnectorEvent event) {
        // Unsnapping always straightens this connector.
        State headState, tailState;

        TransitionConnector connector = 
            (TransitionConnector)event.getConnector();
        connector.setIsArc(false);

        Figure target = event.getTarget();
        Edge edge = (Edge)connector.getUserObject();

        // The end being moved takes its state from the target figure's node, and the other end
        // keeps the edge's own state.
        if(event.getEnd() == ConnectorEvent.HEAD_END) {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)((Node)target.getUserObject()).getSemanticObject();
        } else if(event.getEnd() == ConnectorEvent.TAIL_END) {
            tailState = (State)((Node)target.getUserObject()).getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        } else {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        }

        // Leaving a two-way pair straightens the opposite edge as well; a self-loop has no
        // opposite edge to update.
        if(tailState != headState) {
            TransitionConnector oppConnector = 
                _controller.getOppositeConnector(tailState, headState);
            if(oppConnector != null) {
                oppConnector.setIsArc(false);
            }
        }
    }

    /** Called when the connector is snapped.
     */
    public void connectorSnapped(ConnectorEvent event) {
        // States are worked out as in connectorUnsnapped, with the moved end taken from the
        // target's node.
        State headState = null;
        State tailState = null;
        TransitionConnector connector = 
            (TransitionConnector)event.getConnector();
        Figure target = event.getTarget();
        Edge edge = (Edge)connector.getUserObject();

        if(event.getEnd() == ConnectorEvent.HEAD_END) {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)((Node)target.getUserObject()).getSemanticObject();
        } else if(event.getEnd() == ConnectorEvent.TAIL_END) {
            tailState = (State)((Node)target.getUserObject()).getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        } else {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        }

        // For example, snapping A→B while B→A exists arcs both connectors; snapping A→A arcs only
        // this one.
        if(tailState == headState) {
            connector.setIsArc(true);
        } else {
            TransitionConnector oppConnector =
                _controller.getOppositeConnector(tailState, headState);
            if(oppConnector != null) {
                connector.setIsArc(true);
                oppConnector.setIsArc(true);
            }
        }
    }

    /** Called when the connector is dragged.
     */
    public void connectorDragged(ConnectorEvent event) {
    }
}
