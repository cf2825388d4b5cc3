/*
 * Tests the automaton window end to end through a GuiDriver. Each test gets a fresh window from
 * start, and close disposes every window. The tests drive the canvas with synthetic mouse events,
 * menus, popup menus and dialogs, then check the machine model, the figures drawn for it and the
 * status line. The figure and connector helpers look up what the panel draws for a state or a
 * transition. The ink helper counts dark pixels in a rendering of the canvas to tell whether
 * anything was painted near a point.
 */
package fsa;

import static fsa.GuiDriver.*;
import static org.junit.Assert.*;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.Dialog;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FSAPanelTest {
    GuiDriver g;
    StateMachine m;

    @Before
    public void start() {
        g = new GuiDriver("Finite State Automata", FSAPanel::new);
        // The panel's machine as it is when the window opens; describe reads the machine through
        // the driver instead, so it sees whatever the panel holds after File>New or Open.
        m = g.panel._machine;
    }

    @After
    public void close() {
        // Disposes every window, dialogs included, so a test that stops with a dialog open does
        // not leave it for the next test.
        g.close();
    }

    StateFigure figure(State s) {
        return g.panel._animator._controller.getStateFigure(s);
    }

    TransitionConnector connector(Transition t) {
        return g.panel._animator._controller.getEdgeFigure(t);
    }

    /** Dark pixels painted in a square around the point. */
    int ink(double x, double y, int half) {
        BufferedImage image = g.image();
        int dark = 0;
        // The square is 2*half+1 pixels on a side, so half 5 checks 121 pixels; only the low byte
        // (blue) of each pixel is compared with 128, and the whole square must lie on the canvas
        // image.
        for (int px = (int) x - half; px <= x + half; px++)
            for (int py = (int) y - half; py <= y + half; py++)
                if ((image.getRGB(px, py) & 0xff) < 128)
                    dark++;
        return dark;
    }

    @Test
    public void windowShowsCanvasTapeLightsButtonsMenusAndStatus() {
        assertTrue(g.showsProgramParts());
        // List.equals compares in order, so moving or renaming any menu item breaks this.
        assertEquals(List.of("File>New", "File>Open...", "File>Open from Jar...", "File>Save...",
            "Machine>Alphabet...", "Actions>Run", "Actions>Convert to DFA", "Actions>Loop Status",
            "Options>No Loop Hints", "Options>Number of Loops", "Options>Show Loops",
            "Options>Check Y Repeats"), g.menuItems());
        // The status line separates the count and the string with four spaces.
        assertEquals("States: 0    String: ", g.status());
    }

    @Test
    public void alphabetDialogAddsAndRemovesSymbolsButKeepsOnesInUse() throws Exception {
        g.menu("Machine", "Alphabet...");
        toggle("Alphabet", "ab7");
        assertEquals("7ab\u03b5", m.getAlphabet().getSymbolString());

        g.click(100, 100, CTRL);
        // The drag ends about 11 pixels from the centre, still on the state, so it makes a loop on
        // that state; 'a' is then put on the loop so that one symbol is in use.
        g.drag(100, 100, 110, 95, CTRL);
        edit(() -> m.getTransition(g.stateAt(100, 100), g.stateAt(100, 100)).getSymbolSet().addSymbol('a'));
        g.menu("Machine", "Alphabet...");
        toggle("Alphabet", "a");
        // Toggling off a symbol that a transition uses leaves it in the alphabet.
        assertTrue(m.getAlphabet().contains('a'));
        g.menu("Machine", "Alphabet...");
        toggle("Alphabet", "7");
        // The unused '7' can be toggled off.
        assertEquals("ab\u03b5", m.getAlphabet().getSymbolString());
    }

    @Test
    public void statesAreAddedMovedAndEditedFromTheCanvas() {
        g.click(100, 100, CTRL);
        g.click(300, 100, CTRL);
        assertEquals("States: 2    String: ", g.status());
        // stateAt matches a state whose position is within 5 pixels of the point.
        State s = g.stateAt(100, 100);
        State other = g.stateAt(300, 100);

        // A drag without Ctrl moves the state, which ends exactly on the release point.
        g.drag(100, 100, 150, 180, 0);
        assertEquals(new Point2D.Double(150, 180), s.getPosition());
        g.popup(150, 180, "Start State");
        g.popup(150, 180, "Final State");
        assertTrue(s.isStartState() && s.isFinalState());
        // Being both start and final gives the figure its combined type.
        assertEquals(StateFigure.INITIAL_FINAL_STATE, figure(s).getStateType());

        // Before the state gets a label, nothing dark is drawn at its centre; the "q1" label put
        // there makes ink above zero.
        assertEquals(0, ink(300, 100, 5));
        g.popup(300, 100, "Properties");
        Dialog d = dialog("Description");
        // Index 0 and 1 are the dialog's first and second text components in depth-first order.
        type(d, 0, "q1");
        type(d, 1, "the other one");
        press(find(d, AbstractButton.class, "OK"));
        assertEquals("q1", other.getProperty("label"));
        assertTrue(ink(300, 100, 5) > 0);
        g.move(300, 100);
        // The description becomes the canvas tooltip while the mouse is over the state, and the
        // tooltip is null away from every state.
        assertEquals("the other one", g.canvas.getToolTipText());
        g.move(200, 300);
        assertNull(g.canvas.getToolTipText());

        g.drag(300, 100, 150, 180, CTRL);
        assertTrue(m.transitionExists(other, s));
        // Removing the state also removes the transition that left it.
        g.popup(300, 100, "Remove");
        assertEquals(1, m.getNumberOfStates());
        assertFalse(m.getTransitions().hasNext());
        assertEquals("States: 1    String: ", g.status());
    }

    @Test
    public void transitionsAreDrawnEditedMovedAndRemoved() throws Exception {
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
        g.click(100, 100, CTRL);
        g.click(300, 100, CTRL);
        g.click(100, 300, CTRL);
        State p = g.stateAt(100, 100), q = g.stateAt(300, 100), r = g.stateAt(100, 300);

        g.drag(100, 100, 300, 100, CTRL);
        Transition pq = m.getTransition(p, q);
        // a transition's end made from a point right of q sits on q's right
        assertTrue(new StatePerimeterSite(figure(q), 0, 400, 100).getPoint().getX() > 300);
        // (200, 100) is the midpoint of the straight line from p to q, so the right-click lands on
        // that transition.
        g.popup(200, 100, "Edit Symbols");
        toggle("Select Symbol(s) for Transition", "ab");
        assertEquals("ab", pq.getSymbolSet().getSymbolString());
        // A label wider than 10 pixels shows that the symbols are drawn on the connector.
        assertTrue(connector(pq).getLabelFigure().getBounds().getWidth() > 10);

        // opposite transitions are arcs, and so is a loop
        g.drag(300, 100, 100, 100, CTRL);
        // Adding q to p also turns the existing p to q connector into an arc.
        assertTrue(connector(pq).getShape() instanceof Arc2D);
        assertTrue(connector(m.getTransition(q, p)).getShape() instanceof Arc2D);
        // The drag ends on r itself, so it makes a loop.
        g.drag(100, 300, 110, 305, CTRL);
        assertTrue(connector(m.getTransition(r, r)).getShape() instanceof Arc2D);
        // a drag that ends on no state leaves no transition
        g.drag(100, 300, 300, 300, CTRL);
        // The three are p to q, q to p and the loop on r.
        assertEquals(3, count(m.getTransitions()));

        // the head of p to r moves to a new state, but not onto q, where p already leads
        g.drag(100, 100, 100, 300, CTRL);
        // (100, 200) is the midpoint of p to r; the click selects that transition so that its head
        // site can be grabbed.
        g.click(100, 200, 0);
        Point2D head = connector(m.getTransition(p, r)).getHeadSite().getPoint();
        g.drag(head.getX(), head.getY(), 300, 100, 0);
        // Dropping the head on q is refused because p already leads to q, so p to r stays.
        assertNotNull(m.getTransition(p, r));
        g.click(300, 300, CTRL);
        State s = g.stateAt(300, 300);
        g.click(100, 200, 0);
        // The same head point is dragged again, now onto the new state s, which moves the
        // transition's end from r to s.
        g.drag(head.getX(), head.getY(), 300, 300, 0);
        assertNull(m.getTransition(p, r));
        assertNotNull(m.getTransition(p, s));

        // (200, 200) is the midpoint of the diagonal from p (100, 100) to s (300, 300).
        g.popup(200, 200, "Remove");
        assertNull(m.getTransition(p, s));
        assertEquals(3, count(m.getTransitions()));
    }

    /**
     * Consumes the iterator while counting; an empty one gives 0.
     */
    static int count(Iterator i) {
        int n = 0;
        for (; i.hasNext(); i.next())
            n++;
        return n;
    }

    String describe() {
        // Labels each transition by its symbol string, so two machines compare equal only if
        // states, positions, flags and symbols all match.
        return g.describe(t -> t.getSymbolSet().getSymbolString());
    }

    @Test
    public void savedMachineComesBackFromFileAndJar() throws Exception {
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
        g.click(100, 100, CTRL);
        g.click(300, 150, CTRL);
        g.drag(100, 100, 300, 150, CTRL);
        g.drag(300, 150, 310, 145, CTRL);
        // One event-thread task sets the labels, flags and symbols, so no repaint falls between
        // them.
        run(() -> {
            State p = g.stateAt(100, 100), q = g.stateAt(300, 150);
            p.setProperty("label", "p");
            q.setProperty("label", "q");
            p.setStartState(true);
            q.setFinalState(true);
            edit(() -> m.getTransition(p, q).getSymbolSet().addSymbol('a'));
            edit(() -> m.getTransition(q, q).getSymbolSet().addSymbols(new Character[] { 'a', 'b' }));
        });
        // Snapshot compared against the machine read back from the file and from the jar.
        String before = describe();

        File file = File.createTempFile("machine", ".fsa");
        file.deleteOnExit();
        g.chooseFile("File", "Save...", file);
        assertTrue(Files.readString(file.toPath()).contains("<!DOCTYPE fsa SYSTEM \"fsa.dtd\">"));

        g.menu("File", "New");
        assertEquals("States: 0    String: ", g.status());
        assertEquals("\u03b5 []", describe());

        g.chooseFile("File", "Open...", file);
        assertEquals(before, describe());
        assertEquals("States: 2    String: ", g.status());

        g.menu("File", "New");
        // Cancel in the jar dialog loads nothing; OK then loads the same machine as the file did.
        g.openFromJar(file, "Cancel");
        assertEquals("\u03b5 []", describe());
        g.openFromJar(file, "OK");
        assertEquals(before, describe());

        // a file that is no machine is reported, and the program goes on
        Files.writeString(file.toPath(), "<fsa>");
        g.chooseFile("File", "Open...", file);
        press(find(dialog("Error"), AbstractButton.class, "OK"));
        assertTrue(g.window.isShowing());
    }
}
