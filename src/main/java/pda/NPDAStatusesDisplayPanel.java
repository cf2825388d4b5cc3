package pda;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A JPanel to display multiple status panels.
 */
public class NPDAStatusesDisplayPanel extends JPanel {

   //our display panel contains a JScrollPane which holds all the status panels
   private JScrollPane jsp;

   //the panel that contains status panels, displays them in a "flow layout"
   private JPanel displayPanel;

   /** Constructs a new NPDAStatusesDisplayPanel with default settings */
   public NPDAStatusesDisplayPanel() {
      init();
   }

   public void init() {

      //initialize our underlying panel
      displayPanel = new JPanel();
      // A fixed 640 width makes FlowLayout wrap status panels into rows. The 2000 height gives the
      // scroll pane room to scroll vertically.
      displayPanel.setMinimumSize(new Dimension(640, 200));
      displayPanel.setMaximumSize(new Dimension(640, 2000));
      displayPanel.setPreferredSize(new Dimension(640, 2000));
      displayPanel.setSize(new Dimension(640, 2000));

      //use FlowLayout in order to display the panels
      displayPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

      //initialize our parent layout pane
      jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jsp.setViewportView(displayPanel);

      jsp.setMinimumSize(new Dimension(640, 200));
      jsp.setMaximumSize(new Dimension(640, 2000));
      jsp.setPreferredSize(new Dimension(640, 2000));
      jsp.setSize(new Dimension(640, 2000));

 
      //define a custom GBL to effectively manage constraints
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      setLayout(gbl);

      //grid bag, one cell
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;

      //set constraints on the scroll pane
      gbl.setConstraints(jsp, gbc);
      this.add(jsp);
   }

   /** Add a panel to this display so that it can be viewed. */
   public void addPanel(NPDAMoverStatusPanel panel) {
      // Every status panel is held at 200x100. With 5-pixel gaps, three fit in a 640 row
      // (5+200+5+200+5+200+5 = 620); a fourth would need 825.
      panel.setMaximumSize(new Dimension(200, 100));
      panel.setMinimumSize(new Dimension(200, 100));
      panel.setPreferredSize(new Dimension(200, 100));

      displayPanel.add(panel);

      // Re-runs layout so the newly added panel gets placed.
      this.validate();
   }

   public void removePanel(NPDAMoverStatusPanel panel) {
     displayPanel.remove(panel);
     // Re-runs layout so the panels after it close the gap.
     this.validate();
     repaint();
   }
	
   private PDAAnimator _animator;
   
   public void setAnimator(PDAAnimator animator) {
     _animator = animator;
   }
   
}
