package fsa;

import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;

/**
 * An interactor that creates new states in an FSA graph.
 */
public class StateCreator extends AbstractInteractor {

    /** the FSA machine */
    StateMachine _machine;

    /** the FSA graph */
    FSAGraphPane _graph;

    /**
     * Constructor StateCreator.
     * @param machine the underlying FSA machine.
     * @param graph the FSA graph.
     */
    public StateCreator(StateMachine machine, FSAGraphPane graph) {
	_machine = machine;
	_graph = graph;

	// Only a left button press with Control creates a state.
	setMouseFilter(new MouseFilter(InputEvent.BUTTON1_MASK,InputEvent.CTRL_MASK));
    }

    /**
     * Mouse pressed.
     * Makes a new state appear under the mouse.
     * @param e the layer event.
     */
    public void mousePressed(LayerEvent e) {

        // Layer coordinates are used so the state lands under the pointer in the graph's own
        // space.
        Point2D position = new Point2D.Double(e.getLayerX(),e.getLayerY());

	// create state
        State state = new State();
	// add it to the graph
	_machine.addState(state);
	// set the position under the mouse
	state.setPosition(position);
	// notify the graph pane
	_graph.stateCountChanged();
    }
}
