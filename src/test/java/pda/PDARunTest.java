/*
 * Runs pushdown automata in the window and watches each step. Machines are built in code, input
 * goes onto the tape, and Run starts an animator that moves one step each time step() releases the
 * stepping lock. After each step the status panels are read back as label, stack and background
 * colour. close() first steps until the animator thread ends, so no run outlives its window.
 * Further tests cover a missing start state, Cancel, removing and isolating movers from their
 * popup menus, compare files and loop detection on the tape.
 */
package pda;

import static fsa.GuiDriver.*;
import static org.junit.Assert.*;

import fsa.GuiDriver;
import fsa.Tape;
import fsa.machine.State;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pda.machine.PushDownAutomaton;

public class PDARunTest {
    GuiDriver g;
    PDAPanel panel;
    PushDownAutomaton m;

    @Before
    public void start() {
        g = new GuiDriver("Pushdown Automata", PDAPanel::new);
        panel = (PDAPanel) g.panel;
        m = panel._pda;
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
        edit(() -> m.getStackAlphabet().addSymbols(new Character[] { 'A', 'Z' }));
    }

    @After
    public void close() {
        // Keeps stepping while an animator thread exists, so a run still waiting on the lock can
        // finish before the window closes.
        while (animatorThread() != null && step())
            ;
        g.close();
    }

    boolean step() {
        // Returns false once the run has no step left to take, as after a rejection.
        return g.step(panel._animator._steppingLock);
    }

    void rules(State a, State b, String rules) {
        // Builds the transition on the event thread, because the open window listens to the
        // machine.
        run(() -> PDAStringTesterTest.rules(m, a, b, rules));
    }

    /** a^n b^n, with Z at the bottom of the stack. */
    void anbn() {
        State[] q = new State[4];
        for (int i = 0; i < 4; i++)
            q[i] = g.state("q" + i, 60 + 140 * i, 150);
        run(() -> {
            q[0].setStartState(true);
            q[3].setFinalState(true);
        });
        rules(q[0], q[1], "epsilon,,Z");
        rules(q[1], q[1], "a,,A");
        rules(q[1], q[2], "epsilon,,");
        rules(q[2], q[2], "b,A,");
        rules(q[2], q[3], "epsilon,Z,");
    }

    /**
     * Background colours of a live and an accepting state panel; any other colour is reported as
     * dead.
     */
    static final Color ALIVE = new Color(.90f, .70f, .70f), ACCEPT = new Color(.70f, .90f, .70f);

    /** Each mover's status panel as "label stack colour", sorted. */
    List<String> movers() {
        return edt(() -> {
            List<String> found = new ArrayList<>();
            NPDAStatusesDisplayPanel display = find(g.window, NPDAStatusesDisplayPanel.class, null);
            for (NPDAMoverStatusPanel p : statusPanels(display)) {
                StatePanel state = find(p, StatePanel.class, null);
                Color c = state.getBackground();
                // The stack panel's text shows the stack bottom first, so [Z, A] has A on top.
                found.add(find(state, JLabel.class, null).getText() + " " + p.getStackPanel().s
                          + (c.equals(ALIVE) ? " alive" : c.equals(ACCEPT) ? " accept" : " dead"));
            }
            Collections.sort(found);
            return found;
        });
    }

