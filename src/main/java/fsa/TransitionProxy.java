package fsa;

import diva.canvas.Figure;
import diva.canvas.Site;
import diva.canvas.connector.ConnectorEvent;
import diva.canvas.connector.ConnectorListener;
import diva.canvas.selection.SelectionModel;
import diva.graph.GraphView;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.geom.Rectangle2D;

////////////////////////////////////////////////////////////////////////
//// TransitionProxy
/**
 * This class implements a connector listener which keeps track of
 * what happens to a Transition connector as it is grabbed, dragged
 * around, and dropped somewhere else. This class modifies the
 * actual data structure representing a transition as well as
 * the visual connector. It is controlled by the initial Figure
 * and Site that are selected by the user to adjust a connector
 *
 * @see diva.canvas.connector.ConnectorListener
 */
public class TransitionProxy implements ConnectorListener
{   
    FSAGraphController _controller;

    public TransitionProxy(FSAGraphController controller) {
        _controller = controller;
    }

    /**
     * Before a drag, this records on the perimeter target which transition (or tail state) and
     * which end is moving. Every drop clears it again with unsetInfo.
     */
    public void connectorGrabbed(ConnectorEvent e) {
        TransitionConnector connector = (TransitionConnector) e.getConnector();
        Edge edge = (Edge) connector.getUserObject();
        Transition transition = (Transition) edge.getSemanticObject();
        StatePerimeterTarget spt =
            (StatePerimeterTarget) _controller.getConnectorTarget();
        
        if (transition != null) {
            spt.setInfo(transition, e.getEnd());
        }
        else {
            // The edge has no transition yet, so use its tail state
            Node node = edge.getTail();
            // Edges made by TransitionCreator start with no Transition, so the tail state stands
            // in for it.
            State state = (State) node.getSemanticObject();
            spt.setInfo(state, e.getEnd());
        }
    }
    
    public void connectorDropped(ConnectorEvent e) {
        GraphModel model = _controller.getGraphModel();
        GraphView view = _controller.getGraphView();
        StatePerimeterTarget spt =
            (StatePerimeterTarget) _controller.getConnectorTarget();
        
        TransitionConnector connector = (TransitionConnector) e.getConnector();
        Edge edge = (Edge) connector.getUserObject();
        Figure target = e.getTarget();

        if (e.getEnd() == ConnectorEvent.HEAD_END) {
            // The info is cleared first, whatever the outcome of the drop.
            spt.unsetInfo();
            if (target == null) {
                // If dropped over nothing, then just restore the
                // site.
                if (edge.getHead() == null) {
                    // If the head was not connected, then remove the edge.
                    SelectionModel sm = _controller.getSelectionModel();
                    // The selection is cleared before the edge is disconnected, so it does not
                    // keep the connector of a removed edge.
                    sm.clearSelection();
                    model.disconnectEdge(edge);
                } else {
                    // Dropped on nothing but already attached: the head goes back to its old
                    // state, with the site picked from the figure's center.
                    Figure figure = view.getNodeFigure(edge.getHead());
                    Rectangle2D bounds = figure.getBounds();
                    Site headSite = spt.getHeadSite(figure,
                     bounds.getCenterX(), bounds.getCenterY());
                    connector.setHeadSite(headSite);
                    
                    // Check if the states are already connected and
                    // update the connector accordingly
                    State headState = (State)edge.getHead().getSemanticObject();
                    State tailState = (State)edge.getTail().getSemanticObject();

                    // Restoring the head also restores the shape. A self-loop, or a pair with an
                    // opposite connector, is drawn as arcs; otherwise the connector is a line.
                    if (tailState == headState) {
                        connector.setIsArc(true);
                    }
                    else {
                        TransitionConnector oppConnector =
                            _controller.getOppositeConnector(tailState, headState);
                        if (oppConnector != null) {
                            connector.setIsArc(true);
                            oppConnector.setIsArc(true);
                        }
                        else {
                            connector.setIsArc(false);
                        }
                    }
                }
            } else {
                Node tailNode = edge.getTail();
                State tailState = (State)tailNode.getSemanticObject();
                
                // Attach to the new node
                Node headNode = (Node) target.getUserObject();
                State headState = (State)headNode.getSemanticObject();
                
                // If the node changed, then change the link.
                if (edge.getHead() != headNode) {
                    // Dropping back on the same head node changes nothing. The machine comes from
                    // the tail state because a fresh edge has no transition to ask.
                    StateMachine machine = tailState.getOwner();

                    // Create a new transition
                    Transition newTransition =
                        new Transition(tailState, headState);
                    //Point the connector at the new transition
                    newTransition.setUserObject(edge);

                    // Acquire the old transition
                    Transition transition = 
                        (Transition)edge.getSemanticObject();
                               
                    //Move the edge to the new head node and point it
                    //at the new transition
                    model.setEdgeHead(edge, headNode);
                    // The order is: build the new Transition, move and re-point the edge, copy the
                    // symbols, detach and remove the old transition, then add the new one.
                    edge.setSemanticObject(newTransition);

                    // If the old transition is not null, then copy
                    // the symbols over to the new transition
                    if (transition != null) {
                        SymbolSet symbols = transition.getSymbolSet();
                        SymbolSet newSymbols = newTransition.getSymbolSet();
                        // Copy failures are ignored, and the move completes anyway.
                        try {
                            newSymbols.addSymbols(symbols.getSymbolArray());
                        } catch (SymbolChangeException sce) {
                            // Not expected here
                        }

                        // Get rid of transition
                        transition.setUserObject(null);
                        // The old transition's user object is cleared so it no longer points at
                        // the edge that now belongs to the new one.
                        machine.removeTransition(transition);
                    } 

                    //Clean up the machine by adding the new transition
                    machine.addTransition(newTransition);
                }
                
            }
        } else if (e.getEnd() == ConnectorEvent.TAIL_END) {
            spt.unsetInfo();
            if (target == null) {
                // Dropped on nothing: the tail goes back to its current state, and the edge is
                // never removed. Only arcs are set here; without an opposite connector the current
                // shape is kept.
                Figure figure = view.getNodeFigure(edge.getTail());
                Rectangle2D bounds = figure.getBounds();
                Site tailSite = spt.getTailSite(figure,
                 bounds.getCenterX(), bounds.getCenterY());
                connector.setTailSite(tailSite);

                // Check if the states are already connected and
                // update the connector accordingly
                State headState = (State)edge.getHead().getSemanticObject();
                State tailState = (State)edge.getTail().getSemanticObject();

                if (tailState == headState) {
                    connector.setIsArc(true);
                }
                else {
                    TransitionConnector oppConnector =
                        _controller.getOppositeConnector(tailState, headState);
                    if (oppConnector != null) {
                        connector.setIsArc(true);
                        oppConnector.setIsArc(true);
                    }
                }
            } else {
                Node tailNode = (Node) target.getUserObject();
                State tailState = (State)tailNode.getSemanticObject();
                Node headNode = edge.getHead();
                State headState = (State)headNode.getSemanticObject();
                
                // If the node changed, then change the link.
                if (edge.getTail() != tailNode) {
                    // Unlike the head case, the old transition is read without a null check, so
                    // this path needs the edge to have one.
                    Transition transition = 
                        (Transition)edge.getSemanticObject();
                    StateMachine machine = (StateMachine)transition.getOwner();
                    
                    // Create a new transition
                    Transition newTransition =
                        new Transition(tailState, headState);
                    //Point the connector at the new transition
                    newTransition.setUserObject(edge);

                    //Move the edge to the new tail node and point it
                    //at the new transition
                    model.setEdgeTail(edge, tailNode);
                    edge.setSemanticObject(newTransition);

                    // Copy over the symbols for the old transition
                    SymbolSet symbols = transition.getSymbolSet();
                    SymbolSet newSymbols = newTransition.getSymbolSet();
                    try {
                        newSymbols.addSymbols(symbols.getSymbolArray());
                    }
                    catch (SymbolChangeException sce) {
                        // Not expected here
                    }
                    
                    // Get rid of old transition
                    transition.setUserObject(null);
                    machine.removeTransition(transition);
                    // As in the head case, the old transition is removed before the new one is
                    // added.
                    machine.addTransition(newTransition);
                }
            }
        }
    }
    
