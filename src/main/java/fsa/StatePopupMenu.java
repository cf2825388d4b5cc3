/*
 * Right-button interactor for state figures: a press records the clicked figure's State as the
 * shared target, sets the two check boxes from that state's start and final flags, and shows a
 * popup menu. Every menu listener acts on that target: toggling start or final state, removing the
 * state from the machine and notifying the graph pane, or opening a modal dialog that edits the
 * state's "label" and "description" properties. mousePressed must run before any listener fires,
 * because _target is only set there.
 */
package fsa;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;
import diva.graph.model.Node;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The interactor that pops up a menu when a state is right clicked.
 */
public class StatePopupMenu extends AbstractInteractor {

    JCheckBoxMenuItem _finalStateCheckBox;
    JCheckBoxMenuItem _startStateCheckBox;
    JPopupMenu _menu;

    JTextArea _description;

    /**
     * Set on each press and read by every menu listener; null until the first press.
     */
    State _target;

    StateMachine _machine;

    FSAGraphPane _graphPane;

    public StatePopupMenu (StateMachine machine, FSAGraphPane graphPane) {
	_machine = machine;
	_graphPane = graphPane;
        // Only presses carrying the button-3 mask reach mousePressed.
        setMouseFilter (new MouseFilter(InputEvent.BUTTON3_MASK));

	_menu = new JPopupMenu();

	_startStateCheckBox = new JCheckBoxMenuItem("Start State");
	_startStateCheckBox.addItemListener(_startStateAction);
	_menu.add(_startStateCheckBox);

	_finalStateCheckBox = new JCheckBoxMenuItem("Final State");
	_finalStateCheckBox.addItemListener(_finalStateAction);
	_menu.add(_finalStateCheckBox);

	_menu.add(new JPopupMenu.Separator());

	JMenuItem menuItem = new JMenuItem("Remove");
	menuItem.addActionListener(_removeAction);
	_menu.add(menuItem);

	menuItem = new JMenuItem("Properties");
	menuItem.addActionListener(_editDescriptionAction);
	_menu.add(menuItem);
    }
    
    public void mousePressed (LayerEvent e) {
        Figure source = e.getFigureSource();
        Node node = (Node) source.getUserObject();
        _target = (State) node.getSemanticObject();

	// setState fires the item listeners when a box's state changes, so this sync writes back to
	// the target the same flag value it just read, leaving the state unchanged.
	_startStateCheckBox.setState(_target.isStartState());
	_finalStateCheckBox.setState(_target.isFinalState());

	_menu.show(e.getComponent(), e.getX(), e.getY());
    }

    private ActionListener _removeAction = new ActionListener() {
	public void actionPerformed (ActionEvent e) {
	    _machine.removeState(_target);

	    // The pane is told after removal so it can react to the new number of states.
	    _graphPane.stateCountChanged();
	}
    };

    private ItemListener _startStateAction = new ItemListener() {
	public void itemStateChanged (ItemEvent e) {
	    _target.setStartState(_startStateCheckBox.getState());
	}
    };

    private ItemListener _finalStateAction = new ItemListener() {
	public void itemStateChanged (ItemEvent e) {
	    _target.setFinalState(_finalStateCheckBox.getState());
	}
    };

    private ActionListener _editDescriptionAction = new ActionListener() {
	// These are reassigned on every Properties click; the OK and Cancel listeners built below read
	// them through this enclosing listener.
	JDialog dialog;
	JTextArea descText;
	JTextField labelText;

	public void actionPerformed(ActionEvent e) {
	    GridBagConstraints c = new GridBagConstraints();
	    GridBagLayout gridbag = new GridBagLayout();

	    // Walks up from the component that showed the menu to its enclosing Frame, which becomes
	    // the owner of the modal dialog.
	    Component comp = _menu.getInvoker();
	    while (!(comp instanceof Frame)) {
		comp = comp.getParent();
	    }
	    dialog = new JDialog((Frame) comp, "Description", true);

	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(gridbag);

	    JLabel labelLabel = new JLabel("Label", SwingConstants.RIGHT);
	    JLabel descLabel = new JLabel("Description", SwingConstants.RIGHT);

	    descText = new JTextArea(5, 20);
	    descText.setText(_target.getProperty("description"));

	    labelText = new JTextField(20);
	    labelText.setText(_target.getProperty("label"));

	    JPanel buttonPanel = new JPanel();
	    JButton okButton = new JButton("OK");

	    okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // OK closes the dialog and then stores both fields, even if unchanged; Cancel only
		    // closes it, so edits are discarded.
		    dialog.dispose();
		    _target.setProperty("label", labelText.getText());
		    _target.setProperty("description", descText.getText());
		}
	    });
	    buttonPanel.add(okButton);

	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dialog.dispose();
		}
	    });
	    buttonPanel.add(cancelButton);

	    gridbag.setConstraints(labelLabel, c);
	    mainPanel.add(labelLabel);
	    // REMAINDER ends the grid row, so each label sits left of its field; gridwidth goes back
	    // to 1 before the next label starts a new row.
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(labelText, c);
	    mainPanel.add(labelText);

	    c.gridwidth = 1;
	    gridbag.setConstraints(descLabel, c);
	    mainPanel.add(descLabel);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(descText, c);
	    mainPanel.add(descText);

	    // The button panel reuses the REMAINDER constraint, so it takes a row of its own below the
	    // description.
	    gridbag.setConstraints(buttonPanel, c);
	    mainPanel.add(buttonPanel);

	    dialog.getContentPane().add(mainPanel);
	    dialog.setSize( 340, 250 );
	    // The dialog is modal, so this call blocks until OK or Cancel disposes it.
	    dialog.setVisible(true);
	}
    };
}