    /**
     * Depth-first search of the component tree; nested containers are searched, but a status
     * panel's own children are not.
     */
    static List<NPDAMoverStatusPanel> statusPanels(java.awt.Container c) {
        List<NPDAMoverStatusPanel> found = new ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof NPDAMoverStatusPanel)
                found.add((NPDAMoverStatusPanel) child);
            else if (child instanceof java.awt.Container)
                found.addAll(statusPanels((java.awt.Container) child));
        }
        return found;
    }

    @Test
    public void runShowsEachMoverWithItsStateAndStack() {
        anbn();
        g.typeOnTape("abb");
        g.menu("Actions", "Run");
        assertTrue(waitForStep());
        // the empty rules are followed at once, each branch with its own copy of the stack
        assertEquals(List.of("q0 [] alive", "q1 [Z] alive", "q2 [Z] alive", "q3 [] alive"), movers());
        assertTrue(step());
        // On 'a', q1 pushes A and its empty move copies [Z, A] to q2. The q2 copy with [Z] has no
        // move on 'a' and dies.
        assertEquals(List.of("q0 [] dead", "q1 [Z, A] alive", "q2 [Z, A] alive", "q2 [Z] dead",
                             "q3 [] dead"), movers());
        assertTrue(step());
        // On 'b', q2 pops A, leaving [Z], and its empty move pops Z into q3 with [].
        assertEquals(List.of("q1 [Z, A] dead", "q2 [Z] alive", "q3 [] alive"), movers());
        // no rule pops A from q2 now, and q3 has no rule for b
        assertTrue(step());
        assertTrue(g.light("Rejected"));
        assertFalse(step());

        // Backspace drops the last b and Home returns to the start, so the next run reads "ab".
        g.keyOnTape(java.awt.event.KeyEvent.VK_BACK_SPACE);
        g.keyOnTape(java.awt.event.KeyEvent.VK_HOME);
        g.menu("Actions", "Run");
        while (!g.light("Accepted") && step())
            ;
        assertTrue(movers().contains("q3 [] accept"));
    }

    @Test
    public void severalRulesSplitTheMoverWithCopiesOfTheStack() {
        State p = g.state("p", 100, 100);
        run(() -> p.setStartState(true));
        // the empty rule leads back to the same state and stack, so it adds no mover
        rules(p, p, "a,,A;a,,Z;epsilon,,");
        g.typeOnTape("a");
        g.menu("Actions", "Run");
        assertTrue(step());
        assertEquals(List.of("p [A] alive", "p [Z] alive"), movers());
    }

    @Test
    public void aRunNeedsAStartStateAndCancelStopsIt() {
        State p = g.state("p", 100, 100);
        rules(p, p, "a,,A");
        g.typeOnTape("aa");
        g.menu("Actions", "Run");
        press(find(dialog("No start state"), AbstractButton.class, "OK"));
        // With no start state, Run only shows the dialog and no step is ever offered.
        assertFalse(waitForStep());

        run(() -> p.setStartState(true));
        g.menu("Actions", "Run");
        assertTrue(step());
        press(find(g.window, AbstractButton.class, "Cancel"));
        assertFalse(waitForStep());
        // Cancel clears every status panel and gives the canvas back for editing.
        assertEquals(List.of(), movers());
        assertTrue(edt(() -> g.canvas.isEnabled()));
    }

    @Test
    public void aRejectedRunEndsWithCancelDisabledSoTheNextRunShowsItsResult() {
        anbn();
        g.typeOnTape("ba");
        g.menu("Actions", "Run");
        assertTrue(step());
        assertTrue(g.light("Rejected"));
        assertFalse(step());
        // Once the run is rejected Cancel is disabled, so pressing it does nothing and the next
        // run still reports its own result.
        assertFalse(edt(() -> find(g.window, AbstractButton.class, "Cancel").isEnabled()));
        press(find(g.window, AbstractButton.class, "Cancel"));

        g.keyOnTape(java.awt.event.KeyEvent.VK_HOME);
        g.typeOnTape("ab");
        g.menu("Actions", "Run");
        while (!g.light("Accepted") && step())
            ;
        assertTrue(g.light("Accepted"));
    }

    void choose(String item) throws Exception {
        // Picks the first status panel for q2 that is still alive; its right-button press lets the
        // panel show its popup.
        NPDAMoverStatusPanel target = edt(() -> {
            for (NPDAMoverStatusPanel p : statusPanels(g.window)) {
                StatePanel state = find(p, StatePanel.class, null);
                if (find(state, JLabel.class, null).getText().equals("q2") && state.getBackground().equals(ALIVE))
                    return p;
            }
            return null;
        });
        run(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // The popup is a private AWT menu, so its items are reached by reflection and fired
        // through their first listener.
        Field f = NPDAMoverStatusPanel.class.getDeclaredField("_pum");
        f.setAccessible(true);
        PopupMenu menu = (PopupMenu) f.get(target);
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem mi = menu.getItem(i);
            if (mi.getLabel().equals(item))
                run(() -> mi.getActionListeners()[0].actionPerformed(
                    new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, item)));
        }
    }

    @Test
    public void moversAreRemovedAndIsolatedFromTheirStatusPanels() throws Exception {
        anbn();
        g.typeOnTape("aabb");
        g.menu("Actions", "Run");
        assertTrue(step());
        // Animation layer figures before removal; removing a mover must take away exactly one.
        int markers = edt(() -> panel._animator._animationLayer.getFigureCount());
        choose("Remove");
        assertFalse(movers().contains("q2 [Z, A] alive"));
        assertEquals(markers - 1, (int) edt(() -> panel._animator._animationLayer.getFigureCount()));
        assertTrue(step());
        choose("Isolate");
        // Isolate leaves only the chosen mover alive.
        assertEquals(1, movers().stream().filter(s -> s.endsWith("alive")).count());
    }

    @Test
    public void stringsFromACompareFileAreCheckedAgainstTheirExpectedResults() throws Exception {
        anbn();
        File file = File.createTempFile("strings", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE compare SYSTEM \"compare.dtd\">\n"
            + "<compare><string content=\"ab\" result=\"accept\"/><string content=\"aab\" result=\"reject\"/>"
            + "<string content=\"ba\" result=\"accept\"/><string content=\"aabbb\" result=\"accept\"/>"
            + "<string content=\"aaabbb\" result=\"reject\"/></compare>");
        g.chooseFile("Actions", "Test Strings from File...", file);
        Dialog d = dialog("Test Results");
        PDAFeedbackPane pane = find(d, PDAFeedbackPane.class, null);
        List<String> texts = edt(() -> {
            List<String> t = new ArrayList<>();
            for (java.awt.Component c : pane.getComponents())
                t.add(c instanceof JTextArea ? ((JTextArea) c).getText()
                      : find((java.awt.Container) c, JTextArea.class, null).getText());
            return t;
        });
        // anbn accepts ab and rejects aab, as expected. It also rejects ba and aabbb, which are
        // marked accept, and accepts aaabbb, which is marked reject, so 2 of 5 match.
        assertTrue(texts.get(0), texts.get(0).startsWith("2 of 5 strings gave the expected result."));
        // The second text lists strings expected to be rejected but accepted; the third lists
        // strings expected to be accepted but rejected.
        assertEquals("aaabbb\n", texts.get(1));
        assertEquals("ba\naabbb\n", texts.get(2));
        press(find(d, AbstractButton.class, "OK"));

        // a file that is no compare file is reported, and the program goes on
        Files.writeString(file.toPath(), "<compare>");
        g.chooseFile("Actions", "Test Strings from File...", file);
        press(find(dialog("Error"), AbstractButton.class, "OK"));
        assertTrue(g.window.isShowing());
    }

    @Test
    public void loopsAreSelectedOnTheTapeAndListed() throws Exception {
        State p = g.state("p", 100, 100), q = g.state("q", 300, 100);
        run(() -> {
            p.setStartState(true);
            q.setFinalState(true);
        });
        rules(p, p, "a,,A");
        rules(p, q, "b,A,");
        rules(q, q, "b,A,");
        g.typeOnTape("aab");
        select(0);
        // Selecting cell 0 colours p's outline with the classification colour for 'y' at indexes 0
        // and 0.
        assertEquals(fsa.Colors.getClassificationColor('y', 0, 0),
                     panel._animator._controller.getStateFigure(p).getStrokePaint());
        assertEquals("Here are all the loops:\n\u2192a\u2190ab \u2713\n\u2192aa\u2190b\na\u2192a\u2190b\n",
                     loopStatus());

        // where the machine may be in p or in r, no loop closes
        rules(p, g.state("r", 100, 250), "a,,A");
        g.keyOnTape(java.awt.event.KeyEvent.VK_BACK_SPACE);
        g.typeOnTape("b");
        select(1);
        assertEquals("Here are all the loops:\n", loopStatus());
    }

    /** Presses and releases on the cell in the classification strip of the tape. */
    void select(int at) throws Exception {
        Tape tape = find(g.window, Tape.class, null);
        // The cell width is private, so it is read by reflection to aim the click at the centre of
        // cell at; the y value of 70 falls in the classification strip.
        Field width = Tape.class.getDeclaredField("_cellWidth");
        width.setAccessible(true);
        int cell = (Integer) width.get(tape);
        for (int e : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            run(() -> tape.dispatchEvent(new MouseEvent(tape, e, System.currentTimeMillis(),
                0, at * cell + cell / 2, 70, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * Opens the Loop Status dialog, reads its message and dismisses it so the next step finds no
     * open dialog.
     */
    String loopStatus() {
        g.menu("Actions", "Loop Status");
        Dialog d = dialog("Loop Status");
        String message = (String) find(d, JOptionPane.class, null).getMessage();
        press(find(d, AbstractButton.class, "OK"));
        return message;
    }
}
