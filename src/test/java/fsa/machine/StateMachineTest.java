/*
 * Tests for the finite state machine. Small helpers build a machine from an alphabet string, add
 * states in order and merge symbols into one transition per ordered pair of states. The tests then
 * check nondeterministic acceptance, the alphabet refusing to drop symbols that transitions still
 * use, symbol sets refusing symbols outside the alphabet, single start states, and key numbering
 * after reset.
 */
package fsa.machine;

import static org.junit.Assert.*;

import fsa.SymbolChangeException;

import org.junit.Test;

public class StateMachineTest {

    /** Builds a machine over the given symbols; symbol 'e' in a transition stands for the empty symbol. */
    public static StateMachine machine(String alphabet) throws SymbolChangeException {
        StateMachine m = new StateMachine();
        for (char c : alphabet.toCharArray())
            m.getAlphabet().addSymbol(c);
        return m;
    }

    /**
     * Adds n fresh states in array order, so s[0] is added first; after a reset the first one gets
     * key "0".
     */
    public static State[] states(StateMachine m, int n) {
        State[] s = new State[n];
        for (int i = 0; i < n; i++) {
            s[i] = new State();
            m.addState(s[i]);
        }
        return s;
    }

    public static Transition connect(StateMachine m, State a, State b, String symbols)
        throws SymbolChangeException {
        // Reuses any transition already joining a to b, so calling this twice for the same pair
        // adds symbols to that one transition rather than adding a second one.
        Transition t = m.getTransition(a, b);
        if (t == null) {
            t = new Transition(a, b);
            m.addTransition(t);
        }
        for (char c : symbols.toCharArray())
            t.getSymbolSet().addSymbol(c == 'e' ? StateMachine.EMPTY_SYMBOL : Character.valueOf(c));
        return t;
    }

    public static boolean accepts(StateMachine m, String s) {
        return m.getRunResults(s.toCharArray()).accept;
    }

    /** Strings over {a, b} ending in "ab", nondeterministically. */
    public static StateMachine endsInAB() throws SymbolChangeException {
        StateMachine m = machine("ab");
        State[] s = states(m, 3);
        s[0].setStartState(true);
        s[2].setFinalState(true);
        connect(m, s[0], s[0], "ab");
        connect(m, s[0], s[1], "a");
        connect(m, s[1], s[2], "b");
        return m;
    }

    @Test
    public void decidesStringsNondeterministically() throws Exception {
        StateMachine m = endsInAB();

        assertFalse(m.isDeterministic());
        assertTrue(accepts(m, "ab"));
        assertTrue(accepts(m, "babab"));
        assertFalse(accepts(m, "aba"));
        assertFalse(accepts(m, ""));
        // A character outside the alphabet gives a rejection, not an exception.
        assertFalse(accepts(m, "abc"));

        StateMachine.RunResults r = m.getRunResults("ab".toCharArray());
        // statesList holds one entry per prefix: for "ab" that is the empty prefix, "a" and "ab",
        // so 3; after "a" the machine is in both s0 and s1.
        assertEquals(3, r.statesList.length);
        assertEquals(2, r.statesList[1].length);
    }

    @Test
    public void removingASymbolInUseIsRefused() throws Exception {
        StateMachine m = machine("ab");
        State[] s = states(m, 2);
        connect(m, s[0], s[1], "a");
        try {
            m.getAlphabet().removeSymbol('a');
            fail("removal of a used symbol was allowed");
        } catch (SymbolChangeException e) {
            assertEquals("The symbol a is being used and cannot be removed from the alphabet.",
                         e.getMessage());
        }
        assertTrue(m.getAlphabet().contains('a'));
        m.getAlphabet().removeSymbol('b');
        assertFalse(m.getAlphabet().contains('b'));

        // once the transition is gone the symbol is free again
        m.removeState(s[1]);
        m.getAlphabet().removeSymbol('a');
        assertFalse(m.getAlphabet().contains('a'));
    }

    @Test
    public void transitionSymbolsMustBeInTheAlphabet() throws Exception {
        StateMachine m = machine("a");
        State[] s = states(m, 2);
        Transition t = connect(m, s[0], s[1], "a");
        try {
            t.getSymbolSet().addSymbol('z');
            fail("symbol outside the alphabet was added");
        } catch (SymbolChangeException e) {
            assertEquals("z not in alphabet", e.getMessage());
        }
        assertTrue(m.isDeterministic());
        connect(m, s[0], s[0], "e");
        // An empty-symbol self-loop on s0 is enough to make the machine nondeterministic.
        assertFalse(m.isDeterministic());
    }

    @Test
    public void stateKeysStartOverAfterReset() throws Exception {
        StateMachine m = machine("a");
        State[] s = states(m, 2);
        assertNotEquals(s[0].toString(), s[1].toString());
        s[0].setStartState(true);
        s[1].setStartState(true);
        // Making s[1] the start state clears the flag on s[0], so at most one state is the start
        // state.
        assertFalse(s[0].isStartState());
        m.reset();
        assertNull(m.getStartState());
        assertEquals("0", states(m, 1)[0].getKey());
    }
}
