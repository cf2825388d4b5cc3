/*
 * Round-trips a pushdown automaton through its XML file format. A PDAFile is bound to a machine
 * that is still empty and is filled afterwards, so the save must read the machine as it is at save
 * time. The machine is then loaded into a second automaton and compared on alphabets, states,
 * positions, flags, description and the formatted rules of each transition.
 */
package pda;

import static org.junit.Assert.*;

import fsa.machine.State;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import pda.machine.PDATransition;
import pda.machine.PushDownAutomaton;

public class PDAFileTest {

    /**
     * Joins every rule's formatted string with ';' so two rule sets can be compared as one string.
     */
    static String rules(PDATransition t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.getRuleSet().getRuleCount(); i++)
            sb.append(t.getRuleSet().getRule(i).getFormattedString()).append(';');
        return sb.toString();
    }

    @Test
    public void saveThenLoadGivesTheSameMachine() throws Exception {
        PushDownAutomaton m = new PushDownAutomaton();
        m.setDescription("a^n b^n");
        PDAFile file = new PDAFile(m);
        PushDownAutomaton built = PDAStringTesterTest.anbn();
        // the file follows a machine built after it was made
        m.getAlphabet().addSymbols(built.getAlphabet());
        m.getStackAlphabet().addSymbols(built.getStackAlphabet());
        State p = new State(), q = new State();
        m.addState(p);
        m.addState(q);
        p.setProperty("label", "p");
        q.setProperty("label", "q");
        p.setPosition(new Point2D.Double(40, 50));
        p.setStartState(true);
        q.setFinalState(true);
        PDATransition t = PDAStringTesterTest.rules(m, p, q, "a-b,A,AZ;epsilon,Z,");
        PDAStringTesterTest.rules(m, q, q, "b,,");
        // edited rules are saved as edited
        t.getRuleSet().clearRules();
        t.getRuleSet().addRule("a", "A", "AZ");
        t.getRuleSet().addRule("b", "Z", "");
        m.fireTransitionEvent(2, t);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        file.saveFile(out);

        PushDownAutomaton n = new PushDownAutomaton();
        new PDAFile(n).loadFile(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(m.getAlphabet().getSymbolString(), n.getAlphabet().getSymbolString());
        // The loaded stack alphabet lists its symbols followed by ε, the same way getSymbolString
        // shows the alphabet.
        assertEquals("AZ\u03b5", n.getStackAlphabet().getSymbolString());
        State p2 = n.getStateFromProperty("label", "p"), q2 = n.getStateFromProperty("label", "q");
        assertEquals(2, n.getNumberOfStates());
        assertEquals("a^n b^n", n.getDescription());
        assertEquals(new Point2D.Double(40, 50), p2.getPosition());
        assertSame(p2, n.getStartState());
        assertTrue(q2.isFinalState() && !p2.isFinalState());
        assertEquals(rules(t), rules(n.getPDATransition(p2, q2)));
        // A rule with empty pop and push cells comes back with ε in both places.
        assertEquals("b,\u03b5\u2192\u03b5;", rules(n.getPDATransition(q2, q2)));
        // Only the saved directions exist, so q to p stays absent.
        assertNull(n.getPDATransition(q2, p2));
        assertTrue(n.transitionFunction(p2, 'a').hasNext());
    }
}
