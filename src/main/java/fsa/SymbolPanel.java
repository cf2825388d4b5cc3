package fsa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Shows one toggle button per available symbol. Toggles stay pending in added and removed until OK
 * applies them to selectedSymbols, and Cancel discards them.
 */
public class SymbolPanel extends JPanel implements SymbolListener {
	ActionAdapter action;
	ActionAdapter okAction;
	ActionAdapter cancelAction;
	JButton okButton;
	JButton cancelButton;
	JPanel buttonPanel;
	JPanel selectionPanel;
  Dimension maxSize;
	SymbolUser availableSymbols;
	/**
	 * Keyed by Character, so iteration runs in symbol order.
	 */
	TreeMap symbolButtons;
	SymbolSet selectedSymbols;
	/**
	 * added holds symbols toggled on that were not selected; removed holds selected symbols that
	 * were toggled off.
	 */
	TreeSet added;
	TreeSet removed;

	Insets margins = new Insets(0, 0, 0, 0);

	public SymbolPanel(SymbolUser symbols, SymbolSet selected) {
		super();
		availableSymbols = symbols;
		selectedSymbols = selected;
		maxSize = new Dimension();
		action = new ActionAdapter(this, "toggled");
		okAction = new ActionAdapter(this, "finished");
		cancelAction = new ActionAdapter(this, "cancelled");
		added = new TreeSet();
		removed = new TreeSet();
		symbolButtons = new TreeMap();
		setLayout(new BorderLayout());
		selectionPanel = new JPanel();
		selectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setupButtons();
		add(selectionPanel, BorderLayout.CENTER);
		buttonPanel = new JPanel();
		okButton = new JButton("OK");
		okButton.addActionListener(okAction);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(cancelAction);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		// Listening here keeps the buttons in step when symbols are added to or removed from the
		// available set.
		availableSymbols.addSymbolListener(this);
	}

	/**
	 * maxSize only grows, so every button gets the largest preferred size seen so far and the row
	 * stays uniform.
	 */
	private void setupButtons() {
		Dimension curSize = new Dimension();

		selectionPanel.removeAll();
		symbolButtons.clear();
		Iterator iterator = availableSymbols.getSymbols();

		while (iterator.hasNext()) {
			Character symbol = (Character)iterator.next();
			JToggleButton b = new JToggleButton(symbol.toString());
			b.setBorderPainted(false);
			b.setMargin(margins);
			b.addActionListener(action);
			if (selectedSymbols.contains(symbol)) {
				b.setSelected(true);
			}
      curSize = b.getPreferredSize();
      if (curSize.width > maxSize.width) {
        maxSize.width = curSize.width;
      }
      if (curSize.height > maxSize.height) {
        maxSize.height = curSize.height;
      }
			symbolButtons.put(symbol, b);
			selectionPanel.add(b);
		}
    resizeSymbolButtons();
		selectionPanel.validate();
	}

