package fsa;

import diva.canvas.Figure;
import diva.canvas.Site;
import diva.canvas.connector.ConnectorEvent;
import diva.canvas.connector.PerimeterTarget;
import diva.graph.model.Node;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

/**
 * A PerimeterTarget that refuses links which would duplicate an
 * existing transition.
 */
public class StatePerimeterTarget extends PerimeterTarget {

    // Stores the info of Transition for an edge that is tied to an end point
    // of this StatePerimeterTarget.
    Transition _transition = null;

    // Stores the info of State for an edge that is tied to an end point
    // of this StatePerimeterTarget.
    State _state = null;

    /**
     * the end point of _transition that is tied to this StatePerimeterTarget
     * (ConnectorEvent.HEAD_END or ConnectorEvent.TAIL_END)
     */
    int _end;

    /**
     * This StatePerimeterTarget is used for splitting a link
     *
     * @param trans the Transition that will be split
     * @param end the int representing the end that this StatePerimeterTarget
     *     originated from.
     */
    public void setInfo(Transition trans, int end) {
        _transition = trans;
	_state = null;
	_end = end;
    }

    /**
     * This StatePerimeterTarget is used for creating a new edge
     *
     * @param state the State where the edge starts
     * @param end the int representing the end that this StatePerimeterTarget
     *     originated from.
     */
    public void setInfo(State state, int end) {
        _state = state;
	_transition = null;
	_end = end;
    }

    /**
     * Unset any info fields that were filled in in order to reuse this
     * StatePerimeterTarget.
     */
    public void unsetInfo() {
        // _end is left as it was; setInfo sets it again before the next use.
        _transition = null;
	_state = null;
    }

    /**
     * Returns boolean representing whether or not this StatePerimeterTarget
     * can accept an edge.  True unless link already exists, in which case false.
     * Assumes Node in GraphModel holds State since only States used as tails
     * or heads for an edge are the actual State or a StatePerimeterTarget
     * present on a State.
     *
     * @param f the figure where the proposed edge's end point is currently
     * located
     */
    public boolean accept(Figure f) {
	// Only figures whose user object is a graph Node can take an end; anything else is refused.
	if (f.getUserObject() instanceof Node) {
	    Node node = (Node) f.getUserObject();
	    // Moving one end of an existing transition; the other end stays fixed.
	    if (_transition != null) {
		StateMachine sm = (StateMachine) _transition.getOwner();
		State state1 = (State) node.getSemanticObject();
		State state2 = _transition.getSource();
		State state3 = _transition.getDestination();
		switch (_end) {
		// The head moves to state1, so the new edge runs from the source to state1.
		case ConnectorEvent.HEAD_END:
		    // If state1 is already the head, the edge is unchanged
		    // and so not a duplicate
		    if (state1 != state3) {
			return !sm.transitionExists(state2, state1);
		    }
		    break;
		// The tail moves to state1, so the new edge runs from state1 to the destination.
		case ConnectorEvent.TAIL_END:
		    // If state1 is already the tail, the edge is unchanged
		    if (state1 != state2) {
			return !sm.transitionExists(state1, state3);
		    }
		    break;
		}
	    } else if (_state != null) {
		// Drawing a new edge that starts at _state.
		StateMachine sm = _state.getOwner();
		State state1 = (State) node.getSemanticObject();
		switch (_end) {
		    // head should not accept if there is already
		    // an edge from this state to state 1
		case ConnectorEvent.HEAD_END:
		    return !sm.transitionExists(_state, state1);
		    // tail should not accept if there is already an edge
		    // from state 1 to this state
		case ConnectorEvent.TAIL_END:
		    return !sm.transitionExists(state1, _state);
		}
	    }
	    // Also reached when an end returns to its current state, or when _end is neither end.
	    return true;
	}
	return false;
    }

    /**
     * Returns a new site on the state's circle, for the head of a transition.
     */
    public Site getHeadSite(Figure f, double x, double y) {
        return new StatePerimeterSite(f, ConnectorEvent.HEAD_END, x, y);
    }

    /**
     * Returns a new site on the state's circle, for the tail of a transition.
     */
    public Site getTailSite(Figure f, double x, double y) {
        return new StatePerimeterSite(f, ConnectorEvent.TAIL_END, x, y);
    }
}
