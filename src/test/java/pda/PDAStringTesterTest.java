/*
 * Checks PDAStringTester, which decides strings without the GUI, and CompareFile, which reads
 * strings paired with expected results. The static helpers rules and anbn build the a^n b^n
 * automaton used here and by the file and GUI tests. Rules are written as "tape,pop,push" triples
 * in the same cell form as the rule table.
 */
package pda;

import static org.junit.Assert.*;

import fsa.machine.State;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.junit.Test;

import pda.machine.PDATransition;
import pda.machine.PushDownAutomaton;

public class PDAStringTesterTest {

    /** Adds a transition and its rules "tape,pop,push;tape,pop,push", as the rule table does. */
    static PDATransition rules(PushDownAutomaton m, State a, State b, String rules) {
        PDATransition t = new PDATransition(a, b);
        m.addTransition(t);
        for (String rule : rules.split(";")) {
            // The padding keeps three cells when the pop or push cell is empty: "b,," becomes
            // "b,,,x", which splits to [b, "", "", x]. Without it, split would drop the empty
            // cells and cells[1] would be out of range.
            String[] cells = (rule + ",x").split(",");
            t.getRuleSet().addRule(cells[0], cells[1], cells[2]);
        }
        // The event is fired only after every rule is in place, so listeners see the complete rule
        // set.
        m.fireTransitionEvent(2, t);
        return t;
    }

    /** a^n b^n, with Z at the bottom of the stack. */
    static PushDownAutomaton anbn() throws Exception {
        PushDownAutomaton m = new PushDownAutomaton();
        m.getAlphabet().addSymbol('a');
        m.getAlphabet().addSymbol('b');
        m.getStackAlphabet().addSymbol('A');
        m.getStackAlphabet().addSymbol('Z');
        State[] s = new State[4];
        for (int i = 0; i < 4; i++) {
            s[i] = new State();
            m.addState(s[i]);
            s[i].setProperty("label", "q" + i);
        }
        s[0].setStartState(true);
        s[3].setFinalState(true);
        // Z marks the stack bottom; q2 reaches q3 only by popping Z, so only a balanced stack is
        // accepted.
        rules(m, s[0], s[1], "epsilon,,Z");
        rules(m, s[1], s[1], "a,,A");
        rules(m, s[1], s[2], "epsilon,,");
        rules(m, s[2], s[2], "b,A,");
        rules(m, s[2], s[3], "epsilon,Z,");
        return m;
    }

    @Test
    public void decidesAnBn() throws Exception {
        PDAStringTester tester = new PDAStringTester(anbn());
        // The empty string is accepted through the empty moves alone: q0 pushes Z, q1 moves to q2,
        // and q2 pops Z into q3.
        assertTrue(tester.testString(""));
        assertTrue(tester.testString("ab"));
        assertTrue(tester.testString("aaabbb"));
        assertFalse(tester.testString("aab"));
        assertFalse(tester.testString("abb"));
        assertFalse(tester.testString("ba"));
        assertFalse(tester.testString("abab"));

        // an empty self-loop that keeps the stack leads nowhere new
        PushDownAutomaton m = anbn();
        State q3 = m.getStateFromProperty("label", "q3");
        // The extra rule returns to q3 with the stack unchanged, so the tester must not loop on it
        // forever.
        rules(m, q3, q3, "epsilon,,");
        assertTrue(new PDAStringTester(m).testString("ab"));
    }

    @Test
    public void compareFileGivesStringsAndExpectedResults() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE compare SYSTEM \"compare.dtd\">\n"
            + "<compare><string content=\"aabb\" result=\"accept\"/>"
            + "<string content=\"aab\" result=\"reject\"/>"
            + "<string content=\"ba\" result=\"accept\"/></compare>";
        CompareFile file = new CompareFile();
        file.loadFile(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        PDAStringTester tester = new PDAStringTester(anbn());
        StringBuilder wrong = new StringBuilder();
        // Each string is checked against its expected result. Only ba mismatches: it is marked
        // accept but anbn rejects it.
        for (Iterator i = file.getTestingStrings(); i.hasNext(); ) {
            String s = (String) i.next();
            if (tester.testString(s) != file.getExpectedResult(s))
                wrong.append(s).append(' ');
        }
        assertEquals("ba ", wrong.toString());
    }
}
