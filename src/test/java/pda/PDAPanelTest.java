/*
 * Drives the pushdown automaton window through GuiDriver: menus, canvas clicks and drags, context
 * menus and dialogs. Each test opens a fresh window in start() and closes it in close(), and it
 * reaches the panel's automaton through the package-visible _pda field. The tests cover window
 * contents, editing both alphabets while symbols are in use, adding, moving and labelling states,
 * editing rules in the table, re-pointing and removing transitions, and saving and reloading from
 * a file and from a jar.
 */
package pda;

import static fsa.GuiDriver.*;
import static org.junit.Assert.*;

import fsa.GuiDriver;
import fsa.machine.State;

import java.awt.Dialog;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pda.machine.PDATransition;
import pda.machine.PushDownAutomaton;

public class PDAPanelTest {
    GuiDriver g;
    PDAPanel panel;
    PushDownAutomaton m;

    @Before
    public void start() {
        g = new GuiDriver("Pushdown Automata", PDAPanel::new);
        panel = (PDAPanel) g.panel;
        // The automaton the panel edits; the tests inspect it directly after driving the GUI.
        m = panel._pda;
    }

    @After
    public void close() {
        g.close();
    }

    /**
     * Opens the menu item and toggles each listed symbol in the titled dialog. The assertions show
     * that a present, unused symbol is removed, an absent one is added, and one in use is left
     * alone.
     */
    void symbols(String menuItem, String title, String symbols) {
        g.menu("Machine", menuItem);
        toggle(title, symbols);
    }

    /** Fills the rule table row by row, "tape,pop,push;...", and presses OK. */
    Dialog rules(double x, double y, String rows) {
        g.popup(x, y, "Edit Rules");
        Dialog d = dialog("Create Rule(s) for Transition");
        JTable table = find(d, JTable.class, null);
        String[] lines = rows.split(";");
        for (int r = 0; r < lines.length; r++) {
            // String.split drops trailing empty strings, so the padding keeps three cells: "a,Z,"
            // becomes "a,Z,, ", which splits to [a, Z, "", " "], and trimming gives empty push
            // text.
            String[] cells = (lines[r] + ", ").split(",");
            for (int c = 0; c < 3; c++) {
                // Copies the loop indexes into effectively final locals so the lambda below may
                // capture them.
                int row = r, col = c;
                String text = cells[c].trim();
                run(() -> {
                    // Each cell is opened, filled and committed with stopCellEditing; a value left
                    // in an open editor would be lost when OK is pressed.
                    table.editCellAt(row, col);
                    ((JTextComponent) table.getEditorComponent()).setText(text);
                    table.getCellEditor().stopCellEditing();
                });
            }
        }
        press(find(d, AbstractButton.class, "OK"));
        // Returns the dialog so a caller can check whether it stayed open after a cell error.
        return d;
    }

    @Test
    public void windowShowsCanvasTapeLightsButtonsStatusAreaMenusAndStatus() {
        assertTrue(g.showsProgramParts());
        assertTrue(find(g.window, NPDAStatusesDisplayPanel.class, null).isShowing());
        List<String> items = g.menuItems();
        assertTrue(items.containsAll(List.of("File>Open from Jar...", "Machine>Alphabet...",
            "Machine>Stack Alphabet...", "Actions>Run", "Actions>Test Strings from File...",
            "Actions>Loop Status", "Options>Check Y Repeats")));
        assertFalse(items.contains("Actions>Convert to DFA"));
        assertEquals("States: 0    String: ", g.status());
    }

    @Test
    public void alphabetsGainAndLoseSymbolsButKeepOnesInUse() {
        symbols("Alphabet...", "Alphabet", "ab");
        symbols("Stack Alphabet...", "Stack Alphabet", "AZX");
        assertEquals("ab\u03b5", m.getAlphabet().getSymbolString());
        assertEquals("AXZ\u03b5", m.getStackAlphabet().getSymbolString());

        g.click(100, 100, CTRL);
        // A short ctrl-drag that ends inside the same state adds a self-loop, which later calls
        // find at (100, 35).
        g.drag(100, 100, 110, 95, CTRL);
        rules(100, 35, "a,Z,AZ");
        // Toggling a, A and Z changes nothing, because the rule "a,Z,AZ" uses all three.
        symbols("Alphabet...", "Alphabet", "a");
        symbols("Stack Alphabet...", "Stack Alphabet", "A");
        symbols("Stack Alphabet...", "Stack Alphabet", "Z");
        assertEquals("ab\u03b5", m.getAlphabet().getSymbolString());
        assertEquals("AXZ\u03b5", m.getStackAlphabet().getSymbolString());
        // b and X are unused, so toggling them removes them.
        symbols("Alphabet...", "Alphabet", "b");
        symbols("Stack Alphabet...", "Stack Alphabet", "X");
        assertEquals("a\u03b5", m.getAlphabet().getSymbolString());
        assertEquals("AZ\u03b5", m.getStackAlphabet().getSymbolString());

        // once the rule is gone its symbols may go too
        g.popup(100, 35, "Remove");
        symbols("Alphabet...", "Alphabet", "a");
        symbols("Stack Alphabet...", "Stack Alphabet", "AZ");
        assertEquals("\u03b5", m.getAlphabet().getSymbolString());
        assertEquals("\u03b5", m.getStackAlphabet().getSymbolString());
    }

