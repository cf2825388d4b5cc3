/*
 * Adds a new state where the user ctrl-left-clicks the canvas background, then tells the pane the
 * state count changed.
 */
package pda;

import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;

/** Interactor for creating states with a ctrl-click of the mouse
 *
*/
public class PDAStateCreator extends AbstractInteractor {
	StateMachine _machine;
	PDAGraphPane _graph;

	public PDAStateCreator(StateMachine machine, PDAGraphPane graph) {
		_machine = machine;
		_graph = graph;
		
		setMouseFilter(new MouseFilter(
		    InputEvent.BUTTON1_MASK, InputEvent.CTRL_MASK));
	}
	

	public void mousePressed(LayerEvent e) {
		// Layer coordinates become the state's position; the pane is told only after the state is
		// in the machine, so the panel's refresh sees it.
		Point2D position = new Point2D.Double(e.getLayerX(), e.getLayerY());
		fsa.machine.State state = new State();

		_machine.addState(state);
		state.setPosition(position);
		
		_graph.stateCountChanged();
	}
}
