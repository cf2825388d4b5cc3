package fsa;

import java.io.InputStream;

import javax.swing.tree.TreeNode;

/**
 * Subclasses must also supply every TreeNode method for the chooser's tree.
 */
public abstract class FSAFileNode implements TreeNode{
  // tree node that supplies the data of an fsa file
  public abstract InputStream getInputStream();
}
