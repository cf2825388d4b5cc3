/*
 * A JFrame with an empty menu bar whose window-closing, iconify and deiconify events are routed
 * through three Action fields. By default, closing exits the process and the other two only print
 * a message.
 */
package fsa;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class BasicWindow extends JFrame
{
	private Action _closeAction;
	private Action _iconifyAction;
	private Action _deiconifyAction;
	
	public BasicWindow(String title)
	{
		super(title);

		// Field initializers run before this constructor body, so the default actions already
		// exist when they are assigned here.
		_closeAction = _defaultCloseAction;
		_iconifyAction = _defaultIconifyAction;
		_deiconifyAction = _defaultDeiconifyAction;

		setJMenuBar(new JMenuBar());
		addWindowListener(_defaultWindowListener);		
	}

	private Action _defaultCloseAction = 
		new AbstractAction("Close")
		{
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		};

	private Action _defaultIconifyAction = 
		new AbstractAction("Iconify")
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Iconifying...");
			}
		};
	
	private Action _defaultDeiconifyAction = 
		new AbstractAction("Deiconify")
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Deiconifying...");
			}
		};

	WindowListener _defaultWindowListener =
		new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Each action is called with a null event, so these actions must not read their
				// argument.
				_closeAction.actionPerformed(null);
			}
			
			public void windowIconified(WindowEvent e)
			{
				_iconifyAction.actionPerformed(null);
			}
			
			public void windowDeiconified(WindowEvent e)
			{
				_deiconifyAction.actionPerformed(null);
			}
		};	
}
