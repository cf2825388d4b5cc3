/*
 * Extends the state machine with a stack alphabet and keeps per-symbol use counts for both
 * alphabets, so that a symbol still read, popped or pushed by a rule cannot be removed.
 * Transitions are stored by source-destination key and indexed by source and destination. They are
 * also entered in a function table under a key for each tape symbol of their rules. Symbol
 * adapters route symbol-set events to handler methods named by string, and reset strips the
 * machine back to alphabets holding only EMPTY_SYMBOL.
 */
package pda.machine;

import fsa.SymbolAdapter;
import fsa.SymbolChangeException;
import fsa.SymbolEvent;
import fsa.SymbolSet;
import fsa.SymbolUser;
import fsa.VetoableSymbolEvent;
import fsa.machine.State;
import fsa.machine.StateEvent;
import fsa.machine.StateMachine;
import fsa.machine.Transition;
import fsa.machine.TransitionEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Data structures and functions to support Nondeterministic Push-Down Automatons.
 */
public class PushDownAutomaton extends StateMachine implements Serializable {

    protected SymbolSet stackAlphabet;
    /**
     * Maps each stack symbol to its ReferenceCount; countSymbolUses replaces these objects, so a
     * count fetched earlier goes stale.
     */
    protected HashMap stackAlphaRefCounts;

    public PushDownAutomaton() {
        super();
        try {
            stackAlphabet = new SymbolSet(this);
            // EMPTY_SYMBOL enters before the listener is attached, so its count entry is put in by
            // hand.
            stackAlphabet.addSymbol(EMPTY_SYMBOL);
            fsa.machine.ReferenceCount rc = new fsa.machine.ReferenceCount(EMPTY_SYMBOL);
            stackAlphaRefCounts = new HashMap();
            stackAlphaRefCounts.put(EMPTY_SYMBOL, rc);
        } catch (SymbolChangeException sce) {
            // this should never happen since there is no way to make pre-inclusion handler complain!!
            System.err.println("This shouldn't have happened!");
            sce.printStackTrace();
        }
        // The three strings name handler methods of this class and must stay in step with those
        // method names.
        SymbolAdapter stackSymbolAdapter = new SymbolAdapter(this, null, "stackAlphabetSymbolsAdded", "requestStackAlphabetSymbolRemoval", "stackAlphabetSymbolsRemoved");
        stackAlphabet.addSymbolListener(stackSymbolAdapter);
    }

    public void stackAlphabetSymbolsAdded(SymbolEvent e) {
        for (Iterator i = e.getSymbols(); i.hasNext();) {
            Character symbol = (Character) i.next();
            fsa.machine.ReferenceCount rc = new fsa.machine.ReferenceCount(symbol);
            // A new entry starts at zero and replaces any earlier one for the same symbol.
            stackAlphaRefCounts.put(symbol, rc);
        }
    }

    public void requestStackAlphabetSymbolRemoval(VetoableSymbolEvent e) {
        // Counts are rebuilt first; the veto falls on the first symbol still in use, and symbols
        // with no entry never block removal.
        countSymbolUses();
        fsa.machine.ReferenceCount rc;
        for (Iterator i = e.getSymbols(); i.hasNext();) {
            Character symbol = (Character) i.next();
            rc = (fsa.machine.ReferenceCount) stackAlphaRefCounts.get(symbol);
            if (rc != null && rc.getCount() > 0) {
                e.veto("The symbol " + symbol + " is being used and cannot be removed from the stack alphabet.");
                return;
            }
        }
    }

    /**
     * The rules of a transition are changed and loaded without telling the machine, so the uses
     * are counted again from the current rules before a symbol may leave either alphabet.
     */
    public void requestAlphabetSymbolRemoval(VetoableSymbolEvent e) {
        countSymbolUses();
        super.requestAlphabetSymbolRemoval(e);
    }

    /**
     * Sets the count of every alphabet symbol to the number of rules reading it, and of every
     * stack symbol to the number of times rules pop or push it.
     */
    protected void countSymbolUses() {
        // Every count in both maps is replaced with a fresh zero, iterating over a copy of the key
        // set, before the rules are walked.
        HashMap[] counts = { refCounts, stackAlphaRefCounts };
        for (int c = 0; c < counts.length; c++) {
            for (Iterator i = new ArrayList(counts[c].keySet()).iterator(); i.hasNext();) {
                Object symbol = i.next();
                counts[c].put(symbol, new fsa.machine.ReferenceCount(symbol));
            }
        }
        for (Iterator i = getTransitions(); i.hasNext();) {
            for (Iterator r = ((PDATransition) i.next()).getRuleSet().getRules(); r.hasNext();) {
                PDATransitionRule rule = (PDATransitionRule) r.next();
                // Each tape symbol of a rule adds one to its alphabet count, and each character of
                // pop then push adds one to its stack count, so pop "ab" with push "aa" gives a a
                // count of three and b a count of one; characters without an entry are ignored.
                countUses(refCounts, rule.getSymbolSet().getSymbolString());
                countUses(stackAlphaRefCounts, rule.getPopString() + rule.getPushString());
            }
        }
    }

