package pda;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.PopupMenu;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A JPanel specialized for the Casting Machine.
 * Displays information about the states the mover is in, as
 * well as the stack it has.
 * Contains the ability to change from "Alive" mode, where the machine is in an
 * untested status, to "ACCEPT" and "DEAD" modes.  Color code these.
 */
public class NPDAMoverStatusPanel extends JPanel {
   /** Alive: untested (interim, working state) */
   public static final int ALIVE = 0;
   /** Accept state always labelled in green. */
   public static final int ACCEPT = 1;
   /** Dead box, always grey. */
   public static final int DEAD = 2;

   //some nice colors
   private static final Color GREEN = new Color(.70f, .90f, .70f);
   private static final Color RED = new Color(.90f, .70f, .70f);
   private static final Color GREY = new Color(.80f, .80f, .80f);

   private StackPanel stackPanel;
   private JScrollPane jsp;
   private StatePanel statePanel;

   /** The mover associated with this status panel.  */
   public PDAFigureMover _mover;

   /** The status of this machine mover.  */
   private int status;
	
	private PopupMenu _pum;

   /** Constructs a NPDAMoverStatusPanel with the given mover */
   public NPDAMoverStatusPanel(PDAFigureMover mover) {
      _mover = mover;
      init();
   }

   public void init() {
      stackPanel = new StackPanel(100);
      statePanel = new StatePanel();

      // Must come after both panels exist, because setStatus colours them.
      this.setStatus(NPDAMoverStatusPanel.ALIVE);  //begin in "working" status

      jsp = new JScrollPane(stackPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jsp.setBorder(null);

      this.setLayout(new BorderLayout(5, 5));
      this.add(jsp, BorderLayout.EAST);
      this.add(statePanel, BorderLayout.WEST);

      // Needed so processMouseEvent receives mouse events even when no mouse listener is
      // registered.
      this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   }

   public StackPanel getStackPanel() {
      return stackPanel;
   }

   //change the status of this mover
   public void setStatus(int stat) {
      // Values outside ALIVE..DEAD are ignored, leaving the status and colours unchanged.
      if (stat < ALIVE || stat > DEAD)            //catch errors
         return;

      this.status = stat;

      if (status == ALIVE) {
         statePanel.setBackground(RED);
         stackPanel.setBackground(RED);
      } else if (status == ACCEPT) {
         statePanel.setBackground(GREEN);
         stackPanel.setBackground(GREEN);
      } else {  // For status DEAD only
         statePanel.setBackground(GREY);
         stackPanel.setBackground(GREY);
      }

      //this is here so our new color changes get repainted
      this.repaint();
   }

   public void setStateLabel(String label) {
      statePanel.setStateLabel(label);
   }

	public void add(PopupMenu pum) {
	  _pum = pum;
	  // A PopupMenu must have a parent before show can place it relative to a component.
	  super.add(pum);
	}
	
	public void processMouseEvent(MouseEvent me) {
	  if (me.isPopupTrigger()) {
	    // Relies on add(PopupMenu) having been called; until then _pum is null.
	    _pum.show(me.getComponent(), me.getX(), me.getY());
	  }
	  // Passing the event on keeps normal dispatch to any registered mouse listeners.
	  super.processMouseEvent(me);
	}
	
}