    //Called when a connector attaches a previously false arc
    public void connectorSnapped(ConnectorEvent e) {
        State headState = null;
        State tailState = null;

        TransitionConnector connector = (TransitionConnector) e.getConnector();
        Figure target = e.getTarget();
        Edge edge = (Edge) connector.getUserObject();

        // The snapped end takes its state from the target figure; the other end keeps the edge's
        // current state.
        if (e.getEnd() == ConnectorEvent.HEAD_END) {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)((Node)target.getUserObject()).getSemanticObject();
        }
        else if (e.getEnd() == ConnectorEvent.TAIL_END) {
            tailState = (State)((Node)target.getUserObject()).getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        } 
        else {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
           
        }
        //If they connect back to themselves, they are arcs
        if (tailState == headState) {
            // A self-loop needs no opposite connector.
            connector.setIsArc(true);
            return;
        }
        else {
            //Look for a connector between these two guys
            TransitionConnector oppConnector =
                _controller.getOppositeConnector(tailState, headState);
            
            //If one is found, snap in the connection
            if (oppConnector != null) {
                // Both directions switch to arcs together. As lines, both would run between the
                // same two centers and overlap.
                connector.setIsArc(true);
                oppConnector.setIsArc(true);
            }
        }
    }
            

    //Called when a connector is broken and dragged away from a
    //previously true arc
    public void connectorUnsnapped(ConnectorEvent e) {
        TransitionConnector connector = (TransitionConnector) e.getConnector();
        // This connector goes back to a line first. If both ends are still on one figure, route
        // turns it back into a self-loop arc.
        connector.setIsArc(false);
        
        Figure target = e.getTarget();
        Edge edge = (Edge) connector.getUserObject();

        //Get it's opposite connector and unsnap the arc as well
        State tailState;
        State headState;
        if (e.getEnd() == ConnectorEvent.HEAD_END) {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)((Node)target.getUserObject()).getSemanticObject();
        }
        else if (e.getEnd() == ConnectorEvent.TAIL_END) {
            tailState = (State)((Node)target.getUserObject()).getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        } 
        else {
            tailState = (State)edge.getTail().getSemanticObject();
            headState = (State)edge.getHead().getSemanticObject();
        }
        // A self-loop has no opposite connector to unsnap.
        if (tailState != headState) {
            TransitionConnector oppConnector =
                _controller.getOppositeConnector(tailState, headState);
            if (oppConnector != null) {
                // The opposite connector becomes a line as well, since the pair no longer needs to
                // curve apart.
                oppConnector.setIsArc(false);
            }
        }
    }
   
    public void connectorDragged (ConnectorEvent e) {
    }
}
