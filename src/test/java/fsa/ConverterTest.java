package fsa;

import static fsa.FSAOperationsTest.*;
import static fsa.machine.StateMachineTest.*;
import static org.junit.Assert.*;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.util.ArrayList;

import org.junit.Test;

public class ConverterTest {

    /** The conversion steps in the order FSAAnimator.AnimationConversionThread runs them. */
    static void convert(StateMachine m) {
        Converter converter = new Converter();
        ArrayList list = new StateLabeler().CreateLabels(m);
        converter.makeNewStates(list, m);
        ArrayList combinations = new ArrayList();
        combinations.add("null");
        converter.computeStates(combinations, m);
        String start = converter.makeStartState(m.getStartState(), m);
        m.setStartState(m.getStateFromProperty("label", start));
        converter.makeFinalStates(m);
        converter.emptyTransitions(m);
        converter.removeEmptyTransitions(m);
        converter.makeNewTransitions(m);
    }

    /** Converts m and checks it against the subset construction of FSAOperations. */
    static void assertConverted(StateMachine m) {
        StateMachine dfa = FSAOperations.makeDeterministic(m);
        convert(m);
        assertTrue(m.isDeterministic());
        assertLanguage(m, w -> accepts(dfa, w));
    }

    @Test
    public void convertsAnNfa() throws Exception {
        StateMachine m = endsInAB();
        assertConverted(m);
        assertLanguage(m, w -> w.endsWith("ab"));
        assertEquals(3 + 4 + 1, m.getNumberOfStates());
        assertNotNull(m.getStateFromProperty("label", "1, 2"));
        assertEquals("1", m.getStartState().getProperty("label"));

        // only a set holding q1 itself is final, not one holding q10
        m = machine("a");
        State[] s = states(m, 2);
        s[0].setProperty("label", "q1");
        s[1].setProperty("label", "q10");
        s[0].setStartState(true);
        s[0].setFinalState(true);
        connect(m, s[0], s[1], "a");
        connect(m, s[1], s[1], "a");
        assertConverted(m);

        // the sets of two or more of thirteen states
        assertEquals((1 << 13) - 13 - 1, new Converter().getCombinations(13));
    }

    @Test
    public void convertsEmptyTransitions() throws Exception {
        StateMachine m = aStarB();
        assertConverted(m);
        assertLanguage(m, FSAOperationsTest::isAStarB);

        // transitions are kept in hash sets, so each conversion meets them in another order
        for (int i = 0; i < 20; i++) {
            m = machine("ab");
            State[] s = states(m, 4);
            s[0].setStartState(true);
            s[3].setFinalState(true);
            connect(m, s[0], s[1], "a");
            connect(m, s[0], s[2], "a");
            connect(m, s[1], s[3], "b");
            connect(m, s[2], s[3], "e");
            connect(m, s[3], s[3], "a");
            assertConverted(m);
        }

        // an empty transition that also carries a symbol, into a state with no way out and into
        // one with two
        m = machine("ab");
        State[] s = states(m, 4);
        s[0].setStartState(true);
        s[3].setFinalState(true);
        connect(m, s[0], s[1], "ae");
        connect(m, s[1], s[2], "e");
        connect(m, s[1], s[3], "b");
        connect(m, s[1], s[1], "a");
        connect(m, s[3], s[0], "e");
        connect(m, s[2], s[0], "b");
        assertConverted(m);

        // a cycle of empty transitions through the start state, and an empty self-loop
        m = machine("ab");
        s = states(m, 3);
        s[0].setStartState(true);
        s[2].setFinalState(true);
        connect(m, s[0], s[0], "a");
        connect(m, s[0], s[1], "e");
        connect(m, s[1], s[0], "e");
        connect(m, s[1], s[2], "b");
        connect(m, s[2], s[2], "e");
        assertConverted(m);
        assertLanguage(m, FSAOperationsTest::isAStarB);
    }
}
