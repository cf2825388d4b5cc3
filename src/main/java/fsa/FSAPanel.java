/*
 * Builds the finite state automaton editor and runs its menus. The public constructor makes the
 * machine, its graph pane, the animator and an FSAFile, then hands them to build, which lays out
 * the canvas, tape, lights, controls and status line and fills the window's menu bar; the Actions
 * menu is filled after build returns. Menu items reach the handlers here through ActionAdapter
 * objects, each given this panel and a handler's name. Items added as edits are kept in _editItems
 * so enterRunMode and exitRunMode can switch them and the tape together. A subclass uses the
 * protected constructor with its own machine and then calls build itself.
 */
package fsa;

import diva.canvas.GraphicsPane;
import diva.canvas.JCanvas;

import fsa.machine.StateMachine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The finite state automaton program: the machine drawn on a canvas, with its tape, lights,
 * Step/Cancel buttons and a status line, and the menus of the window it sits in.
 */
public class FSAPanel extends JPanel implements Tape.TapeListener {

    protected BasicWindow _window;
    protected StateMachine _machine;
    protected FSAFile _file;
    protected JCanvas _canvas;
    protected Tape _tape;
    protected JLabel _status = new JLabel(" ");
    protected JMenu _machineMenu = new JMenu("Machine");
    protected JMenu _actionsMenu = new JMenu("Actions");
    /**
     * One chooser serves Open, Open from Jar and Save. It starts in the working directory and
     * keeps the last directory between uses.
     */
    protected JFileChooser _chooser = new JFileChooser(".");

    /**
     * The menu items that change the machine; they are off during a run.
     */
    protected ArrayList _editItems = new ArrayList();

    /**
     * Only the public constructor sets this. A subclass that goes through the protected
     * constructor leaves it null, so any loop handler it keeps needs its own version that reaches
     * its own animator.
     */
    FSAAnimator _animator;
    /**
     * Made on the first editAlphabet call and reused after that.
     */
    private SymbolDialog _alphabetDialog;

    public FSAPanel(BasicWindow window) {
	this(window, new StateMachine());
	SymbolPanel transitionSymbols =
	    new SymbolPanel(_machine.getAlphabet(), new SymbolSet(null));
	FSAGraphPane pane = new FSAGraphPane(_machine,
	    new SymbolDialog(window, "Select Symbol(s) for Transition", transitionSymbols), this);
	// The animator needs the pane's graph view, so the pane is made first. build in turn needs the
	// animator's tape, lights and controls.
	_animator = new FSAAnimator(this, _machine, pane.getGraphView());
	build(pane, new FSAFile(_machine), _animator.getIOTape(), _animator.getLightPanel(),
	      _animator.getAnimationControlPanel());
	// Run and Convert to DFA are edit items, so they are disabled during a run. Loop Status stays
	// enabled.
	addItem(_actionsMenu, "Run", _animator.getAnimateAction(), true);
	addItem(_actionsMenu, "Convert to DFA", _animator.getAnimateConversion(), true);
	addItem(_actionsMenu, "Loop Status", new ActionAdapter(this, "loopStatus"), false);
    }

    /**
     * Keeps the window and machine; the subclass builds the rest.
     */
    protected FSAPanel(BasicWindow window, StateMachine machine) {
	super(new BorderLayout());
	_window = window;
	_machine = machine;
    }

    /**
     * Puts the pane on a canvas with the tooltip for states, lays out the panel and fills the
     * menu bar. The actions menu is left for the caller to fill.
     */
    protected void build(GraphicsPane pane, FSAFile file, Tape tape, JComponent lights,
			 JComponent controls) {
	_file = file;
	_tape = tape;
	_canvas = new JCanvas(pane);
	// The interactor watches the foreground layer where states are drawn. Registering the canvas
	// with ToolTipManager makes Swing ask it for tooltip text.
	pane.getBackgroundEventLayer().addInteractor(
	    new ToolTipInteractor(pane.getForegroundLayer()));
	ToolTipManager.sharedInstance().registerComponent(_canvas);
	// States and transitions are coloured by the part of the string that reaches them.
	Colors.setMode(Colors.MODE_PUMPING);
	tape.setAllowedSymbols(_machine.getAlphabet());
	tape.showClassification(true);
	tape.setSelectionType(Tape.LOOP_SELECTION);
	// As a listener, this panel has its stringModified called, which keeps the status line in step
	// with the tape.
	tape.addTapeListener(this);

	JPanel south = new JPanel(new BorderLayout());
	south.add(controls, BorderLayout.WEST);
	south.add(tape, BorderLayout.CENTER);
	south.add(lights, BorderLayout.EAST);
	south.add(_status, BorderLayout.SOUTH);
	add(_canvas, BorderLayout.CENTER);
	add(south, BorderLayout.SOUTH);

	// The menus go onto the window's existing menu bar in the order File, Machine, Actions,
	// Options. Actions is still empty at this point.
	JMenuBar bar = _window.getJMenuBar();
	JMenu menu = new JMenu("File");
	addItem(menu, "New", new ActionAdapter(this, "newMachine"), true);
	addItem(menu, "Open...", new ActionAdapter(this, "open"), true);
	addItem(menu, "Open from Jar...", new ActionAdapter(this, "openFromJar"), true);
	// Save is not an edit item, so it stays enabled during a run.
	addItem(menu, "Save...", new ActionAdapter(this, "save"), false);
	bar.add(menu);
	addItem(_machineMenu, "Alphabet...", new ActionAdapter(this, "editAlphabet"), true);
	bar.add(_machineMenu);
	bar.add(_actionsMenu);

	menu = new JMenu("Options");
	ButtonGroup hints = new ButtonGroup();
	String[] names = { "No Loop Hints", "Number of Loops", "Show Loops" };
	for (int i = 0; i < names.length; i++) {
	    // The item whose index equals FSAAnimator.LOOP_SHOW starts selected. The index doubles as
	    // the action command that loopHints parses, so the names must follow the order of the
	    // animator's loop-hint values.
	    JRadioButtonMenuItem item = new JRadioButtonMenuItem(names[i], i == FSAAnimator.LOOP_SHOW);
	    item.setActionCommand(String.valueOf(i));
	    item.addActionListener(new ActionAdapter(this, "loopHints"));
	    hints.add(item);
	    menu.add(item);
	}
	JCheckBoxMenuItem repeats = new JCheckBoxMenuItem("Check Y Repeats");
	repeats.addActionListener(new ActionAdapter(this, "checkYRepeats"));
	menu.add(repeats);
	bar.add(menu);
	updateStatesAndString();
    }

