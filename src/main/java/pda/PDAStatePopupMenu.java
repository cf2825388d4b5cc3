/*
 * Shows a right-click menu over a state with start and final check boxes, Remove and Properties.
 * Each press stores the clicked State in _target and syncs the check boxes from it, and every menu
 * action then works on that _target. Properties opens a modal dialog that edits the state's label
 * and description properties.
 */
package pda;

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

public class PDAStatePopupMenu extends AbstractInteractor {

	JCheckBoxMenuItem _finalStateCheckBox;
	JCheckBoxMenuItem _startStateCheckBox;
	
	JPopupMenu _menu;

	JTextArea _description;
	
	State _target;
	
	StateMachine _machine;
	PDAGraphPane _graphPane;

	/**
	 * The listener fields are initialised before this constructor body runs, whatever their place
	 * in the file, so they are not null when added here.
	 */
	public PDAStatePopupMenu(StateMachine machine, PDAGraphPane graphPane) {
		_machine = machine;
		_graphPane = graphPane;
		setMouseFilter(new MouseFilter(InputEvent.BUTTON3_MASK));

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

	public void mousePressed(LayerEvent e) {
		Figure source = e.getFigureSource();
		// The figure's user object is the graph Node, whose semantic object is the State; this
		// interactor sits on the node interactor, so the source is a state figure.
		Node node = (Node) source.getUserObject();

		_target = (State) node.getSemanticObject();
		// setState fires the item listeners when a box changes, and they write the value just read
		// back to _target, so _target must be assigned before these calls.
		_startStateCheckBox.setState(_target.isStartState());
		_finalStateCheckBox.setState(_target.isFinalState());
		_menu.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * Removes the state from the machine, then has the pane refresh the panel for the new state
	 * count.
	 */
	private ActionListener _removeAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			_machine.removeState(_target);
			_graphPane.stateCountChanged();
		}
	};
	
	private ItemListener _startStateAction = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			_target.setStartState( _startStateCheckBox.getState() );
		}
	};

	private ItemListener _finalStateAction = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			_target.setFinalState( _finalStateCheckBox.getState() );
		}
	};


	private ActionListener _editDescriptionAction = new ActionListener() {
		// Rebuilt on each use and kept as fields so the OK listener can read them.
		JDialog dialog;
		JTextArea descText;
		JTextField labelText;

		public void actionPerformed(java.awt.event.ActionEvent e) {
			GridBagConstraints c = new GridBagConstraints();
			GridBagLayout gridbag = new GridBagLayout();

			//find the frame that contains the popup menu's invoker
			Component comp = _menu.getInvoker();
			// Walks up from the component the menu was shown on until a Frame is reached, to own
			// the modal dialog.
			while(!( comp instanceof Frame ))
				comp = comp.getParent();

			// Modal, so setVisible at the end blocks until OK or Cancel disposes it.
			dialog = new JDialog( (Frame) comp, "Description", true);

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(gridbag);

			JLabel labelLabel = new JLabel("Label", JLabel.RIGHT);
			JLabel descLabel = new JLabel("Description", JLabel.RIGHT);
			descText = new JTextArea(5, 20);
			descText.setText(_target.getProperty("description"));
			labelText = new JTextField(20);
			labelText.setText(_target.getProperty("label"));

			JPanel buttonPanel = new JPanel();

			JButton okButton = new JButton("OK");
			okButton.addActionListener( new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dialog.dispose();
					// Only OK copies the text back into the state; Cancel leaves both properties
					// unchanged.
					_target.setProperty("label", labelText.getText());
					_target.setProperty("description", descText.getText());
				}
			});
			buttonPanel.add(okButton);

			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener( new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dialog.dispose();
				}
			});
			buttonPanel.add(cancelButton);

			gridbag.setConstraints(labelLabel, c);
			mainPanel.add(labelLabel);

			// REMAINDER ends the row after each text field and gridwidth returns to 1 for the next
			// label; the button panel keeps REMAINDER and gets a row to itself.
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridbag.setConstraints(labelText, c);
			mainPanel.add(labelText);

			c.gridwidth = 1;
			gridbag.setConstraints(descLabel, c);
			mainPanel.add(descLabel);

			c.gridwidth = GridBagConstraints.REMAINDER;
			gridbag.setConstraints(descText, c);
			mainPanel.add(descText);

			gridbag.setConstraints(buttonPanel, c);
			mainPanel.add(buttonPanel);          

			dialog.getContentPane().add(mainPanel);
			dialog.setSize(340, 250);
			dialog.setVisible(true);
		}
	};
    
}
