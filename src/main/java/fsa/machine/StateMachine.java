/*
 * Holds a finite state machine as a list of states plus a map of transitions, and keeps several
 * indexes in step with them. The indexes are outgoing and incoming transitions per state,
 * transitions per state-and-symbol key, and a use count per alphabet symbol. addState,
 * addTransition and their removal counterparts update every index and then notify listeners.
 * Symbol listeners on the alphabet and on each transition's symbol set keep the counts and the
 * symbol index current when symbols change in place, and the counts let the machine veto removing
 * an alphabet symbol that a transition still uses. Listeners are kept per state, per transition
 * key or globally; they are copied under the object lock and called outside it. getRunResults runs
 * the machine on an input string, following every matching transition.
 */
package fsa.machine;

import fsa.SymbolAdapter;
import fsa.SymbolChangeException;
import fsa.SymbolEvent;
import fsa.SymbolSet;
import fsa.SymbolUser;
import fsa.VetoableSymbolEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The central class of the fsa.machine package.  The model for representing
 * finite state machines.  This also fires the events for adding/removing
 * states and transitions as well as changing start and final states.
 * You would register all listeners to receive events from here.
 */
public class StateMachine
    implements Serializable
{

    /**
     * Alphabet owned by this machine; it starts with EMPTY_SYMBOL, and its symbol events are
     * routed back here by the adapter installed in the constructor.
     */
    protected SymbolSet alphabet;
    /**
     * Maps each alphabet symbol to a ReferenceCount of the transitions whose symbol sets contain
     * it; addTransition and the transition symbol handlers expect the entry to be present.
     */
    protected HashMap refCounts;

    /**
     * Transitions keyed by Transition.getKey(); getTransition and transitionExists look them up
     * with Transition.generateKey(source, destination), and addTransition ignores a transition
     * whose key is already present.
     */
    protected HashMap transitions;
    /**
     * States in insertion order without duplicates; equals compares this list, so order matters
     * there.
     */
    protected ArrayList states;

    /**
     * Index from a transition's functionKey(symbol) to the set of transitions carrying that
     * symbol; transitionFunction queries it with Transition.generateFunctionKey(state, symbol),
     * and any set larger than one makes isDeterministic false.
     */
    protected HashMap function;

    /**
     * sources and destinations map a state to the transitions leaving or entering it;
     * removeFromHashedSet drops a state's entry once its set is empty, so a missing entry means no
     * such transitions.
     */
    protected HashMap sources;
    protected HashMap destinations;
    /**
     * The SymbolAdapter installed on each transition's symbol set, keyed by transition key, so
     * removeTransition can detach it.
     */
    protected HashMap symbolAdapters;

    protected State startState;
    
    /**
     * Compared by equals and set back to zero by reset.
     */
    protected int stateNum = 0;

    /**
     * Outcome of getRunResults: statesList[i] holds the states occupied after i input symbols, and
     * transitions[i] holds the transitions taken on symbol i.
     */
    public class RunResults {
	public boolean accept;
	public State[][] statesList;
	public Transition[][] transitions;
    }
        
    /**
     * Symbol for empty transitions; the constructor puts it in the alphabet, reset keeps it, and
     * any transition using it makes isDeterministic false.
     */
    public static final Character EMPTY_SYMBOL = new Character('\u03b5');

    /**
     * Never added to in this class; cloned before iterating so each caller gets an iterator over
     * its own empty set.
     */
    protected static final HashSet empty_set = new HashSet();

    public StateMachine() {
        refCounts = new HashMap();
        alphabet = new SymbolSet(this);
        states = new ArrayList();
        transitions = new HashMap();
        function = new HashMap();
        sources = new HashMap();
        destinations = new HashMap();
        startState = null;

        // The alphabet listener is attached only afterwards, so alphabetSymbolsAdded does not run
        // for EMPTY_SYMBOL and its count is created here by hand.
        try {
            alphabet.addSymbol(EMPTY_SYMBOL);
            ReferenceCount rc = new ReferenceCount(EMPTY_SYMBOL);
            refCounts.put(EMPTY_SYMBOL, rc);
        } catch (SymbolChangeException sce) {
            System.err.println("This shouldn't have happened!");
            sce.printStackTrace();
        }

        // Routes the alphabet's symbol events, by method name, to the alphabet handlers below, so
        // counts follow additions and the removal of a symbol in use can be vetoed.
        SymbolAdapter sa = new SymbolAdapter
            (this, null, "alphabetSymbolsAdded", "requestAlphabetSymbolRemoval", "alphabetSymbolsRemoved");
                
        alphabet.addSymbolListener(sa);
            
        specificListeners = new HashMap();
        symbolAdapters = new HashMap();
        transitionListeners = new HashSet();
        stateListeners = new HashSet();
    }
		
    /**
     * Gives each newly added alphabet symbol a fresh ReferenceCount, replacing any earlier one for
     * the same symbol.
     */
    public void alphabetSymbolsAdded(SymbolEvent e) {
        Iterator i = e.getSymbols();
        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            refCounts.put(symbol, new ReferenceCount(symbol));
        }
    }

    /**
     * Vetoes the whole removal at the first symbol a transition still uses; symbols without a
     * count pass. With transitions on 'a' only, removing {a, b} is refused because of 'a'.
     */
    public void requestAlphabetSymbolRemoval(VetoableSymbolEvent e) {
        Iterator i = e.getSymbols();
        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
            if (rc != null && rc.getCount() > 0) {
                e.veto("The symbol " 
                       + symbol 
                       + " is being used and cannot be removed from the alphabet.");
                return;
            }
        }
    }

    /**
     * Drops the counts of removed symbols; a later addTransition using one of them would find no
     * count.
     */
    public void alphabetSymbolsRemoved(SymbolEvent e) {
        Iterator i = e.getSymbols();
        while (i.hasNext()) {
            refCounts.remove(i.next());
        }
    }

    public SymbolSet getAlphabet() {
        return alphabet;
    }

    /**
     * False both for an unused symbol and for one not in the alphabet.
     */
    public boolean symbolInUse(Character symbol) {
        ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
        if (rc != null)
            return rc.getCount() > 0;
        else return false;
    }
	
    /**
     * A duplicate, judged by equals, is ignored without an event; the owner is set before ADDED
     * fires so listeners see the state attached.
     */
    public void addState(State state) {
        if (!states.contains(state)) {
            states.add(state);
            state.setOwner(this);
            fireStateEvent(state, StateEvent.ADDED);
        }
    }
	
    public void removeState(State s) {
        if (states.contains(s)) {
	    if (s.isStartState())
		s.setStartState(false);
	    if (sources.containsKey(s)) {
		// Iterates a copy because removeTransition edits this same set through removeFromHashedSet
		// and may delete its map entry.
		HashSet t = (HashSet)(((HashSet)sources.get(s)).clone());
		for (Iterator q = t.iterator(); q.hasNext(); ) {
		    Transition nextTransition = (Transition)q.next();
		    removeTransition(nextTransition);
		}
	    }
	    // A self-loop sits in both sets; when it is met again here, removeTransition finds its key
	    // gone and does nothing.
	    if (destinations.containsKey(s)) {
		HashSet t = (HashSet)(((HashSet)destinations.get(s)).clone());
		for (Iterator q = t.iterator(); q.hasNext(); ) {
		    Transition nextTransition = (Transition)q.next();
		    removeTransition(nextTransition);
		}
	    }
            // The state goes only after all its transitions, so listeners get a transition REMOVED
            // event for each edge before the state's REMOVED event.
            states.remove(s);
            s.setOwner(null);
            fireStateEvent(s, StateEvent.REMOVED);
        }
    }

    /**
     * This and the next two notifiers fire only for states currently in this machine.
     */
    protected void finalStateChange(State s) {
        if (states.contains(s)) {
            fireStateEvent(s, StateEvent.FINAL);
        }
    }

    protected void stateDescriptionChange(State s) {
        if (states.contains(s)) {
            fireStateEvent(s, StateEvent.DESCRIPTION);
        }
    }

    protected void statePositionChange(State s) {
        if (states.contains(s)) {
            fireStateEvent(s, StateEvent.POSITION);
        }
    }

    /**
     * Unlike the notifiers above, this does not check that the state belongs to this machine.
     */
    protected void statePropertyChange(State state, String propertyName) {
	fireStatePropertyEvent(state, propertyName);
    }

    /**
     * Every symbol of the transition must already have a count in refCounts, that is, be in the
     * alphabet; otherwise incrementCount is called on null.
     */
    public void addTransition(Transition transition) {
		
        if (!transitions.containsKey(transition.getKey())) {
            transitions.put(transition.getKey(), transition);

            // add to source HashSet
            addToHashedSet(sources, transition.getSource(), transition);

            // add to destination HashSet
            addToHashedSet(destinations, transition.getDestination(), transition);

            // add to function HashSet
            Iterator i = transition.getSymbolSet().getSymbols();
            while (i.hasNext()) {
                Character symbol = (Character) i.next();
                addToHashedSet(function, transition.functionKey(symbol), transition);
                ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
                rc.incrementCount();
            }

            // Hook up events for transition symbol change
            SymbolAdapter sa = new SymbolAdapter(this,
                                                 "requestTransitionSymbolAddition",
                                                 "transitionSymbolsAdded",
                                                 null,
                                                 "transitionSymbolsRemoved");
                
            // The adapter checks later additions against the alphabet and keeps counts and the
            // function index current when this transition's symbols change in place.
            transition.getSymbolSet().addSymbolListener(sa);
            symbolAdapters.put(transition.getKey(), sa);
				
            // The owner is set before ADDED fires so listeners see the transition attached.
            transition.setOwner(this);
            fireTransitionEvent(TransitionEvent.ADDED, transition);
        }
    }
	
    /**
     * Reverses addTransition; the counts being decremented still exist because the alphabet vetoes
     * removing a symbol whose count is above zero.
     */
    public void removeTransition(Transition transition) {
        if (transitions.containsKey(transition.getKey())) {
            transitions.remove(transition.getKey());

            // remove from source HashSet
            removeFromHashedSet(sources, transition.getSource(), transition);

            // remove from destination HashSet
            removeFromHashedSet(destinations, transition.getDestination(), transition);

            // remove SymbolAdapter   
            SymbolAdapter sa = (SymbolAdapter) symbolAdapters.get(transition.getKey());
            symbolAdapters.remove(transition.getKey());
				
            // Once detached, later edits to this transition's symbol set no longer change counts
            // or the function index.
            transition.getSymbolSet().removeSymbolListener(sa);

            // remove from function HashSet
            Iterator i = transition.getSymbolSet().getSymbols();
            while (i.hasNext()) {
                Character symbol = (Character) i.next();
                removeFromHashedSet(function, transition.functionKey(symbol), transition);
                ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
                rc.decrementCount();
            }
				
            transition.setOwner(null);				
            fireTransitionEvent(TransitionEvent.REMOVED, transition);
        }
    }

    
    /**
     * Replaces the transition with a new one between the same states whose symbols are the old
     * string minus letter, e.g. "abc" minus 'b' gives "ac"; listeners see REMOVED then ADDED, not
     * SYMBOLCHANGE. A one-symbol transition is removed outright without comparing letter.
     */
    public void removeTransitionSymbol(Transition transition, char letter) {
	int ptr = 0;
	State sourceState = transition.getSource();
	State destState = transition.getDestination();
	SymbolSet symbolset = transition.getSymbolSet();
	String symbolstring = symbolset.getSymbolString();
	int alphaSize = symbolstring.length();
	if (alphaSize == 1) {
	    removeTransition(transition);
	} else {
            // The array has one slot fewer, so letter is expected to occur in the symbol string.
            char newAlphabet[] = new char[alphaSize - 1];
            for (int i = 0; i < alphaSize; i++){
                if (symbolstring.charAt(i) != letter) {
                    newAlphabet[ptr] = symbolstring.charAt(i);
                    ptr++;
                }
            }
	    
	    // The old transition goes first: transitions are keyed per source-destination pair, as
	    // getTransition shows, and addTransition would ignore the new one while the old key is
	    // present.
	    removeTransition(transition);
	    Transition newTransition = new Transition(sourceState, destState);
	    SymbolSet newSymbolSet = new SymbolSet(newTransition, newAlphabet);
	    newTransition.setSymbolSet(newSymbolSet);
	    addTransition(newTransition);
	}

    }

    /**
     * Appends letter when it is absent, e.g. "ab" plus 'c' gives "abc", using the same
     * remove-and-add replacement; a letter already present changes nothing. The new set is built
     * directly, so requestTransitionSymbolAddition's alphabet check does not run, and letter must
     * already have a count for addTransition.
     */
    public void addTransitionSymbol(Transition transition, char letter) {
        State sourceState = transition.getSource();
        State destState = transition.getDestination();
        SymbolSet symbolset = transition.getSymbolSet();
        String symbolstring = symbolset.getSymbolString();
        int alphaSize = symbolstring.length();
        if (symbolstring.indexOf(letter) == -1) {
            char newAlphabet[] = new char[alphaSize + 1];
            for (int i = 0; i < alphaSize; i++){
                newAlphabet[i] = symbolstring.charAt(i);
            }
            newAlphabet[alphaSize] = letter;
	    
            removeTransition(transition);
            Transition newTransition = new Transition(sourceState, destState);
            SymbolSet newSymbolSet = new SymbolSet(newTransition, newAlphabet);
            newTransition.setSymbolSet(newSymbolSet);
            addTransition(newTransition);            
        }
    }

    /**
     * Multimap helper: creates the set for key on first use.
     */
    protected void addToHashedSet(HashMap hm, Object key, Object value) {
        Set set;
        if (hm.containsKey(key))
            set = (Set) hm.get(key);
        else {
            set = new HashSet();
            hm.put(key, set);
        }

        set.add(value);
    }

    /**
     * Deletes the key once its set is empty, so containsKey means the set has members; a missing
     * key is ignored.
     */
    protected void removeFromHashedSet(HashMap hm, Object key, Object value) {
        if (hm.containsKey(key)) {
            Set set = (Set) hm.get(key);

            set.remove(value);
				
            if (set.size() == 0) {
                hm.remove(key);
            }
		}
    }

    /**
     * Vetoes an addition at the first symbol not in the alphabet, which also ensures
     * transitionSymbolsAdded finds a count for every symbol.
     */
    public void requestTransitionSymbolAddition(VetoableSymbolEvent e) {
        Iterator i = e.getSymbols();
        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            if (!alphabet.contains(symbol)) {
                e.veto(symbol + " not in alphabet");
                return;
            }
        }
    }

    /**
     * The event source is the transition's symbol set, whose owner is the transition; each added
     * symbol gains a count and a function entry, and one SYMBOLCHANGE event covers the batch.
     */
    public void transitionSymbolsAdded(SymbolEvent e) {
        Iterator i = e.getSymbols();

        SymbolUser su = (SymbolUser) e.getSource();
        Transition t = (Transition) su.getOwner();

        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
            rc.incrementCount();
            addToHashedSet(function, t.functionKey(symbol), t);
        }

        fireTransitionEvent(TransitionEvent.SYMBOLCHANGE, t);
    }

    /**
     * Mirror of transitionSymbolsAdded for removed symbols.
     */
    public void transitionSymbolsRemoved(SymbolEvent e) {
        Iterator i = e.getSymbols();

        SymbolUser su = (SymbolUser) e.getSource();
        Transition t = (Transition) su.getOwner();

        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            ReferenceCount rc = (ReferenceCount) refCounts.get(symbol);
            rc.decrementCount();
            removeFromHashedSet(function, t.functionKey(symbol), t);
        }
		
        fireTransitionEvent(TransitionEvent.SYMBOLCHANGE, t);
    }

    /**
     * Compares alphabet, transitions, ordered states, the function index and stateNum; the start
     * state, description and listeners are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StateMachine) {
            StateMachine sm = (StateMachine) obj;
            return alphabet.equals(sm.alphabet) &&
                transitions.equals(sm.transitions) &&
                states.equals(sm.states) &&
                function.equals(sm.function) &&
                stateNum == sm.stateNum;
        }
		
        return false;
    }

    /**
     * Returns the transitions leaving state on symbol as a snapshot array, so the machine may
     * change during iteration; the iterator does not support remove.
     */
    public Iterator transitionFunction(State state, Character symbol) {
        String functionKey = Transition.generateFunctionKey(state, symbol);
        HashSet transitions = (HashSet) function.get(functionKey);
        if (transitions == null)
            return ((HashSet) empty_set.clone()).iterator();
        else
            return Arrays.asList(transitions.toArray()).iterator();
    }

    /**
     * Live iterator over the list: changing states while iterating makes it throw, which is why
     * reset iterates a copy.
     */
    public Iterator getStates() {
        return states.iterator();
    }

    public int getNumberOfStates() {
        return states.size();
    }

    /**
     * Scans every state and returns the last one whose property name equals value, or null if
     * none; every state must have a non-null value for name.
     */
    public State getStateFromProperty(String name, String value) {
	State state = null;
        for (Iterator i = getStates(); i.hasNext(); ) {
            State currState = (State)i.next();
            if (currState.getProperty(name).compareTo(value) == 0) {
		state = currState;
	    }
	}
	return state;
    }

    /**
     * Snapshot in the map's iteration order, which a HashMap leaves unspecified.
     */
    public Iterator getTransitions() {
        return Arrays.asList(transitions.values().toArray()).iterator();
    }

    /**
     * Counts outgoing transitions only.
     */
    public int getNumberOfTransitions(State state) {
        HashSet transitions = (HashSet) sources.get(state);
        // states without outgoing transitions have no entry
        if (transitions == null)
            return 0;
        return transitions.size();
    }

    /**
     * This and getTransitionsArrivingAt return iterators over copies, so transitions may be
     * removed while iterating.
     */
    public Iterator getTransitionsStartingFrom(State state) {
        HashSet transitions = (HashSet) sources.get(state);
        if (transitions != null)
            return ((HashSet) transitions.clone()).iterator();
        return ((HashSet) empty_set.clone()).iterator();
    }

    public Iterator getTransitionsArrivingAt(State state) {
        HashSet transitions = (HashSet) destinations.get(state);
        if (transitions != null)
            return ((HashSet) transitions.clone()).iterator();
        return ((HashSet) empty_set.clone()).iterator();
    }

    public State getStartState() {
        return startState;
    }

    /**
     * Collects final states, in the order of states, into a new list on each call.
     */
    public Iterator getFinalStates() {
        ArrayList finalStates = new ArrayList();
        for (Iterator states = getStates(); states.hasNext();) {
            State state = (State) states.next();
            if (state.isFinalState())
                finalStates.add(state);
        }
        return finalStates.iterator();
    }
    /**
     * Counts by walking getFinalStates, so the cost grows with the number of states.
     */
    public int getNumberOfFinalStates(){
	int ct = 0;
	for (Iterator it = getFinalStates();it.hasNext();) {
	    it.next();
	    ct++;
	}
	return ct;
    }


    /**
     * Accepts null to clear the start, or a state of this machine; the current start or a foreign
     * state is ignored. Moving the start from A to B fires START for A, then for B; each event
     * carries only its state, so getStartState tells which one is now the start.
     */
    public void setStartState(State s) {
        if (s != startState && (s == null || states.contains(s))) {
            State oldStart = startState;
            startState = s;
            if (oldStart != null)
                fireStateEvent(oldStart, StateEvent.START);
            if (s != null)
                fireStateEvent(s, StateEvent.START);
        }
    }

    public boolean transitionExists(State start, State end) {
        return transitions.containsKey(Transition.generateKey(start, end));
    }

    public Transition getTransition(State source, State destination) {
        String key = Transition.generateKey(source, destination);
        return (Transition) transitions.get(key);
    }

    /**
     * Returns false if any transition uses EMPTY_SYMBOL or any state has two transitions on one
     * symbol. For example, q -a-> r and q -a-> s share one function key. A machine with no
     * transitions counts as deterministic.
     */
    public boolean isDeterministic() {
        ReferenceCount rc = (ReferenceCount) refCounts.get(EMPTY_SYMBOL);
        if (rc.getCount() > 0)
            return false;
        for (Iterator i = function.values().iterator(); i.hasNext();) {
            HashSet set = (HashSet) i.next();
            if (set.size() > 1)
                return false;
        }
        return true;
    }

    // INFO
    protected String description;

    public void setDescription(String description){
    this.description = description;
    }

    public String getDescription(){
	return description;
    }

    // LISTENERS

    // States
	
    protected HashMap specificListeners;
    /**
     * specificListeners, declared above, mixes two kinds of keys: State objects for state
     * listeners and transition key strings for transition listeners; transitionListeners and
     * stateListeners hold listeners for every transition or state.
     */
    protected HashSet transitionListeners;
    protected HashSet stateListeners;

    /**
     * Registration methods synchronize on this machine, matching the lock the fire methods take
     * while copying listeners.
     */
    public synchronized void addStateListener(StateListener l, State state) {
        addToHashedSet(specificListeners, state, l);	
    }

    public synchronized void removeStateListener(StateListener l, State state) {
        removeFromHashedSet(specificListeners, state, l);
    }

    public synchronized void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    public synchronized void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    /**
     * Drops every listener registered for this state alone; global listeners stay.
     */
    public synchronized void removeStateListeners(State state) {
        specificListeners.remove(state);
    }

    /**
     * Copies listeners under the lock, then calls them outside it, so a callback may add or remove
     * listeners. A listener registered both for s and globally is called twice, and a type without
     * a case reaches no callback.
     */
    protected void fireStateEvent(State s, int type) {
        StateEvent se = new StateEvent(this, type, s);
        ArrayList listeners = new ArrayList();
        synchronized(this) {
            if (specificListeners.containsKey(s))
                listeners.addAll((Collection) specificListeners.get(s));
            listeners.addAll(stateListeners);
        }

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            StateListener sl = (StateListener) i.next();
            switch (type) {
            case StateEvent.ADDED :
                sl.stateAdded(se);
                break;
            case StateEvent.REMOVED :
                sl.stateRemoved(se);
                break;
            case StateEvent.START :
                sl.startStateChange(se);
                break;
            case StateEvent.FINAL :
                sl.finalStateChange(se);
                break;
            case StateEvent.DESCRIPTION :
                sl.stateDescriptionChanged(se);
                break;
            }
        }
    }



    // Transitions
	
    public synchronized void addTransitionListener(TransitionListener l, 
                                                   State start, 
                                                   State end) {
        // Listeners can be keyed by an endpoint pair before any transition joins those states;
        // events for a later transition under that key reach them.
        String key = Transition.generateKey(start, end);
        addToHashedSet(specificListeners, key, l);

    }

    public synchronized void addTransitionListener(TransitionListener l, Transition t) {
        addToHashedSet(specificListeners, t.getKey(), l);

    }

    public synchronized void removeTransitionListener(TransitionListener l, 
                                                      State start, 
                                                      State end) {
        String key = Transition.generateKey(start, end);
        removeFromHashedSet(specificListeners, key, l);
    }

    public synchronized void removeTransitionListener(TransitionListener l, Transition t) {
        removeFromHashedSet(specificListeners, t.getKey(), l);
    }

    public synchronized void addTransitionListener(TransitionListener l) {
        transitionListeners.add(l);
    }

    public synchronized void removeTransitionListener(TransitionListener l) {
        transitionListeners.remove(l);
    }

    /**
     * Public, unlike the other fire methods; it uses the same copy-then-call pattern as
     * fireStateEvent.
     */
    public void fireTransitionEvent(int type, Transition t) {
        TransitionEvent te = new TransitionEvent(this, type, t);
        ArrayList listeners = new ArrayList();
        synchronized (this) {
            if (specificListeners.containsKey(t.getKey()))
                listeners.addAll((Collection) specificListeners.get(t.getKey()));
            listeners.addAll(transitionListeners);
        }

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            TransitionListener tl = (TransitionListener) i.next();
            switch (type) {
            case TransitionEvent.ADDED :
                tl.transitionAdded(te);
                break;
            case TransitionEvent.REMOVED :
                tl.transitionRemoved(te);
                break;
            case TransitionEvent.SYMBOLCHANGE :
                tl.transitionSymbolsChanged(te);
                break;
            }
        }
    }

    /**
     * Notifies listeners on the transition's current key, on the key pairing its source with
     * original, and global ones, so listeners of the old pair also learn of the move.
     */
    protected void fireTransitionMoved(Transition t, State original) {
        TransitionMovedEvent tme = new TransitionMovedEvent(this, t, original);
        String key = Transition.generateKey(t.getSource(), original);
        ArrayList listeners = new ArrayList();
        synchronized(this) {
            if (specificListeners.containsKey(t.getKey()))
                listeners.addAll((Collection) specificListeners.get(t.getKey()));
            if (specificListeners.containsKey(key))
                listeners.addAll((Collection) specificListeners.get(key));
            listeners.addAll(transitionListeners);				
        }

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            TransitionListener tl = (TransitionListener) i.next();
            tl.transitionMoved(tme);
        }
    }

    protected void fireStatePropertyEvent(State state, String propertyName) {
        StatePropertyEvent spe = new StatePropertyEvent(this, state, propertyName);
        ArrayList listeners = new ArrayList();
        synchronized(this) {
            if (specificListeners.containsKey(state))
                listeners.addAll((Collection) specificListeners.get(state));
            listeners.addAll(stateListeners);
        }

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            StateListener sl = (StateListener) i.next();
            sl.statePropertyChanged(spe);
        }
    }

    /**
     * Removes transitions first, from a copy of the map, so counts drop and the alphabet lets
     * symbols go. It then removes states, from a copy of the list, and then every symbol but
     * EMPTY_SYMBOL. Listeners and the description are kept.
     */
    public void reset() {
        HashMap cloneMap = (HashMap) transitions.clone();
        for (Iterator i = cloneMap.values().iterator(); i.hasNext();) {
            Transition transition = (Transition) i.next();
            removeTransition(transition);
        }
			
        ArrayList cloneSet = (ArrayList) states.clone();

        for (Iterator i = cloneSet.iterator(); i.hasNext();) {
            State state = (State) i.next();
            removeState(state);
        }
	    
        for (Iterator i = alphabet.getSymbols(); i.hasNext();){
            Character symbol = (Character)i.next();
            if(!symbol.equals(EMPTY_SYMBOL)){
                try {
                    alphabet.removeSymbol(symbol);
                } catch (SymbolChangeException sce) {
                    sce.printStackTrace();
                }
            }
        }
	    
	stateNum = 0;
	    
    }

    /**
     * Each step gathers the transitions on the current symbol from all current states. Their
     * destinations become the next list, with a state repeated once per transition reaching it.
     * With S0 -a-> S1 -b-> S2 and S2 final, input "ab" gives statesList [[S0],[S1],[S2]], two
     * transition steps, and accept.
     */
    public RunResults getRunResults (char[] symbols) {
	RunResults runResults = new RunResults();
	// These locals shadow the fields states and transitions.
	Vector states = new Vector();
	Vector transitions = new Vector();
	Vector begin = new Vector();
	begin.add(getStartState());
	int symbolIndex = 0;
	states.add(begin);
	// When no transition matches, begin becomes empty and the loop ends without recording that
	// step, so statesList stops at the last set reached.
	while (begin.size() != 0 && symbolIndex < symbols.length) {
	    Vector currentTransitions = new Vector();
	    Vector nextBegin = new Vector();
	    Character curChar = new Character(symbols[symbolIndex]);
	    for (int i = 0; i < begin.size(); i++) {
		State state = (State)begin.get(i);
		for (Iterator fromTransitions = transitionFunction(state, curChar); fromTransitions.hasNext();) {
		    currentTransitions.add(fromTransitions.next());
		}
	    }
	    for (int i = 0; i < currentTransitions.size(); i++) {
		Transition transition = (Transition)currentTransitions.get(i);
		nextBegin.add(transition.getDestination());
	    }
	    begin = nextBegin;
	    if (currentTransitions.size() > 0) {
		transitions.add(currentTransitions);
		symbolIndex++;
		states.add(begin);
	    }
	}
	runResults.accept = false;
	// Accepts only if every symbol was consumed and a final state was reached. Input "ab" stuck
	// after 'a' leaves 2 entries, not 3, so accept stays false; empty input accepts exactly when
	// the start state is final.
	if (states.size() == symbols.length + 1) {
	    Vector last = (Vector)states.get(symbols.length);
	    for (int i = 0; i < last.size(); i++) {
		State state = (State)last.get(i);
		if (state.isFinalState()) {
		    runResults.accept = true;
		}
	    }
	}

	runResults.statesList = new State[states.size()][];
	for (int i = 0; i < states.size(); i++) {
	    Vector curStates = (Vector)states.get(i);
	    runResults.statesList[i] = (State[])curStates.toArray(new State [0]);
	}

	runResults.transitions = new Transition[transitions.size()][];
	for (int i = 0; i < transitions.size(); i++) {
	    Vector curTransitions = (Vector)transitions.get(i);
	    runResults.transitions[i] = (Transition[])curTransitions.toArray(new Transition [0]);
	}
	return runResults;
    }
    
}
