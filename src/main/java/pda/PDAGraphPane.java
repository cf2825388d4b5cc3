/*
 * Builds the graph pane for a pushdown automaton on an empty GraphModel with a PDAGraphController.
 * It swaps the overlay layer for an animation layer, installs state and transition renderers, and
 * registers a PDAGUIProxy for the machine's state and transition events. Ctrl-clicks on empty
 * canvas create states, and stateCountChanged tells the enclosing FSAPanel to refresh.
 */
package pda;

import diva.canvas.FigureLayer;
import diva.graph.GraphPane;
import diva.graph.GraphView;
import diva.graph.model.GraphModel;

import fsa.FSAPanel;
import fsa.StateRenderer;
import fsa.TransitionRenderer;
import fsa.machine.StateMachine;

import pda.machine.PushDownAutomaton;

/** The graph pane for a PDA visualization
 *
*/
public class PDAGraphPane extends GraphPane {
	private FigureLayer _animationLayer;
	
	private StateMachine _machine;
	
	private FSAPanel _fsaPanel;
	
	public PDAGraphPane(PushDownAutomaton machine, 
	    PDATransitionDialog dialog, FSAPanel fsaPanel) {
		
		super(
		    new GraphModel(), 
		    new PDAGraphController(machine, dialog));
		
		//clear the default overlay layer
		_nullifyLayer(getOverlayLayer());
		
		_animationLayer = new FigureLayer();
		
		_initNewLayer(_animationLayer);
		
		//the animation layer takes the place of layer 1
		_layers.set(1, _animationLayer);

		_machine = machine;
		
		_fsaPanel = fsaPanel;
		
		GraphView gv = getGraphView();

		gv.setEdgeRenderer(new TransitionRenderer());
		gv.setNodeRenderer(new StateRenderer());
		
		PDAGraphController controller = 
			(PDAGraphController) getGraphController();
		
		// Only possible after super has built the controller, since the state popup menu this adds
		// needs the pane.
		controller.setPDAGraphPane(this);
		
		PDAGUIProxy fgp = new PDAGUIProxy(controller);
		machine.addStateListener(fgp);	
		machine.addTransitionListener(fgp);
		
		getForegroundLayer().setPickHalo(0.5);
		
		//add the state creator to the background-event layer
		getBackgroundEventLayer().addInteractor(
		    new PDAStateCreator(machine, this));
	}
	
	public FigureLayer getAnimationLayer() {
		return _animationLayer;
	}
	
	public void stateCountChanged() {
		_fsaPanel.updateStatesAndString();
	}
}
