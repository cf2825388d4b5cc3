/*
 * Shows three stacked lights, accepted, rejected and processing, where a light is on when its
 * label is enabled and each label swaps between its on and off icon. Each of the three light
 * methods disables the other two before enabling its own, so at most one light is on afterwards.
 * Accept and reject also play a sound, falling back to a beep when the clip is null.
 */
package fsa;

import java.applet.Applet;
import java.applet.AudioClip;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LightPanel extends JPanel {

    /** the sound to play on accept.  */
    private AudioClip _acceptSound = null;

    /** the sound to play on reject */
    private AudioClip _rejectSound = null;

    /** the accept message */
    private JLabel _acceptLabel;

    /** the reject message */
    private JLabel _rejectLabel;

    /** the task running message */
    private JLabel _runningLabel;

    /**
     * Sounds and icons are loaded as classpath resources next to this class.
     */
    public LightPanel() {
	// load sound files
	_acceptSound = Applet.newAudioClip(getClass().getResource("/sounds/woohoo.wav"));
	_rejectSound = Applet.newAudioClip(getClass().getResource("/sounds/doh.wav"));

	Box lightbox = Box.createVerticalBox();

	// Accept light
	_acceptLabel = new JLabel("Accepted");
	_acceptLabel.setIcon(new ImageIcon(getClass().getResource("/images/green-on.gif")));
	_acceptLabel.setDisabledIcon(new ImageIcon(getClass().getResource("/images/green-off.gif")));
	// Every label starts disabled, so all lights show their off icon until one of the light
	// methods is called.
	_acceptLabel.setEnabled(false);
	lightbox.add(_acceptLabel);

	_rejectLabel = new JLabel("Rejected");
	_rejectLabel.setIcon(new ImageIcon(getClass().getResource("/images/red-on.gif")));
	_rejectLabel.setDisabledIcon(new ImageIcon(getClass().getResource("/images/red-off.gif")));
	_rejectLabel.setEnabled(false);
	lightbox.add(_rejectLabel);

	_runningLabel = new JLabel("Processing");
	_runningLabel.setIcon(new ImageIcon(getClass().getResource("/images/yellow-on.gif")));
	_runningLabel.setDisabledIcon(new ImageIcon(getClass().getResource("/images/yellow-off.gif")));
	_runningLabel.setEnabled(false);
	lightbox.add(_runningLabel);

	add(lightbox);
    }


    /**
     * The sound plays before the light is enabled.
     */
    public void acceptedLightOn () {
	_rejectLabel.setEnabled(false);
	_runningLabel.setEnabled(false);
	if (_acceptSound != null) {
	    _acceptSound.play();
	} else {
	    getToolkit().beep();
	}
	_acceptLabel.setEnabled(true);
    }

    public void rejectedLightOn () {
	_acceptLabel.setEnabled(false);
	_runningLabel.setEnabled(false);
	if (_rejectSound != null) {
	    _rejectSound.play();
	} else {
	    getToolkit().beep();
	}
	_rejectLabel.setEnabled(true);
    }

    /**
     * Unlike accept and reject, the processing light makes no sound.
     */
    public void runningLightOn () {
	_acceptLabel.setEnabled(false);
	_rejectLabel.setEnabled(false);
	_runningLabel.setEnabled(true);
    }

    public void allLightsOff() {
	_rejectLabel.setEnabled(false);
	_runningLabel.setEnabled(false);
	_acceptLabel.setEnabled(false);
    }

}