    private void countUses(HashMap counts, String symbols) {
        for (int i = 0; i < symbols.length(); i++) {
            fsa.machine.ReferenceCount rc =
                (fsa.machine.ReferenceCount) counts.get(new Character(symbols.charAt(i)));
            if (rc != null)
                rc.incrementCount();
        }
    }

    public void stackAlphabetSymbolsRemoved(SymbolEvent e) {
        for (Iterator i = e.getSymbols(); i.hasNext();) {
            stackAlphaRefCounts.remove(i.next());
        }
    }

    public SymbolSet getStackAlphabet() {
        return stackAlphabet;
    }

    public void removeState(State s) {
        if (states.contains(s)) {
            if (s.isStartState())
                s.setStartState(false);

            // remove all transitions connected to the states
            if (sources.containsKey(s)) {
                // The transition sets are cloned because removeTransition edits sources and
                // destinations while they are being walked.
                HashSet tmp = (HashSet) sources.get(s);
                HashSet set = (HashSet) tmp.clone();
                for (Iterator i = set.iterator(); i.hasNext();)
                    removeTransition((PDATransition) i.next());
            }
            if (destinations.containsKey(s)) {
                HashSet tmp = (HashSet) destinations.get(s);
                HashSet set = (HashSet) tmp.clone();
                for (Iterator i = set.iterator(); i.hasNext();)
                    removeTransition((PDATransition) i.next());
            }

            // The state leaves the list only after all its transitions are gone, then loses its
            // owner before the removal event fires.
            states.remove(s);

            s.setOwner(null);
            fireStateEvent(s, StateEvent.REMOVED);
        }
    }

    public void addTransition(PDATransition transition) {
        // only add the transition if its key is not already taken
        if (transitions.containsKey(transition.getKey()) == false) {
            transitions.put(transition.getKey(), transition);
            addToHashedSet(sources, transition.getSource(),
                    transition);
            addToHashedSet(destinations,
                    transition.getDestination(), transition);
            
            // Each tape symbol of each rule enters the function table under the transition's
            // function key for that symbol, so lookups by state and symbol find it.
            for(Iterator iterator = transition.getRuleSet().getRules(); iterator.hasNext(); ){
                PDATransitionRule rule = (PDATransitionRule)iterator.next();
                for(Iterator iterator2 = rule.getSymbolSet().getSymbols(); iterator2.hasNext(); ){
                    Character symbol = (Character)iterator2.next();
                    addToHashedSet(function, transition.functionKey(symbol), transition);
                }
            }
            
            // A new adapter is made for each transition: additions are checked against the input
            // alphabet, and both additions and removals update counts and the function table.
            SymbolAdapter sa = new SymbolAdapter(this,
                                                 "requestPDATransitionSymbolAddition",
                                                 "pdaTransitionSymbolsAdded",
                                                 null,
                                                 "pdaTransitionSymbolsRemoved");
            // The transition keeps the adapter, so rules later added to it from text route their
            // symbol events here.
            transition.setSymbolAdapter(sa);
            // hook up to transition's symbol changes in order to add the transition signature to the function table with a single element
            symbolAdapters.put(transition.getKey(), sa);

            transition.setOwner(this);
            fireTransitionEvent(TransitionEvent.ADDED, transition);
        }
    }

    public void removeTransition(PDATransition transition) {
        if (transitions.containsKey(transition.getKey())) {
            transitions.remove(transition.getKey());
            removeFromHashedSet(sources, transition.getSource(),
                    transition);
            removeFromHashedSet(destinations,
                    transition.getDestination(), transition);
            
            // Every symbol's function entry goes at once here, since the whole transition is
            // leaving.
            for(Iterator iterator = transition.getRuleSet().getRules(); iterator.hasNext(); ){
                PDATransitionRule rule = (PDATransitionRule)iterator.next();
                for(Iterator iterator2 = rule.getSymbolSet().getSymbols(); iterator2.hasNext(); ){
                    Character symbol = (Character)iterator2.next();
                    removeFromHashedSet(function, transition.functionKey(symbol), transition);
                }
            }
            
            transition.setOwner(null);
            fireTransitionEvent(TransitionEvent.REMOVED, transition);
        }
    }

