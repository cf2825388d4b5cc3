/*
 * Runs machines over strings on the tape, and converts them to DFAs, one Step at a time through
 * GuiDriver. A run or conversion goes on in an animator thread that waits in Semaphore.acquire
 * between steps. step() presses Step and waits for that thread to wait again, and returns false
 * once the thread has ended, so the assertions between steps see a settled window. close keeps
 * stepping until no animator thread is left before it disposes the windows. Setup puts 'a' and 'b'
 * in the alphabet. The loop tests read and set Tape's private fields by reflection.
 */
package fsa;

import static fsa.FSAOperationsTest.words;
import static fsa.GuiDriver.*;
import static org.junit.Assert.*;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.StateMachineTest;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FSARunTest {
    GuiDriver g;
    StateMachine m;
    /**
     * The first Tape component in the window; each test gets a new one.
     */
    Tape tape;

    @Before
    public void start() {
        g = new GuiDriver("Finite State Automata", FSAPanel::new);
        m = g.panel._machine;
        tape = find(g.window, Tape.class, null);
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
    }

    @After
    public void close() {
        // Steps any unfinished run or conversion to its end, so its thread does not outlive the
        // test.
        while (animatorThread() != null && step())
            ;
        g.close();
    }

    void connect(State a, State b, String symbols) {
        edit(() -> StateMachineTest.connect(m, a, b, symbols));
    }

    boolean step() {
        // The animator's stepping lock tells step when the animator has taken the step.
        return g.step(g.panel._animator._steppingLock);
    }

    int markers() {
        // Counts the figures in the animation layer, which holds the run's markers.
        return edt(() -> g.panel._animator._animationLayer.getFigureCount());
    }

    boolean editable() {
        // Both the New item and the canvas are disabled while a run or conversion goes on.
        return edt(() -> find(g.window, javax.swing.JMenuItem.class, "New").isEnabled() && g.canvas.isEnabled());
    }

    @Test
    public void runMovesTheMarkerAndHeadThenLightsTheResult() {
        State p = g.state("p", 100, 100), q = g.state("q", 300, 100);
        run(() -> {
            p.setStartState(true);
            q.setFinalState(true);
        });
        connect(p, q, "a");
        connect(q, q, "b");

        // only alphabet symbols are taken; the arrows, Home and Backspace move and delete
        g.typeOnTape("abcb");
        assertEquals("abb", new String(tape.getSymbolsOnTape()));
        // Backspace leaves "ab", as the status line later shows, and Left then puts the head on
        // cell 1.
        g.keyOnTape(KeyEvent.VK_BACK_SPACE);
        g.keyOnTape(KeyEvent.VK_LEFT);
        assertEquals(1, tape.getHeadPosition());
        g.keyOnTape(KeyEvent.VK_HOME);
        assertEquals(0, tape.getHeadPosition());
        assertEquals("States: 2    String: ab", g.status());

        g.menu("Actions", "Run");
        // The first Step is awaited before any marker is looked at.
        assertTrue(waitForStep());
        assertFalse(editable());
        assertEquals(1, markers());
        // The single marker is painted red at p's centre.
        assertEquals(Color.red, g.pixel(100, 100));
        assertTrue(step());
        // The step reads 'a', so the head moves to cell 1 and the marker moves to q.
        assertEquals(1, tape.getHeadPosition());
        assertEquals(Color.red, g.pixel(300, 100));
        // The second step reads 'b' on q's loop; the third shows the result, since q is final.
        assertTrue(step());
        assertTrue(step());
        assertTrue(g.light("Accepted") && !g.light("Rejected"));
        // After the result no thread is left, so step returns false and editing is back on.
        assertFalse(step());
        assertTrue(editable());

        // b has no transition out of p: the marker turns grey and the string is rejected
        g.keyOnTape(KeyEvent.VK_BACK_SPACE);
        g.keyOnTape(KeyEvent.VK_BACK_SPACE);
        g.typeOnTape("b");
        g.keyOnTape(KeyEvent.VK_HOME);
        g.menu("Actions", "Run");
        assertTrue(step());
        // Grey at p's centre marks the marker that could not move.
        assertEquals(Color.gray, g.pixel(100, 100));
        assertTrue(g.light("Rejected") && !g.light("Accepted"));
    }

    @Test
    public void aRunNeedsAStartStateAndCancelStopsIt() {
        State p = g.state("p", 100, 100);
        connect(p, p, "a");
        g.typeOnTape("aaa");
        g.menu("Actions", "Run");
        Dialog d = dialog("No start state");
        press(find(d, AbstractButton.class, "OK"));
        // Without a start state no animator thread is left to wait, so waitForStep returns false.
        assertFalse(waitForStep());
        assertTrue(editable());

        run(() -> p.setStartState(true));
        g.menu("Actions", "Run");
        assertTrue(step());
        // Cancel in the middle of the run ends the thread and clears every marker.
        press(find(g.window, AbstractButton.class, "Cancel"));
        assertFalse(waitForStep());
        assertTrue(editable());
        assertEquals(0, markers());

        // Cancel also stops a conversion: no later phase adds the state "null"
        g.menu("Actions", "Convert to DFA");
        assertTrue(step());
        press(find(g.window, AbstractButton.class, "Cancel"));
        assertFalse(waitForStep());
        assertTrue(editable());
        // The canceled conversion leaves the single state p as the only state.
        assertEquals(1, m.getNumberOfStates());
    }

    @Test
    public void aRejectedRunEndsWithCancelDisabledSoTheNextRunShowsItsResult() {
        State p = g.state("p", 100, 100), q = g.state("q", 300, 100);
        run(() -> {
            p.setStartState(true);
            p.setFinalState(true);
        });
        connect(p, q, "a");
        connect(q, p, "b");
        g.typeOnTape("ba");
        g.menu("Actions", "Run");
        // From p, 'b' has no transition, so the first step already gives the result.
        assertTrue(step());
        assertTrue(g.light("Rejected"));
        assertFalse(step());
        // Cancel is disabled once the rejected run has ended; pressing it there changes nothing.
        assertFalse(edt(() -> find(g.window, AbstractButton.class, "Cancel").isEnabled()));
        press(find(g.window, AbstractButton.class, "Cancel"));

        g.keyOnTape(KeyEvent.VK_HOME);
        g.typeOnTape("ab");
        g.menu("Actions", "Run");
        // Steps until Accepted lights or the run ends; the assertion after the loop tells the two
        // apart.
        while (!g.light("Accepted") && step())
            ;
        assertTrue(g.light("Accepted"));
    }

    /** 1 leads on a to 2 and to 3; 2 on b and 3 on the empty symbol to 4, final, with a loop on a. */
    State[] nfa() {
        State[] s = { g.state("1", 100, 150), g.state("2", 250, 80), g.state("3", 250, 220),
                      g.state("4", 400, 150) };
        run(() -> {
            s[0].setStartState(true);
            s[3].setFinalState(true);
        });
        // The two 'a' transitions out of 1 make the machine nondeterministic.
        connect(s[0], s[1], "a");
        connect(s[0], s[2], "a");
        connect(s[1], s[3], "b");
        connect(s[2], s[3], "e");
        connect(s[3], s[3], "a");
        return s;
    }

    @Test
    public void markersSplitAndFollowEmptyTransitions() {
        State[] s = nfa();
        // and back from 4 to 3, so the empty transitions make a cycle
        connect(s[3], s[2], "e");
        g.typeOnTape("aa");
        g.menu("Actions", "Run");
        // The first step reads the first 'a'.
        assertTrue(step());
        // one marker on each of 2 and 3, and one more that went on from 3 to 4 on the empty symbol
        assertEquals(3, markers());
        // s[1] to s[3] are states 2, 3 and 4; each has a red marker at the centre of its ellipse.
        for (int i = 1; i < 4; i++) {
            Rectangle2D b = g.panel._animator._controller.getStateFigure(s[i]).getEllipseBounds();
            assertEquals(Color.red, g.pixel(b.getCenterX(), b.getCenterY()));
        }
        // The second 'a' and then the result take two more steps.
        assertTrue(step());
        assertTrue(step());
        assertTrue(g.light("Accepted"));
    }

    @Test
    public void aPathLeftAloneIsRecordedAtItsPlaceOnTheTape() {
        State[] s = nfa();
        g.typeOnTape("aba");
        g.menu("Actions", "Run");
        // Three symbols and the result take four steps.
        for (int i = 0; i < 4; i++)
            assertTrue(step());
        assertTrue(g.light("Accepted"));
        // the paths through 3 and 4 end on b, and 4 reads the last a, symbol 2
        assertSame(m.getTransition(s[3], s[3]), g.panel._animator._transitionList[2]);
    }

    /** Drags over the classification strip of the tape from cell to cell. */
    void select(int from, int to) throws Exception {
        // Each event falls in the middle of its cell at y 70, on the classification strip; with a
        // cell width of 20, cell 1 would be hit at x 30.
        int cell = cellWidth();
        for (int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, from }, { MouseEvent.MOUSE_DRAGGED, to },
                                     { MouseEvent.MOUSE_RELEASED, to } })
            run(() -> tape.dispatchEvent(new MouseEvent(tape, e[0], System.currentTimeMillis(),
                0, e[1] * cell + cell / 2, 70, 1, false, MouseEvent.BUTTON1)));
    }

    int cellWidth() throws Exception {
        // _cellWidth is private, so it is read by reflection.
        Field width = Tape.class.getDeclaredField("_cellWidth");
        width.setAccessible(true);
        return (Integer) width.get(tape);
    }

    Color selection() {
        return selection(0);
    }

    /** The colour of the classification strip at the cell. */
    Color selection(int cell) {
        return edt(() -> {
            java.awt.image.BufferedImage i = new java.awt.image.BufferedImage(tape.getWidth(),
                tape.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            tape.paint(i.getGraphics());
            // Samples 4 pixels into the cell's left edge at the strip's height, y 70.
            return new Color(i.getRGB(cell * cellWidth() + 4, 70));
        });
    }

    String loopStatus() {
        g.menu("Actions", "Loop Status");
        Dialog d = dialog("Loop Status");
        // The dialog is a JOptionPane whose message is the whole status text; OK closes it so the
        // next modal can show.
        String message = (String) find(d, JOptionPane.class, null).getMessage();
        press(find(d, AbstractButton.class, "OK"));
        return message;
    }

    @Test
    public void selectedLoopsColourTheMachineAndShowInLoopStatus() throws Exception {
        State p = g.state("p", 100, 100), q = g.state("q", 300, 100);
        run(() -> p.setStartState(true));
        connect(p, q, "a");
        connect(q, p, "b");
        g.typeOnTape("abab");
        g.menu("Actions", "Run");
        // Steps until the run ends so that the tape can be classified.
        while (step())
            ;

        // Cells 0 to 1 hold "ab", which takes p to q and back to p, so the selection is a loop and
        // shows green.
        select(0, 1);
        assertEquals(Color.green, selection());
        // the loop p a q b p is the y part, the rest of the string the w part
        StateFigure pf = g.panel._animator._controller.getStateFigure(p);
        assertEquals(Colors.getClassificationColor('y', 0, 0), pf.getStrokePaint());
        assertEquals(Colors.getClassificationColor('y', 0, 0),
                     g.panel._animator._controller.getEdgeFigure(m.getTransition(p, q)).getPaintedPath().strokePaint);
        assertEquals("Here are all the loops:\n\u2192ab\u2190ab \u2713\n\u2192abab\u2190\n"
                     + "a\u2192ba\u2190b\nab\u2192ab\u2190\n", loopStatus());

        // Cell 0 alone, "a", goes from p to q, closes no loop and shows red.
        select(0, 0);
        assertEquals(Color.red, selection());
        g.menu("Options", "Number of Loops");
        // After the "ab" selection one loop is found and three of the four are left, and only the
        // found one, marked with a check, is listed.
        assertEquals("1 loops have been found,\nbut there are still 3 loops left to find.\n"
                     + "\u2192ab\u2190ab \u2713\n", loopStatus());
        g.menu("Options", "No Loop Hints");
        // With No Loop Hints the count of loops left is no longer given.
        assertTrue(loopStatus().startsWith("1 loops have been found,\nbut there are still more"));

        // with Check Y Repeats a repeat of the loop inside the selection is Y, where it is z otherwise
        g.typeOnTape("ab");
        select(0, 5);
        // Without the option the later repeat of the loop is classified z.
        assertEquals("yyzzzzw", new String(classification()));
        g.menu("Options", "Check Y Repeats");
        select(0, 5);
        assertEquals("yyYYzzw", new String(classification()));

        // once the tape has scrolled, a drag selects the cells under it
        g.typeOnTape("abababababababababababababab");
        // Paints the tape once before the drag, on the long string.
        selection();
        Field start = Tape.class.getDeclaredField("_start");
        start.setAccessible(true);
        select(0, 0);
        // With the tape scrolled, selecting cell 0 of the view selects the first shown cell,
        // _start, which lies past the start of the string.
        assertEquals(start.get(tape), tape.getSelectStart());
        assertTrue(tape.getSelectStart() > 0);
    }

    @Test
    public void positionsWithSeveralStatesCloseNoLoop() throws Exception {
        State p = g.state("p", 100, 100), q = g.state("q", 300, 100), r = g.state("r", 500, 100);
        run(() -> {
            p.setStartState(true);
            r.setFinalState(true);
        });
        // p loops on both symbols and also goes to q on 'a', so after "a" and after "aa" the
        // machine can be in p or q.
        connect(p, p, "ab");
        connect(p, q, "a");
        connect(q, r, "b");
        // after a and after aa the machine may be in p or in q
        g.typeOnTape("aab");
        select(1, 1);
        // The selection on cell 1 shows red, and Loop Status lists no loop.
        assertEquals(Color.red, selection(1));
        assertEquals("Here are all the loops:\n", loopStatus());
    }

    char[] classification() throws Exception {
        // _classification is private, so it is read by reflection: one letter per cell of the
        // tape.
        Field f = Tape.class.getDeclaredField("_classification");
        f.setAccessible(true);
        return (char[]) f.get(tape);
    }

    @Test
    public void conversionStepsLeaveADeterministicMachineWithTheSameLanguage() {
        State[] s = nfa();
        // A deterministic machine built directly from the untouched NFA, used as the reference for
        // the language once the animated conversion has changed m.
        StateMachine before = edt(() -> FSAOperations.makeDeterministic(m));

        g.menu("Actions", "Convert to DFA");
        assertTrue(waitForStep());
        assertTrue(step());
        // The first step adds 11 states to the four of the NFA; "1, 2, 3, 4" is among them.
        assertEquals(4 + 11, m.getNumberOfStates());
        assertNotNull(m.getStateFromProperty("label", "1, 2, 3, 4"));
        assertTrue(step());
        // The second step adds the state labelled "null", which makes the 16 states reported at
        // the end.
        assertNotNull(m.getStateFromProperty("label", "null"));
        assertTrue(step());
        assertTrue(step());
        // "3, 4" includes state 4, which is final.
        assertTrue(m.getStateFromProperty("label", "3, 4").isFinalState());
        assertTrue(step());
        // After the last step no empty transition leaves state 3.
        assertFalse(m.transitionFunction(s[2], StateMachine.EMPTY_SYMBOL).hasNext());
        assertFalse(step());
        assertTrue(editable());
        assertEquals("States: 16    String: ", g.status());
        assertTrue(m.isDeterministic());
        // Each word must have the same accept result on the converted machine as on the reference.
        for (String w : words())
            assertEquals(w, before.getRunResults(w.toCharArray()).accept,
                         m.getRunResults(w.toCharArray()).accept);
    }
}
