package fsa;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import diva.canvas.FigureLayer;
import diva.graph.GraphView;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The driver for the animator.  This class passes events used to fire
 * the animation to the machine, controller and the animation layer of
 * the graph view.
 */

public class FSAAnimator
    implements Tape.TapeListener, Tape.SelectListener {

    /**
     * Action that starts the animation thread.
     */
    AnimateAction _animateAction;

    /**
     * Action that starts the conversion thread.
     */
    AnimateConversion _animateConversion;

    /**
     * Control panel for the animator
     */
    AnimationControlPanel _animationControlPanel;

    /**
     * Layer used to draw moving figures
     */
    FigureLayer _animationLayer;

    /**
     * The animator driving the figure movement
     */
    AnimationManager _animationManager;

    /**
     * The graph controller for build/modifying state/transition graph
     * displayed in this applet.  The animator uses the controller to
     * get information about figure/link locations, etc.
     */
    FSAGraphController _controller;

    /**
     * The display pane
     */
    FSAGraphPane _graphPane;

    /**
     * Access to applet
     */
    FSAPanel _fsaPanel;

    /**
     * The display/editor view.
     */
    GraphView _graphView;

    /**
     * Lights for accept/reject
     */
    LightPanel _lightPanel;

    /**
     * Used to control the stepping of the animation system
     */
    Semaphore _steppingLock;

    /**
     * The state machine being drawn and animated.
     */
    StateMachine _machine;

    /**
     * Action for stepping.
     */
    StepAction _stepAction;

    /**
     * Action for canceling
     */
    CancelAction _cancelAction;

    /**
     * IO Tape
     */
    Tape _ioTape;

    /**
     * A collection of movers used to show what paths have failed
     */
    Vector _deadMovers;

    /**
     * A collection of movers in the FSA moving around
     */
    Vector _movers;

    /**
     * A collection of movers in the FSA that will be moved around
     * again.  This is used as a temporary cache for movers.
     */
    Vector _newMovers;

    /**
     * Set when the <i>cancel</i> button of the animation panel is
     * pressed to let the animation thread know it should stop as
     * quickly as possible.
     */
    boolean _stopFlag;

    /**
     * Flag used to control repeats.  If set to true, repetitions of
     * the y part are classified alternately as 'Y' and 'y'; if false
     * (the default) the part after the first y is classified as z.
     */
    boolean _checkYRepeats = false;

    /**
     * The list of states that are reached in a manual run.
     * <b>IMPORTANT:</b> if null, then an automatic run of the FSA must
     * be done!
     */
    State[] _stateList = null;

    /**
     * The list of transitions taken in a manual run.  If null, this
     * is a run that is too complicated for one transition choice per
     * input symbol.
     */
    Transition[] _transitionList = null;

    /**
     * The number of states seen in the current run.  If
     * _stateList[_statesSeen-1](last element) is null an automatic
     * run must be done
     */
    int _statesSeen = 0;

    /**
     * All the loops in the current machine on the current input.  If
     * null, must be generated via updateFSA. (before being sent to
     * updateloops, which actually creates all the loops given
     * _stateList)
     */
    int[][] _allLoops = null;

    /**
     * Flags if particular loops have been found; size always equal to
     * allLoops.length
     */
    boolean[] _loopsFound;

    // Loop hint types
    /**
     *  100% hide looping hints
     */
    public static final int LOOP_NOINFO = 0;
    /**
     * Only give the number of loops found and whether they are all found
     */
    public static final int LOOP_NUMBER_LOOPS = 1;
    /**
     * Show loops with green arrows above as long as they have been found
     */
    public static final int LOOP_SHOW = 2;

    /**
     * The type of loop hints to be given in response to "loop status" queries
     */
    int _loopHints = LOOP_SHOW;

    public FSAAnimator(FSAPanel fp, StateMachine machine, GraphView graphView) {
        _fsaPanel = fp;
        _animationManager = new AnimationManager();
        _controller = (FSAGraphController)graphView.getGraphController();
        _graphView = graphView;
        _graphPane = (FSAGraphPane)_graphView.getGraphicsPane();
        _animationLayer = _graphPane.getAnimationLayer();
        _ioTape = new Tape(true);

	// u and v loops may not have empty strings.
	_ioTape.setLeftLimited(true);
        _ioTape.addTapeListener(this);
        _ioTape.addSelectListener(this);
        _lightPanel = new LightPanel();
        _machine = machine;
        _movers = new Vector();
        _deadMovers = new Vector();
        _newMovers = new Vector();
        _stepAction = new StepAction();
        _cancelAction = new CancelAction();

        _steppingLock = new Semaphore(1);
        _animateAction = new AnimateAction();
	_animateConversion = new AnimateConversion();
        _animationControlPanel = new AnimationControlPanel();
    }

    public Action getAnimateAction() {
	return _animateAction;
    }

    public Action getAnimateConversion() {
	return _animateConversion;
    }

    public Action getStepAction() {
	return _stepAction;
    }

    public LightPanel getLightPanel() {
	return _lightPanel;
    }

    public Tape getIOTape() {
	return _ioTape;
    }

    public JPanel getAnimationControlPanel() {
	return _animationControlPanel;
    }

    /**
     * Changes the type of hints given
     * @see LOOP_NOINFO
     * @see LOOP_NUMBER_LOOPS
     * @see LOOP_SHOW
     */
    public void setLoopHints(int loopHints) {
        _loopHints = loopHints;
    }

    //----------------------------------------------------
    // Common Actions
    //----------------------------------------------------
    class AnimateAction extends AbstractAction {
	public void actionPerformed(ActionEvent ae) {
	    (new AnimationThread()).start();
	}
    }
    class AnimateConversion extends AbstractAction {
	public void actionPerformed(ActionEvent ae) {
	    (new AnimationConversionThread()).start();
	}
    }
    class StepAction extends AbstractAction {
	public void actionPerformed(ActionEvent ae) {
	    // Releasing only when no permit is free keeps the count at one or less, so extra clicks
	    // while a step is still animating do not queue up further steps.
	    if (_steppingLock.permits() == 0) {
		_steppingLock.release();
	    }
	}
    }
    class CancelAction extends AbstractAction {
	public void actionPerformed(ActionEvent ae) {
	    _stopFlag = true;
	    // The stop flag is set before the release so that the woken thread sees it when it tests
	    // the loop condition and leaves instead of doing another step.
	    if (_steppingLock.permits() == 0) {
		_steppingLock.release();
	    }
	    _fsaPanel.exitRunMode();
	}
    }
    //----------------------------------------------------
    // Animation methods
    //----------------------------------------------------
    /**
     * Thread continually until the stop flag is set for that thread.
     * The actual code for animation.
     */
    class AnimationThread extends Thread {
	public void run() {
            // Allocate the arrays holding the state and transition lists.
            _stateList = new fsa.machine.State[_ioTape.getNumberOfSymbolsOnTape()+1];
            _transitionList = new Transition[_ioTape.getNumberOfSymbolsOnTape()];
            _statesSeen = 0;

            // test if start state is defined
            if (_machine.getStartState() == null) {
              String message = "No start state defined.  Can't run machine until one is.";
              JOptionPane.showMessageDialog(null,message,
                "No start state", JOptionPane.ERROR_MESSAGE);
              return;
            }

            _fsaPanel.enterRunMode();
            // Turn off all the lights
	    _lightPanel.allLightsOff();
            _controller.enterExecuteMode();

	    _ioTape.moveHeadHome();

            // Turn on the run light
	    _lightPanel.runningLightOn();

	    // Update the utility button state
	    _animationControlPanel.setStepButtonEnabled(true);
	    _animationControlPanel.setCancelButtonEnabled(true);

	    // Make all states and transitions gray
            uncolor();

            FigureMover mover = createMover(_machine.getStartState());
            _movers.addElement(mover);

            // Update states that are entered on an EMPTY symbol
            handleEmptyTransitions();
            // Add a pause to let user take a look at the first state.
            try {
                // The semaphore starts with one permit, so the first acquire always succeeds and
                // the second blocks until Step or Cancel releases it. This is what holds the first
                // state on screen until the user asks for a move.
                _steppingLock.acquire();
                _steppingLock.acquire();
            } catch (InterruptedException ie) {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }


	    while ((!_movers.isEmpty()) && !_stopFlag) {
                // Movers that failed on the previous symbol stay visible in gray for one step and
                // are detached only here, at the start of the next one.
                clearMovers(_deadMovers);

                Character symbol = _ioTape.getSymbolAtHead();
                if (symbol != null) {
                    for (ListIterator movers = _movers.listIterator();
                         movers.hasNext(); ) {
                        FigureMover mover2 = (FigureMover)movers.next();
                        fsa.machine.State state = mover2.getState();

			touchState(state);
                        Iterator iter = _machine.transitionFunction(state,
                                                                    symbol);
                        // Prepare next animation step for each state
                        if (iter.hasNext()) {
                            // First step peels off this mover
                            Transition t = (Transition)iter.next();
                            prepareAnimation(mover2, t);
			    touchTransition(t);

			    // Don't fill _stateList/_transitionList
			    // if multiple transitions are being taken.
                            if (_movers.size() == 1){
                                // _stateList[k] is the state before symbol k and
                                // _transitionList[k] is the move on symbol k. The destination is
                                // written one slot ahead without counting it, so the next step
                                // overwrites that slot with the same state, and a completed single
                                // path fills n+1 states for n symbols.
                                _statesSeen = _ioTape.getHeadPosition();
                                _stateList[_statesSeen] = state;
                                _statesSeen++;
				_stateList[_statesSeen] = t.getDestination();
				_transitionList[_statesSeen-1] = t;
				updateColor();
			    }

                            // Next steps are for creationg new movers
                            while (iter.hasNext()) {
                                Transition t2 = (Transition)iter.next();
				touchTransition(t2);

                                mover = createMover(state);
                                prepareAnimation(mover, t2);
                                // ListIterator.add inserts before the cursor, so the new movers
                                // are not visited again in this pass and only take their next
                                // symbol on the following step.
                                movers.add(mover);
                            }
                        } else {
                            // There are no possible transitions for this input
                            // symbol, so have this mover represent an attempted
                            // path failure.
                            movers.remove();
                            _deadMovers.addElement(mover2);
                        }
                    }

                    // Set all the movers to be dead movers to gray
                    colorMovers(_deadMovers, Color.gray);
                    // Set all the dead movers to be under other movers
                    demoteMovers(_deadMovers);
		    // With no live movers the run is rejected. The loop then ends after the user's next
		    // Step.
		    if (!_movers.isEmpty()) {
			// Animate the non-dead movers into new positions
			animateMovers(_movers);
                        // Move the head next to the head position of the tape
                        _ioTape.moveHeadRight();
		    } else {
			// No movers left, so the input is rejected
			_lightPanel.rejectedLightOn();
		    }
		    // Handle any EMPTY transitions for which animation may
		    // be necessary
		    handleEmptyTransitions();
                } else {
                    // This part of loop is for when the input string is ended

		    //now the animation buttons only affect the UI, so disable them..
		    _animationControlPanel.setCancelButtonEnabled(false);

                    //add the last state to the statesList
                    if (_movers.size() == 1) {
                        // At end of input the state that the single mover stopped in fills the
                        // last slot, so the list holds n+1 states.
                        fsa.machine.State t = ((FigureMover)_movers.get(0)).getState();
                        _statesSeen = _ioTape.getHeadPosition();
                        _stateList[_statesSeen] = t;
                        _statesSeen++;
                        updateColor();                                       
                    }

                    // Update the colors of the states to report scanning complete
                    // Reuse the movers loop above in case other green path is
                    // possible.  i.e. don't use the
                    // moverInFinalState(_movers) method above here.
                    for (ListIterator movers = _movers.listIterator();
                        movers.hasNext(); ) {

                        FigureMover mover2 = (FigureMover)movers.next();
                        fsa.machine.State state = mover2.getState();
                        touchState(state);
                    }				

                    // Are any of the remaining movers in final states?
                    // Make the final state green, not final states: red
                    if (moverInFinalState(_movers)) {
                        _lightPanel.acceptedLightOn();
                    } else {
                        _lightPanel.rejectedLightOn();
                    }
                    // Remove all movers from _movers vector
                    killMovers();
		}
                // The Step button is enabled only while the thread waits on the semaphore.
                _animationControlPanel.setStepButtonEnabled(true);

                try {
                    _steppingLock.acquire();
                } catch (InterruptedException ie) {
                    System.out.println("Interrupted Exception!");
                    ie.printStackTrace();
                }
		_animationControlPanel.setStepButtonEnabled(false);
	    }

            // Test if the stop flag is cleared, and if so, clear
            // all states and reset the controller and the board
            if (_stopFlag) {
                // Remove all movers to restore the tape to it's correct state
                killMovers();
            }
	    // Stepping and canceling are now done, whatever ended the run
	    _animationControlPanel.setStepButtonEnabled(false);
	    _animationControlPanel.setCancelButtonEnabled(false);
            clearMovers(_deadMovers);
	    _lightPanel.allLightsOff();
            _controller.enterEditMode();
            _stopFlag = false;

	    // Release the lock in case some other actions are trying to
	    // access it even though the animation is stopped.
            _steppingLock.release();
            _fsaPanel.exitRunMode();
	}

    }

    /**
     * Thread continually until the stop flag is set for that thread.
     * The actual code for animation.
     */
    class AnimationConversionThread extends Thread {

	public void run() {
            StateLabeler labeler = new StateLabeler();
            Converter converter = new Converter();

	    ArrayList list = new ArrayList();
            ArrayList combinations = new ArrayList();

            _fsaPanel.enterRunMode();
            // Turn off all the lights
	    _lightPanel.allLightsOff();
            _controller.enterExecuteMode();

	    _ioTape.moveHeadHome();

            // Turn on the run light
	    _lightPanel.runningLightOn();

	    // Update the utility button state
	    _animationControlPanel.setStepButtonEnabled(true);
	    _animationControlPanel.setCancelButtonEnabled(true);

///// BEGINNING OF CONVERSION ALGORITHM
	    // Cancel sets the stop flag, and then no later phase is run.
	    conversion: {
// Labels the states
            list = labeler.CreateLabels(_machine);

// Create the new states
            try {
                // As in the run thread, the first acquire takes the single permit and the second
                // waits for Step. Each later acquire holds one conversion phase until the next
                // Step.
                _steppingLock.acquire();
                _steppingLock.acquire();
            } catch (InterruptedException ie) {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;
             
            converter.makeNewStates(list, _machine);

// Computes all combinations of states
            try {
                _steppingLock.acquire();
             } catch (InterruptedException ie) {
                 System.out.println("Interrupted Exception!");
                 ie.printStackTrace();
             }
            if (_stopFlag) break conversion;
            combinations.clear();
            combinations.add("null");
            converter.computeStates(combinations, _machine);

// turns the big state with the old start state in it into the start state
	    try {
                 _steppingLock.acquire();
            } catch (InterruptedException ie) {
                 System.out.println("Interrupted Exception!");
                 ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            fsa.machine.State currState = _machine.getStartState();

// Gets the label of the new start state
            String newStartStateString = converter.makeStartState(currState, _machine); 

             // The start state is looked up by the label returned from makeStartState, so the
             // states created by makeNewStates must already exist.
             currState = _machine.getStateFromProperty("label", newStartStateString);
            _machine.setStartState(currState); 

            currState = _machine.getStartState();

// Creates the final states
	    try {
                 _steppingLock.acquire();
            } catch (InterruptedException ie) {
                 System.out.println("Interrupted Exception!");
                 ie.printStackTrace();
            }
            if (_stopFlag) break conversion;
	    converter.makeFinalStates(_machine);

// puts in all transitions labeled "empty", and eliminates the ones without a label
	    try {
                 _steppingLock.acquire();
            } catch (InterruptedException ie) {
                 System.out.println("Interrupted Exception!");
                 ie.printStackTrace();
            }
            if (_stopFlag) break conversion;
            // EMPTY transitions are added before unlabelled ones are removed, and labelled
            // transitions are built only after both.
            converter.emptyTransitions(_machine);
            converter.removeEmptyTransitions(_machine);

// Creates New Transitions with Labels
	    try {
                 _steppingLock.acquire();
            } catch (InterruptedException ie) {
                 System.out.println("Interrupted Exception!");
                 ie.printStackTrace();
            }
            if (_stopFlag) break conversion;
            converter.makeNewTransitions(_machine);

	    }
///// CONVERSION FINISHED        

                _animationControlPanel.setStepButtonEnabled(false);
	    // Now the buttons only update the UI.  Disable them.
	    _animationControlPanel.setCancelButtonEnabled(false);
            // Turn off the run light, and turn off accept and rejected lights
	    _lightPanel.allLightsOff();
            _controller.enterEditMode();
            // The stop flag is cleared so that the next run does not stop at once.
            _stopFlag = false;
	    // Release the lock in case some other actions are trying to
	    // access it even though the animation is stopped.
            _steppingLock.release();
            _fsaPanel.exitRunMode();
	}

    }

    /**
     * Remove all movers from the machine and animation layer.  They
     * will be added to the _deadMovers vector.
     */
    void killMovers() {
        // Movers go into _deadMovers so that a later clearMovers detaches them from the animation
        // layer.
        for (Iterator i = _movers.iterator(); i.hasNext(); ) {
            FigureMover mover2 = (FigureMover)i.next();
            i.remove();
            _deadMovers.addElement(mover2);
        }
    }
    /**
     * Determine if one of a sequence of movers is in a final state.
     *
     * @returns True if one of the movers is in a final state, false
     * otherwise.
     */
    boolean moverInFinalState(Vector movers) {
	boolean inFinalState = false;

        // Reuse the mover loop above in case other green path is possible
        for (Iterator i = _movers.iterator(); i.hasNext(); ) {
            FigureMover mover2 = (FigureMover)i.next();
            State state = mover2.getState();
            if (state.isFinalState()) {
		inFinalState = true;
		mover2.setColor(Color.green);
            }
        }
	return inFinalState;
    }

    /**
     * Color all states of a vector of movers.
     */
    void colorMovers(Vector movers, Color color) {
        for (Iterator i = movers.iterator(); i.hasNext(); ) {
            FigureMover dmover2 = (FigureMover)i.next();
            dmover2.setColor(color);
        }
    }

    /**
     * Color the transitions where _stateList says another state was visited
     * or will be visited.
     */
    void updateColor() {
        colorStates(_stateList,_statesSeen,_transitionList);
    }

    /**
     * Uncolors (paints gray) all states and transitions
     */
    void uncolor() {
        for(Iterator ti = _machine.getTransitions(); ti.hasNext(); ) {
            Transition t = (Transition) ti.next();
            setTransitionState(t, Colors.UNTOUCHED_PORTION);
	    //ensure we don't have a bunch of double max glows when user starts running...
	    resetTransitionTouchCount(t);
        }

	for (Iterator i = _machine.getStates(); i.hasNext(); ) {
	    State state = (State)i.next();
	    colorState(state,Colors.UNTOUCHED_PORTION);
	    //ensure we don't have a bunch of double max glows when user starts running...
	    resetStateTouchCount(state);
	}
    }
    /**
     * Colors the states to reflect whether the states are in
     * the u, v or w parts of the input the machine is running
     * on.
     * <p>If either parameter list is null, then the classification will
     * automatically be done just based on the strings size.  This should
     * be done as soon as <i>Run</i> is selected on the <i>Actions</i>
     * menu (which starts the animation thread) before any moves are made
     * and after the u, v, and w lengths have been set by the ChangeString
     * dialog if necessary.
     *
     * @param stateList The states gone to.  If <i>i</i> is the
     * index it should go with, then it is plotted as classified as
     * the ith <b>IO symbol</b> on the tape (<b>not</b> the </i>i-1st</i>
     * transition!).  Since each state is just going to be colored
     * based on it's index into the list, it's irrelevent whether this
     * includes other indices.
     *
     * @param transitionList The transitions visited in a normal run.
     * @see classify
     */
    void colorStates(State[] stateList, int numberSeen, Transition[] transitionList) {
	char[] classification;

	// Without a recorded single path, each symbol is classified only by position. Example: 6
	// symbols with u=2, v=3 give u u v v v w.
	if (stateList == null || numberSeen <= 0 || transitionList == null) {
	    int i;
	    classification = new char[_ioTape.getNumberOfSymbolsOnTape()];
	    for (i=0; i<classification.length; i++) {
		if (i < _ioTape.getULength()) {
		    classification[i] = 'u';
		} else if (i < _ioTape.getULength() + _ioTape.getVLength()) {
		    classification[i] = 'v';
		} else {
		    classification[i] = 'w';
		}
	    }
	} else {
	    classification = classify(stateList,numberSeen,_ioTape.getULength(),
				      _ioTape.getVLength(),_checkYRepeats);
	    int i;
	    // Classification is applied to transitions even if states are missing
	    for (i=0; i < classification.length; i++) {
                int portion = Colors.getClassificationInt(classification[i]);
                // Ambiguous positions are null and keep their colour, but their classification is
                // still passed to the tape. The transition list is one shorter than the
                // classification, hence the bound test.
                if(stateList[i]!=null)
                    colorState(stateList[i],portion);
                if(i< transitionList.length && transitionList[i]!=null)
                    setTransitionState(transitionList[i],portion);            
	    }
	}
	_ioTape.setClassificationList(classification);
    }
    StateFigure getState(State state) {
        return _controller.getStateFigure(state);
    }

    /**
     * Sets the given state to unvisited (if it is null do nothing) by
     * resetting the touch count
     *
     * @param state the state to have it's touch count reset.
     */
    void resetStateTouchCount(State state) {
	if(state!=null)
            getState(state).resetTouchCount();
    }
    
    /**
     * Sets the given state to visited (if it is null do nothing) by
     * incrementing the touch count
     *
     * @param state the state to have it's touch count incremented.
     */    
    void touchState(State state) {
	if(state!=null)
            getState(state).touch();
    }

    /**
     * Sets the given state to the specified classification (if it is
     * null do nothing)
     *
     * @param state the state to be colored.
     * @see Colors#getColor
     */    
    void colorState(State state, int portion) {
        if(state!=null)
            getState(state).setStringPortion(portion);
    }

    /**
     * Sets the loop portion of the given state (if it is null do
     * nothing).
     *
     * @param state the state to set the loop portion of.
     * @param loopPortion the new loop portion.
     */
    void setStateLoopPortion(State state,int loopPortion) {
        if(state!=null)
            getState(state).setLoopPortion(loopPortion);
    }

    public void setCheckYRepeats(boolean check) {
	_checkYRepeats = check;
    }

    /**
     * @return a list of all the possible loops.  Each integer array in the
     *  array will be 2 long, and contain x and y where x&lt;y and the
     *  states at x and y are the same.
     *  If no loops exist, a zero length array is returned.
     * @see #isLoop
     */
    static int[][] getLoops(Object[] states,int lengthSymbols) {
	// n states give at most n(n-1)/2 pairs with x<y, for example 4 states give 6. For n of 0 or 1
	// the size is 0, so an empty result needs no special case.
	int[][] loopsStore = new int[(lengthSymbols*(lengthSymbols-1))/2][];
	int loopCount = 0;
	for (int x=0; x<lengthSymbols; x++) {
           for (int y=x+1; y<lengthSymbols;y++) {
	       if (states[x] != null && states[x] == states[y]) {
		   loopsStore[loopCount] = new int[2];
		   loopsStore[loopCount][0] = x;
		   loopsStore[loopCount][1] = y;
		   loopCount++;
	       }
	   }
	}
	// The result is trimmed to the pairs actually found, so its length is the number of loops and
	// sizes _loopsFound.
	int[][] loopsReturn = new int[loopCount][];
	for (int i=0; i < loopsReturn.length; i++) {
	    loopsReturn[i] = loopsStore[i];
	}
	return loopsReturn;
    }
    /**
     * Test to make sure that loop start and stop values are valid:
     * there must be a state list, and the loop must not end past the
     * states seen.
     */
    boolean validPossibility(int loopBegin,int loopEnd) {
        if(_stateList == null)
            return false;
	// loopEnd may equal _statesSeen, since isLoop then rejects it through the array bound.
	if (loopEnd > _statesSeen)
	    return false;
	return true;
    }
        
    /**
     * @return whether the loop beginning as the division beginLoop and
     * ending at endLoop is a valid loop
     * <p>Warning: this is a wrapper for a static method isLoop(Object[],int,int)
     * that passed in the _stateList
     * (lengths are set, so it is already separated into u, v, and w)
     * @see #getLoops
     * @param loopBegin the index of the left end of the selected loop.
     * @param loopEnd the (exclusive) index of the right end of the
     *  selected loop.  This is <b>not</b> the index of the right arrow!
     */
    boolean isLoop(int loopBegin,int loopEnd) {
	if (validPossibility(loopBegin,loopEnd)) {
	    return isLoop(_stateList,loopBegin,loopEnd);
	} else {
	    return false;
	}
    }
    
    /**
     * @return whether the loop beginning as the division beginLoop and
     * ending at endLoop is a valid loop in the list of states
     * @see #getLoops
     * @see #validPossibility
     * @param loopBegin the index of the left end of the selected loop.
     * @param loopEnd the (exclusive) index of the right end of the
     *  selected loop.  This is <b>not</b> the index of the right arrow!
     */
    static boolean isLoop(Object[] states,int loopBegin,int loopEnd) {
	// Both indices must lie inside the array, because loopEnd is itself a state index and is
	// compared, not used as a bound.
	if (0 <= loopBegin && loopBegin < states.length) {
            if (0 <= loopEnd && loopEnd < states.length) {
                    return states[loopBegin] != null && states[loopBegin] == states[loopEnd];
            }
	    return false;
	}
	return false;
    }

    /**
     *  Classifies an array of objects (presumably states visited in
     *  a run) by the ranges in that list specified by the u and v
     *  lengths.
     *  <ul>
     *      <li> below u.length: 'u'
     *      <li> the v portion up to the first repeated state: 'x'
     *      <li> from the first occurrence of the repeated state to the
     *           repeat: 'y', the rest of the v portion: 'z'
     *      <li> u.length + v.length and beyond: 'w'
     *  </ul>
     *  If checkYRepeats is set, further repetitions of the y part are
     *  classified alternately as 'Y' and 'y'.
     */
    static char[] classify(Object[] states,int lengthSymbols,int lengthU,
			   int lengthV,boolean checkYRepeats) {
	char[] classification = new char[lengthSymbols];
	int i;

	int contIndex = lengthU;
	int beginYIndex;
	int endYIndex;                        //(exclusive)
	int r;
	if (states.length < lengthSymbols - 1)
	    System.out.println("Too few states");
	// If the string is shorter than the u part, everything is u. The next branch clamps v so that
	// u+v never passes the string end.
	if (lengthSymbols < lengthU) {
	    //Just classify it all as u because there is no
	    //more to classify
	    for (r=0; r<lengthSymbols; r++) {
		classification[r] = 'u';
	    }
	    return classification;
	} else {
            for (r=0; r<lengthU; r++) {
                classification[r] = 'u';
            }
	    contIndex = lengthU;
	}
	HashMap statesDict = new HashMap();
	if (lengthU + lengthV > lengthSymbols) {
	    lengthV = lengthSymbols - lengthU;
	}
	// Only states met inside the v part are put in the table, so a state that also appears in the
	// u part does not end the x run. An ambiguous (null) state is never put in, so it is no repeat.
	while (contIndex < lengthU + lengthV
	    && !statesDict.containsKey(states[contIndex]) ) {

	    classification[contIndex] = 'x';
            if (states[contIndex] != null)
                statesDict.put(states[contIndex],new Integer(contIndex));
	    contIndex++;
	}

        // The scan above stops at the end of v, yet this test still looks at
        // states[lengthU+lengthV], the state after the last v symbol. That lets a repeat that
        // closes exactly at the end of v count as a loop, matching isLoop's exclusive end index.
        if (contIndex < states.length && statesDict.containsKey(states[contIndex])) {
	    //we just ended because a repeat, so we have a Y
            beginYIndex = ((Integer)statesDict.get(states[contIndex])).intValue();
	    // Classify repeat up to the second one
            for (r=beginYIndex; r<contIndex; r++) {
		// This overwrites the 'x' marks from the first visit of the repeated state up to the
		// repeat. Example: states A B C D B E, lengthU 1, lengthV 4, 6 symbols gives u y y y z w.
		classification[r] = 'y';
	    }
            if (checkYRepeats) {
                endYIndex = contIndex;
                int YLength = endYIndex - beginYIndex;
                // Start the next possible Y at the end of the first repeat
                int nextStartY = endYIndex;
                // Color repeat beginnings as capitals first
                boolean beginCapital = true;

                // Test if all the remaining stuff is y.  If not, break out
                while (nextStartY + YLength < lengthU + lengthV) {

                    // index into y loop
                    int index = 0;
                    // Find the point where the two Y's don't match
                    while (index < YLength
                        && states[beginYIndex + index] == states[nextStartY + index]) {
                        // All matching equivalent states are z's 
                        classification[nextStartY + index] = 'z';
                        index++;
                    }
                    // A copy counts as a full repeat only if all YLength states match and the
                    // state after it matches states[endYIndex], the state that closed the first
                    // loop. Otherwise classification resumes as 'z' from the first mismatch.
                    if (index != YLength
                        || states[beginYIndex + index] != states[nextStartY + index]) {
                        // The rest from the mismatch on is classified as z
                        contIndex = nextStartY + index;
                        break;
                    }
                    // Repeat Y
                    for (i=0; i<YLength; i++) {
                        if (beginCapital) {
                            // Matched copies are first marked 'z' above and then overwritten here.
                            // Alternating 'Y' and 'y' keeps neighbouring repeats apart.
                            classification[nextStartY + i] = 'Y';
                        } else {
                            classification[nextStartY + i] = 'y';
                        }
                    }
                    // Switch to the opposite case
                    beginCapital = !beginCapital;
                    // Move to next possible Y
                    nextStartY += YLength;
                    contIndex = nextStartY;
                }
            }
            // Classify the remainder of the u,v string as z's
            for (i=contIndex; i < lengthU + lengthV; i++) {
                classification[i] = 'z';
            }
	}
	for(i=lengthU + lengthV; i<lengthSymbols; i++) {
	    classification[i] = 'w';
	}
	return classification;
    }

    /**
     * {@link FigureList#demote demote} an entire vector of movers to
     * be underneath the rest of the animation layer's figures.
     */
    void demoteMovers(Vector movers) {
	for (Iterator i = movers.iterator(); i.hasNext();) {
	    FigureMover mover2 = (FigureMover)i.next();
	    mover2.demote();
	}
    }

    /**
     * Detach all the movers in the vector from the animation layer, and
     * then clear the vector.
     */
    void clearMovers(Vector movers) {
	for (Iterator i = movers.iterator(); i.hasNext();) {
	    FigureMover mover2 = (FigureMover)i.next();
	    mover2.detach();
	}
	movers.clear();
    }

    /**
     * Return the animation path for the transition t.
     */
    AnimationPath getAnimationPath(Transition t) {
        TransitionConnector connector = _controller.getEdgeFigure(t);
        return connector.getAnimationPath();
    }
    /**
     * Instantiate a new mover object and set it's location to the
     * state of FigureMover from state first. Also attaches this mover
     * to the animation layer.
     *
     * @see FigureMover#setLocation
     */
    FigureMover createMover(State first) {
        FigureMover mover = new FigureMover();
        mover.setLocation(_controller.getStateFigure(first));
        mover.setState(first);
        mover.setLayer(_animationLayer);
        // Attaching puts the mover on the animation layer, and clearMovers later detaches it.
        mover.attach();
        return mover;
    }
    /**
     * Go to all vector of states reached by EMPTY transitions and
     * create movers for those states, move those movers, and then
     * repeat the same process for all movers arrived at.
     * <p>Invariant: This is invoked before any movers will actually
     * be figured out as dead or alive from the text, so it
     * doesn't care if _movers contains dead movers (they will be
     * attached here)
     *
     * @see #animateMovers
     */
    void handleEmptyTransitions() {
	// A copy is used as the work list so that removing from it leaves _movers unchanged.
	Vector newMovers = new Vector(_movers);
	// A state that already holds a mover gets no other, so a cycle of EMPTY transitions ends.
	HashSet reached = new HashSet();
	for (Iterator i = _movers.iterator(); i.hasNext(); )
	    reached.add(((FigureMover)i.next()).getState());
	FigureMover mover;
	do {
	    for (ListIterator lit = newMovers.listIterator(); lit.hasNext(); ) {
		mover = (FigureMover)lit.next();
		// The mover is dropped from the work list but stays in _movers, so the state it sits in
		// remains live next to the states it reaches on EMPTY.
		lit.remove();
		State eState = mover.getState();
		Iterator iter = _machine.transitionFunction(eState,
							    StateMachine.EMPTY_SYMBOL);
		if (iter == null) {
		    continue;
		}

		while (iter.hasNext()) {
		    Transition trans = (Transition)iter.next();
		    if (!reached.add(trans.getDestination())) {
		        continue;
		    }
		    FigureMover newMover = createMover(eState);
		    prepareAnimation(newMover,trans);

		    // Movers added here sit before the cursor and are skipped in this pass. The outer
		    // do-while runs another pass on them, so chains of EMPTY transitions are followed one
		    // link per pass.
		    lit.add(newMover);  //This new mover needs to be checked, too!
		    _movers.add(newMover); //Otherwise it won't be recognized as
		    //alive
		}
	    }
	    animateMovers(newMovers);
	} while(!newMovers.isEmpty());
    }

    /**
     * Gets the transition connector for a transition
     */
    TransitionConnector getEdge(Transition transition) {
        return _controller.getEdgeFigure(transition);        
    }
    
    /**
     * Marks the given transition as used by incrementing its touch count.
     *
     * @param transition the transition that was used.
     */
    void touchTransition(Transition transition) {
        getEdge(transition).touch();
    }

    /**
     * Sets the given transition to not show it's been visited by
     * resetting the transition's touchcount
     *
     * @param transition the transition with the touchCount to reset.
     */    
    void resetTransitionTouchCount(Transition transition) {
	getEdge(transition).resetTouchCount();
    }

    /**
     * 
     * Sets the loop portion of the transition 
     *
     * @param transition the transition to set the loop textPortion of.
     * @param loopPortion the new textPortion to apply to that transition.
     * @see #setStateLoopPortion
     * @see TransitionConnector#setLoopPortion
     */
    void setTransitionLoopPortion(Transition transition,int loopPortion) {
	getEdge(transition).setLoopPortion(loopPortion);
    }



    /**
     * Sets the given transition to the specified state
     *
     * @param transition the transition to set the state of.
     * @param state the new state to set on that transition.
     */
    void setTransitionState(Transition transition,int state) {
	getEdge(transition).setState(state);
    }



    /**
     * Initializes all the state of the mover.  Currently this includes
     * marking the transition as visited,
     * {@link FigureMover#setState setting} the mover's state to
     * the <code>transition</code>'s {@link Transition#getDestination
     * destination} state, and
     * {@link TransitionConnector#getAnimationPath setting} the
     * mover's animation path.
     */
    void prepareAnimation(FigureMover mover, Transition t) {
	setTransitionState(t,Colors.UNKNOWN_PORTION);
	State toState = t.getDestination();
        mover.setState(toState);
	AnimationPath path = getAnimationPath(t);
	mover.setPath(path);
    }

    /**
     * Performs animation on all movers in the specified list to their
     * respective next states.  The next state information should
     * already be initialized via {@link #prepareAnimation}.
     */
    void animateMovers(Vector movers) {
        for (Iterator i = movers.iterator(); i.hasNext(); ) {
	    FigureMover mover = (FigureMover)i.next();
            _animationManager.addAnimationObject(mover);
	}
	_animationManager.start();
    }

    //---------------------------------------------------------
    // Tape listener methods
    //---------------------------------------------------------
    public void stringModified() {
	// Every derived list uses indices into the old string, so all of them are dropped. updateColor
	// then falls back to classifying by the u/v lengths alone.
	_stateList = null;
	_transitionList = null;
	_statesSeen = 0;
	_allLoops = null;
	_loopsFound = null;
	uncolor();
	updateColor();
    }

    public void classificationModified() {
	uncolor();
	updateColor();
    }

    //---------------------------------------------------------
    // Select listener methods
    //---------------------------------------------------------
    public void selectionStarted() {
	// Begin a new loop search
	_ioTape.setSelectColor(Color.YELLOW);
    }

    /**
     * Test if the selection formed a new loop and update the loop
     * lists if so.  Also updates u/v/w splits
     */
    public void selectionEnded() {
	int origin = _ioTape.getSelectStart();
	// The tape's selection end is an inclusive symbol index, while loops are pairs of state
	// indices. Selecting symbols s..e compares the state before symbol s with the state after
	// symbol e, index e+1. Example: selecting symbols 2..4 compares states 2 and 5, and u=2, v=3.
	int endplus1 = _ioTape.getSelectEnd()+1;

        updateFSA();
	if (validPossibility(origin,endplus1)) {
	    if (isLoop(origin,endplus1)) {
		_ioTape.setSelectColor(Color.GREEN);
	    } else {
		_ioTape.setSelectColor(Color.RED);
	    }

	    updateLoops();

	    // Mark this loop as found.
	    for (int i=0; i<_allLoops.length; i++) {
		// This matches the (x, y) pairs from getLoops because both use state indices with an
		// exclusive end.
		if (_allLoops[i][0] == origin && _allLoops[i][1] == endplus1) {
		    _loopsFound[i] = true;
		}
	    }
	}
	//Do the u/v/w split
	_ioTape.setULength(origin);
	_ioTape.setVLength(endplus1 - origin);
	updateLoopColoring(origin,endplus1);
    }

    /**
     * Uncolor all the loops in the state graph and all the transitions
     */
    private void unloop() {
	for ( Iterator ti = _machine.getTransitions(); ti.hasNext(); ) {
	    Transition t = (Transition) ti.next();
	    setTransitionLoopPortion(t,Colors.UNTOUCHED_LOOP);
	}
	for (Iterator i = _machine.getStates(); i.hasNext(); ) {
	    State state =  (State)i.next();
	    setStateLoopPortion(state,Colors.UNTOUCHED_LOOP);
	}
    }
    
    /**
     * Update the loop coloring of all the states and transitions (ie, color
     * loops depending on the area around the selection)
     * @param origin the start index of the selection
     * @param endplus1 the index of the node after the end of the selection.
     */
    private void updateLoopColoring(int origin,int endplus1) {
	unloop();
	boolean loopP = isLoop(origin,endplus1);
	for (int i=0; i<_statesSeen; i++) {
	    //Loop portion colouring for states
	    if (_stateList[i] != null) {
		State state = _stateList[i];
		// Each state is marked by its position relative to the selection: before or after it, its
		// first state, inside it, or its end state. The end value differs depending on whether the
		// ends form a loop.
		if (i < origin) {
		    setStateLoopPortion(state,Colors.NOT_LOOP);
		} else if (i == origin) {
		    setStateLoopPortion(state,Colors.START_LOOP);
		} else if (origin < i && i < endplus1) {
		    setStateLoopPortion(state,Colors.IN_LOOP);
		} else if (!loopP && i == endplus1) {
		    setStateLoopPortion(state,Colors.END_LOOP);
		} else if (i == endplus1) {
		    setStateLoopPortion(state,Colors.START_END_LOOP);
		} else {
		    setStateLoopPortion(state,Colors.NOT_LOOP);
		}
	    }
	    //Loop portion colouring for transitionss
	    if (i < _transitionList.length) {
		if (_transitionList[i] != null) {
		    Transition transition = _transitionList[i];
		    // Transition i reads symbol i, so the transitions from origin up to endplus1-1 are the
		    // selected symbols.
		    if (origin <= i && i < endplus1) {
			setTransitionLoopPortion(transition,Colors.IN_LOOP);
		    } else {
			setTransitionLoopPortion(transition,Colors.NOT_LOOP);
		    }
		}
	    }
	}
    }

    /**
     * Recalculate the state and transition list based on the current
     * tape values.
     */
    private void updateFSA() {
        StateMachine.RunResults runResults =
            _machine.getRunResults(_ioTape.getSymbolsOnTape());
        _statesSeen = runResults.statesList.length;
        _stateList = new State[_statesSeen];
        for (int i=0; i<_statesSeen; i++) {
            // There is only one state possible only if the non-deterministic
            // number (length) is 1
            if (runResults.statesList[i].length == 1) {
                _stateList[i] = runResults.statesList[i][0];
            } else {
                _stateList[i] = null;
            }
        }

        // There is one transition per symbol, one fewer than states, so index i is the move from
        // _stateList[i] to _stateList[i+1].
        _transitionList = new Transition[_statesSeen-1];
        for (int i=0; i<_transitionList.length; i++) {
            // There is only one transition possible if the
            // transition list length is 1
            if (runResults.transitions[i].length == 1) {
                _transitionList[i] = runResults.transitions[i][0];
            } else {
                _transitionList[i] = null;
            }

        }

    }

    private void updateLoops() {
	// _allLoops is built lazily and reset to null by stringModified. A rebuild also recomputes the
	// state list so the pairs match the current tape.
	if (_allLoops == null) {
	    updateFSA();

	    _allLoops = getLoops(_stateList,_statesSeen);
	    _loopsFound = new boolean[_allLoops.length];
	} else if (_allLoops.length != _loopsFound.length) {
	    _loopsFound = new boolean[_allLoops.length];
	}
    }

    //A little helper method to get the status of the given loop
    //in a form for people.
    private String getSingleLoopStatus(int i) {
	String symbols = new String(_ioTape.getSymbolsOnTape());
	String retValue = "";

	//go to the left of the loop
	int s = _allLoops[i][0];
	int e = _allLoops[i][1];

	//print the loop then append the ending
	retValue += symbols.substring(0,s)
	    + "\u2192" + symbols.substring(s,e) + "\u2190"
	    + symbols.substring(e,symbols.length());
	// The checkmark flags loops the user has already selected. The arrows surround the loop part,
	// for example "abcab" with loop 1..3 gives a→bc←ab.
	if (_loopsFound[i]) {
	    retValue += " \u2713\n";
	} else {
	    retValue += "\n";
	}
	return retValue;
    }

    /**
     * Gives up to 2 pieces of information: how many loops have been
     * found, and whether all of them have been exposed or not
     * (and if not, how many are missing)
     */
    public void displayLoopStatus() {
	// Basically make sure all the loops are up to date
	updateLoops();
	String message;
	int numberLoopsFound = 0;
	for (int i=0; i < _allLoops.length; i++) {
	    if (_loopsFound[i]) {
		numberLoopsFound++;
	    }
	}
	int loopsLeft = _allLoops.length - numberLoopsFound;
	boolean allFound = (loopsLeft == 0);
	switch (_loopHints) {
	case LOOP_NOINFO:
	    if (allFound) {
		message = "All the loops have been found.\n";
	    } else {
		message = numberLoopsFound + " loops have been found,\n"
		    + "but there are still more loops to find.\n";
	    }
	    break;
	case LOOP_NUMBER_LOOPS:
	    if (allFound) {
		message = "All the loops have been found.\n";
	    } else {
		message = numberLoopsFound + " loops have been found,\n"
		    + "but there are still " + loopsLeft + " loops left to find.\n";
	    }
	    break;
	case LOOP_SHOW:
	    message = "Here are all the loops:\n";
	    break;
	default:
	    message = "Here are all the loops::\n";
	    break;
	}
	//find out which loops were exposed lastly
	for (int i=0; i < _allLoops.length; i++) {
	    // With the two limited hint types only found loops are listed, and any other value lists
	    // every loop.
	    switch (_loopHints) {
	    case LOOP_NOINFO:
	    case LOOP_NUMBER_LOOPS:
		if (_loopsFound[i]) {
		    message += getSingleLoopStatus(i);
		}
		break;
	    default:
		message += getSingleLoopStatus(i);
		break;
	    }
	}
	// create a new loop status dialog
	JOptionPane.showMessageDialog(null,message,
					"Loop Status",JOptionPane.INFORMATION_MESSAGE);
    }

    //----------------------------------------------------
    //   Secondary classes (inner classes)
    //----------------------------------------------------

    class AnimationControlPanel extends JPanel {
	JButton _stepButton;
	JButton _cancelButton;

	public AnimationControlPanel() {
	    // Set up the button with default actions
	    GridBagConstraints c = new GridBagConstraints();
	    GridBagLayout gridbag = new GridBagLayout();
	    setLayout(gridbag);

	    // Construct Controls for non-canvas portion of applet
	    c.gridwidth = GridBagConstraints.REMAINDER; // end row

	    // Step button
	    _stepButton = new javax.swing.JButton("Step");
	    _stepButton.addActionListener(_stepAction);
	    _stepButton.setEnabled(false);
	    gridbag.setConstraints(_stepButton, c);
	    add(_stepButton);

	    // Cancel button
	    _cancelButton = new javax.swing.JButton("Cancel");
	    _cancelButton.addActionListener(_cancelAction);
	    _cancelButton.setEnabled(false);
	    gridbag.setConstraints(_cancelButton, c);
	    add(_cancelButton);
	}

	public void setStepButtonEnabled(boolean enabled) {
	    _stepButton.setEnabled(enabled);
	}

	public void setCancelButtonEnabled(boolean enabled) {
	    _cancelButton.setEnabled(enabled);
	}
    }
}
