/*
 * Sets up how the PDA graph canvas responds to the mouse, and maps machine objects to their
 * figures. The constructor sets up node and edge interactors: nodes get a ctrl-left-click
 * transition creator and a drag position listener, and edges get a transition popup menu and an
 * arc manipulator that reports connector changes to a PDATransitionProxy. The state popup menu
 * needs the pane, and the pane builds this controller, so setPDAGraphPane must be called after
 * construction. States and transitions reach their figures through their user objects, a Node or
 * an Edge.
 */
package pda;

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

import fsa.StateFigure;
import fsa.StatePerimeterTarget;
import fsa.StatePositionListener;
import fsa.TransitionConnector;
import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.event.InputEvent;

import pda.machine.PushDownAutomaton;

public class PDAGraphController extends AbstractGraphController {
	SelectionRenderer _editRenderer;
	SelectionRenderer _executeRenderer;

	NodeInteractor _ni;

	StateMachine _machine;

	public PDAGraphController(StateMachine machine, PDATransitionDialog dialog) {
		// Node and edge interactors share this one selection model, so selecting states and
		// transitions goes into the same selection.
		SelectionModel sm = getSelectionModel();
		sm.setSelectionMode(0);
		
		_ni = new NodeInteractor(this, sm);

		_machine = machine;

		_editRenderer = _ni.getSelectionRenderer();

		MouseFilter mouseFilter = new MouseFilter(InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK);
		_ni.setSelectionFilter(mouseFilter);

		_ni.addInteractor(new PDATransitionCreator());

		_ni.getDragInteractor().addLayerListener(
		    new StatePositionListener());

		setNodeInteractor(_ni);

		EdgeInteractor ei = new EdgeInteractor(this, sm);
		ei.setSelectionFilter(mouseFilter);
		ei.addInteractor(new PDATransitionPopupMenu(dialog));
		setEdgeInteractor(ei);

		// The same perimeter target serves the controller and the arc manipulator, so new and
		// moved transition ends attach to a state the same way.
		StatePerimeterTarget spt =  new StatePerimeterTarget();
		setConnectorTarget(spt);

		ArcManipulator manipulator = new ArcManipulator();
		manipulator.setSnapHalo(0.5);
		manipulator.setConnectorTarget(spt);
		manipulator.addConnectorListener(new PDATransitionProxy(this));
		mouseFilter = new MouseFilter(1, 0, 0);
		manipulator.setHandleFilter(mouseFilter);
		ei.setPrototypeDecorator(manipulator);

	}
	
	public void setPDAGraphPane(PDAGraphPane graphPane) {
		_ni.addInteractor(new PDAStatePopupMenu(_machine, graphPane));
	}

	public void initializeInteraction() {
		GraphView view = getGraphView();
		GraphicsPane pane = view.getGraphicsPane();

		SelectionDragger selectionDragger = new SelectionDragger(pane);
		selectionDragger.addSelectionInteractor(getEdgeInteractor());
		selectionDragger.addSelectionInteractor(getNodeInteractor());
	}
	
	/**
	 * Returns the figure of the transition going the other way, from head back to tail, or null if
	 * there is none; tail's owner must be a PushDownAutomaton or the cast fails.
	 */
	public TransitionConnector getOppositeConnector(
	    State tail, State head) {
		
		PushDownAutomaton machine = 
		    (PushDownAutomaton) tail.getOwner();
		
		Transition oppTransition = 
		    machine.getTransition(head, tail);
		
		if(oppTransition != null) {
			GraphView view = getGraphView();
			Edge oppEdge = (Edge) oppTransition.getUserObject();
			return (TransitionConnector) view.getEdgeFigure(oppEdge);
		}
		return null;
	}
	
	public void enterEditMode() {
		getGraphView().getGraphicsPane().getCanvas().setEnabled(true);
	}
	
	/**
	 * Besides disabling the canvas, clears the selection so no state or transition stays
	 * highlighted while the machine runs.
	 */
	public void enterExecuteMode() {
		getGraphView().getGraphicsPane().getCanvas().setEnabled(false);
		getSelectionModel().clearSelection();
	}

	public StateFigure getStateFigure(State state) {
		Node stateNode = (Node) state.getUserObject();
		GraphView view = getGraphView();
		return (StateFigure) view.getNodeFigure(stateNode);
	}
	
	public TransitionConnector getEdgeFigure(Transition transition) {
		Edge transitionEdge = (Edge) transition.getUserObject();
		GraphView view = getGraphView();
		return (TransitionConnector) view.getEdgeFigure(transitionEdge);
	}
}
