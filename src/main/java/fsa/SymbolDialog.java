/*
 * Wraps a SymbolPanel in a modal dialog that hides itself when the panel's OK or Cancel action
 * fires; callers then read the panel back through getSymbolPanel.
 */
package fsa;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * A modal dialog that shows a SymbolPanel.
 */
public class SymbolDialog extends JDialog
{
	SymbolPanel _symbolPanel;

	public SymbolDialog(Frame parent, String title, SymbolPanel sp)
	{
		super(parent);
		_symbolPanel = sp;
		setTitle(title);
		// Being modal, showing this dialog blocks the caller until it is hidden again.
		setModal(true);
		getContentPane().add(sp);
		sp.addOKActionListener(new ActionAdapter(this, "finished"));
		sp.addCancelActionListener(new ActionAdapter(this, "cancelled"));
	}

	public void finished(ActionEvent e)
	{
		setVisible(false);
	}

	public void cancelled(ActionEvent e)
	{
		setVisible(false);
	}

	public SymbolPanel getSymbolPanel()
	{
		return _symbolPanel;
	}
}
