/*
 * Builds a panel showing a message along the top and, when both vectors are given, two read-only
 * scrolling lists with one string per line: false accepts on the right and false rejects on the
 * left. If either vector is null, only the message appears.
 */
package pda;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * Feeds back data directly to the user.
 *
 */
public class PDAFeedbackPane extends JPanel {
   /**
    * Constructs a PDAFeedbackPane, displaying <code>message</code>
    * and if not null, accepts and rejects in two panes displaying the relevent information.
    */
   public PDAFeedbackPane(String message, Vector falseAccepts, Vector falseRejects) {
      this.setLayout(new BorderLayout());

      // Reused as the text for each list in turn, and reset before the second loop so the reject
      // pane does not repeat the accepts.
      String contents = "";
      JScrollPane rjsp=null;
      JScrollPane ljsp=null;
      JSplitPane sp=null;
      if (falseAccepts != null && falseRejects != null) {

         for (int i = 0; i < falseAccepts.size(); i++)
            contents += (String) falseAccepts.elementAt(i) + "\n";
         JTextArea rightDisplay = new JTextArea(contents);
         rightDisplay.setEditable(false);
         rjsp = new JScrollPane(rightDisplay, 
                                                          JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         // BorderLayout gives the EAST and WEST panes their preferred width, here 200 pixels, and
         // stretches them to the height left below the message.
         rjsp.setMaximumSize(new Dimension(200, 100));
         rjsp.setMinimumSize(new Dimension(100, 100));
         rjsp.setPreferredSize(new Dimension(200, 100));

         contents = "";
         for (int i = 0; i < falseRejects.size(); i++)
            contents += (String) falseRejects.elementAt(i) + "\n";
         JTextArea leftDisplay = new JTextArea(contents);
         leftDisplay.setEditable(false);
         ljsp = new JScrollPane(leftDisplay,
                                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         ljsp.setMaximumSize(new Dimension(200, 100));
         ljsp.setMinimumSize(new Dimension(100, 100));
         ljsp.setPreferredSize(new Dimension(200, 100));
      }
      // A read-only text area is used so that line breaks in the message show as separate lines.
      JTextArea label = new JTextArea(message);
      label.setEditable(false);
      label.setFont(new Font("Times", Font.PLAIN, 14));
      this.add(label, BorderLayout.NORTH);

      if (rjsp != null && ljsp != null) {
         this.add(rjsp, BorderLayout.EAST);
         this.add(ljsp, BorderLayout.WEST);
      }

      if (sp != null) {
         this.add(sp, BorderLayout.CENTER);
         sp.setDividerLocation(.5);
      }
   }
}
