/*
 * Animates a pushdown automaton over the input on an I/O tape, and also runs a stepped conversion
 * and Loop Theorem coloring of the tape and graph. Animate and Convert each start a worker thread
 * that waits on a one-permit semaphore before every step; the Step button releases it, and Cancel
 * sets a stop flag and then releases it. During a run, each live mover follows one computation
 * branch with its own stack. On each symbol, matching rules move a mover or clone it, empty-symbol
 * rules spawn clones until no new configuration appears, and branches with no move are grayed and
 * dropped. Separately, tape selection events rerun the machine, find repeated states as loops, and
 * color states and transitions by u/v/x/y/z/w class and by loop membership.
 */
package pda;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import diva.canvas.FigureLayer;
import diva.graph.GraphView;

import fsa.AnimationManager;
import fsa.AnimationPath;
import fsa.Colors;
import fsa.Converter;
import fsa.LightPanel;
import fsa.StateFigure;
import fsa.StateLabeler;
import fsa.Tape;
import fsa.TransitionConnector;
import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.PopupFactory;

import pda.machine.PDATransition;
import pda.machine.PDATransitionRule;
import pda.machine.PushDownAutomaton;

/**
 * Listens to the tape it creates for edits and selections. The run state lives in fields that the
 * Swing actions and the worker threads started by those actions both read and write.
 */
public class PDAAnimator implements Tape.TapeListener, Tape.SelectListener
{
    AnimateAction _animateAction;

    AnimateConversion _animateConversion;

    AnimationControlPanel _animationControlPanel;

    FigureLayer _animationLayer;

    AnimationManager _animationManager;

    PDAGraphController _controller;

    PDAGraphPane _graphPane;

    PDAPanel _pdaPanel;

    StackPanel _stackPanel;

    /**
     * Shows one status panel per mover; a panel is added when its mover is created and removed
     * when the mover is cleared.
     */
    NPDAStatusesDisplayPanel _statusDisplay;

    GraphView _graphView;

    LightPanel _lightPanel;

    /**
     * Starts with one permit. A run thread takes it, then blocks on its next acquire until
     * StepAction or CancelAction gives a permit back, so each Step click lets at most one step
     * proceed.
     */
    Semaphore _steppingLock;

    StateMachine _machine;

    StepAction _stepAction;

    CancelAction _cancelAction;

    /**
     * Refers to this animator so that code inside the inner thread classes can pass it to popup
     * menus, where a bare this would be the thread.
     */
    PDAAnimator tempThis;

    Tape _ioTape;

    /**
     * Movers taken out of _movers during a step; they stay on screen, grayed, until clearMovers
     * empties this list at the top of the next step or at the end of the run.
     */
    Vector _deadMovers;

    /**
     * Live movers, one per computation branch still running; each one carries its own current
     * state and stack.
     */
    Vector _movers;

    Vector _newMovers;

    /**
     * Set by Cancel and read by the run threads between steps; each thread resets it to false
     * before it releases the lock at its end.
     */
    boolean _stopFlag;

    /**
     * When true, classify marks repeated copies of the y segment with alternating Y and y instead
     * of z.
     */
    boolean _checkYRepeats = false;

    /**
     * An array containing references to the states that are "touched" in a
     * single run against the input string on the tape. _stateList[0] is the
     * start state. If _stateList[i] is null, then either the i-th state was not
     * touched by any run, or was touched by more than one run.
     */
    State[] _stateList = null;

    /**
     * An array containing references to the transitions that are "touched" in a
     * single run against some input string on the tape. _transitionList[0] is
     * the transition made going to _stateList[1] during a run; _transitionList
     * [i] is the transition made going to _stateList[i+1] during a run against
     * some input string.
     */
    Transition[] _transitionList = null;

    /**
     * The length of both _stateList and _transitionList used in the coloring
     * algorithm.
     */
    int _statesSeen = 0;

    /**
     * All loops of the current run, each as a {start, end} pair of positions.
     */
    int[][] _allLoops = null;

    /**
     * Marks which loops the user has selected. It is parallel with _allLoops.
     */
    boolean[] _loopsFound;

    /**
     * Don't give any end-of-animation information regarding status of loops
     * found the first time through the animation.
     */
    public static final int LOOP_NOINFO = 0;

    /**
     * Gives end-of-animation information how many loops have been seen so far.
     */
    public static final int LOOP_NUMBER_LOOPS = 1;

    /**
     * Displays all loops in end-of-animation hints.
     */
    public static final int LOOP_SHOW = 2;

    /**
     * Selects the hint mode used by displayLoopStatus; by default every loop is listed.
     */
    int _loopHints = LOOP_SHOW;

    private PopupFactory popFactory = new PopupFactory();

