/*
 * Checks that FSAFile writes a machine and reads it back into a fresh StateMachine with the same
 * alphabet, description, states, properties, positions, start and final flags and transitions. It
 * builds the machine with the machine, states and connect helpers of StateMachineTest and finds
 * loaded states by their label property.
 */
package fsa;

import static fsa.machine.StateMachineTest.*;
import static org.junit.Assert.*;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.junit.Test;

public class FSAFileTest {

    static State byLabel(StateMachine m, String label) {
        return m.getStateFromProperty("label", label);
    }

    @Test
    public void saveThenLoadGivesTheSameMachine() throws Exception {
        StateMachine m = machine("ab");
        m.setDescription("three states");
        // The file is made before any state or transition exists, so the save has to reflect the
        // machine as it is at save time.
        FSAFile file = new FSAFile(m);
        State[] s = states(m, 3);
        String[] labels = {"p", "q", "r"};
        for (int i = 0; i < 3; i++) {
            s[i].setProperty("label", labels[i]);
            s[i].setPosition(new Point2D.Double(10 * i, 20 + i));
        }
        s[1].setProperty("description", "middle");
        s[0].setStartState(true);
        s[1].setFinalState(true);
        s[2].setFinalState(true);
        connect(m, s[0], s[1], "ab");
        connect(m, s[1], s[1], "e");
        Transition gone = connect(m, s[1], s[2], "b");
        connect(m, s[2], s[0], "a");
        // edits after the file was made are followed by it
        gone.getSymbolSet().removeSymbol('b');
        gone.getSymbolSet().addSymbol('a');
        s[0].setPosition(new Point2D.Double(5, 6));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        file.saveFile(out);

        StateMachine n = new StateMachine();
        new FSAFile(n).loadFile(new ByteArrayInputStream(out.toByteArray()));

        // Empty-symbol characters are stripped first, so the check holds whether or not the loaded
        // alphabet lists ε.
        assertEquals("ab", n.getAlphabet().getSymbolString().replace("\u03b5", ""));
        assertEquals(3, n.getNumberOfStates());
        assertEquals("three states", n.getDescription());
        State p = byLabel(n, "p"), q = byLabel(n, "q"), r = byLabel(n, "r");
        assertEquals(new Point2D.Double(5, 6), p.getPosition());
        // r got its position at i = 2, which gives (10 × 2, 20 + 2) = (20, 22).
        assertEquals(new Point2D.Double(20, 22), r.getPosition());
        assertEquals("middle", q.getProperty("description"));
        assertSame(p, n.getStartState());
        assertFalse(p.isFinalState());
        assertTrue(q.isFinalState() && r.isFinalState());

        assertEquals("ab", n.getTransition(p, q).getSymbolSet().getSymbolString());
        // The "e" given to connect comes back as the ε symbol.
        assertEquals("\u03b5", n.getTransition(q, q).getSymbolSet().getSymbolString());
        assertEquals("a", n.getTransition(q, r).getSymbolSet().getSymbolString());
        assertEquals("a", n.getTransition(r, p).getSymbolSet().getSymbolString());
        int count = 0;
        for (Iterator i = n.getTransitions(); i.hasNext(); i.next())
            count++;
        // Four connect calls were made, so exactly four transitions must load, with none added or
        // merged.
        assertEquals(4, count);
    }
}
