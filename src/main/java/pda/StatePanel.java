package pda;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The box that shows the label of the state a mover is in, beside its stack.
 */
public class StatePanel extends JPanel {

    private JLabel _label = new JLabel("", SwingConstants.CENTER);

    public StatePanel() {
	super(new BorderLayout());
	setPreferredSize(new Dimension(80, 80));
	add(_label, BorderLayout.CENTER);
    }

    public void setStateLabel(String label) {
	_label.setText(label);
    }
}