    /**
     * Wires the animator to the panel, graph controller and status display, and builds a
     * left-limited tape that reports edits and selections back here. The semaphore needs one
     * permit at the start, because each run thread's first acquire takes it and the second waits
     * for Step. The control panel is built last because its buttons register _stepAction and
     * _cancelAction, which must already exist.
     */
    public PDAAnimator(PDAPanel pdap, PushDownAutomaton machine,
                       GraphView graphView, NPDAStatusesDisplayPanel sp)
    {
        tempThis = this;
        _pdaPanel = pdap;
        _animationManager = new AnimationManager();
        _controller = (PDAGraphController) graphView.getGraphController();
        _graphView = graphView;
        _graphPane = (PDAGraphPane) _graphView.getGraphicsPane();
        _animationLayer = _graphPane.getAnimationLayer();
        _statusDisplay = sp;
        sp.setAnimator(this);
        _ioTape = new Tape(true);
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

    public Action getAnimateAction()
    {
        return _animateAction;
    }

    public Action getAnimateConversion()
    {
        return _animateConversion;
    }

    public Action getStepAction()
    {
        return _stepAction;
    }

    public LightPanel getLightPanel()
    {
        return _lightPanel;
    }

    public Tape getIOTape()
    {
        return _ioTape;
    }

    public JPanel getAnimationControlPanel()
    {
        return _animationControlPanel;
    }

    public void setLoopHints(int loopHints)
    {
        _loopHints = loopHints;
    }

    class AnimateAction extends AbstractAction
    {

        /**
         * Starts a new thread per click, so the Swing event thread stays free to deliver Step and
         * Cancel while the run blocks.
         */
        public void actionPerformed(ActionEvent ae)
        {
            (new AnimationThread()).start();
        }
    }

    class AnimateConversion extends AbstractAction
    {

        /**
         * Runs the conversion on its own thread for the same reason; the same Step and Cancel
         * buttons control it.
         */
        public void actionPerformed(ActionEvent ae)
        {
            (new AnimationConversionThread()).start();
        }
    }

    class StepAction extends AbstractAction
    {

        public void actionPerformed(ActionEvent ae)
        {
            // Releases only when no permit is free, so several quick clicks never bank more than
            // one step ahead.
            if (_steppingLock.permits() == 0)
                _steppingLock.release();
        }
    }
    
    class CancelAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The flag is set before the release, so the thread woken by that release stops at its
            // next check instead of running another step.
            _stopFlag = true;
            if (_steppingLock.permits() == 0)
                _steppingLock.release();
            // Run mode ends here at once; the run thread calls exitRunMode again after its own
            // cleanup.
            _pdaPanel.exitRunMode();
        }
    }

    class AnimationThread extends Thread
    {

        public void run()
        {
            // Sized for one state per tape symbol plus the start state, and one transition per
            // symbol; _statesSeen restarts at zero for the new run.
            _stateList = new fsa.machine.State[_ioTape.getNumberOfSymbolsOnTape() + 1];
            _transitionList = new Transition[_ioTape.getNumberOfSymbolsOnTape()];
            _statesSeen = 0;
            
            // Checked before any run-mode, light or mover change, so a machine without a start
            // state leaves the display as it was.
            if (_machine.getStartState() == null)
            {
                String message = "No start state defined.  Can't run machine until one is.";
                JOptionPane.showMessageDialog(null, message,
                                              "No start state",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            _pdaPanel.enterRunMode();
            _lightPanel.allLightsOff();

            _controller.enterExecuteMode();
            _ioTape.moveHeadHome();

            _lightPanel.runningLightOn();
            _animationControlPanel.setStepButtonEnabled(true);
            _animationControlPanel.setCancelButtonEnabled(true);

            // Clears coloring and touch counts left from any earlier run before the first state is
            // touched.
            uncolor();

            // The first mover starts at the start state with an empty stack and gets its own
            // status panel and popup menu, the same setup every spawned mover gets below.
            PDAFigureMover mover = createMover(_machine.getStartState(),
                                               new Stack());
            NPDAMoverStatusPanel panel = new NPDAMoverStatusPanel(mover);
            mover.setStatusPanel(panel);
            NPDAMoverStatusPopupMenu popUp = new NPDAMoverStatusPopupMenu(mover,tempThis);
            popUp.setEnabled(true);
            panel.add(popUp);
            _statusDisplay.addPanel(panel);
            panel.setStateLabel((_machine.getStartState()).getProperty("label"));
            panel.setStatus(NPDAMoverStatusPanel.ALIVE);
            _movers.addElement(mover);

            // Empty-symbol moves from the start state are taken before the first symbol is read.
            handleEmptyTransitions();

            try
            {
                // The first acquire takes the single free permit; the second blocks until the user
                // presses Step or Cancel, so the run pauses after its setup.
                _steppingLock.acquire();
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }

            // Each pass either reads one tape symbol or, at the end of the input, settles
            // acceptance; then it waits for the next Step.
            while (!_movers.isEmpty() && !_stopFlag)
            {
                // Movers killed in the previous step are removed from the screen only now, so they
                // stay visible in gray until the user steps on.
                clearMovers(_deadMovers);
                Character symbol = _ioTape.getSymbolAtHead();

                // A non-null symbol means input is left under the head; null means the head is
                // past the last symbol.
                if (symbol != null)
                {
                    // New movers are added through this iterator, which inserts them before its
                    // cursor, so branches spawned in this pass are not stepped again until the
                    // next symbol.
                    ListIterator movers = _movers.listIterator();
                    while (movers.hasNext())
                    {
                        boolean moverUsed = false;
                        PDAFigureMover mover1 = (PDAFigureMover) movers.next();
                        fsa.machine.State state = mover1.getState();
                        touchState(state);

                        // For the first transition, its first matching rule moves this mover
                        // itself, and each further matching rule spawns a clone at the same state
                        // that follows that rule.
                        Iterator transitions = _machine.transitionFunction(state, symbol);
                        if (transitions.hasNext())
                        {
                            PDATransition transition = (PDATransition) transitions.next();
                            Iterator rules = transition.getRuleSet()
                                    .getMatchingRules(symbol,
                                                      mover1.getStack());

                            if (rules.hasNext())
                            {
                                moverUsed = true;
                                PDATransitionRule rule = (PDATransitionRule) rules.next();
    
                                prepareAnimation(mover1, transition, rule);
                                mover1.getStatusPanel().setStateLabel((transition.getDestination()).getProperty("label"));
    
                                while (rules.hasNext())
                                {
                                    rule = (PDATransitionRule) rules.next();
                                    // The stack copy is taken before animateMovers applies any pop
                                    // or push, so every clone starts from the stack this mover had
                                    // when it read the symbol.
                                    PDAFigureMover newMover = createMover(state,
                                                                          (Stack) mover1.getStack().clone());
                                    NPDAMoverStatusPanel panel1 = new NPDAMoverStatusPanel(newMover);
                                    newMover.setStatusPanel(panel1);
                                    NPDAMoverStatusPopupMenu popUp1 = new NPDAMoverStatusPopupMenu(newMover,tempThis);
                                    popUp1.setEnabled(true);
                                    panel1.add(popUp1);
                                    _statusDisplay.addPanel(panel1);
                                    panel1.setStateLabel((transition.getDestination()).getProperty("label"));
                                    panel1.setStatus(NPDAMoverStatusPanel.ALIVE);
                                    // The status panel gets a separate copy to display, not the
                                    // mover's own stack object.
                                    panel1.getStackPanel()
                                       .setStack((Stack) mover1.getStack().clone());
                                    prepareAnimation(newMover, transition, rule);
                                    movers.add(newMover);
                                    touchTransition(transition);
                                }
                            }

                            // The remaining transitions on the same symbol are handled the same
                            // way: if the first transition had no matching rule, the first match
                            // found here moves this mover, and every other match spawns a clone.
                            while (transitions.hasNext())
                            {
                                transition = (PDATransition) transitions.next();
                                rules = transition.getRuleSet()
                                        .getMatchingRules(symbol,
                                                          mover1.getStack());

                                if (rules.hasNext())
                                {
                                    if (!moverUsed)
                                    {
                                        moverUsed = true;
                                        PDATransitionRule rule = (PDATransitionRule) rules.next();
                                        prepareAnimation(mover1, transition, rule);
                                        mover1.getStatusPanel().setStateLabel((transition.getDestination()).getProperty("label"));
                                    }

                                    while (rules.hasNext())
                                    {
                                        PDATransitionRule rule = (PDATransitionRule) rules.next();
                                        PDAFigureMover newMover = createMover(state,
                                                                              (Stack) mover1.getStack().clone());

                                        NPDAMoverStatusPanel panel1 = new NPDAMoverStatusPanel(newMover);
                                        newMover.setStatusPanel(panel1);
                                        NPDAMoverStatusPopupMenu popUp1 = new NPDAMoverStatusPopupMenu(newMover,tempThis);
                                        popUp1.setEnabled(true);
                                        panel1.add(popUp1);
                                        _statusDisplay.addPanel(panel1);
                                        panel1.setStateLabel((transition.getDestination()).getProperty("label"));
                                        panel1.setStatus(NPDAMoverStatusPanel.ALIVE);
                                        panel1.getStackPanel()
                                           .setStack((Stack) mover1.getStack().clone());
                                    
                                        prepareAnimation(newMover, transition, rule);
                                        movers.add(newMover);
                                        touchTransition(transition);
                                    }
                                }
                            }

                            // A mover with no matching rule on any transition dies. Clones are
                            // added only after moverUsed is set, so nothing was added through the
                            // iterator for this mover and remove is still allowed.
                            if (!moverUsed)
                            {
                                movers.remove();
                                _deadMovers.addElement(mover1);
                            }
                        }
                        else
                        {
                            // A state with no transition at all on this symbol also ends the
                            // branch.
                            movers.remove();
                            _deadMovers.addElement(mover1);
                        }
                    }

                    // Dead branches are grayed with status DEAD and demoted before the survivors
                    // animate.
                    colorMovers(_deadMovers, Color.gray);
                    demoteMovers(_deadMovers);

                    // The head advances only when some branch survived. If none did, the rejected
                    // light comes on, and the outer loop ends after the next Step because _movers
                    // is empty.
                    if (!_movers.isEmpty())
                    {
                        animateMovers(_movers);
                         
                        _ioTape.moveHeadRight();
                    }
                    else
                    {
                        
                        _lightPanel.rejectedLightOn();
                    }
                    
                    // Empty moves are expanded after every symbol, so branches reachable by empty
                    // transitions exist before the next symbol is read.
                    handleEmptyTransitions();
                }
                else
                {
                    // At the end of the input Cancel is disabled; the machine accepts when at
                    // least one live mover sits in a final state.
                    _animationControlPanel.setCancelButtonEnabled(false);
                    ListIterator movers = _movers.listIterator();

                    while (movers.hasNext())
                    {
                        PDAFigureMover mover1 = (PDAFigureMover) movers.next();
                        fsa.machine.State state = mover1.getState();
                        touchState(state);
                    }

                    if (moverInFinalState(_movers))
                        _lightPanel.acceptedLightOn();
                    else
                        _lightPanel.rejectedLightOn();

                    // Every mover goes to the dead list, which empties _movers so the loop exits
                    // after the next Step.
                    killMovers();
                }

                // Step is re-enabled, and the thread blocks here until the next Step or Cancel
                // releases the permit.
                _animationControlPanel.setStepButtonEnabled(true);
                
                try
                {
                    _steppingLock.acquire();
                }
                catch (InterruptedException ie)
                {
                    System.out.println("Interrupted Exception!");
                    ie.printStackTrace();
                }

                _animationControlPanel.setStepButtonEnabled(false);
            }

            // A cancelled run moves any surviving movers to the dead list, so the clearMovers call
            // below removes them too.
            if (_stopFlag)
            {
                killMovers();
            }
            // Stepping and canceling are now done, whatever ended the run, so no later Cancel
            // sets the stop flag of the next run.
            _animationControlPanel.setStepButtonEnabled(false);
            _animationControlPanel.setCancelButtonEnabled(false);

            // Remaining dead movers and their status panels are removed before edit mode returns.
            clearMovers(_deadMovers);
            _lightPanel.allLightsOff();
            _controller.enterEditMode();

            // Resetting the flag and releasing the permit restore one free permit and a clear
            // flag, the starting condition that the next run's two acquires rely on.
            _stopFlag = false;
            _steppingLock.release();
            _pdaPanel.exitRunMode();
        }
    }

    /**
     * Drops a branch from the live list, from the status display and from the canvas; unlike
     * killMovers, the mover is not grayed or kept as dead, it disappears at once.
     */
    public void removeMover(PDAFigureMover mover)
    {
        _movers.remove(mover);
        _statusDisplay.removePanel(mover.getStatusPanel());
        mover.detach();
    }

    public void isolateMover(PDAFigureMover mover) 
    {
        // Iterates over a snapshot array because removeMover changes _movers inside the loop;
        // every mover not equal to the given one is removed.
        Iterator movers = Arrays.asList(_movers.toArray()).iterator();
        while(movers.hasNext())
        {
            PDAFigureMover curMover = (PDAFigureMover)movers.next();
            if(!curMover.equals(mover))
                removeMover(curMover);
        }
    }

    class AnimationConversionThread extends Thread
    {

        public void run()
        {
            // Each conversion phase runs only after a Step, and the machine is modified in place
            // phase by phase; a Cancel between phases skips all the remaining ones.
            StateLabeler labeler = new StateLabeler();
            Converter converter = new Converter();
            ArrayList list = new ArrayList();
            ArrayList combinations = new ArrayList();


            _pdaPanel.enterRunMode();
            _lightPanel.allLightsOff();


            _controller.enterExecuteMode();
            _ioTape.moveHeadHome();

            _lightPanel.runningLightOn();
            _animationControlPanel.setStepButtonEnabled(true);
            _animationControlPanel.setCancelButtonEnabled(true);


            // Labels are computed before the first pause; the result is passed to makeNewStates in
            // the first phase.
            list = labeler.CreateLabels(_machine);

            // Cancel sets the stop flag, and then no later phase is run.
            conversion:
            {

            try
            {
                // Same double acquire as the animation: take the free permit, then wait for the
                // first Step.
                _steppingLock.acquire();
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            converter.makeNewStates(list,_machine);
            
            try
            {
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            // The list is cleared and seeded with the single string "null" before computeStates
            // receives it.
            combinations.clear();
            combinations.add("null");
            converter.computeStates(combinations,_machine);

            try
            {
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            // The start state is replaced by the state whose label equals the string that
            // makeStartState returns.
            fsa.machine.State currState = _machine.getStartState();
            String newStartStateString = converter.makeStartState(currState,_machine);
            currState = _machine.getStateFromProperty("label",newStartStateString);
            _machine.setStartState(currState);
            currState = _machine.getStartState();
           
            try
            {
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;
 
            // Final states, then the empty transitions, then the new transitions are each handled
            // after their own Step.
            converter.makeFinalStates(_machine);

            try
            {
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            converter.emptyTransitions(_machine);
            converter.removeEmptyTransitions(_machine);
        
            try
            {
                _steppingLock.acquire();
            }
            catch (InterruptedException ie)
            {
                System.out.println("Interrupted Exception!");
                ie.printStackTrace();
            }
            if (_stopFlag) break conversion;

            converter.makeNewTransitions(_machine);
            }

            // Reached after the last phase or by a break on cancel; either way the buttons, lights
            // and edit mode are restored and the permit is given back.
            _animationControlPanel.setStepButtonEnabled(false);
            _animationControlPanel.setCancelButtonEnabled(false);
            _lightPanel.allLightsOff();
            _controller.enterEditMode();

            _stopFlag = false;
            _steppingLock.release();
            _pdaPanel.exitRunMode();
        }
    }

    /**
     * Moves every live mover to _deadMovers through the iterator's remove, which leaves _movers
     * empty; the movers stay on screen until clearMovers.
     */
    void killMovers()
    {
        Iterator iterator;
        iterator = _movers.iterator();

        while (iterator.hasNext())
        {
            PDAFigureMover mover = (PDAFigureMover) iterator.next();

            iterator.remove();
            _deadMovers.addElement(mover);
        }
    }

    /**
     * Turns every mover in a final state green with status ACCEPT, and returns whether there was any.
     */
    boolean moverInFinalState(Vector movers)
    {
        Iterator iterator;
        PDAFigureMover mover;
        // The loop does not stop at the first match, so every live mover in a final state is
        // colored and marked ACCEPT.
        boolean inFinalState = false;
        iterator = _movers.iterator();

        while (iterator.hasNext())
        {
            mover = (PDAFigureMover) iterator.next();

            State state = mover.getState();

            if (state.isFinalState())
            {
                inFinalState = true;
                mover.setColor(Color.green);
                mover.getStatusPanel().setStatus(NPDAMoverStatusPanel.ACCEPT);
            }
        }

        return inFinalState;
    }

    /**
     * Sets each mover to the given color; only the Color.gray constant, matched by reference, also
     * marks the status panel DEAD.
     */
    void colorMovers(Vector movers, Color color)
    {
        Iterator iterator;
        PDAFigureMover mover;
        iterator = movers.iterator();

        while (iterator.hasNext())
        {
            mover = (PDAFigureMover) iterator.next();
            mover.setColor(color);
            if(color == Color.gray)
                mover.getStatusPanel().setStatus(NPDAMoverStatusPanel.DEAD);
        }
    }

    void updateColor()
    {
        // With no cached run lists, colorStates falls back to the tape's u and v lengths alone.
        colorStates(_stateList, _statesSeen, _transitionList);
    }

    /**
     * Resets every transition and state to the untouched string portion and resets its touch
     * count, which undoes both run touches and an earlier classification.
     */
    void uncolor()
    {
        Iterator iterator = _machine.getTransitions();

        while (iterator.hasNext())
        {
            Transition transition = (Transition) iterator.next();
            setTransitionState(transition, Colors.UNTOUCHED_PORTION);
            resetTransitionTouchCount(transition);
        }

        iterator = _machine.getStates();

        while (iterator.hasNext())
        {
            State state = (State) iterator.next();
            colorState(state, Colors.UNTOUCHED_PORTION);
            resetStateTouchCount(state);
        }
    }

    /**
     * Colors the states in the state list and the transitions in the
     * transition list according to the Loop Theorem classification of the
     * tape, and stores that classification on the tape. The _stateList and
     * _transitionList should be set according to the current run results, and
     * _statesSeen should indicate where in the array the run ended.
     */
    void colorStates(State[] stateList, int numberSeen,
                     Transition[] transitionList)
    {
        char[] classification;

        // Find the Loop Theorem coloration classes or, if a state or transition
        // list is not being maintained at the moment, classify the string the
        // way the Loop Theorem would.

        if ((stateList != null) && (numberSeen > 0)
            && (transitionList != null))
        {
            classification = classify(stateList, numberSeen,
                                      _ioTape.getULength(),
                                      _ioTape.getVLength(),
                                      _checkYRepeats);

            // The classification has numberSeen entries, one per state position. The transition
            // list is one shorter, so the bounds check skips the last position for transitions.
            // Positions whose state or transition is null, that is, ambiguous, are left uncolored.
            for (int i = 0; i < classification.length; i++)
            {
                int portion;
                portion = Colors.getClassificationInt(classification[i]);

                if (stateList[i] != null)
                    colorState(stateList[i], portion);

                if ((i < transitionList.length) &&
                    (transitionList[i] != null))
                    setTransitionState(transitionList[i], portion);
            }
        }
        else
        {
            // Classify the tape by the u and v lengths alone.

            classification = new char[_ioTape.getNumberOfSymbolsOnTape()];
            // For example, 5 symbols with u=1 and v=2 give u, v, v, w, w.
            for (int i = 0; i < classification.length; i++)
                if (i < _ioTape.getULength())
                    classification[i] = 'u';
                else if (i < (_ioTape.getULength() + _ioTape.getVLength()))
                    classification[i] = 'v';
                else
                    classification[i] = 'w';
        }

        // The tape receives the classification from either branch.
        _ioTape.setClassificationList(classification);
    }

    /**
     * Looks up the figure that draws the state; the helpers below skip null states, which stand
     * for ambiguous positions in _stateList.
     */
    StateFigure getState(State state)
    {
        return _controller.getStateFigure(state);
    }

    void resetStateTouchCount(State state)
    {
        if (state != null)
            getState(state).resetTouchCount();
    }

    void touchState(State state)
    {
        if (state != null)
            getState(state).touch();
    }

    void colorState(State state, int portion)
    {
        if (state != null)
            getState(state).setStringPortion(portion);
    }

    void setStateLoopPortion(State state, int loopPortion)
    {
        if (state != null)
            getState(state).setLoopPortion(loopPortion);
    }

    public void setCheckYRepeats(boolean check)
    {
        _checkYRepeats = check;
    }

    /**
     * Finds every pair of positions among the first <code>lengthSymbols</code>
     * states that hold the same state.
     * 
     * @param states the states of a run
     * @param lengthSymbols the number of states to examine
     * @return an array of {start, end} pairs, one for each loop
     */

    static int[][] getLoops(Object[] states, int lengthSymbols)
    {
        int[][] loopsStore, loopsReturn;
        int loopCount = 0;

        // n positions hold at most n(n-1)/2 distinct pairs, so the temporary array can never
        // overflow; afterwards it is trimmed to the count found.
        loopsStore = new int[lengthSymbols * (lengthSymbols - 1) / 2][];

        // States are compared by identity, and null entries never start a loop; for example,
        // states A, B, A, A give the pairs {0,2}, {0,3} and {2,3}.
        for (int start = 0; start < lengthSymbols; start++)
            for (int end = start + 1; end < lengthSymbols; end++)
                if (states[start] != null && states[start] == states[end])
                {
                    loopsStore[loopCount] = new int[] 
                    {start, end};
                    loopCount++;
                }

        loopsReturn = new int[loopCount][];

        for (int i = 0; i < loopsReturn.length; i++)
            loopsReturn[i] = loopsStore[i];

        return loopsReturn;
    }

    boolean validPossibility(int start, int end)
    {
        // Only the end is checked: a selection counts when run data exists and ends no later than
        // the last recorded position; start is not tested here.
        return ((_stateList != null) && (end <= _statesSeen));
    }

    boolean isLoop(int start, int end)
    {
        if (validPossibility(start, end))
            return isLoop(_stateList, start, end);
        else
            return false;
    }

    /**
     * Is the portion of the tape from <code>start</code> up
     * until <code>end</code> a loop for the given states?
     */
    static boolean isLoop(Object[] states, int start, int end)
    {
        // Both indices must lie inside the array; states are compared by identity, and a null at
        // start never counts as a loop.
        if ((0 <= start) && (start < states.length))
            if ((0 <= end) && (end < states.length))
                return (states[start] != null && states[start] == states[end]);
            else
                return false;
        else
            return false;
    }
    
    /**
     * Classes the segment according to Loop Theorem semantics into U, V, X, Y, Z, W.
     * @param states the states of a run, which should have no nondeterminism
     * in it (if nondeterminism exists, results are not meaningful).
     * @param lengthSymbols number of positions to classify
     * @param lengthU length of u
     * @param lengthV length of v
     * @param checkYRepeats whether to mark repetitions of the y segment
     */
    static char[] classify(Object[] states, int lengthSymbols, int lengthU,
                           int lengthV, boolean checkYRepeats)
    {
        char[] classification;
        int index;

        classification = new char[lengthSymbols];

        // Only prints a warning; classification still goes on with the arrays as given.
        if (states.length < lengthSymbols - 1)
            System.out.println("Too few states");

        // If the whole classified range fits inside u, every position is 'u'.
        if (lengthSymbols < lengthU)
        {
            for (int i = 0; i < lengthSymbols; i++)
                classification[i] = 'u';
            return classification;
        }
        else
        {
            for (int i = 0; i < lengthU; i++)
                classification[i] = 'u';

            index = lengthU;

            HashMap statesDict = new HashMap();

            // v is clipped so that u+v never passes lengthSymbols; the clipped value also bounds
            // the y-repeat scan and the final 'w' loop.
            if (lengthU + lengthV > lengthSymbols)
                lengthV = lengthSymbols - lengthU;

            // Scans v, marking 'x' and remembering the first index of each state, until a state
            // repeats; that repeat closes the y segment.
            while (index < lengthU + lengthV && !statesDict.containsKey(
                    states[index]))
            {
                classification[index] = 'x';
                // An ambiguous (null) state is never put in, so it is no repeat.
                if (states[index] != null)
                    statesDict.put(states[index], new Integer(index));
                index++;
            }

            // For states S, A, B, A, B, C with six symbols, u=1 and v=4: S is u, A and B at 1 and
            // 2 are x, A repeats at 3 so 1 and 2 become y, 3 and 4 become z, and 5 is w, giving u
            // y y z z w.
            if (index < states.length && statesDict.containsKey(states[index]))
            {
                int startIndex = ((Integer) statesDict.get(states[index])).intValue();

                for (int i = startIndex; i < index; i++)
                    classification[i] = 'y';

                // With checkYRepeats and states S, A, B, A, B, A, B, C, eight symbols, u=1 and
                // v=6: y covers 1 and 2, the copy at 3 and 4 matches and states[5] equals
                // states[3], so 3 and 4 become Y and the scan moves to 5; 5+2 is not below 7, so 5
                // and 6 are z and 7 is w.
                if (checkYRepeats)
                {
                    int endIndex = index;
                    int yLength = endIndex - startIndex;
                    int currentStart = index;
                    int offset;
                    boolean uppercase = true;

                    // A copy counts only if all yLength states match and the state right after it
                    // also matches the one after y; on a partial match, the matched part keeps its
                    // 'z' and the scan stops.
                    finishYSegment: while (currentStart + yLength < (lengthU +
                            lengthV))
                    {
                        for (
                                offset = 0; (offset < yLength) &&
                                (states[startIndex + offset] ==
                                 states[currentStart + offset]); offset++)
                        {
                            classification[currentStart + offset] = 'z';
                        }

                        if ((offset == yLength) &&
                            (states[startIndex + offset] ==
                             states[currentStart + offset]))
                        {
                            for (int i = 0; i < yLength; i++)
                                classification[currentStart + i] =
                                        (uppercase ? 'Y' : 'y');

                            // The first full copy is Y, the next y, and so on, so neighboring
                            // copies can be told apart.
                            uppercase = !uppercase;
                            currentStart += yLength;
                            index = currentStart;
                        }
                        else
                        {
                            index = currentStart + offset;
                            break finishYSegment;
                        }
                    }
                }

                // Everything after the last matched copy, up to the end of v, is z.
                for (int i = index; i < (lengthU + lengthV); i++)
                    classification[i] = 'z';
            }
        }

        // Positions past u+v are 'w'; when no state repeated inside v, every position of v keeps
        // its 'x'.
        for (int i = lengthU + lengthV; i < lengthSymbols; i++)
            classification[i] = 'w';

        return classification;
    }

    /**
     * Applied to dead movers right after they are grayed.
     */
    void demoteMovers(Vector movers)
    {
        Iterator iterator;
        PDAFigureMover mover;
        iterator = movers.iterator();

        while (iterator.hasNext())
        {
            mover = (PDAFigureMover) iterator.next();
            mover.demote();
        }
    }

    /**
     * Removes each mover's status panel and detaches the mover from the canvas, then empties the
     * given vector itself, so a caller passing _deadMovers or a temporary list gets it back empty.
     */
    void clearMovers(Vector movers)
    {
        Iterator iterator;
        PDAFigureMover mover;
        iterator = movers.iterator();

        while (iterator.hasNext())
        {
            mover = (PDAFigureMover) iterator.next();
            _statusDisplay.removePanel(mover.getStatusPanel());
            mover.detach();
        }

        movers.clear();
    }

    AnimationPath getAnimationPath(Transition transition)
    {
        TransitionConnector figure =
                _controller.getEdgeFigure(transition);

        return figure.getAnimationPath();
    }

    PDAFigureMover createMover(State state, Stack stack)
    {
        PDAFigureMover mover = new PDAFigureMover();
        // The mover is placed on the figure of the given state; prepareAnimation later sets the
        // destination and path. Callers pass a new Stack or a clone, so no two branches are given
        // the same stack object.
        mover.setLocation(_controller.getStateFigure(state));
        mover.setState(state);
        mover.setLayer(_animationLayer);
        mover.setStack(stack);
        mover.attach();

        return mover;
    }

    void handleEmptyTransitions()
    {
        ListIterator movers;
        PDAFigureMover mover;
        PDAFigureMover newMover;
        NPDAMoverStatusPanel panel;
        Iterator transitionRules;
        PDATransition transition;
        Vector newMovers;
        Iterator transitions;
        State state;
        PDATransitionRule rule;
        // The worklist starts as a copy of all live movers; each mover is removed from it once
        // expanded, and the movers it spawns take its place.
        newMovers = new Vector(_movers);

        // Each pass expands the worklist. The loop ends only when a pass spawns no new mover.
        do
        {
            movers = newMovers.listIterator();
            while (movers.hasNext())
            {
                mover = (PDAFigureMover) movers.next();
                // The expanding mover leaves the worklist but stays in _movers, so the branch that
                // takes no empty move stays alive alongside each branch that does.
                movers.remove();

                state = mover.getState();
                transitions = _machine.transitionFunction(state,
                        StateMachine.EMPTY_SYMBOL);

                // A null result from transitionFunction means there is nothing to expand for this
                // mover.
                if (transitions == null)
                    continue;

                while (transitions.hasNext())
                {
                    transition = (PDATransition) transitions.next();
                    transitionRules = transition.getRuleSet()
                             .getMatchingRules(StateMachine.EMPTY_SYMBOL,
                                               mover.getStack());
                    
                    while (transitionRules.hasNext())
                    {
                        rule = (PDATransitionRule) transitionRules.next();
                        // Every matching rule spawns a clone that starts at the mover's state with
                        // a copy of its stack, so the expanding mover itself is never moved here.
                        newMover = createMover(state,
                                               (Stack) mover.getStack().clone());
                        panel = new NPDAMoverStatusPanel(newMover);
                        newMover.setStatusPanel(panel);
                        NPDAMoverStatusPopupMenu popUp = new NPDAMoverStatusPopupMenu(newMover,tempThis);
                        popUp.setEnabled(true);
                        panel.add(popUp);
                        _statusDisplay.addPanel(panel);
                        panel.setStateLabel((transition.getDestination()).getProperty("label"));
                        panel.setStatus(NPDAMoverStatusPanel.ALIVE);
                        panel.getStackPanel()
                           .setStack((Stack) mover.getStack().clone());
                        prepareAnimation(newMover, transition, rule);
                        // Added through the iterator, the clone sits before the cursor and is not
                        // expanded in this pass; it also joins _movers, so it takes part in the
                        // next symbol step.
                        movers.add(newMover);
                        _movers.add(newMover);
                    }
                }
            }

            // Only the movers spawned in this pass are left in the worklist, so only they animate;
            // animateMovers applies their pops and pushes before the repeat check below compares
            // stacks.
            animateMovers(newMovers);

            // A spawned mover in the same state with the same stack as an earlier mover is taken
            // off again, so a cycle of empty moves ends.
            Vector repeated = new Vector();
            for (Iterator i = newMovers.iterator(); i.hasNext(); )
            {
                newMover = (PDAFigureMover) i.next();
                if (repeats(newMover))
                    repeated.add(newMover);
            }
            // Repeats are removed from both lists and from the screen, and the next pass expands
            // only the movers that remain.
            newMovers.removeAll(repeated);
            _movers.removeAll(repeated);
            clearMovers(repeated);
        }
        while (!newMovers.isEmpty());
    }

    /**
     * True if a mover before this one in _movers is in the same state with the same stack.
     */
    boolean repeats(PDAFigureMover mover)
    {
        // The index of the mover is looked up on each iteration; a mover not in _movers gives -1
        // and so returns false. States are compared by identity, and stacks with equals, element
        // by element.
        for (int i = 0; i < _movers.indexOf(mover); i++)
        {
            PDAFigureMover other = (PDAFigureMover) _movers.get(i);
            if (other.getState() == mover.getState() && other.getStack().equals(mover.getStack()))
                return true;
        }
        return false;
    }

    TransitionConnector getEdge(Transition transition)
    {
        return _controller.getEdgeFigure(transition);
    }

    /**
     * Touch, reset, loop and state changes all act on the edge figure drawn for the transition.
     */
    void touchTransition(Transition transition)
    {
        getEdge(transition).touch();
    }

    void resetTransitionTouchCount(Transition transition)
    {
        getEdge(transition).resetTouchCount();
    }

    void setTransitionLoopPortion(Transition transition, int loopPortion)
    {
        getEdge(transition).setLoopPortion(loopPortion);
    }

    void setTransitionState(Transition transition, int state)
    {
        getEdge(transition).setState(state);
    }

    void prepareAnimation(PDAFigureMover mover, Transition transition, 
                          PDATransitionRule pdatr)
    {
        // The transition is marked UNKNOWN_PORTION, and the mover's state is set to the
        // destination at once, before the mover moves. The pop and push strings are only stored
        // here; animateMovers applies them.
        setTransitionState(transition, Colors.UNKNOWN_PORTION);
        mover.setState(transition.getDestination());
        mover.setPath(getAnimationPath(transition));
        mover.setToPush(pdatr.getPushString());
        mover.setToPop(pdatr.getPopString());
    }
    
    /**
     * For each mover, starts its stack panel animation (if it has a panel) with the stored pop and
     * push strings, calls popPush and queues the mover; the manager is started once for the whole
     * batch.
     */
    void animateMovers(Vector movers)
    {
        Iterator iterator;
        PDAFigureMover mover;
        iterator = movers.iterator();

        while (iterator.hasNext())
        {
            mover = (PDAFigureMover) iterator.next();
            
            if(mover.getStackPanel() != null)
                mover.getStackPanel().startPopPush(mover.getToPop(),
                                                   mover.getToPush());

            mover.popPush();
            _animationManager.addAnimationObject(mover);
        }

        _animationManager.start();
    }

    /**
     * Any edit of the tape invalidates the cached run, the loops and the found marks; with the
     * lists null, updateColor classifies the tape by its u and v lengths alone.
     */
    public void stringModified()
    {
        _stateList = null;
        _transitionList = null;
        _statesSeen = 0;
        _allLoops = null;
        _loopsFound = null;
        uncolor();
        updateColor();
    }

    /**
     * Recolors from the cached run data after the tape's classification changes.
     */
    public void classificationModified()
    {
        uncolor();
        updateColor();
    }

    public void selectionStarted()
    {
        // Yellow marks a selection in progress; selectionEnded may turn it green or red once it
        // can judge the selection.
        _ioTape.setSelectColor(Color.YELLOW);
    }

    public void selectionEnded()
    {

        // The tape's selection end is inclusive and is made exclusive here: selecting cells 2
        // through 4 gives start 2 and end 5, which become u length 2 and v length 3.
        int start = _ioTape.getSelectStart();
        int end = _ioTape.getSelectEnd() + 1;

        // The run is recomputed first, so the loop check and the coloring use the current tape
        // contents.
        updateFSA();

        if (validPossibility(start, end))
        {
            // Green marks a selection whose start and end positions hold the same single state;
            // red marks any other valid selection.
            if (isLoop(start, end))
                _ioTape.setSelectColor(Color.GREEN);
            else
                _ioTape.setSelectColor(Color.RED);

            // A selection that matches one of the computed loops is recorded as found, for
            // displayLoopStatus.
            updateLoops();
            // Mark the selected loop as found
            for (int i = 0; i < _allLoops.length; i++)
                if ((_allLoops[i][0] == start) && (_allLoops[i][1] == end))
                    _loopsFound[i] = true;
        }

        // u and v are set even when the selection is not a valid possibility.
        _ioTape.setULength(start);
        _ioTape.setVLength(end - start);
        updateLoopColoring(start, end);
    }

    /**
     * Clears loop coloring on every transition and state before a new selection is drawn.
     */
    private void unloop()
    {
        for (Iterator iterator = _machine.getTransitions();
             iterator.hasNext();)
        {
            Transition transition = (Transition) iterator.next();
            setTransitionLoopPortion(transition, Colors.UNTOUCHED_LOOP);
        }
        for (Iterator iterator = _machine.getStates(); iterator.hasNext();)
        {
            State state = (State) iterator.next();
            setStateLoopPortion(state, Colors.UNTOUCHED_LOOP);
        }
    }

    /**
     * Expects updateFSA to have filled _stateList and _transitionList. With start 1 and end 3:
     * position 0 is NOT_LOOP, 1 START_LOOP, 2 IN_LOOP, 3 START_END_LOOP if states 1 and 3 are the
     * same and END_LOOP otherwise, and later positions NOT_LOOP; transitions 1 and 2 are IN_LOOP
     * and the rest NOT_LOOP.
     */
    private void updateLoopColoring(int start, int end)
    {
        unloop();
        boolean loopP = isLoop(start, end);
        for (int i = 0; i < _statesSeen; i++)
        {
            if (_stateList[i] != null)
            {
                State state = _stateList[i];

                if (i < start)
                    setStateLoopPortion(state, Colors.NOT_LOOP);
                else if (i == start)
                    setStateLoopPortion(state, Colors.START_LOOP);
                else if ((start < i) && (i < end))
                    setStateLoopPortion(state, Colors.IN_LOOP);
                else if ((!loopP) && (i == end))
                    setStateLoopPortion(state, Colors.END_LOOP);
                else if (i == end)
                    setStateLoopPortion(state, Colors.START_END_LOOP);
                else
                    setStateLoopPortion(state, Colors.NOT_LOOP);
            }

            if ((i < _transitionList.length) && (_transitionList[i] != null))
            {
                Transition transition = _transitionList[i];

                if ((start <= i) && (i < end))
                    setTransitionLoopPortion(transition, Colors.IN_LOOP);
                else
                    setTransitionLoopPortion(transition, Colors.NOT_LOOP);
            }
        }
    }

    /**
     * Reruns the machine on the tape's symbols. Each position keeps its state only when exactly
     * one state is possible there, otherwise null, and the same holds for the transition into the
     * next position; the transition list is one shorter than the state list.
     */
    private void updateFSA()
    {
        StateMachine.RunResults runResults;

        runResults = _machine.getRunResults(_ioTape.getSymbolsOnTape());
        _statesSeen = runResults.statesList.length;

        _stateList = new State[_statesSeen];

        for (int i = 0; i < _statesSeen; i++)
            if (runResults.statesList[i].length == 1)
                _stateList[i] = runResults.statesList[i][0];
            else
                _stateList[i] = null;

        _transitionList = new Transition[_statesSeen - 1];

        for (int i = 0; i < _transitionList.length; i++)
            if (runResults.transitions[i].length == 1)
                _transitionList[i] = runResults.transitions[i][0];
            else
                _transitionList[i] = null;
    }

    /**
     * Loops are computed once per tape content, and _allLoops stays cached until stringModified
     * sets it to null. If the found array no longer matches it in length, the array is replaced
     * and every found mark is lost.
     */
    private void updateLoops()
    {
        if (_allLoops == null)
        {
            updateFSA();
            _allLoops = getLoops(_stateList, _statesSeen);
            _loopsFound = new boolean[_allLoops.length];
        }
        else if (_allLoops.length != _loopsFound.length)
            _loopsFound = new boolean[_allLoops.length];
    }

    private String getSingleLoopStatus(int index)
    {
        String symbols = new String(_ioTape.getSymbolsOnTape());
        String retValue = "";
        int start = _allLoops[index][0];
        int end = _allLoops[index][1];

        // For tape abcab and loop {1, 3}, the line is a, a right arrow, bc, a left arrow, then ab,
        // followed by a check mark when that loop was found.
        retValue = retValue + symbols.substring(0, start) +
                '\u2192' + symbols.substring(start, end) + '\u2190' +
                symbols.substring(end, symbols.length());

        if (_loopsFound[index])
            retValue = retValue + " \u2713\n";
        else
            retValue = retValue + "\n";

        return retValue;
    }

    /**
     * Builds a summary from the current found marks: the two counting modes report found or
     * remaining loops and list only the found ones, while LOOP_SHOW and any other value list every
     * loop.
     */
    public void displayLoopStatus()
    {
        updateLoops();

        String message;
        int numberLoopsFound = 0;

        for (int i = 0; i < _allLoops.length; i++)
            if (_loopsFound[i])
                numberLoopsFound++;

        int loopsLeft = _allLoops.length - numberLoopsFound;
        boolean allFound = (loopsLeft == 0);

        switch (_loopHints)
        {
        case LOOP_NOINFO:
            if (allFound)
                message = "All the loops have been found.\n";
            else
                message = numberLoopsFound + " loops have been found,\n" +
                        "but there are still more loops to find.\n";
            break;
        case LOOP_NUMBER_LOOPS:
            if (allFound)
                message = "All the loops have been found.\n";
            else
                message = numberLoopsFound + " loops have been found,\n" +
                        "but there are still " + loopsLeft +
                        " loops left to find.\n";
            break;
        case LOOP_SHOW:
            message = "Here are all the loops:\n";
            break;
        default:
            message = "Here are all the loops::\n";
        }

        for (int i = 0; i < _allLoops.length; i++)
            switch (_loopHints)
            {
            case LOOP_NOINFO:
            case LOOP_NUMBER_LOOPS:
                if (_loopsFound[i])
                    message += getSingleLoopStatus(i);
                break;
            default:
                message += getSingleLoopStatus(i);
                break;
            }

        JOptionPane.showMessageDialog(null, message,
                                      "Loop Status",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Holds the Step and Cancel buttons; the REMAINDER grid width puts each button on its own row.
     * Both start disabled, and the run threads enable and disable them.
     */
    class AnimationControlPanel extends JPanel
    {
        JButton _stepButton;

        JButton _cancelButton;

        public AnimationControlPanel()
        {

            GridBagConstraints c = new GridBagConstraints();
            GridBagLayout gridbag = new GridBagLayout();
            setLayout(gridbag);

            c.gridwidth = GridBagConstraints.REMAINDER;

            _stepButton = new JButton("Step");
            _stepButton.addActionListener(_stepAction);
            _stepButton.setEnabled(false);
            gridbag.setConstraints(_stepButton, c);
            add(_stepButton);

            _cancelButton = new JButton("Cancel");
            _cancelButton.addActionListener(_cancelAction);
            _cancelButton.setEnabled(false);
            gridbag.setConstraints(_cancelButton, c);
            add(_cancelButton);
        }

        public void setStepButtonEnabled(boolean enabled)
        {
            _stepButton.setEnabled(enabled);
        }

        public void setCancelButtonEnabled(boolean enabled)
        {
            _cancelButton.setEnabled(enabled);
        }
    }
}
