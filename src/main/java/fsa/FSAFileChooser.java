/*
 * Modal dialog that shows a tree of FSAFileNode objects and lets the user pick one; once it is
 * hidden, getInputStream returns the selected node's stream. Both buttons only hide the dialog,
 * and Cancel also clears the selection, so the caller tells the two outcomes apart by whether the
 * stream is null.
 */
package fsa;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public class FSAFileChooser extends JDialog {

  JButton _cancelButton;
  JButton _okButton;
  JTree _tree;

  InputStream _stream;

  public FSAFileChooser(Frame f, String title, FSAFileNode rootNode){
    super(f);

    // create tree
    _tree = new JTree(rootNode);
    TreeSelectionModel tsm = _tree.getSelectionModel();
    // Single selection, so getLastSelectedPathComponent yields the one chosen node.
    tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    JScrollPane treeView = new JScrollPane(_tree);

    _cancelButton = new JButton("Cancel");
    _cancelButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        // Nothing stays selected, so getInputStream gives null after a cancel.
        _tree.clearSelection();
        setVisible(false);
      }
    });
    _okButton = new JButton("OK");
    _okButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae){
        // The selection is left in place for getInputStream to read.
        setVisible(false);
      }
    });

    // adjust look
    setTitle(title);
    // Being modal, showing the dialog blocks the caller until a button hides it.
    setModal(true);

    // setup layout
    Container contentPane = getContentPane();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    contentPane.setLayout(gbl);
    // The tree fills the top, two cells high and stretching both ways; the OK and Cancel buttons
    // sit below it in columns 0 and 1 at their natural size.
    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
    gbc.gridheight = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbl.setConstraints(treeView, gbc);
    contentPane.add(treeView);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbl.setConstraints(_okButton,gbc);
    contentPane.add(_okButton);
    gbc.gridx = 1;
    gbl.setConstraints(_cancelButton,gbc);
    contentPane.add(_cancelButton);

    setSize(320,240);
  }

  public InputStream getInputStream() {
    // The cast expects every tree node to be an FSAFileNode; the result is null when nothing is
    // selected.
    FSAFileNode node = (FSAFileNode) _tree.getLastSelectedPathComponent();
    if (node != null) {
      return node.getInputStream();
    }
    else{
      return null;
    }
  }
}
