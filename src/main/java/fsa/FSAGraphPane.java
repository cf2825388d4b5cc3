package fsa;

import diva.canvas.FigureLayer;
import diva.graph.GraphPane;
import diva.graph.GraphView;
import diva.graph.model.GraphModel;

import fsa.machine.StateMachine;

///////////////////////////////////////////////////////////////////////////
////  FSAGraphPane
public class FSAGraphPane extends GraphPane {

    ///////////////////////////////////////////////////////////////////////////
    ////                         public methods                            ////
    /** Construct a new graph pane for the given state machine, with its
     * own FSAGraphController.
     * @param machine The state machine shown in this pane.
     * @param dialog The symbol dialog used by the transition popup menu.
     * @param fsaPanel The panel notified when the state count changes.
     */
    public FSAGraphPane(StateMachine machine, SymbolDialog dialog,
            FSAPanel fsaPanel) {
	// Create a new graph controller which creates interactors
	// and renderers and handles events from the graph controller.
	super(new GraphModel(), 
		new FSAGraphController(machine, dialog));
	
	// The new animation layer takes the slot at index 1 of _layers in place of the overlay layer.
	_nullifyLayer(getOverlayLayer());
	_animationLayer = new FigureLayer();
	_initNewLayer(_animationLayer);
	_layers.set(1, _animationLayer);

        _machine = machine;
        _fsaPanel = fsaPanel;

        // set edge renderer for graph.
	GraphView gv = getGraphView();
	// Renderers are set before the proxy is registered. stateAdded uses the node renderer and
	// casts its output to StateFigure.
	gv.setEdgeRenderer(new TransitionRenderer());
	gv.setNodeRenderer(new StateRenderer());

	// Tell the controller about this pane, because it needs to modify
	// the pane to get new interactors into place, especially
	// the interactor for creating new states.
	FSAGraphController controller =
	    (FSAGraphController)getGraphController();
	// Called after the superclass is built, since the controller adds a popup that refers to this
	// pane.
	controller.setFSAGraphPane(this);

	// Create serialized graph gui proxy
	FSAGUIProxy fgp = new FSAGUIProxy(controller);
	// One proxy hears both state and transition events, so the view follows every machine change.
	machine.addStateListener(fgp);
	machine.addTransitionListener(fgp);

	// set the amount the user must be on the boundary of a filled
	// figure in order to target that figure.
	getForegroundLayer().setPickHalo(.5);
	
	// add an interactor to this pane which listens for background
	// events. If there is a double click, then a new state is created.
	getBackgroundEventLayer().addInteractor(new StateCreator(machine, this));
    }

    public FigureLayer getAnimationLayer() {
	return _animationLayer;
    }

    public void stateCountChanged() {
        _fsaPanel.updateStatesAndString();
    }

    private FigureLayer _animationLayer;
    // STATE MACHINE
    private StateMachine _machine;
    // FSA PANEL
    private FSAPanel _fsaPanel;
}
