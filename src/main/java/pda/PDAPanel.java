/*
 * Builds the pushdown automaton program on top of FSAPanel. The protected superclass constructor
 * installs a PushDownAutomaton, then this constructor makes the rule dialog, graph pane, statuses
 * display and PDAAnimator and passes them to build for the shared layout and menus. It then adds
 * the statuses display, the stack alphabet item and its own Actions entries. Because this class
 * keeps its own animator, the loop handlers are redefined here to reach it.
 */
package pda;

import fsa.ActionAdapter;
import fsa.BasicWindow;
import fsa.FSAPanel;
import fsa.SymbolDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pda.machine.PushDownAutomaton;

/**
 * The pushdown automaton program. It shares the window, menus, file handling and status line of
 * the finite state automaton program, with a pushdown automaton, its rule table, the status area
 * of the movers and the pushdown animator.
 */
public class PDAPanel extends FSAPanel {

    /**
     * This is the same object as _machine, typed so the stack alphabet can be reached.
     */
    PushDownAutomaton _pda;
    /**
     * This field hides FSAPanel's _animator, which stays null for this panel. That is why the loop
     * handlers below are redefined.
     */
    PDAAnimator _animator;
    private SymbolDialog _stackAlphabetDialog;

    public PDAPanel(BasicWindow window) {
	super(window, new PushDownAutomaton());
	_pda = (PushDownAutomaton) _machine;
	PDATransitionDialog dialog = new PDATransitionDialog(window, "Create Rule(s) for Transition",
	    new PDATransitionPanel(_pda.getAlphabet(), _pda.getStackAlphabet()));
	PDAGraphPane pane = new PDAGraphPane(_pda, dialog, this);
	NPDAStatusesDisplayPanel statuses = new NPDAStatusesDisplayPanel();
	statuses.setPreferredSize(new Dimension(650, 400));
	_animator = new PDAAnimator(this, _pda, pane.getGraphView(), statuses);
	build(pane, new PDAFile(_pda), _animator.getIOTape(), _animator.getLightPanel(),
	      _animator.getAnimationControlPanel());
	// build has already used the centre and south regions, so the east region is free for the
	// statuses display.
	add(statuses, BorderLayout.EAST);
	// build added Alphabet... first, so this item comes second in the Machine menu.
	addItem(_machineMenu, "Stack Alphabet...", new ActionAdapter(this, "editStackAlphabet"), true);
	addItem(_actionsMenu, "Run", _animator.getAnimateAction(), true);
	addItem(_actionsMenu, "Test Strings from File...", new ActionAdapter(this, "testStrings"), true);
	addItem(_actionsMenu, "Loop Status", new ActionAdapter(this, "loopStatus"), false);
    }

    public void editStackAlphabet(ActionEvent e) {
	// Unlike the input alphabet, the stack alphabet also offers upper-case letters.
	_stackAlphabetDialog = editSymbols(_stackAlphabetDialog, "Stack Alphabet",
	    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", _pda.getStackAlphabet());
    }

    /**
     * Runs every string of a compare file through the machine and reports how many gave the
     * expected result, with the strings wrongly rejected and wrongly accepted.
     */
    public void testStrings(ActionEvent e) {
	if (_chooser.showOpenDialog(_window) != JFileChooser.APPROVE_OPTION)
	    return;
	try {
	    CompareFile compare = new CompareFile();
	    InputStream in = new FileInputStream(_chooser.getSelectedFile());
	    compare.loadFile(in);
	    in.close();
	    PDAStringTester tester = new PDAStringTester(_pda);
	    Vector falseAccepts = new Vector();
	    Vector falseRejects = new Vector();
	    int count = 0;
	    // count rises once per string in the for-update, whether the result matched or not.
	    for (Iterator i = compare.getTestingStrings(); i.hasNext(); count++) {
		String string = (String) i.next();
		boolean accepted = tester.testString(string);
		// A mismatch that was accepted is a wrong accept, and one that was rejected is a wrong
		// reject.
		if (accepted != compare.getExpectedResult(string))
		    (accepted ? falseAccepts : falseRejects).add(string);
	    }
	    // For example, 10 strings with 1 wrong accept and 2 wrong rejects give "7 of 10".
	    String message = (count - falseAccepts.size() - falseRejects.size()) + " of " + count
		+ " strings gave the expected result.\n"
		+ "Left: wrongly rejected.   Right: wrongly accepted.";
	    JOptionPane.showMessageDialog(_window,
		new PDAFeedbackPane(message, falseAccepts, falseRejects), "Test Results",
		JOptionPane.INFORMATION_MESSAGE);
	} catch (Exception ex) {
	    error(ex);
	}
    }

    /**
     * This reaches PDAAnimator through the field declared here, not the null one in FSAPanel.
     */
    public void loopStatus(ActionEvent e) {
	_animator.displayLoopStatus();
    }

    public void loopHints(ActionEvent e) {
	_animator.setLoopHints(Integer.parseInt(e.getActionCommand()));
    }

    public void checkYRepeats(ActionEvent e) {
	_animator.setCheckYRepeats(((AbstractButton) e.getSource()).isSelected());
    }

    public static void main(String[] args) {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		BasicWindow window = new BasicWindow("Pushdown Automata");
		show(window, new PDAPanel(window));
	    }
	});
    }
}
