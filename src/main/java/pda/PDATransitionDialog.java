/*
 * Modal dialog around a PDATransitionPanel whose OK and Cancel buttons lead to finished and
 * cancelled. OK hides it only when the panel's contents are valid; otherwise an error message is
 * shown and the dialog stays open.
 */
package pda;

import fsa.ActionAdapter;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PDATransitionDialog extends JDialog {    
    PDATransitionPanel _tranPanel;
    static long oldTimeStamp=0;
   private final static String CELLERROR = "Some cells contain errors. Check that the contents\n"+
										   "of the cells highlighted in red are correct.";
    public PDATransitionDialog(Frame f, String title, PDATransitionPanel pdatp) {
	super(f);
        _tranPanel = pdatp;        
	setTitle(title);
        setModal(true);
	getContentPane().add(pdatp);

	pdatp.addOKActionListener( new ActionAdapter(this, "finished"));
	pdatp.addCancelActionListener( new ActionAdapter(this, "cancelled"));
    }

    public void finished(ActionEvent e) {
		_tranPanel.stopEditing();
		// oldTimeStamp is static, so an event with the same time as the last one handled by any of
		// these dialogs is ignored: two events both at 1000 run okPressed once.
		if(e.getWhen() != oldTimeStamp){
			oldTimeStamp = e.getWhen();
    	    _tranPanel.okPressed();
    	    if( getTransitionPanel().validContents() ){
        	    setVisible(false);
            }else {
				JOptionPane display= new JOptionPane(CELLERROR, JOptionPane.ERROR_MESSAGE);
				JDialog dialog = display.createDialog(getRootPane(), "Cell Content Error");
				dialog.setVisible(true);
			}
		}
	}

    public void cancelled(ActionEvent e) {
	_tranPanel.cancelPressed();
	setVisible(false);
    }
    
    public PDATransitionPanel getTransitionPanel() {
    	return _tranPanel;
    }

}
