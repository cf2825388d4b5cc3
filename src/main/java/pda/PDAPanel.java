package pda;

import fsa.ActionAdapter;
import fsa.BasicWindow;
import fsa.FSAPanel;
import fsa.SymbolDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import pda.machine.PushDownAutomaton;

/**
 * The pushdown automaton program. It shares the window, menus, file handling and status line of
 * the finite state automaton program, with a pushdown automaton, its rule table, the status area
 * of the movers and the pushdown animator.
 */
public class PDAPanel extends FSAPanel {

    PushDownAutomaton _pda;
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
	add(statuses, BorderLayout.EAST);
	addItem(_machineMenu, "Stack Alphabet...", new ActionAdapter(this, "editStackAlphabet"), true);
	addItem(_actionsMenu, "Run", _animator.getAnimateAction(), true);
	addItem(_actionsMenu, "Loop Status", new ActionAdapter(this, "loopStatus"), false);
    }

    public void editStackAlphabet(ActionEvent e) {
	_stackAlphabetDialog = editSymbols(_stackAlphabetDialog, "Stack Alphabet",
	    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", _pda.getStackAlphabet());
    }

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
		window.getContentPane().add(new PDAPanel(window));
		window.pack();
		window.setVisible(true);
	    }
	});
    }
}