    @Test
    public void statesAreAddedMovedAndEditedFromTheCanvas() {
        g.click(100, 100, CTRL);
        g.click(300, 100, CTRL);
        assertEquals("States: 2    String: ", g.status());
        State s = g.stateAt(100, 100), other = g.stateAt(300, 100);
        // A drag without ctrl moves the state instead of adding a transition.
        g.drag(100, 100, 150, 180, 0);
        assertEquals(new Point2D.Double(150, 180), s.getPosition());
        g.popup(150, 180, "Start State");
        g.popup(150, 180, "Final State");
        assertTrue(s.isStartState() && s.isFinalState());
        assertEquals(fsa.StateFigure.INITIAL_FINAL_STATE,
                     panel._animator._controller.getStateFigure(s).getStateType());
        g.popup(300, 100, "Properties");
        Dialog d = dialog("Description");
        // Field 0 of the Description dialog becomes the label and field 1 becomes the tooltip
        // text.
        type(d, 0, "q1");
        type(d, 1, "the other one");
        press(find(d, AbstractButton.class, "OK"));
        assertEquals("q1", other.getProperty("label"));
        g.move(300, 100);
        assertEquals("the other one", g.canvas.getToolTipText());
        // Ctrl-drag from the second state to the first adds a transition; removing the second
        // state takes that transition with it.
        g.drag(300, 100, 150, 180, CTRL);
        g.popup(300, 100, "Remove");
        assertEquals(1, m.getNumberOfStates());
        assertFalse(m.getTransitions().hasNext());
        assertEquals("States: 1    String: ", g.status());
    }

    @Test
    public void rulesAreEditedInTheTableAndTransitionsMovedAndRemoved() {
        // Alphabets are filled through edit() rather than through the dialogs, so the test does
        // not depend on the alphabet dialogs.
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
        edit(() -> m.getStackAlphabet().addSymbol('A'));
        g.click(100, 100, CTRL);
        g.click(300, 100, CTRL);
        g.click(300, 300, CTRL);
        State p = g.stateAt(100, 100), q = g.stateAt(300, 100), r = g.stateAt(300, 300);
        g.drag(100, 100, 300, 100, CTRL);
        PDATransition pq = m.getPDATransition(p, q);

        // a cell outside the alphabets keeps the dialog open with the error
        Dialog d = rules(200, 100, "a,,A;c,,A");
        press(find(dialog("Cell Content Error"), AbstractButton.class, "OK"));
        assertTrue(edt(d::isShowing));
        assertEquals(0, pq.getRuleSet().getRuleCount());
        press(find(d, AbstractButton.class, "Cancel"));

        rules(200, 100, "a,,A;b,A,");
        // Empty pop or push cells are shown as ε in the transition's label.
        assertEquals("(a,\u03b5\u2192A),(b,A\u2192\u03b5)", pq.getFormattedString());
        // The edge label is redrawn to fit the longer rule text.
        assertTrue(panel._animator._controller.getEdgeFigure(pq).getLabelFigure().getBounds().getWidth() > 50);
        assertTrue(m.transitionFunction(p, 'b').hasNext());

        // the head moves from q to r, rules and all
        g.click(200, 100, 0);
        Point2D head = panel._animator._controller.getEdgeFigure(pq).getHeadSite().getPoint();
        g.drag(head.getX(), head.getY(), 300, 300, 0);
        // Re-pointing the head replaces p to q with p to r and keeps both rules.
        assertNull(m.getPDATransition(p, q));
        assertEquals(2, m.getPDATransition(p, r).getRuleSet().getRuleCount());

        // and the tail from p to q
        g.click(200, 200, 0);
        Point2D tail = panel._animator._controller.getEdgeFigure(m.getPDATransition(p, r)).getTailSite().getPoint();
        g.drag(tail.getX(), tail.getY(), 300, 100, 0);
        assertNull(m.getPDATransition(p, r));
        assertEquals(2, m.getPDATransition(q, r).getRuleSet().getRuleCount());
        assertTrue(m.transitionFunction(q, 'b').hasNext());

        g.popup(300, 200, "Remove");
        assertFalse(m.getTransitions().hasNext());
    }

    /**
     * Stack alphabet followed by the driver's description of states and transitions, each
     * transition given by its formatted rules; "ε ε []" is the form for an empty machine.
     */
    String describe() {
        return m.getStackAlphabet().getSymbolString() + " "
            + g.describe(t -> ((PDATransition) t).getFormattedString());
    }

    @Test
    public void savedMachineComesBackFromFileAndJar() throws Exception {
        edit(() -> m.getAlphabet().addSymbols(new Character[] { 'a', 'b' }));
        edit(() -> m.getStackAlphabet().addSymbols(new Character[] { 'A', 'Z' }));
        g.click(100, 100, CTRL);
        g.click(300, 150, CTRL);
        g.drag(100, 100, 300, 150, CTRL);
        g.drag(300, 150, 310, 145, CTRL);
        // Rules for p to q at the edge midpoint and for the self-loop on q above that state.
        rules(200, 125, "a,Z,AZ;epsilon,,");
        rules(300, 85, "b,A,");
        run(() -> {
            State p = g.stateAt(100, 100), q = g.stateAt(300, 150);
            p.setProperty("label", "p");
            q.setProperty("label", "q");
            p.setStartState(true);
            q.setFinalState(true);
        });
        String before = describe();
        assertTrue(before, before.contains("q>q b,A\u2192\u03b5"));

        File file = File.createTempFile("machine", ".pda");
        file.deleteOnExit();
        g.chooseFile("File", "Save...", file);
        // The saved file declares the pda DTD in its doctype.
        assertTrue(Files.readString(file.toPath()).contains("<!DOCTYPE pda SYSTEM \"pda.dtd\">"));
        g.menu("File", "New");
        assertEquals("\u03b5 \u03b5 []", describe());
        g.chooseFile("File", "Open...", file);
        assertEquals(before, describe());

        g.menu("File", "New");
        // Opening the same file from a jar must restore the same description as opening it
        // directly.
        g.openFromJar(file, "OK");
        assertEquals(before, describe());
    }
}