    public void requestPDATransitionSymbolAddition(VetoableSymbolEvent e) {
        // veto symbol addition if addition of symbols to transistion signature
        // would result in signature with symbols not held in alphabet.
        for (Iterator i = e.getSymbols(); i.hasNext();) {
            Character symbol = (Character) i.next();
            if (alphabet.contains(symbol) == false) {
                e.veto(symbol + " not in alphabet");
                return;
            }
        }
    }

    /**
     * The event source is the symbol set, whose owner is the transition that created it; each
     * added symbol raises its alphabet count and enters the function table. Every symbol here is
     * expected to have an entry in refCounts.
     */
    public void pdaTransitionSymbolsAdded(SymbolEvent e) {
        Iterator i = e.getSymbols();
        SymbolUser su = (SymbolUser) e.getSource();
        PDATransition t = (PDATransition) su.getOwner();
        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            fsa.machine.ReferenceCount rc = (fsa.machine.ReferenceCount) refCounts.get(symbol);
            rc.incrementCount();
            addToHashedSet(function, t.functionKey(symbol), t);
        }
    }

    public void pdaTransitionSymbolsRemoved(SymbolEvent e) {
        Iterator i = e.getSymbols();
        SymbolUser su = (SymbolUser) e.getSource();
        PDATransition t = (PDATransition) su.getOwner();
        while (i.hasNext()) {
            Character symbol = (Character) i.next();
            fsa.machine.ReferenceCount rc = (fsa.machine.ReferenceCount) refCounts.get(symbol);
            rc.decrementCount();
            // The function entry stays while another rule of the same transition still reads the
            // symbol, since the table holds one entry per transition and symbol.
            if (t.usesChar(symbol) == false)
                removeFromHashedSet(function, t.functionKey(symbol), t);
        }
    }

    /**
     *  Returns the <code>PDATransition</code> that spans between <code>source</code> <code>State</code>
     *  and <code>destination</code> <code>State</code>.
     *
     * @param source The source of the <code>PDATransition</code> to be returned
     * @param destination The destination of the <code>PDATransition</code> to be returned
     * @return A <code>PDATransition</code> fromt the <code>source</code> <code>State</code> to the
     *  <code>destination</code> <code>State</code>. Returns null if no such <code>PDATransition</code> exists
     */
    public PDATransition getPDATransition(State source, State destination) {
        String key = Transition.generateKey(source, destination);
        return (PDATransition) transitions.get(key);
    }

    public void reset() {
        Iterator iterator;
        // Transitions and states are removed from copies because removeTransition and removeState
        // edit the collections being walked.
        HashMap cloneMap = (HashMap) transitions.clone();
        for (iterator = cloneMap.values().iterator(); iterator.hasNext();) {
            PDATransition transition = (PDATransition) iterator.next();
            removeTransition(transition);
        }
        ArrayList cloneSet = (ArrayList) states.clone();
        for (iterator = cloneSet.iterator(); iterator.hasNext();) {
            State state = (State) iterator.next();
            removeState(state);
        }
        for (iterator = alphabet.getSymbols(); iterator.hasNext();) {
            Character symbol = (Character) iterator.next();
            // EMPTY_SYMBOL stays; every other symbol has its count lowered to zero before it is
            // removed from the alphabet.
            if (symbol.equals(EMPTY_SYMBOL) == false) {
                fsa.machine.ReferenceCount rc = (fsa.machine.ReferenceCount) refCounts.get(symbol);
                while (rc.getCount() != 0)
                    rc.decrementCount();
                try {
                    alphabet.removeSymbol(symbol);
                } catch (SymbolChangeException sce) {
                    // shouldn't happen!!  But you never know...
                    sce.printStackTrace();
                }
            }
        }
        
        // The stack alphabet is cleared the same way, keeping only EMPTY_SYMBOL.
        for (iterator = stackAlphabet.getSymbols(); iterator.hasNext();) {
            Character symbol = (Character) iterator.next();
            if (symbol.equals(EMPTY_SYMBOL) == false) {
                fsa.machine.ReferenceCount rc = (fsa.machine.ReferenceCount) stackAlphaRefCounts.get(symbol);
                while (rc.getCount() != 0)
                    rc.decrementCount();
                try {
                    stackAlphabet.removeSymbol(symbol);
                } catch (SymbolChangeException sce) {
                    // shouldn't happen!!  But you never know...
                    sce.printStackTrace();
                }
            }
        }
        stateNum = 0;
    }
}