	public void refreshSelections() {
		Iterator iterator = symbolButtons.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)iterator.next();
			Character symbol = (Character)mapEntry.getKey();
			JToggleButton button = (JToggleButton)mapEntry.getValue();
			button.setSelected(selectedSymbols.contains(symbol));
		}
	}

	private void resizeSymbolButtons() {
		Iterator iterator = symbolButtons.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)iterator.next();
			JToggleButton button = (JToggleButton)mapEntry.getValue();
			button.setPreferredSize(maxSize);
		}
	}

	public void addOKActionListener(ActionListener al) {
		okButton.addActionListener(al);
	}

	public void addCancelActionListener(ActionListener al) {
		cancelButton.addActionListener(al);
	}

	public void setAvailableSymbols(SymbolSet symbols) {
		availableSymbols.removeSymbolListener(this);
		availableSymbols = symbols;
		availableSymbols.addSymbolListener(this);
		setupButtons();
		refreshSelections();
	}

	public void setSelectedSymbols(SymbolSet selected) {
		selectedSymbols = selected;
		refreshSelections();
	}

	public void toggled(ActionEvent e) {
		//Determine our state, update list, etc.
		JToggleButton b = (JToggleButton)e.getSource();
		// The symbol is read back from the button label, which is the single-character string of
		// that symbol.
		Character symbol = new Character(b.getText().charAt(0));
		if (b.isSelected()) {
			//If we've already selected it, it shouldn't be in removed, since
			//deselecting it would have put it there.
			if (selectedSymbols.contains(symbol)) {
				removed.remove(symbol);
			}
			//Otherwise it is newly selected and has to be added.
			else {
				added.add(symbol);
			}
		}
		//Not selected, so toggle to unselected.
		else {
			//If it is in the selected set, deselecting it means it has to be
			//removed.
			if (selectedSymbols.contains(symbol)) {
				removed.add(symbol);
			}
			//If it's not in the selected set, it was only pending to be added,
			//so drop it from there.
			else {
				added.remove(symbol);
			}
		}
	}

	/**
	 * Removals are applied before additions. Each pending set is copied and cleared before its
	 * call, so a vetoed batch is dropped, not retried, and its buttons go back to the selection.
	 */
	public void finished(ActionEvent e) {
		//Remove what we might need
		Character[] symbols = new Character[removed.size()];
		Iterator iterator = removed.iterator();
		//Just before we empty it
		int i = 0;
		while (iterator.hasNext()) {
			symbols[i] = (Character)iterator.next();
			i++;
		}
		removed.clear();
		// Each batch is one vetoable change, so a veto rejects all of it; the additions below
		// still run.
		try {
			selectedSymbols.removeSymbols(symbols);
		}
		catch (SymbolChangeException sce) {
		}
		//Add what we want to add.
		symbols = new Character[added.size()];
		iterator = added.iterator();
		i = 0;
		while (iterator.hasNext()) {
			symbols[i] = (Character)iterator.next();
			i++;
		}
		added.clear();
		try {
			selectedSymbols.addSymbols(symbols);
		}
		catch (SymbolChangeException sce) {
		}
		refreshSelections();
	}

	public void cancelled(ActionEvent e) {
		added.clear();
		removed.clear();
		// Puts every button back to match selectedSymbols, undoing the pending toggles on screen.
		refreshSelections();
	}

	public void aboutToAddSymbols(VetoableSymbolEvent e) {}

	/**
	 * New buttons are appended after the existing ones, so they stay out of symbol order until
	 * setupButtons runs again. A symbol that already has a button gets no second one.
	 */
	public void symbolsAdded(SymbolEvent e) {
		boolean sizeChanged = false;
    Iterator iterator = e.getSymbols();
		while (iterator.hasNext()) {
			Character symbol = (Character)iterator.next();
			if (symbolButtons.containsKey(symbol))
				continue;
			JToggleButton b = new JToggleButton(symbol.toString());
			b.setBorderPainted(false);
			b.setMargin(margins);
			b.addActionListener(action);
			if (selectedSymbols.contains(symbol)) {
				b.setSelected(true);
			}
      Dimension curSize = b.getPreferredSize();
      if (curSize.width > maxSize.width) {
        maxSize.width = curSize.width;
        sizeChanged = true;
      }
      if (curSize.height > maxSize.height) {
        maxSize.height = curSize.height;
        sizeChanged = true;
      }
			symbolButtons.put(symbol, b);
			selectionPanel.add(b);
		}
   	// Existing buttons are resized only when a new symbol raised maxSize.
   	if (sizeChanged) {
			resizeSymbolButtons();
	  }
		selectionPanel.validate();
	}

	public void aboutToRemoveSymbols(VetoableSymbolEvent e) {}

	public void symbolsRemoved(SymbolEvent e) {
		Iterator iterator = e.getSymbols();
		while (iterator.hasNext()) {
			// A symbol the panel never showed has no button to take away.
			JToggleButton b = (JToggleButton)symbolButtons.remove(iterator.next());
			if (b != null)
				selectionPanel.remove(b);
		}
		selectionPanel.validate();
	}

	public SymbolUser getAvailableSymbols() {
		return availableSymbols;
	}

	public SymbolSet getSelectedSymbols() {
		return selectedSymbols;
	}
}
