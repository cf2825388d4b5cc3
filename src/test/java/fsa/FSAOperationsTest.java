/*
 * Tests FSAOperations by comparing what a machine accepts with a Java predicate on every string
 * over {a, b} up to length 5. Two sample machines are used: a*b, which has an empty transition,
 * and a complete deterministic machine for an even number of a's. The tests cover making a machine
 * deterministic, copying, adding a dead state, complement, intersection, union, and finding an
 * accepted string.
 */
package fsa;

import static fsa.machine.StateMachineTest.*;
import static org.junit.Assert.*;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

public class FSAOperationsTest {

    /** Every string over {a, b} up to length 5. */
    static List<String> words() {
        // The list grows while it is read, so each word shorter than 5 gets its two one-letter
        // extensions in breadth-first order. That gives 1 + 2 + 4 + 8 + 16 + 32 = 63 words.
        List<String> words = new ArrayList<>();
        words.add("");
        for (int i = 0; i < words.size() && words.get(i).length() < 5; i++) {
            words.add(words.get(i) + "a");
            words.add(words.get(i) + "b");
        }
        return words;
    }

    static void assertLanguage(StateMachine m, Predicate<String> language) {
        for (String w : words())
            assertEquals("on \"" + w + "\"", language.test(w), accepts(m, w));
    }

    /** a*b, with an empty transition. */
    static StateMachine aStarB() throws Exception {
        // s0 loops on a and moves to s1 on an empty transition, then s1 reaches the final s2 on b.
        // The empty transition is what makes this machine nondeterministic.
        StateMachine m = machine("ab");
        State[] s = states(m, 3);
        s[0].setStartState(true);
        s[2].setFinalState(true);
        connect(m, s[0], s[0], "a");
        connect(m, s[0], s[1], "e");
        connect(m, s[1], s[2], "b");
        return m;
    }

    /** An even number of a's, deterministic and complete. */
    static StateMachine evenA() throws Exception {
        StateMachine m = machine("ab");
        State[] s = states(m, 2);
        s[0].setStartState(true);
        s[0].setFinalState(true);
        // a swaps the two states and b keeps the current one, so the start state, which is also
        // final, is reached after an even number of a's.
        connect(m, s[0], s[1], "a");
        connect(m, s[1], s[0], "a");
        connect(m, s[0], s[0], "b");
        connect(m, s[1], s[1], "b");
        return m;
    }

    static boolean isAStarB(String w) {
        return w.matches("a*b");
    }

    static boolean isEvenA(String w) {
        // Removing the b's leaves only the a's to count, so "abba" gives "aa" with length 2 and is
        // accepted. The empty string is accepted too.
        return w.replace("b", "").length() % 2 == 0;
    }

    @Test
    public void makeDeterministicKeepsTheLanguage() throws Exception {
        StateMachine nfa = aStarB();
        assertFalse(nfa.isDeterministic());
        StateMachine dfa = FSAOperations.makeDeterministic(nfa);
        assertTrue(dfa.isDeterministic());
        assertLanguage(dfa, FSAOperationsTest::isAStarB);
    }

    @Test
    public void copyDeadStateAndComplement() throws Exception {
        StateMachine dfa = FSAOperations.makeDeterministic(aStarB());
        // The start state is moved so the copy can be checked for keeping state properties.
        dfa.getStartState().setPosition(new Point2D.Double(3, 4));

        StateMachine copy = FSAOperations.copy(dfa);
        assertEquals(dfa.getNumberOfStates(), copy.getNumberOfStates());
        assertEquals(new Point2D.Double(3, 4), copy.getStartState().getPosition());
        assertLanguage(copy, FSAOperationsTest::isAStarB);

        // After the dead state is added, every state has a move on both a and b, while the
        // language stays a*b.
        FSAOperations.addDeadState(copy);
        assertEquals(dfa.getNumberOfStates() + 1, copy.getNumberOfStates());
        assertTrue(copy.isDeterministic());
        for (Iterator i = copy.getStates(); i.hasNext(); ) {
            State state = (State) i.next();
            assertTrue(copy.transitionFunction(state, 'a').hasNext());
            assertTrue(copy.transitionFunction(state, 'b').hasNext());
        }
        assertLanguage(copy, FSAOperationsTest::isAStarB);

        StateMachine complement = FSAOperations.complement(copy);
        assertLanguage(complement, w -> !isAStarB(w));
        // The complement is a new machine, so the copy must still accept a*b afterwards.
        assertLanguage(copy, FSAOperationsTest::isAStarB);
    }

    @Test
    public void intersectAndUnion() throws Exception {
        StateMachine dfa = FSAOperations.makeDeterministic(aStarB());
        FSAOperations.addDeadState(dfa);
        assertLanguage(FSAOperations.intersect(dfa, evenA()), w -> isAStarB(w) && isEvenA(w));

        // aStarB brings an empty transition into the union, so the union is made deterministic
        // before it is checked. The second union below is checked directly.
        StateMachine union = FSAOperations.union(aStarB(), evenA());
        assertLanguage(FSAOperations.makeDeterministic(union), w -> isAStarB(w) || isEvenA(w));
        // the union of two machines without empty transitions runs as it is
        assertLanguage(FSAOperations.union(dfa, evenA()), w -> isAStarB(w) || isEvenA(w));
    }

    @Test
    public void acceptedStrings() throws Exception {
        String w = FSAOperations.getAcceptedString(aStarB());
        assertTrue(w, isAStarB(w));
        // The start state of evenA is final, so the empty string is the expected answer.
        assertEquals("", FSAOperations.getAcceptedString(evenA()));

        w = FSAOperations.getIntersectString(aStarB(), evenA());
        assertTrue(w, isAStarB(w) && isEvenA(w));

        StateMachine oddA = FSAOperations.complement(evenA());
        w = FSAOperations.getIntersectString(aStarB(), oddA);
        assertTrue(w, isAStarB(w) && !isEvenA(w));
        // An even and an odd number of a's never hold together, so the intersection is empty and
        // no string is returned.
        assertNull(FSAOperations.getIntersectString(evenA(), oddA));
    }
}