    protected JMenuItem addItem(JMenu menu, String text, ActionListener action, boolean edits) {
	JMenuItem item = new JMenuItem(text);
	item.addActionListener(action);
	menu.add(item);
	// Only items in _editItems are switched off by setEditing.
	if (edits)
	    _editItems.add(item);
	return item;
    }

    /**
     * Editing and the menus that change the machine are off while a run or conversion goes on.
     */
    public void enterRunMode() {
	setEditing(false);
    }

    public void exitRunMode() {
	setEditing(true);
    }

    private void setEditing(final boolean on) {
	// The work is queued to the Swing event thread, so the run-mode calls can come from any
	// thread. The menus and tape change some time after the call returns.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		for (Iterator i = _editItems.iterator(); i.hasNext(); )
		    ((JMenuItem) i.next()).setEnabled(on);
		_tape.setEnabled(on);
		updateStatesAndString();
	    }
	});
    }

    public void updateStatesAndString() {
	_status.setText("States: " + _machine.getNumberOfStates()
			+ "    String: " + new String(_tape.getSymbolsOnTape()));
    }

    public void stringModified() {
	updateStatesAndString();
    }

    /**
     * A classification change leaves the state count and string unchanged, so there is nothing to
     * update.
     */
    public void classificationModified() {
    }

    // MENU ACTIONS

    public void newMachine(ActionEvent e) {
	_machine.reset();
	updateStatesAndString();
    }

    public void open(ActionEvent e) {
	if (_chooser.showOpenDialog(_window) == JFileChooser.APPROVE_OPTION) {
	    try {
		// load closes the stream. Any failure, whether from opening or from parsing, ends in the
		// error dialog.
		load(new FileInputStream(_chooser.getSelectedFile()));
	    } catch (Exception ex) {
		error(ex);
	    }
	}
    }

    public void openFromJar(ActionEvent e) {
	if (_chooser.showOpenDialog(_window) == JFileChooser.APPROVE_OPTION) {
	    try {
		// The first chooser picks the jar file, and this second dialog picks an entry inside it. A
		// null stream loads nothing.
		FSAFileChooser chooser = new FSAFileChooser(_window, "Open from Jar",
		    new FSAJarFileNode(new JarFile(_chooser.getSelectedFile())));
		chooser.setVisible(true);
		InputStream in = chooser.getInputStream();
		if (in != null)
		    load(in);
	    } catch (Exception ex) {
		error(ex);
	    }
	}
    }

    private void load(InputStream in) throws Exception {
	try {
	    _file.loadFile(in);
	} finally {
	    in.close();
	    updateStatesAndString();
	}
    }

    public void save(ActionEvent e) {
	if (_chooser.showSaveDialog(_window) == JFileChooser.APPROVE_OPTION) {
	    try {
		OutputStream out = new FileOutputStream(_chooser.getSelectedFile());
		_file.saveFile(out);
		out.close();
	    } catch (Exception ex) {
		error(ex);
	    }
	}
    }

    protected void error(Exception ex) {
	// The dialog shows the exception's toString, which is its class name followed by its message.
	JOptionPane.showMessageDialog(_window, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Offers a to z and 0 to 9; the machine's alphabet holds the ones selected.
     */
    public void editAlphabet(ActionEvent e) {
	_alphabetDialog = editSymbols(_alphabetDialog, "Alphabet",
				      "abcdefghijklmnopqrstuvwxyz0123456789", _machine.getAlphabet());
    }

    /**
     * Shows the dialog, made on first use, whose panel offers the available symbols and selects
     * into the given set.
     */
    protected SymbolDialog editSymbols(SymbolDialog dialog, String title, String available,
				       SymbolSet selected) {
	// On later calls the first dialog is reused, so its title and offered symbols stay those of
	// the first call.
	if (dialog == null) {
	    dialog = new SymbolDialog(_window, title, new SymbolPanel(
		new SymbolSet(null, available.toCharArray()), selected));
	    dialog.setSize(400, 200);
	}
	// The selection is reloaded from the set each time, so the dialog matches the set's current
	// contents.
	dialog.getSymbolPanel().setSelectedSymbols(selected);
	dialog.setVisible(true);
	return dialog;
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

    /**
     * Shows the panel in its window.
     */
    protected static void show(BasicWindow window, FSAPanel panel) {
	window.getContentPane().add(panel);
	// pack sizes the window to the preferred sizes of the panel and menus before it is shown.
	window.pack();
	window.setVisible(true);
    }

    public static void main(String[] args) {
	// The window and panel are built on the Swing event thread.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		BasicWindow window = new BasicWindow("Finite State Automata");
		show(window, new FSAPanel(window));
	    }
	});
    }
}
